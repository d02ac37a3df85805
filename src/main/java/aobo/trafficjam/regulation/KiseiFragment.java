/*
 * Builds a collapsible HTML list of records for one road code, with duplicates removed and records
 * grouped by road name. setRequestTarget, called on RegulationFragment's fetch thread, picks the
 * data URL, removes repeated records and groups the rest into TextInfo lists per road. It then
 * writes one clickable header with a list for each group before populateContent shows the page.
 * The group markup depends on the swithText script from prepareHead and the hiding script from
 * closeHtml.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KiseiFragment extends RegulationFragment{

    public KiseiFragment() {
        this.tabCode = "kisei";
    }

    public static KiseiFragment newInstance(String roadCode) {
        KiseiFragment ret = new KiseiFragment();
        ret.setTargetRoad(roadCode);
        return ret;
    }

    @Override
    void setRequestTarget(String newTimestamp) {

        final String INFO_URL_SRC = "https://www.jartic.or.jp/d/traffic_info/r1/%s/d/3012/%s.json";

        String targetURL = String.format(INFO_URL_SRC, newTimestamp, this.getTargetRoad());

        // Road codes starting with "C" read from the "s" path instead of "d"; both use the same
        // "3012" file and timestamp.
        if(this.getTargetRoad().startsWith("C")) {

            final String OTHER_TARGET_SRC = "https://www.jartic.or.jp/d/traffic_info/r1/%s/s/3012/%s.json";

            targetURL = String.format(OTHER_TARGET_SRC, newTimestamp, this.getTargetRoad());
        }

        JSONObject regulationData = InfoJSONProvider.instance().getJSON(targetURL);
        HashMap<String, ArrayList<TextInfo>> map = new HashMap<>();

        try {
            JSONArray regulationInfoArray = regulationData.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(this.tabCode));

            if(regulationInfoArray.length() == 0) {
                this.showNoData();
                return;
            }
            else {

                List<JSONObject> finalArray = new ArrayList<>();
                // A record counts as a duplicate when its first road name, section and direction
                // strings concatenate to a key already seen. Only the first such record is kept,
                // so the header count below is the kept count.
                Set<String> itemSet = new HashSet<>();//to remove duplicate data

                for(int i = 0; i < regulationInfoArray.length(); i++) {
                    JSONObject infoObj = regulationInfoArray.getJSONObject(i);
                    JSONObject dataObj = infoObj.getJSONObject(TextInfo.PROP);

                    // Only the first element of the road-name array is used, here and when
                    // grouping, so a record is listed only under its first road.
                    String road = dataObj.getJSONArray(TextInfo.PROP_pd).getString(0);

                    String ikey = road + dataObj.getString(TextInfo.PROP_I) + dataObj.getString(TextInfo.PROP_D);

                    if(!itemSet.contains(ikey)) {
                        finalArray.add(infoObj);
                        itemSet.add(ikey);
                    }
                }

                content.append(prepareHead());

                content.append(finalArray.size()).append("件　");
                content.append(TextUtils.htmlEncode(String.format("%s年%s月%s日%s時%s分", newTimestamp.substring(0, 4)
                        , newTimestamp.substring(4, 6)
                        , newTimestamp.substring(6, 8)
                        , newTimestamp.substring(8, 10)
                        , newTimestamp.substring(10))));
                content.append("更新");
                content.append(NEW_LINE);

                for(JSONObject finalInfo : finalArray){
                    JSONObject dataObj = finalInfo.getJSONObject(TextInfo.PROP);
                    JSONArray roadNameArr = dataObj.getJSONArray(TextInfo.PROP_pd);

                    TextInfo kiseiInfo = new TextInfo();
                    kiseiInfo.setRoadName(roadNameArr.getString(0));
                    kiseiInfo.setRegulationName(dataObj.getString(TextInfo.PROP_RD));
                    kiseiInfo.setRoadName(roadNameArr.getString(0));
                    kiseiInfo.setRoadDir(dataObj.getString(TextInfo.PROP_D));
                    kiseiInfo.setRange(dataObj.getString(TextInfo.PROP_I));
                    kiseiInfo.setBecause(dataObj.getString(TextInfo.PROP_C));

                    // Records are grouped by that first road name and keep their data order within
                    // each road.
                    if(map.containsKey(kiseiInfo.getRoadName())) {
                        ArrayList<TextInfo> listOfRoad = map.get(kiseiInfo.getRoadName());
                        listOfRoad.add(kiseiInfo);
                    }
                    else {
                        ArrayList<TextInfo> listOfRoad = new ArrayList<>();
                        listOfRoad.add(kiseiInfo);
                        map.put(kiseiInfo.getRoadName(), listOfRoad);
                    }
                }

                // The map is a HashMap, so groups come out in no set order rather than in data
                // order.
                for(String key : map.keySet()){
                    ArrayList<TextInfo> list = map.get(key);


                    // The NEW_LINE after the span makes it childNodes[1] and the list
                    // childNodes[2] of this div. closeHtml's script hides childNodes[2] of each
                    // div, so lists start collapsed. swithText toggles that node and swaps the
                    // leading "+" and "-" on each click.
                    content.append("<div>")
                                .append("<span class='road' onclick=\"swithText(this)\">")
                                .append("+").append(TextUtils.htmlEncode(key))
                                .append("（").append(list.size()).append("件）")
                                .append("</span>").append(NEW_LINE)
                                .append("<ul>").append(NEW_LINE);

                    for(TextInfo data : list){
                        content.append("<li>");
                        content.append("<strong>").append(TextUtils.htmlEncode(data.getRoadDir())).append("</strong>")
                                .append("<br>");
                        content.append("<span style=\"color:#0000ff\">区間：</span>")
                                .append(TextUtils.htmlEncode(data.getRange())).append("<br>")
                                .append(TextUtils.htmlEncode(data.getBecause()))
                                .append("<span style=\"color:#ff0000;\">[")
                                .append(TextUtils.htmlEncode(data.getRegulationName()))
                                .append("]</span>");


                        content.append("</li>").append(NEW_LINE);
                    }

                    content.append("</ul>").append(NEW_LINE)
                            .append("</div>").append(NEW_LINE);
                }
            }

        } catch (JSONException jsonExp) {
            // Only JSONException is caught here. A null response or a short timestamp throws out
            // of this method into the fetch thread's handler, and populateContent is then not
            // reached.
            jsonExp.printStackTrace();
        }

        populateContent();
    }
}
