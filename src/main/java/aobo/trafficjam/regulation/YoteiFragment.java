/*
 * Builds the HTML for the yotei tab of one road. It fetches the JSON for the timestamp and road,
 * writes a header with the entry count and update time, and groups entries by pd. For each group
 * it emits a collapsible list. Each entry shows its d text, an i line, its c text with rd in red
 * brackets, and one start and end pair per element of its rda array. An empty array shows the
 * no-data view; failures are caught, and populateContent runs on whatever was built.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoteiFragment extends RegulationFragment {

    public YoteiFragment() {
        tabCode = "yotei";
    }

    public static YoteiFragment newInstance(String targetRoad) {
        YoteiFragment frag = new YoteiFragment();
        frag.setTargetRoad(targetRoad);
        return frag;
    }

    @Override
    void setRequestTarget(String timestamp) {
        String target = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/401/%s.json",
                timestamp, getTargetRoad());
        JSONObject infoJSON = InfoJSONProvider.instance().getJSON(target);

        // Maps each pd value to its entries in array order; the group order on screen follows
        // HashMap iteration and is not fixed.
        HashMap<String, ArrayList<JSONObject>> yoteiMap = new HashMap<>();
        try {
            JSONArray jsonArray = infoJSON.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(tabCode));
            // 数据为空，显示无数据
            if (jsonArray.length() == 0) {
                showNoData();
                return;
            }

            content.append(prepareHead());
            content.append(String.format("%s件　", jsonArray.length()));
            // 填写head
            content.append(String.format("%s年%s月%s日%s時%s分", timestamp.substring(0, 4), timestamp.substring(4, 6),
                    timestamp.substring(6, 8), timestamp.substring(8, 10), timestamp.substring(10)));
            content.append("更新");
            content.append(NEW_LINE);
            // 按方面把yotei信息进行分类
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject jsonObject = jsonArray.getJSONObject(idx);
                String pd = jsonObject.getString(TextInfo.PROP_pd);
                // An existing key gets the entry appended to its list, and a new key starts a list
                // with this entry, so each pd ends with exactly one list.
                if (yoteiMap.containsKey(pd)) {
                    ArrayList<JSONObject> dirList = yoteiMap.get(pd);
                    dirList.add(jsonObject);
                    yoteiMap.put(pd, dirList);
                } else {
                    ArrayList<JSONObject> dirList = new ArrayList<>();
                    dirList.add(jsonObject);
                    yoteiMap.put(pd, dirList);
                } // end if
            } // end for

            // 把方面的信息取得并且填写到html中
            for (String dirKey : yoteiMap.keySet()) {
                ArrayList<JSONObject> dirList = yoteiMap.get(dirKey);
                content.append("<div><span class='road' onclick=\"swithText(this)\">+").append(TextUtils.htmlEncode(dirKey)).append("（");
                content.append(dirList.size()).append("件）").append("</span>").append(NEW_LINE);
                content.append("<ul>").append(NEW_LINE);
                for (JSONObject item : dirList) {
                    content.append("<li><strong>");
                    content.append(String.format("%s", TextUtils.htmlEncode(item.getString(TextInfo.PROP_D))));
                    content.append("</strong><br>");
                    // The i value is labelled in blue, and the c value is followed by rd in red
                    // square brackets.
                    content.append(String.format("<span style=\"color:#0000ff\">区間：</span>%s<br>", TextUtils.htmlEncode(item.getString(TextInfo.PROP_I))));
                    content.append(String.format("%s<span style=\"color:#ff0000;\">[%s]</span><br>",
                            TextUtils.htmlEncode(item.getString(TextInfo.PROP_C)), TextUtils.htmlEncode(item.getString(TextInfo.PROP_RD))));

                    // rda is required, so a missing key throws and stops the build. Each element
                    // adds a rule and one line each for its rs and re values. An empty rda adds
                    // nothing before the closing rule.
                    JSONArray rdaArray = item.getJSONArray("rda");
                    for (int i = 0; i < rdaArray.length(); i++) {
                        JSONObject rdaJSON = rdaArray.getJSONObject(i);
                        content.append("<hr>");
                        content.append(String.format(
                                "<span style=\"color:#ff0000;\">開始：</span>%s<br><span style=\"color:#ff0000;\">解除：</span>%s<br>",
                                TextUtils.htmlEncode(rdaJSON.getString("rs")), TextUtils.htmlEncode(rdaJSON.getString("re"))
                        ));
                    }
                    content.append("</li><hr>");
                }
                content.append("</ul>");
                content.append("</div>");
            } // end for outer
        } catch (Exception e) {
            e.printStackTrace();
        }

        populateContent();
    }

}
