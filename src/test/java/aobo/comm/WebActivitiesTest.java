/*
 * Starts the two web activities with intents under Robolectric. WebSearchActivity must load a
 * Google search URL for the SEARCH_KEY text and use that text as its title. WebDisplayActivity
 * must load OPEN_URL in the WebView it puts in the content view, start no other activity, and log
 * the ad unit id under the tag LocationDisplayMap once looper work has run.
 */
package aobo.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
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
        // The query is the key in UTF-8 with percent escapes, and the space becomes a plus sign,
        // as form encoding does.
        assertEquals("http://www.google.com/search?q=%E6%9D%B1%E4%BA%AC+%E6%B8%8B%E6%BB%9E",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("東京 渋滞", activity.getTitle().toString());
    }

    @Test
    public void displayShowsUrlInItsWebViewAndLogsTheFailedInterstitial() {
        Intent intent = new Intent()
                .putExtra(AoboCommon.OPEN_URL, "https://www.jartic.or.jp/")
                .putExtra(AoboCommon.ADS_UINIT_ID, "unit-42");
        WebDisplayActivity activity = Robolectric.buildActivity(WebDisplayActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is taken as the first child of the content view, so it has to be the view
        // the activity sets as its content.
        WebView web = (WebView) content.getChildAt(0);
        assertEquals("https://www.jartic.or.jp/", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idles the looper so posted work has run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("LocationDisplayMap").get(0);
        assertTrue(log.msg, log.msg.contains("unit-42"));
    }
}
