/*
 * Tests the jam map fragment with the JarticServer rule answering feeds and project shadows
 * recording what is drawn on GoogleMap. openJamMap() stores the road and display settings,
 * launches, opens the map from the menu and waits until the camera zoom is 10, which the tests
 * treat as the map being centred. Lines are then found by their first point, markers by position,
 * and icons by resource entry name. AnsweringGeocoder lets a test choose the prefecture returned
 * for a camera move and records which thread asked. noAddress() clears both static fields before
 * each test, because they outlive a test.
 */
package aobo.trafficjam.jartic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadTarget;
import aobo.trafficjam.shadows.ShadowBitmapDescriptorFactory;
import aobo.trafficjam.shadows.ShadowGoogleMap;
import aobo.trafficjam.shadows.ShadowMarker;
import aobo.trafficjam.shadows.ShadowSupportMapFragment;
import aobo.trafficjam.stubs.JarticServer;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AoboMapFragmentTest.AnsweringGeocoder.class)
public class AoboMapFragmentTest {
    @Rule
    public JarticServer server = new JarticServer();

    /** Robolectric's Geocoder, answering the prefecture a test names for any point. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * When null, the lookup returns an empty list; otherwise it returns one Address with this
         * prefecture.
         */
        public static String adminArea;
        /**
         * Thread that made the last lookup; a test uses it to check the lookup ran off the main
         * thread.
         */
        public static Thread askedOn;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOn = Thread.currentThread();
            List<Address> found = new ArrayList<>();
            if (adminArea != null) {
                Address address = new Address(Locale.JAPAN);
                address.setAdminArea(adminArea);
                found.add(address);
            }
            return found;
        }
    }

    private FragmentActivity screen;
    private AoboMapFragment fragment;
    private ShadowGoogleMap map;

    @Before
    public void noAddress() {
        AnsweringGeocoder.adminArea = null;
        AnsweringGeocoder.askedOn = null;
    }

    /** Shows the road, opens the jam map from the menu and waits until it is centred. */
    private void openJamMap(String road, boolean saPaAndImages) {
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, road)
                .putBoolean("user_show_sa_pa", saPaAndImages).putBoolean("user_road_image", saPaAndImages).commit();
        screen = (FragmentActivity) AppRun.launch();
        AppRun.menu(screen, R.id.menu_jam_map);
        fragment = (AoboMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.road_info_container);
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        map = ShadowGoogleMap.of(((ShadowSupportMapFragment) Shadow.extract(mapFragment)).getMap());
        // Waits for a zoom of exactly 10f; the test fails if that never happens.
        assertTrue(AppRun.runUntil(() -> map.camera.zoom == 10f));
    }

    private Marker markerAt(double latitude, double longitude) {
        for (Marker marker : map.markers) {
            // LatLng equality is exact, so the coordinates must match the feed's values exactly;
            // the first matching marker is returned.
            if (marker.getPosition().equals(new LatLng(latitude, longitude))) return marker;
        }
        throw new AssertionError("no marker at " + latitude + "," + longitude);
    }

    private String iconAt(double latitude, double longitude) {
        ShadowMarker marker = Shadow.extract(markerAt(latitude, longitude));
        // The shadow maps the marker's icon descriptor back to a drawable id, and the resource's
        // entry name (e.g. kisei0) is compared.
        return screen.getResources().getResourceEntryName(ShadowBitmapDescriptorFactory.resourceOf(marker.icon));
    }

    private Polyline lineFrom(double latitude, double longitude) {
        for (Polyline line : map.polylines) {
            if (line.getPoints().get(0).equals(new LatLng(latitude, longitude))) return line;
        }
        throw new AssertionError("no line from " + latitude + "," + longitude);
    }

    private int countTagged(String tag) {
        int n = 0;
        for (Marker marker : map.markers) {
            // Calling equals on tag, which is never null, copes with markers that have no tag.
            if (tag.equals(marker.getTag())) n++;
        }
        return n;
    }

    private String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void jamMapDrawsEveryFeedOfTheRoadsAreaAndShowsMarkerWindows() {
        openJamMap("首都高速", true);
        // The update button shows the feed time, so this also confirms which feed was read.
        assertEquals("2026/12/12 07:00 更新", ((Button) screen.findViewById(R.id.info_update)).getText().toString());
        assertEquals(new LatLng(35.681111, 139.766667), map.camera.target);

        // traffic colours by cs, regulations black for closures and snow colour for winter tyres
        assertEquals(MapRender.COLOR59, lineFrom(35.6742, 139.7508).getColor());
        assertEquals(MapRender.COLOR55, lineFrom(35.6771, 139.7702).getColor());
        assertEquals(Color.BLACK, lineFrom(35.6952, 139.6821).getColor());
        assertEquals(MapRender.COLOR_SNOW, lineFrom(36.215, 139.2052).getColor());
        assertEquals(MapRender.COLOR_GREEN, lineFrom(35.615, 139.2301).getColor());
        // regulation icons by rd, and 人身事故 over them
        assertEquals("hito_jiko", iconAt(35.6905, 139.7532));
        assertEquals("kisei0", iconAt(35.6681, 139.6402));
        assertEquals("kisei1", iconAt(35.6131, 139.2205));
        assertEquals("kisei2", iconAt(36.3305, 139.587));
        assertEquals("exit_close_black_24", iconAt(35.668, 139.687));
        assertEquals("traffic_notice_24", iconAt(35.43, 139.385));
        // exits of the city expressway, SA/PA of the highway, cameras of all but the city expressway
        assertEquals(3, countTagged("4"));
        assertEquals(3, countTagged("5"));
        // cameras of the last road code come after the map is centred
        assertTrue(AppRun.runUntil(() -> countTagged("3") == 5));
        // No camera file is fetched for C01, the city expressway's code.
        assertFalse(server.requests.contains("/d/traffic_info/r2/202612120650/d/900/C01.json"));

        View window = map.infoWindowView(markerAt(35.6905, 139.7532));
        assertEquals("人身事故", text(window, R.id.cause));
        assertEquals("車線規制", text(window, R.id.g_content));
        assertEquals("警察・消防が現場で処理中", text(window, R.id.status));

        assertEquals("sasp_blue_24", iconAt(35.6201, 139.1501));
        assertEquals("sasp_orange_24", iconAt(36.0051, 139.4202));
        assertEquals("sasp_red_24", iconAt(36.1702, 139.548));
        window = map.infoWindowView(markerAt(35.6201, 139.1501));
        assertEquals("藤野PA", text(window, R.id.sapa_name));
        assertEquals("空", text(window, R.id.service_status));

        window = map.infoWindowView(markerAt(35.6731, 139.7495));
        assertEquals("入口/出口", text(window, R.id.sapa_name_label));
        // An exit marker's window uses the 入口/出口 label and hides the service status label.
        assertEquals(View.GONE, window.findViewById(R.id.service_status_label).getVisibility());

        // Takes the last camera-tagged marker in the map's list.
        Marker camera = null;
        for (Marker marker : map.markers) {
            if ("3".equals(marker.getTag())) camera = marker;
        }
        map.tapMarker(camera);
        assertTrue(camera.isInfoWindowShown());
        // drawn again once its picture has come, and then left as it is
        ShadowMarker shown = Shadow.extract(camera);
        // The window is drawn once when tapped and once more when the picture arrives; after
        // idling, the count must still be 2, so it is not redrawn again.
        assertTrue(AppRun.runUntil(() -> shown.windowsDrawn == 2));
        AppRun.idle();
        assertEquals(2, shown.windowsDrawn);
        ImageView picture = shown.window.findViewById(R.id.cam_image);
        // The picture was replaced, so it is no longer the placeholder resource.
        assertNotEquals(R.drawable.ic_image_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertTrue(server.requests.stream().anyMatch(p -> p.matches("/d/traffic_info/r2/202612120650/d/900/.+\\.jpg")));
    }

    @Test
    public void tappedLineShowsAllItsRecordsAndMapTapClosesTheDialog() {
        openJamMap("首都高速", false);
        // With SA/PA and road images turned off, no camera or SA/PA markers are drawn.
        assertEquals(0, countTagged("3") + countTagged("5"));
        // This line carries both the 大井 and 八潮 records. Tapping it turns it blue and opens the
        // "Jam" fragment listing both.
        Polyline shared = lineFrom(35.612, 139.7455);
        map.tapPolyline(shared);
        AppRun.idle();
        assertEquals(Color.BLUE, shared.getColor());
        Fragment jam = fragment.getChildFragmentManager().findFragmentByTag("Jam");
        String table = shadowOf((WebView) jam.requireView()).getLastLoadDataWithBaseURL().data;
        assertTrue(table.contains("品川区大井付近"));
        assertTrue(table.contains("品川区八潮付近"));

        // A tap on the map removes the Jam fragment again.
        map.tapMap(new LatLng(35.6, 139.7));
        AppRun.idle();
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("Jam"));

        // A closure line opens a different fragment, tagged "regulation", with a table of its
        // details.
        map.tapPolyline(lineFrom(35.6952, 139.6821));
        AppRun.idle();
        Fragment regulation = fragment.getChildFragmentManager().findFragmentByTag("regulation");
        assertTrue(shadowOf((WebView) regulation.requireView()).getLastLoadDataWithBaseURL().data
                .contains("<tr><th>規制内容</th><td>通行止</td></tr>"));
    }

    @Test
    public void updateButtonReloadsTheMap() {
        openJamMap("首都高速", false);
        int lines = map.polylines.size();
        // Clearing the list means the check below sees only the reload's fetches.
        server.requests.clear();
        screen.findViewById(R.id.info_update).performClick();
        // The click clears the lines at once, before the reload redraws the same number.
        assertEquals(0, map.polylines.size());
        assertTrue(AppRun.runUntil(() -> map.polylines.size() == lines));
        assertTrue(server.requests.contains("/d/traffic_info/r1/202612120700/d/3011/C01.json"));
    }

    @Test
    public void autoUpdateTimerEndsWhenTheJamMapCloses() {
        AppRun.settings().edit().putBoolean("user_setting_update_time_on", true).commit();
        screen = (FragmentActivity) AppRun.launch();
        // A snapshot of threads taken before the map opens. java.util.Timer names its threads
        // "Timer-" plus a number, so exactly one new such thread means one timer was started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AppRun.menu(screen, R.id.menu_jam_map);
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && !before.contains(t)) timers.add(t);
        }
        assertEquals(1, timers.size());
        // Going back closes the jam map, and its timer thread must then end.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppRun.runUntil(() -> !timers.get(0).isAlive()));
    }

    @Test
    public void cameraMovedToAnotherPrefectureReloadsThatPrefecture() {
        openJamMap("東京", false);
        AnsweringGeocoder.adminArea = "東京都";
        server.requests.clear();
        map.userMovesCamera(new CameraPosition(new LatLng(35.7, 139.5), 10f, 0f, 0f));
        // Waits for the lookup to happen before checking that a point in the same prefecture
        // fetched nothing and kept the title.
        assertTrue(AppRun.runUntil(() -> AnsweringGeocoder.askedOn != null));
        AppRun.idle();
        assertTrue(server.requests.isEmpty());
        assertEquals("東京", screen.getTitle().toString());

        AnsweringGeocoder.adminArea = "神奈川県";
        map.userMovesCamera(new CameraPosition(new LatLng(35.44, 139.64), 10f, 0f, 0f));
        // 神奈川県 becomes the title 神奈川, and the lookup must not run on the main thread.
        assertTrue(AppRun.runUntil(() -> "神奈川".equals(screen.getTitle().toString())));
        assertNotSame(Looper.getMainLooper().getThread(), AnsweringGeocoder.askedOn);
        // The new prefecture's feeds, R14 and A03, are fetched after the move.
        assertTrue(AppRun.runUntil(() -> server.requests.contains("/d/traffic_info/r1/202612120700/d/3011/R14.json")));
        assertTrue(AppRun.runUntil(() -> server.requests.contains("/d/traffic_info/r1/202612120700/d/3012/A03.json")));
    }

    @Test
    public void emptyOrMissingFeedsDrawNothing() {
        openJamMap("阪神高速", true);    // C02's traffic feed is empty, every other feed is missing
        assertTrue(server.requests.contains("/d/traffic_info/r1/202612120700/d/3011/C02.json"));
        assertEquals(0, map.polylines.size());
        assertEquals(0, map.markers.size());
        // With nothing drawn, the camera still goes to the road's own centre.
        assertEquals(new LatLng(34.686333, 135.519861), map.camera.target);
    }

    @Test
    public void hokkaidoAreasReadTheR01CameraFile() {
        openJamMap("函館", true);
        // A 函館 area gets three camera markers, read from the R01 camera file.
        assertTrue(AppRun.runUntil(() -> countTagged("3") == 3));
        assertTrue(server.requests.contains("/d/traffic_info/r2/202612120650/d/900/R01.json"));
    }
}
