package aobo.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebActivitiesTest {

    @Test
    public void searchLoadsEncodedGoogleQueryTitledWithTheKey() {
        Intent intent = new Intent().putExtra(AoboCommon.SEARCH_KEY, "東京 渋滞");
        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_search_view);
        assertEquals("http://www.google.com/search?q=%E6%9D%B1%E4%BA%AC+%E6%B8%8B%E6%BB%9E",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("東京 渋滞", activity.getTitle().toString());
    }

    @Test
    public void displayOpensUrlWithViewIntentAndLogsTheFailedInterstitial() {
        Intent intent = new Intent()
                .putExtra(AoboCommon.OPEN_URL, "https://www.jartic.or.jp/")
                .putExtra(AoboCommon.ADS_UINIT_ID, "unit-42");
        WebDisplayActivity activity = Robolectric.buildActivity(WebDisplayActivity.class, intent).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.jartic.or.jp/"), view.getData());

        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("LocationDisplayMap").get(0);
        assertTrue(log.msg, log.msg.contains("unit-42"));
    }
}
