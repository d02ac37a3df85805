/*
 * Shows a list of string maps as an HTML table in a WebView dialog. setData stores the records,
 * then onCreateView asks the subclass for the table rows through infoContent and wraps them in a
 * fixed page with left-aligned blue header cells.
 */
package aobo.trafficjam.jartic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dialog over the map that shows the records of a tapped line as an HTML table; subclasses give
 * the table rows through infoContent().
 */
public abstract class OverlayDialog extends DialogFragment {

    /**
     * Starts empty, so infoContent sees an empty list when setData was not called.
     */
    protected List<Map<String, String>> data = new ArrayList<>();

    /**
     * The page is built once in onCreateView, so data must be set before the view is made to be
     * shown.
     */
    public void setData(List<Map<String, String>> data) {
        this.data = data;
    }

    public abstract String infoContent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireActivity());
        String html = "<!DOCTYPE html><html lang=\"ja\"><head><meta charset=\"utf-8\">"
                + "<style>th {text-align:left;white-space:nowrap;color:#0000ff;} td {padding:2px;}</style></head>"
                + "<body><table>" + infoContent() + "</table></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return webView;
    }
}
