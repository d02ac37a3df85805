/*
 * Shows a web page filling the screen, taking its address, title and ad unit ID from Intent
 * extras, and starts loading an interstitial ad while the page loads. A loaded ad is kept in
 * interstitial, which displayInterstitial checks before showing; a failed load leaves it null.
 */
package aobo.comm;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class WebDisplayActivity extends AppCompatActivity {
    WebView mWebView;
    private InterstitialAd interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Built in code rather than from a layout; MATCH_PARENT in both directions makes it fill
        // the window.
        mWebView = new WebView(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Installing a plain WebViewClient keeps clicked links loading inside this WebView instead
        // of handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setClickable(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, pages start zoomed out to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        setContentView(mWebView);
        String targetURL;
        targetURL = this.getIntent().getStringExtra(AoboCommon.OPEN_URL);
        setTitle(this.getIntent().getStringExtra(AoboCommon.VIEW_TITLE));

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: the callback runs later, so interstitial stays null until
        // onAdLoaded fires.
        InterstitialAd.load(this, this.getIntent().getStringExtra(AoboCommon.ADS_UINIT_ID), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        WebDisplayActivity.this.interstitial = interstitialAd;
                        Log.i("LocationDisplayMap", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("LocationDisplayMap", loadAdError.getMessage());
                        interstitial = null;
                    }
                });

        mWebView.loadUrl(targetURL);
    }

    /**
     * Does nothing while the ad is still loading or after it failed to load.
     */
    private void displayInterstitial() {
        if (interstitial != null) {
            interstitial.show(this);
        }
    }
}
