/*
 * Constants shared by the app: string tags, preference key names for the latest bookmark with its
 * URLs and name, and the two road-type codes that RoadInfo stores, HIGHWAY as 0 and GENERAL_WAY as
 * 1.
 */
package aobo.trafficjam;

public final class RoadTarget {

	public static final String PARK_INFO = "park_info";
	public static final String CAM = "cam";
	public static final String SASP = "sapa";
	public static final String RYOKO = "ryoko";
	public static final String YOTEI = "yotei";

	// SharedPreference Key 名
	public final static String LATEST_BOOKMARK = "com.aobo-corp.latest_bookmark";
	public final static String LATEST_URL = "com.aobo-corp.latest_url";
	public static final String LATEST_INFO_URL = "com.aobo-corp.latest_info_url";
	public static final String LATEST_NAME = "com.aobo-corp.latest_name";

	public final static String TARGET_URLS = "com.aobo-corp.targetURLs";

	public static final String OBJ = "obj";
	public static final String KISEI = "kisei";
	public static final String JCT = "jct";
	public static final String IRI = "iri";
	public static final String WINTER_CLOSE = "winter_close";


	public final static int GENERAL_WAY = 1;
	public final static int HIGHWAY = 0;
	/**
	 * Returns HIGHWAY, which is also the default type of a new RoadInfo.
	 */
	public static int getHighway() {
		return HIGHWAY;
	}

}
