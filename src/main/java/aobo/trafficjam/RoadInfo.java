/*
 * Serializable record for one road entry, filled by TargetRoadProvider from JSON. Its two URL
 * getters fall back to an address built from the road code when no URL has been set.
 */
package aobo.trafficjam;

import java.io.Serializable;

public final class RoadInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	final String URL_DOMAIN = "https://www.jartic.or.jp/";
	String roadCode;
	private String kana;
	private int roadId;
	private String url = "";
	private String infoUrl = "";
	/**
	 * Defaults to HIGHWAY; only the general-road loop in TargetRoadProvider sets GENERAL_WAY.
	 */
	private int roadType = RoadTarget.HIGHWAY;
	boolean isBookmark;
	boolean isMyRoad = false;

	public RoadInfo() {
	}

	public String getRoadCode() {
		return roadCode;
	}

	public void setRoadCode(String _roadCode) {
		roadCode = _roadCode;
	}

	public int getRoadId() {
		return roadId;
	}

	public void setRoadId(int roadId) {
		this.roadId = roadId;
	}

	public int getRoadType() {
		return roadType;
	}

	public void setRoadType(int roadType) {
		this.roadType = roadType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An empty url, which is the initial value, yields URL_DOMAIN followed by "map/?p=" and the
	 * road code. For example, a road with code "x" gets an address ending in "?p=x".
	 */
	public String getUrl() {
		if(url.length() == 0){
			return URL_DOMAIN+"map/?p="+getRoadCode();
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Uses the same fallback as getUrl, so both getters return the same address until one of the
	 * URLs is set.
	 */
	public String getInfoUrl() {
		if(infoUrl.length() == 0){
			return URL_DOMAIN+"map/?p="+getRoadCode();
		}
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getKana() {
		return kana;
	}

	public void setKana(String kana) {
		this.kana = kana;
	}

	public boolean isBookmark() {
		return isBookmark;
	}

	public void setBookmark(boolean bookmark) {
		isBookmark = bookmark;
	}

	public boolean isMyRoad() {
		return isMyRoad;
	}

	public void setMyRoad(boolean myRoad) {
		isMyRoad = myRoad;
	}
}
