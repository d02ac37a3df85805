/*
 * Builds an HTML page of image tiles for one road code and hands it to the shared WebView.
 * setRequestTarget runs on the fetch thread started by RegulationFragment.onViewCreated, with the
 * timestamp read from the r2 target file. It requests one JSON file, appends a header and one tile
 * per record to the inherited content buffer, then calls populateContent, which posts the page to
 * the main thread. The data file and each image link come from the same URL pattern.
 */
package aobo.trafficjam.regulation;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CamFragment extends RegulationFragment{

    /**
     * The tab code selects the "features" key in InfoJSONProvider.JSONDataKeysMap and makes
     * onViewCreated request the r2 target file rather than the r1 one.
     */
    public CamFragment() {
        this.tabCode = "cam";
    }

    public static CamFragment newInstance(String roadCode) {
        CamFragment ret = new CamFragment();
        ret.setTargetRoad(roadCode);
        return ret;
    }

    @Override
    void setRequestTarget(String newTimestamp) {
        final String INFO_URL_SRC = "https://www.jartic.or.jp/d/traffic_info/r2/%s/d/900/%s.json";

        String targetURL = String.format(INFO_URL_SRC, newTimestamp, this.getTargetRoad());

        // For a road code such as "R01abc", only the first three characters "R01" name the file,
        // so every R01 variant reads one shared file.
        if(this.getTargetRoad().startsWith("R01")) {
            //get SA data instead
            targetURL = String.format(INFO_URL_SRC, newTimestamp, this.getTargetRoad().substring(0, 3));
        }

        // getJSON returns null on a failed request; the next line then throws, the catch below
        // logs it, and populateContent still closes and shows the page.
        JSONObject regulationData = InfoJSONProvider.instance().getJSON(targetURL);

        try {
            JSONArray dataArray = regulationData.getJSONArray(InfoJSONProvider.JSONDataKeysMap.get(this.tabCode));
            if(dataArray.length() == 0) {
                this.showNoData();
                return;
            }
            else {
                content.append(prepareHead());
                content.append(dataArray.length());
                content.append("件　");
                // The timestamp is cut by position into year, month, day, hour and the remainder,
                // so it needs at least ten characters; a shorter one throws into the catch below.
                content.append(TextUtils.htmlEncode(String.format("%s年%s月%s日%s時%s分更新", newTimestamp.substring(0, 4),
                        newTimestamp.substring(4, 6)
                        , newTimestamp.substring(6, 8)
                        , newTimestamp.substring(8, 10)
                        , newTimestamp.substring(10))));

                for(int i = 0; i < dataArray.length(); i++) {
                    JSONObject siteObj = dataArray.getJSONObject(i).getJSONObject(TextInfo.PROP);

                    String imgUrl = String.format(INFO_URL_SRC, newTimestamp, siteObj.getString("pi"));

                    content.append("<div class=\"col-1\">");//start of 1st item

                    // imgUrl always ends in ".json" from the pattern, so cutting five characters
                    // leaves the base path: ".../900/abc.json" becomes ".../900/abc". The same URL
                    // serves as both link and thumbnail.
                    String picUrl = TextUtils.htmlEncode(imgUrl.substring(0, imgUrl.length() - 5));//the URL for the large picture

                    content.append(String.format("<a href=\"%s\">", picUrl));
                    content.append(String.format("<img src=\"%s\" alt=\"img\" style=\"margin:2px;float:left;height:100px;\"></a>", picUrl));

                    content.append("<p style=\"margin:2px 3px;padding:0px;font-size:16px;\">");

                    //location for SA
                    if(!this.getTargetRoad().startsWith("R")) {
                        content.append(String.format("%s<br>", TextUtils.htmlEncode(siteObj.getString("d1"))));
                    }

                    //Site name
                    content.append(String.format("<strong>%s&nbsp;&nbsp;%s</strong><br>%s<br>%s"
                            , TextUtils.htmlEncode(siteObj.getString(TextInfo.PROP_R))
                            , TextUtils.htmlEncode(siteObj.getString("vs"))
                            , TextUtils.htmlEncode(siteObj.getString("ad"))
                            , TextUtils.htmlEncode(siteObj.getString("ot"))));

                    //location for highway
                    if(!this.getTargetRoad().startsWith("R")) {
                        content.append(String.format("<br>%s", TextUtils.htmlEncode(siteObj.getString("d2"))));
                    }

                    content.append("</p>");
                    content.append("</div>");
                }

                //the last one is transparent which uses to display data more correctly.
                content.append("<div class=\"col-1\" style=\"border:none;\"></div>");
            }

        } catch (Exception exp) {
            // Any failure is only logged; populateContent below still runs with the partial page.
            exp.printStackTrace();
        }

        populateContent();
    }
}
