/*
 * Tests RoadInfoActivity as launched by AppRun: the road page's web view and the script it runs
 * when a page finishes, choosing a road from the area list, the back and forward history arrows,
 * resizing the web area from the toolbar and its drag handle, and the bundled telephone page. The
 * helpers find the fragment in road_info_container and the URL last loaded into road_web_info, so
 * the tests assert through what the views hold.
 */
package aobo.trafficjam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoadInfoActivityTest {

    private static Fragment page(Activity screen) {
        // Gives whichever fragment currently fills road_info_container.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.road_info_container);
    }

    private static String shownUrl(Activity screen) {
        WebView web = screen.findViewById(R.id.road_web_info);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Opens the area list from the menu, opens a group and taps one of its entries. */
    private static void chooseArea(Activity screen, int group, int child) {
        AppRun.menu(screen, R.id.menu_area_option);
        ExpandableListView list = screen.findViewById(R.id.jpArea_list);
        // Tapping the group header expands it, so its children take the flat positions right after
        // it; this holds only while no group above it is expanded.
        list.performItemClick(null, group, 0);
        list.performItemClick(null, group + 1 + child, 0);
        // Lets the work the choice posts to the main looper run before the test reads the title
        // and page.
        AppRun.idle();
    }

    @Test
    public void roadPageLoadsTheRoadsPageAndRunsLastScriptWithTheSettings() {
        // Both options on, so the finished-page script must tick both checkboxes.
        AppRun.settings().edit().putBoolean("user_road_image", true).putBoolean("user_show_sa_pa", true).commit();
        Activity screen = AppRun.launch();
        assertEquals("https://www.jartic.or.jp/map/?p=C01", shownUrl(screen));
        WebView web = screen.findViewById(R.id.road_web_info);
        // Robolectric loads nothing, so the page-finished callback is fired by hand to make the
        // fragment evaluate its script.
        shadowOf(web).getWebViewClient().onPageFinished(web, shownUrl(screen));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script.contains("document.getElementById('sideContent').remove();"));
        assertTrue(script.contains("document.getElementById(\"roadImage\").checked = true;"));
        assertTrue(script.contains("document.getElementById(\"mapinfoSAPA\").checked = true;"));

        // Clearing the settings and launching again checks the defaults: road image unticked and
        // no SA/PA line in the script at all.
        AppRun.settings().edit().clear().commit();
        screen = AppRun.launch();
        web = screen.findViewById(R.id.road_web_info);
        shadowOf(web).getWebViewClient().onPageFinished(web, shownUrl(screen));
        script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script.contains("document.getElementById(\"roadImage\").checked = false;"));
        assertFalse(script.contains("mapinfoSAPA"));
    }

    @Test
    public void aChosenAreaBecomesTheShownRoad() {
        Activity screen = AppRun.launch();
        chooseArea(screen, 3, 5);    // 関東・甲信, 東京
        assertEquals("東京", screen.getTitle().toString());
        assertEquals("https://www.jartic.or.jp/map/?p=R13", shownUrl(screen));
        // The choice is also stored as the latest name, which the next launch opens.
        assertEquals("東京", AppRun.settings().getString(RoadTarget.LATEST_NAME, null));

        // from a general road, whose map follows the camera: no callback reaches the page gone
        chooseArea(screen, 0, 1);    // 高速道路, 阪神高速
        // idleFor moves the simulated clock on one second, so callbacks posted with a delay run
        // before the title is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("阪神高速", screen.getTitle().toString());
    }

    @Test
    public void historyArrowsStepThroughTheViewedRoadsAndHideAtTheEnds() {
        Activity screen = AppRun.launch();
        chooseArea(screen, 0, 1);    // 高速道路, 阪神高速
        ImageView prev = screen.findViewById(R.id.navi_prev);
        ImageView next = screen.findViewById(R.id.navi_next);
        // After one choice the history holds two roads with the newest shown, so only the back
        // arrow is visible.
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.GONE, next.getVisibility());

        prev.performClick();
        assertEquals("首都高速", screen.getTitle().toString());
        assertEquals("https://www.jartic.or.jp/map/?p=C01", shownUrl(screen));
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Going back also moves the map camera to the earlier road's centre, read through
        // RoadPageMapTest's helper.
        assertEquals(new LatLng(35.689556, 139.691722), RoadPageMapTest.mapOf(page(screen)).camera.target);

        // the page made again on Back from another screen keeps the arrows
        AppRun.menu(screen, R.id.menu_bookmarks);
        ((FragmentActivity) screen).getOnBackPressedDispatcher().onBackPressed();
        // Back from bookmarks rebuilds the road page, so the arrows are looked up again; the old
        // views belonged to the page that was replaced.
        AppRun.idle();
        prev = screen.findViewById(R.id.navi_prev);
        next = screen.findViewById(R.id.navi_next);
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals("阪神高速", screen.getTitle().toString());
        assertEquals("https://www.jartic.or.jp/map/?p=C02", shownUrl(screen));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
    }

    private static int webAreaHeightAfterAnimation(Activity screen) {
        // 400 ms of simulated time lets the resize animation finish; the height is read from the
        // layout params the animation ends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return screen.findViewById(R.id.web_area).getLayoutParams().height;
    }

    @Test
    public void fullAndHalfScreenItemsAndTheHandleResizeTheWebArea() {
        Activity screen = AppRun.launch();
        WindowMetrics metrics = screen.getWindowManager().getCurrentWindowMetrics();
        Insets bars = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        // Usable height is the window height less the system bar insets; for example 2000 px with
        // 100 px of bars gives 1900, so full screen expects 1600 and half screen 750.
        int height = metrics.getBounds().height() - bars.top - bars.bottom;

        AppRun.menu(screen, R.id.open_full_screen);
        assertEquals(height - 300, webAreaHeightAfterAnimation(screen));
        // The full-screen item toggles: picked again, it restores the 350 px height.
        AppRun.menu(screen, R.id.open_full_screen);
        assertEquals(350, webAreaHeightAfterAnimation(screen));
        AppRun.menu(screen, R.id.open_half_screen);
        assertEquals(height / 2 - 200, webAreaHeightAfterAnimation(screen));

        View handle = screen.findViewById(R.id.view_handler);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN toggles the handle: from half screen it shrinks to 350, the next
        // grows to height minus 450, and the icon then shows the expand-more image.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(350, webAreaHeightAfterAnimation(screen));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(height - 450, webAreaHeightAfterAnimation(screen));
        assertEquals(R.drawable.round_expand_more_24,
                shadowOf(((ImageView) handle).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void telephonePageShowsTheBundledPage() throws Exception {
        Activity screen = AppRun.launch();
        AppRun.menu(screen, R.id.menu_telephone_info);
        String page;
        // Reads the raw resource as UTF-8 itself, to compare it with exactly what the fragment
        // handed the web view.
        try (InputStream in = screen.getResources().openRawResource(R.raw.telephone)) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        TelephoneInfoFragment fragment = (TelephoneInfoFragment) page(screen);
        // The fragment's root view is the web view itself.
        WebView web = (WebView) fragment.requireView();
        assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
