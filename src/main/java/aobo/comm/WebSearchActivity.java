/*
 * Opens a Google search for the SEARCH_KEY Intent extra in the layout's WebView and uses the
 * search term as the screen title.
 */
package aobo.comm;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.URLEncoder;

public class WebSearchActivity extends AppCompatActivity {

    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mWebView = findViewById(R.id.web_search_view);
        mWebView.setClickable(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String searchKey = this.getIntent().getStringExtra(AoboCommon.SEARCH_KEY);
        setTitle(searchKey);
        String openText = "http://www.google.com/search?q=";

        try {
            // Encodes as form data in UTF-8; for example "tokyo tower" becomes "tokyo+tower",
            // giving a URL ending in q=tokyo+tower.
            String word = URLEncoder.encode(searchKey, "utf-8");
            String url  = openText + word;
            mWebView.loadUrl(url);

        } catch(Exception e) {
            // If encoding throws, the term is appended as is, without escaping.
            mWebView.loadUrl(openText + searchKey);
        }
    }
}
