/*
 * Screen that shows traffic information for the user's registered routes and can read it aloud in
 * Japanese. `onCreate` wires up the views, the content provider's callback and the shared TTS
 * provider, then starts a background thread that builds the traffic content. When parsing
 * finishes, `parseTrafficInfoFinished` wraps the provider's HTML in a page with a time header. It
 * posts the page load to the main thread and reads the content aloud if auto-reading is on. A menu
 * item toggles auto-reading and saves the choice in `DisplayItem`. A pause button is shown between
 * `speechStarted` and `speechEnded`, and a banner ad sized to the window width sits below.
 */
package aobo.trafficjam.activity;

import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import aobo.trafficjam.R;
import aobo.trafficjam.TargetRoadProvider;
import aobo.trafficjam.TtsProvider;
import aobo.trafficjam.display.DisplayItem;
import aobo.trafficjam.myroute.MyRouteInfoProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Set;

public class MyRouteActivity extends AppCompatActivity implements MyRouteInfoProvider.MyRouteContentListener, TtsProvider.SpeechStatusListener {

    private MyRouteInfoProvider contentProvider;
    private WebView webView;
    private DisplayItem displayItem;
    private TtsProvider ttsProvider;
    private Handler handler;
    private ImageView pauseVoiceBtn;
    /**
     * Time string from the latest parse, null until then. Chars 4–5 give the month, 6–7 the day,
     * 8–9 the hour and the rest the minute, so it needs at least 10 chars.
     */
    private String reportTime;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_route);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.my_route_content_web);
        pauseVoiceBtn = findViewById(R.id.voice_pause);
        setSupportActionBar(myToolbar);
        setTitle(R.string.my_route);

        displayItem = DisplayItem.getInstance(this);

        contentProvider = MyRouteInfoProvider.getInstance(this);
        contentProvider.setListener(this);

        TargetRoadProvider.getInstance();
        handler = new Handler(Looper.getMainLooper());

        // Road data is loaded once per process, before the content thread starts.
        if (!TargetRoadProvider.getInstance().isInitialized()) {
            TargetRoadProvider.getInstance().initData(this);
        }

        // Uses the application context because the shared provider outlives this activity.
        ttsProvider = TtsProvider.getInstance(getApplicationContext());

        // Content is built off the main thread; its result comes back through
        // parseTrafficInfoFinished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                contentProvider.createTrafficContent();
            }
        });
        thread.start();

        pauseVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When TTS is unavailable the tap does nothing and the button stays visible.
                if (ttsProvider.isTtsAvailable()) {
                    ttsProvider.stopTTS();
                    pauseVoiceBtn.setVisibility(View.GONE);
                }
            }
        });
        // Speech events only reach this activity once the listener is set here.
        ttsProvider.setListener(this);

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        RelativeLayout ads_area = findViewById(R.id.my_route_ads_area);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ads_area.addView(adView, params);
        loadBanner(adView);
    }

    private void loadBanner(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The size must be set before loadAd is called.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);

    }

    //AdSize(width*height)を動的に取得
    private AdSize getAdSize() {

        // Pixel width, later divided by density to get dp: 1080 px at density 2.75 gives 392 dp,
        // truncated by the int cast.
        int adWidth;
        //APIレベルで条件分岐してwidthを取得
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // On API 30 and above, system bar insets on the left and right are removed, so a side
            // navigation bar in landscape is not counted.
            adWidth = windowMetrics.getBounds().width() - insets.left - insets.right;

        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Older APIs use the full display width in pixels, with no inset removed.
            adWidth = metrics.widthPixels;

        }
        // phone's density(density-independent pixel unit(dp) point)
        float density = getResources().getDisplayMetrics().density;
        // adsize object
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidth / density));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The engine is shut down even when it never became available or reported an error, and
        // the shared provider lets go of this activity.
        ttsProvider.shutDownTTS();
        ttsProvider.setListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_route_menu, menu);
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem readingItem = menu.findItem(R.id.start_voice);
        // The title shows the action the item will take next; invalidateOptionsMenu in handleVoice
        // makes this run again after a toggle.
        if (displayItem.isMyRouteAutoReading()) {
            readingItem.setTitle(R.string.end_voice);
        } else {
            readingItem.setTitle(R.string.start_voice);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void parseTrafficInfoFinished(String reportTime) {
        this.reportTime = reportTime;
        // The header reads "MM/DD HH:MM 現在", cut from reportTime by fixed positions.
        String head = String.format("<!DOCTYPE html><html lang=\"ja\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0,user-scalable=no\">"
                + "<body style=\"font-size:19px;\">"
                + "<h5>%s</h5>",
                String.format("%s/%s %s:%s 現在",
                        reportTime.substring(4, 6),
                        reportTime.substring(6, 8),
                        reportTime.substring(8, 10),
                        reportTime.substring(10)));

        String content = contentProvider.webContent();
        String foot = "<br><br><br><br><br></body></html>";
        String html = head + content + foot;

        // The WebView must be used on the main thread, and the callback may arrive on the content
        // thread. Posting also makes reading start only after the page load has been requested.
        handler.post(new Runnable() {
            @Override
            public void run() {

                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                // This covers automatic reading when content arrives, including when reading was
                // switched on before any content existed.
                if (displayItem.isMyRouteAutoReading())
                    readingMe(reportTime);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == R.id.start_voice) {
            // Before the first content arrives reportTime is null; reading then waits for it.
            handleVoice(reportTime);
        } else if (itemId == R.id.close_my_route) {
            try {
                // Closes the screen the same way the back button does.
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void handleVoice(String reportTime) {
        if (displayItem.isMyRouteAutoReading()) {
            // Switching off only changes the flag; speech already playing continues until it ends
            // or the pause button is pressed.
            displayItem.setMyRouteAutoReading(false);
        } else {
            displayItem.setMyRouteAutoReading(true);
            // Content still loading is read aloud by parseTrafficInfoFinished when it arrives.
            if (reportTime != null)
                readingMe(reportTime);
        }

        invalidateOptionsMenu();
        // The new state is saved on every toggle, whether switching on or off.
        displayItem.saveDisplaySettings();
    }

    private void readingMe(String reportTime) {
        // An empty set of road codes means no registered route, so only the "no route" message is
        // spoken, with no time.
        Set<String> target = contentProvider.getRoadCodes();
        StringBuffer voiceContent = new StringBuffer();
        if (target.size() > 0) {
            // The spoken time comes from the field, while the parameter only becomes the utterance
            // id; both callers pass the field's value.
            voiceContent.append(
                    String.format("%s月%s日%s時%s分現在の渋滞情報",
                            this.reportTime.substring(4, 6),
                            this.reportTime.substring(6, 8),
                            this.reportTime.substring(8, 10),
                            this.reportTime.substring(10)));

            // With no items the sentence ends "…渋滞情報ありません"; otherwise it ends "です。" followed by
            // each item, with no separator added here.
            if (contentProvider.getVoiceContent().size() == 0) {
                voiceContent.append("ありません\n");
            } else {
                voiceContent.append("です。\n");

                for (String content : contentProvider.getVoiceContent()) {
                    voiceContent.append(content);
                }
            }
        } else {
            voiceContent.append("登録されたマイルートがありません！");
        }

        // Silently dropped if the engine is already speaking.
        ttsProvider.speechText(voiceContent.toString(), reportTime);
    }

    @Override
    public void speechStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because engine progress callbacks may arrive off the main thread.
                pauseVoiceBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void speechEnded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pauseVoiceBtn.setVisibility(View.GONE);
            }
        });
    }
}
