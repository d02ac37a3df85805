/*
 * Builds an HTML list of entries for one road code from the r1 "501" data file, called through
 * setRequestTarget on RegulationFragment's fetch thread. Each record becomes a block with its
 * name, direction, section and three dates. The finished buffer goes to populateContent, which
 * shows it on the main thread.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseFragment extends RegulationFragment{

    public CloseFragment() {
        this.tabCode = "winter_close";
    }

    public static CloseFragment newInstance(String roadCode) {
        CloseFragment ret = new CloseFragment();
        ret.setTargetRoad(roadCode);
        return ret;
    }

    @Override
    void setRequestTarget(String timestamp) {
        final String INFO_URL_SRC = "https://www.jartic.or.jp/d/traffic_info/r1/%s/d/501/%s.json";

        final String curTarget = String.format(INFO_URL_SRC, timestamp, this.getTargetRoad());
        JSONObject regulationData = InfoJSONProvider.instance().getJSON(curTarget);
        try {
            JSONArray dataArray = regulationData.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(this.tabCode));
            // An empty array shows the no-data page and returns before populateContent, so the two
            // paths never both load a page.
            if(dataArray.length() == 0) {
                this.showNoData();
                return;
            }
            else {
                content.append(prepareHead());

                content.append(String.format("%s件　", dataArray.length()));
                content.append(TextUtils.htmlEncode(String.format("%s年%s月%s日%s時%s分更新", timestamp.substring(0, 4)
                        , timestamp.substring(4, 6)
                        , timestamp.substring(6, 8)
                        , timestamp.substring(8, 10)
                        , timestamp.substring(10))));
                content.append(NEW_LINE);

                for(int i = 0; i < dataArray.length(); i++) {
                    JSONObject closeObj = dataArray.getJSONObject(i);
                    content.append("<div>");
                    content.append("<ul>");
                    content.append(String.format("<li><strong>%s　%s</strong><br>"
                            , TextUtils.htmlEncode(closeObj.getString(TextInfo.PROP_R))
                            , TextUtils.htmlEncode(closeObj.getString(TextInfo.PROP_D))));
                    content.append(String.format("<span style=\"color:#0000ff\">区間：</span>%s<br>", TextUtils.htmlEncode(closeObj.getString(TextInfo.PROP_I))));

                    // The start date comes from the first element of "rda" and the planned release
                    // date from the last. With one element both come from the same object. An
                    // empty array throws JSONException into the catch, leaving earlier entries in
                    // the page.
                    JSONArray innerCloseArray = closeObj.getJSONArray("rda");
                    JSONObject closeDetail = innerCloseArray.getJSONObject(0);
                    JSONObject removeObj = innerCloseArray.getJSONObject(innerCloseArray.length() - 1);
                    content.append(String.format("開始日：%s<br>解除予定日：%s<br>解除日：%s</li>\n",
                            TextUtils.htmlEncode(closeDetail.getString("rs")),
                            TextUtils.htmlEncode(removeObj.getString("re")),
                            TextUtils.htmlEncode(closeObj.getString("re"))));

                    content.append("</ul>");
                    content.append("</div>");

                    // A rule goes only between entries, so three entries get two <hr> lines.
                    if(i != dataArray.length() - 1) {
                        content.append("<hr>");
                    }
                }
            }

        } catch (Exception exp) {
            // Any failure, including a null response, is only logged; populateContent below still
            // closes and shows the partial page.
            exp.printStackTrace();
        }

        populateContent();
    }
}
