/*
 * Turns a list of string maps into HTML table rows for the dialog behaviour inherited from
 * OverlayDialog. getInstance stores the list with setData. infoContent later reads it back through
 * data and writes four labelled rows per record from the keys r, d, i and l, with each value
 * HTML-escaped.
 */
package aobo.trafficjam.jartic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public class JamDialog extends OverlayDialog {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static JamDialog getInstance(List<Map<String,String>> datalist) {
        JamDialog dlg = new JamDialog();
        dlg.setData(datalist);
        return dlg;
    }

    @Override public String infoContent(){
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (Map<String,String> map: data){
            buffer.append(String.format(
                    "<tr><th>路線名称</th><td>%s</td></tr>",escape(map.get("r"))));
            buffer.append(String.format(
                    "<tr><th>方向</th><td>%s</td></tr>",escape(map.get("d"))));
            buffer.append(String.format(
                    "<tr><th>渋滞区間</th><td>%s</td></tr>",escape(map.get("i"))));
            buffer.append(String.format(
                    "<tr><th>渋滞長</th><td>%s</td></tr>",escape(map.get("l"))));
            // Writes the separator row only between records, so three records get two separators
            // and none follows the last.
            if (i < data.size()-1)
                buffer.append("<tr><td><hr></td><td><hr></td></tr>");
            i++;
        }
        return buffer.toString();
    }

    private static String escape(String value) {
        // A null value passes through unchanged, and String.format then prints it as the text
        // null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
