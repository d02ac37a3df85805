/*
 * Builds the HTML for the sapa tab of one road. It fetches the JSON for the timestamp and road,
 * takes each array element's properties object, and groups those objects by their pd value. It
 * then writes a header with the total count and update time, followed by one collapsible block per
 * group. Each entry shows its sapa and d texts and its j status in a coloured badge. An empty
 * array shows the no-data view; otherwise populateContent runs even if building fails.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaspFragment extends RegulationFragment {

    public SaspFragment() {
        tabCode = "sapa";
    }

    public static SaspFragment newInstance(String targetRoad) {
        SaspFragment frag = new SaspFragment();
        frag.setTargetRoad(targetRoad);
        return frag;
    }

    @Override
    void setRequestTarget(String timestamp) {
        String target = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/s/1101/%s.json",
                timestamp, getTargetRoad());
        JSONObject infoJSON = InfoJSONProvider.instance().getJSON(target);
        HashMap<String, List<JSONObject>> sapaInfoMap = new HashMap<>();
        try {
            // 数据为空，显示无数据
            JSONArray jsonArray = infoJSON.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(tabCode));
            if (jsonArray.length() == 0) {
                showNoData();
                return;
            }
            // 取得各sp（服务区）的信息
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // Only the nested properties object is kept. A missing properties or pd key throws
                // and is caught below.
                JSONObject properties = jsonArray.getJSONObject(idx).getJSONObject(TextInfo.PROP);
                String pd = properties.getString(TextInfo.PROP_pd);
                List<JSONObject> valueList = sapaInfoMap.get(pd) == null ?
                        new ArrayList<>() : sapaInfoMap.get(pd);
                valueList.add(properties);
                sapaInfoMap.put(pd, valueList);
            } // end for

            // The count here is the whole array length, while each group header below shows only
            // its own share.
            content.append(prepareHead());
            content.append(jsonArray.length());
            content.append("件　");
            // 填写head
            content.append(String.format("%s年%s月%s日%s時%s分更新", timestamp.substring(0, 4), timestamp.substring(4, 6),
                    timestamp.substring(6, 8), timestamp.substring(8, 10), timestamp.substring(10)));
            content.append(NEW_LINE);

            for (String dirKey : sapaInfoMap.keySet()) {
                List<JSONObject> dirList = sapaInfoMap.get(dirKey);
                content.append("<div><span class='road' onclick=\"swithText(this)\">+").append(TextUtils.htmlEncode(dirKey));
                content.append("（").append(dirList.size()).append("件）").append("</span>").append(NEW_LINE);
                content.append("<ul>");
                for (JSONObject sapaInfo : dirList) {
                    content.append("<li style=\"line-height:2.0;\"><strong>");
                    content.append(String.format("%s&nbsp;&nbsp;%s&nbsp;&nbsp;", TextUtils.htmlEncode(sapaInfo.getString("sapa")),
                            TextUtils.htmlEncode(sapaInfo.getString(TextInfo.PROP_D))));
                    content.append("</strong>&nbsp;&nbsp;");
                    String status = sapaInfo.getString("j");
                    // A status equal to 空 gets a blue badge with 2px padding; every other status,
                    // including an empty string, gets a red one with 5px padding.
                    if (status.equals("空")){
                        content.append("<span style=\"background-color:#0000ff;color:#ffffff;padding:2px;font-size:21px;\">");
                    } else {
                        content.append("<span style=\"background-color:#ff0000;color:#ffffff;padding:5px;font-size:21px;\">");
                    }
                    content.append(TextUtils.htmlEncode(status));
                    content.append("</span>");
                    content.append("</li>");
                }
                content.append("</ul>");
                content.append("</div>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        populateContent();
    }

}
