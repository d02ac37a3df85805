/*
 * Starts the app as the launcher would, through AppRun.launch, and checks which screen ends on top
 * and what road it shows. With empty settings the road screen opens on the default road. A stored
 * latest road name sets the title and the loaded page, and the my-route-at-start setting puts
 * MyRouteActivity over the road screen.
 */
package aobo.trafficjam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import aobo.trafficjam.activity.MyRouteActivity;
import aobo.trafficjam.activity.RoadInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launchOpensRoadScreenTitledWithTheShownRoad() {
        Activity screen = AppRun.launch();
        assertEquals(RoadInfoActivity.class, screen.getClass());
        assertEquals("首都高速", screen.getTitle().toString());
    }

    @Test
    public void launchShowsTheStoredRoad() {
        // commit rather than apply, so the value is written before launch reads the settings.
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, "東京").commit();
        Activity screen = AppRun.launch();
        assertEquals("東京", screen.getTitle().toString());
        WebView web = screen.findViewById(R.id.road_web_info);
        assertEquals("https://www.jartic.or.jp/map/?p=R13", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void launchOpensMyRouteOverTheRoadScreenWhenReadAtStartIsOn() {
        AppRun.settings().edit().putBoolean("reading_my_route_from_start", true).commit();
        Activity screen = AppRun.launch();
        assertEquals(MyRouteActivity.class, screen.getClass());
        // Closing my route finishes only that screen; the road screen started first remains the
        // nearest one beneath it.
        AppRun.menu(screen, R.id.close_my_route);
        assertTrue(screen.isFinishing());
        assertEquals(RoadInfoActivity.class, AppRun.beneath.pop().getClass());
    }
}
