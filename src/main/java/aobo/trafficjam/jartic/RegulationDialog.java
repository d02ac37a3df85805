/*
 * Shows regulation entries in an OverlayDialog. getInstance hands a list of property maps in
 * through setData, and infoContent turns that list into HTML table rows, one labelled row per
 * field.
 */
package aobo.trafficjam.jartic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public class RegulationDialog extends OverlayDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static RegulationDialog getInstance(List<Map<String,String>> reqData) {
        RegulationDialog instance = new RegulationDialog();
        instance.setData(reqData);
        return instance;
    }
    @Override
    public String infoContent() {
        StringBuilder html = new StringBuilder();

        // index and size put a separator row after every entry but the last. Three entries give
        // two separators, and an empty list gives an empty string.
        int size = data.size();
        int index = 0;

        for (Map<String,String> reg: data) {

            // Values go in as given, and a missing key prints as the text null, since %s formats
            // null that way.
            html.append(String.format("<tr><th>路線名称</th><td>%s</td></tr>",reg.get(MapRender.PROP_R)));
            html.append(String.format("<tr><th>方向</th><td>%s</td></tr>",reg.get(MapRender.PROP_D)));
            html.append(String.format("<tr><th>規制区間</th><td>%s</td></tr>",reg.get(MapRender.PROP_I)));
            html.append(String.format("<tr><th>規制原因</th><td>%s</td></tr>",reg.get(MapRender.PROP_C)));
            html.append(String.format("<tr><th>規制内容</th><td>%s</td></tr>",reg.get(MapRender.PROP_RD)));
            String status = reg.get("a");
            // The status row appears only for a value of two or more characters. An absent or
            // one-character value omits it.
            if(status != null && status.length() > 1){
                html.append(String.format("<tr><th>障害処理状況</th><td>%s</td></tr>",status));
            }

            if(index < size - 1){
                html.append("<tr><td><hr></td><td><hr></td></tr>");
            }
            index ++;
        }
        return html.toString();
    }
}
