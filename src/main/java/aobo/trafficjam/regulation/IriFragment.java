/*
 * Builds an HTML list for one road code from the r1 "801" file. It drops records whose properties
 * carry an "ar" key and shows the rest with road, direction and two further fields. It runs on
 * RegulationFragment's fetch thread and finishes with populateContent, which posts the page to the
 * main thread.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IriFragment extends RegulationFragment{

    public IriFragment() {
        this.tabCode = "iri";
    }

    public static IriFragment newInstance(String roadCode) {
        IriFragment ret = new IriFragment();
        ret.setTargetRoad(roadCode);
        return ret;
    }

    @Override
    void setRequestTarget(String timestamp) {
        final String INFO_URL_SRC = "https://www.jartic.or.jp/d/traffic_info/r1/%s/s/801/%s.json";

        String curTarget = String.format(INFO_URL_SRC, timestamp, this.getTargetRoad());
        JSONObject regulationData = InfoJSONProvider.instance().getJSON(curTarget);

        try {
            JSONArray regulationInfoArray = regulationData.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(this.tabCode));

            if(regulationInfoArray.length() == 0) {
                this.showNoData();
                return;
            }
            else {
                // The records are filtered first so the header count matches what is listed: five
                // records with two having "ar" give "3件". If every record has "ar", the header
                // shows 0 instead of the no-data page.
                List<JSONObject> targetArray = new ArrayList<>();//find correct objects in whole array

                for(int i = 0; i < regulationInfoArray.length(); i++) {
                    JSONObject infoObj = regulationInfoArray.getJSONObject(i);
                    infoObj = infoObj.getJSONObject(TextInfo.PROP);
                    if(infoObj.has("ar")) {
                        continue;//is segment, skip
                    }

                    targetArray.add(infoObj);
                }

                content.append(prepareHead());
                content.append(String.format("%s件　", targetArray.size()));
                content.append(TextUtils.htmlEncode(String.format("%s年%s月%s日%s時%s分更新", timestamp.substring(0, 4)
                        , timestamp.substring(4, 6)
                        , timestamp.substring(6, 8)
                        , timestamp.substring(8, 10)
                        , timestamp.substring(10))));
                content.append(NEW_LINE);

                // Every entry, including the last, is followed by <hr>.
                for(JSONObject checkObj : targetArray) {
                    content.append(String.format("<div><ul><strong>%s&nbsp;&nbsp;</strong>%s<br>", TextUtils.htmlEncode(checkObj.getString(TextInfo.PROP_R)), TextUtils.htmlEncode(checkObj.getString(TextInfo.PROP_D))));
                    content.append(String.format("%s&nbsp;&nbsp;%s", TextUtils.htmlEncode(checkObj.getString("ic")), TextUtils.htmlEncode(checkObj.getString("io"))));
                    content.append("</ul></div><hr>");
                }
            }
        } catch (Exception exp) {
            // Any failure is only logged; populateContent below still closes and shows the partial
            // page.
            exp.printStackTrace();
        }
        populateContent();
    }

}
