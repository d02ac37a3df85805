/*
 * Builds the HTML for the ryoko tab of one road. setRequestTarget formats a request address from
 * the timestamp and the road set by newInstance, fetches the JSON through InfoJSONProvider, and
 * reads the array named for tabCode in JSONDataKeysMap. An empty array shows the no-data view
 * instead. Otherwise it writes a header with the entry count and update time, groups entries by
 * their sr value, and emits one collapsible block per group. populateContent then displays
 * whatever content holds, including after a JSONException.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyokoFragment extends RegulationFragment {

    /**
     * The tab code set here selects the array key in JSONDataKeysMap, so it must match one of that
     * map's keys.
     */
    public RyokoFragment() {
        tabCode = "ryoko";
    }

    /**
     * The road is stored through setTargetRoad and is later substituted into the request address.
     */
    public static RyokoFragment newInstance(String targetRoad) {
        RyokoFragment frag = new RyokoFragment();
        frag.setTargetRoad(targetRoad);
        return frag;
    }

    @Override
    void setRequestTarget(String timestamp) {
        // The timestamp's first ten characters are year, month, day and hour, and the remainder
        // is minutes. For example "202401150930" gives 2024年01月15日09時30分. Fewer than
        // ten characters throws StringIndexOutOfBoundsException, which the JSONException handler
        // does not catch.
        String target = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/601/%s.json",
                timestamp, getTargetRoad());
        JSONObject infoJSON = InfoJSONProvider.instance().getJSON(target);
        try {
            JSONArray jsonArray = infoJSON.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(tabCode));
            // 如果数据为空，显示无数据
            if (jsonArray.length() == 0) {
                showNoData();
                return;
            } // end if

            content.append(prepareHead());
            content.append(jsonArray.length());
            content.append("件　");
            // 填写head
            content.append(String.format("%s年%s月%s日%s時%s分更新", timestamp.substring(0, 4), timestamp.substring(4, 6),
                    timestamp.substring(6, 8), timestamp.substring(8, 10), timestamp.substring(10)));
            content.append(NEW_LINE);

            // Groups by sr. A HashMap gives no fixed group order on screen, while entries inside a
            // group keep their array order.
            HashMap<String, List<JSONObject>> roadInfoMap = new HashMap<>();
            // 把所有信息按sr分类
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject jsonObject = jsonArray.getJSONObject(idx);
                String key = jsonObject.getString(TextInfo.PROP_SR);
                // The first entry for a key starts a new list and later entries append to the same
                // list, so putting it back again changes nothing.
                List<JSONObject> valueLists = roadInfoMap.get(key) == null ?
                        new ArrayList<>() : roadInfoMap.get(key);
                valueLists.add(jsonObject);
                roadInfoMap.put(key, valueLists);
            } // end for

            // 对每个roadDir进行显示
            for (String roadDir : roadInfoMap.keySet()) {
                List<JSONObject> entries = roadInfoMap.get(roadDir);
                // 保存roadDir的文本内容
                content.append("<div><span class='road' onclick=\"swithText(this)\">+").append(TextUtils.htmlEncode(roadDir)).append("（");
                content.append(entries.size()).append("件）").append("</span>").append(NEW_LINE);
                content.append("<ul>");
                for (JSONObject entry : entries) {
                    content.append("<li style=\"line-height:2.0;\"><strong>");
                    // All JSON text goes through htmlEncode before insertion, so characters such
                    // as < or & appear as text rather than markup.
                    content.append(String.format("%s&nbsp;&nbsp;%s", TextUtils.htmlEncode(entry.getString(TextInfo.PROP_D)),
                            TextUtils.htmlEncode(entry.getString(TextInfo.PROP_T))));
                    content.append("</strong>&nbsp;&nbsp;");
                    content.append(String.format("<br>%s<br>", TextUtils.htmlEncode(entry.getString(TextInfo.PROP_I))));
                    String by1 = entry.getString(TextInfo.PROP_SP1);
                    String by2 = entry.getString(TextInfo.PROP_SP2);
                    String by3 = entry.getString(TextInfo.PROP_SP3);
                    // A via point is printed only when its text has at least two characters, so an
                    // empty or one-character value is left out. getString throws if sp1, sp2 or
                    // sp3 is absent, which ends the build at the catch.
                    if (by1.length() > 1) {
                        content.append(String.format("<span style=\"background-color:#0000ff;color:#ffffff\">経由地１:</span>%s<br>", TextUtils.htmlEncode(by1)));
                    }
                    if (by2.length() > 1) {
                        content.append(String.format("<span style=\"background-color:#0000ff;color:#ffffff\">経由地２:</span>%s<br>", TextUtils.htmlEncode(by2)));
                    }
                    if (by3.length() > 1) {
                        content.append(String.format("<span style=\"background-color:#0000ff;color:#ffffff\">経由地３:</span>%s", TextUtils.htmlEncode(by3)));
                    }

                    content.append("</li><hr>");
                }
                content.append("</ul>");
                content.append("</div>");
            } // end for


        } catch (JSONException e) {
            e.printStackTrace();
        }

        populateContent();

    }

}
