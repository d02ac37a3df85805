/*
 * Process-wide singleton that loads road entries from the JSON object JsonFromAssetsFile reads out
 * of RoadData.json, keeps them in one list, and looks entries up by name or by road code. initData
 * must run before findRoadInfo, because that method uses the first list element as its fallback.
 * Two fixed maps link region names: each value in generalRoads is a key of highwayRoads and each
 * value in highwayRoads is a key of generalRoads, so the two lookups can be chained.
 */
package aobo.trafficjam;

import android.app.Activity;

import aobo.reference.JsonFromAssetsFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetRoadProvider {
	
	/**
	 * Created eagerly with the class, so getInstance always returns this one object, and its list
	 * is shared by every caller.
	 */
	private static final TargetRoadProvider _instance = new TargetRoadProvider();
	private final List<RoadInfo> targetRoadList = new ArrayList<RoadInfo>();
	
	/**
	 * Read by detailRoadName; each of its values also appears as a key in generalRoads.
	 */
	private final Map<String, String> highwayRoads = new HashMap<String, String>(){{
		put("首都高速", "東京");
		put("名古屋高速", "愛知");
		put("阪神高速", "大阪");
		put("福岡高速", "福岡");
		put("北九州高速", "福岡");
		put("北海道", "札幌");
		put("東北", "宮城");
		put("関東・甲信", "東京");
		put("北陸", "富山");
		put("東海", "愛知");
		put("近畿", "大阪");
		put("中国", "広島");
		put("四国", "高知");
		put("九州・沖縄", "福岡");
		put("全国", "愛知");
	}};
	
	/**
	 * Read by simpleRoadName; each of its values is a key in highwayRoads.
	 */
	private final Map<String, String> generalRoads = new HashMap<String, String>(){{
		put("函館", "北海道");
		put("札幌", "北海道");
		put("旭川", "北海道");
		put("北見", "北海道");
		put("釧路", "北海道");
		put("青森", "東北");
		put("岩手", "東北");
		put("宮城", "東北");
		put("秋田", "東北");
		put("山形", "東北");
		put("福島", "東北");
		put("茨城", "関東・甲信");
		put("栃木", "関東・甲信");
		put("群馬", "関東・甲信");
		put("埼玉", "関東・甲信");
		put("千葉", "関東・甲信");
		put("東京", "関東・甲信");
		put("神奈川", "関東・甲信");
		put("山梨", "関東・甲信");
		put("長野", "関東・甲信");
		put("新潟", "北陸");
		put("富山", "北陸");
		put("石川", "北陸");
		put("岐阜", "東海");
		put("静岡", "東海");
		put("愛知", "東海");
		put("三重", "東海");
		put("福井", "近畿");
		put("滋賀", "近畿");
		put("京都", "近畿");
		put("大阪", "近畿");
		put("兵庫", "近畿");
		put("奈良", "近畿");
		put("和歌山", "近畿");
		put("鳥取", "中国");
		put("島根", "中国");
		put("岡山", "中国");
		put("広島", "中国");
		put("山口", "中国");
		put("徳島", "四国");
		put("香川", "四国");
		put("愛媛", "四国");
		put("高知", "四国");
		put("福岡", "九州・沖縄");
		put("佐賀", "九州・沖縄");
		put("長崎", "九州・沖縄");
		put("熊本", "九州・沖縄");
		put("大分", "九州・沖縄");
		put("宮崎", "九州・沖縄");
		put("鹿児島", "九州・沖縄");
		put("沖縄", "九州・沖縄");
	}};
	
	/**
	 * Set at the start of initData, before any parsing, so it reads true even when loading stops
	 * at an exception.
	 */
	private boolean isInitialized = false;
	
	private TargetRoadProvider(){}
	
	public boolean isInitialized() {
		return isInitialized;
	}
	
	/**
	 * Each call appends to the list rather than replacing it, and numbers the new entries from 0
	 * again.
	 */
	public void initData(Activity activity){
		isInitialized = true;
		JSONObject roadData = JsonFromAssetsFile.getInstance(activity).jsonObjectFromFile("RoadData.json");

		try {
		    // 高速データ
		    JSONArray shutoArray = roadData.getJSONArray("city");
		    // Ids run on across the three arrays. For example, with 3 city and 2 country entries,
		    // the country ones get 3 and 4 and the first general one gets 5.
		    int roadId = 0;
		    for (int i = 0; i < shutoArray.length(); i++) {
				JSONObject shutoObject = shutoArray.getJSONObject(i);
				RoadInfo shuto = new RoadInfo();
				shuto.setRoadId(roadId++);
				shuto.setName(shutoObject.getString("name"));
				shuto.setRoadCode(shutoObject.getString("id"));
				targetRoadList.add(shuto);
			}
		    
		    // City and country entries keep RoadInfo's default HIGHWAY type; only the general
		    // array below switches entries to GENERAL_WAY.
		    JSONArray countryArray = roadData.getJSONArray("country");
		    for (int i = 0; i < countryArray.length(); i++) {
				JSONObject countryObject = countryArray.getJSONObject(i);
				RoadInfo country = new RoadInfo();
				country.setRoadId(roadId++);
				country.setName(countryObject.getString("name"));
				country.setRoadCode(countryObject.getString("id"));
				targetRoadList.add(country);
			}

	        JSONArray generalArray = roadData.getJSONArray("general");
	        for (int i = 0; i < generalArray.length(); i++) {
				JSONObject generalObject = generalArray.getJSONObject(i);
				RoadInfo general = new RoadInfo();
				general.setRoadId(roadId++);
				general.setName(generalObject.getString("name"));
				general.setRoadType(RoadTarget.GENERAL_WAY);
				general.setRoadCode(generalObject.getString("id"));
				targetRoadList.add(general);
			}
	    }catch(Exception ex) {
	        ex.printStackTrace();
	    }
	}
	
	public static TargetRoadProvider getInstance() {
		return _instance;
	}
	
	/**
	 * Linear search by exact name. If no entry matches, the first loaded entry is returned instead
	 * of null, so the list must already be filled or get(0) throws.
	 */
	public RoadInfo findRoadInfo(String roadString) {
		ListIterator<RoadInfo> listIterator = targetRoadList.listIterator();
		
		RoadInfo foundRoad = targetRoadList.get(0);

		while (listIterator.hasNext()) {
			RoadInfo tempRoadInfo = listIterator.next();
			if (tempRoadInfo.getName().equals(roadString)) {
				foundRoad = tempRoadInfo;
				return foundRoad;
			}
		}
		
		return foundRoad;
	}
	
	/**
	 * Returns null for a name that is not a key, as HashMap.get does; detailRoadName behaves the
	 * same way.
	 */
	public String simpleRoadName(String str){
		return generalRoads.get(str);
	}
	
	public String detailRoadName(String str){
		return highwayRoads.get(str);
	}
	
	/**
	 * Linear search by exact road code that returns the first matching name, or an empty string
	 * when nothing matches.
	 */
	public String getRoadCodeLabel(String _roadCode) {
		ListIterator<RoadInfo> listIterator = targetRoadList.listIterator();
		while (listIterator.hasNext()) {
			RoadInfo tempRoadInfo = listIterator.next();
			if (tempRoadInfo.getRoadCode().equals(_roadCode)) {
				return tempRoadInfo.getName();
			}
		}
		return "";
	}

}
