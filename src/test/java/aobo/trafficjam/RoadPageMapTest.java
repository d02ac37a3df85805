/*
 * Tests TrafficWebFragment's map on the road page and the MapStyleFragment dialog that changes it,
 * using shadow classes for GoogleMap, SupportMapFragment and UiSettings and a geocoder shadow
 * whose answer each test sets. show stores a road as the latest name, launches the app and lets a
 * second of looper time pass before capturing the page and its map shadow. Tests read map type,
 * style JSON, camera and location settings from that shadow, and check that map choices persist in
 * the MAP_REF preferences.
 */
package aobo.trafficjam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import aobo.trafficjam.activity.RoadInfoActivity;
import aobo.trafficjam.jartic.AoboMapFragmentTest.AnsweringGeocoder;
import aobo.trafficjam.shadows.ShadowGoogleMap;
import aobo.trafficjam.shadows.ShadowSupportMapFragment;
import aobo.trafficjam.shadows.ShadowUiSettings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The road page's map (TrafficWebFragment) and its map style dialog (MapStyleFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnsweringGeocoder.class)
public class RoadPageMapTest {
    /**
     * Text colours the dialog gives the chosen option and the unchosen ones, per the assertions
     * below.
     */
    private static final int PINK = Color.parseColor("#FF4081");
    private static final int GREY = Color.parseColor("#848484");
    private FragmentActivity screen;
    private TrafficWebFragment page;
    private ShadowGoogleMap map;

    @Before
    public void noAddress() {
        // The geocoder shadow's answer is static, so each test starts with no administrative area
        // until it sets one.
        AnsweringGeocoder.adminArea = null;
    }

    private void show(String road) {
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, road).commit();
        screen = (FragmentActivity) AppRun.launch();
        // One second of simulated time lets work the page posts with a delay run before the map is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page = (TrafficWebFragment) screen.getSupportFragmentManager().findFragmentById(R.id.road_info_container);
        map = mapOf(page);
    }

    /** The map of the road page. */
    static ShadowGoogleMap mapOf(Fragment page) {
        SupportMapFragment mapFragment = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map);
        // Shadow.extract reaches the SupportMapFragment's shadow for its map, which
        // ShadowGoogleMap wraps to expose the recorded state.
        return ShadowGoogleMap.of(((ShadowSupportMapFragment) Shadow.extract(mapFragment)).getMap());
    }

    private static android.content.SharedPreferences mapSettings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MapStyleFragment.MAP_REF, Context.MODE_PRIVATE);
    }

    private String asset(String name) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(screen.getAssets().open(name)))) {
            // Lines are joined with no separator, so the expected style is the file's lines run
            // together.
            return in.lines().collect(Collectors.joining());
        }
    }

    @Test
    public void mapShowsTrafficInTheSavedTypeAndStyleAtTheRoad() throws Exception {
        // With type 2 and style 2 saved, the assertions expect the hybrid type and the dark.json
        // style.
        mapSettings().edit().putInt(MapStyleFragment.MAP_TYPE, 2).putInt(MapStyleFragment.MAP_STYLE, 2).commit();
        show("首都高速");
        assertTrue(map.trafficEnabled);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType);
        assertEquals(asset("dark.json"), map.styleJson());
        assertEquals(new LatLng(35.689556, 139.691722), map.camera.target);
        assertEquals(9f, map.camera.zoom, 0f);
        // No location permission was granted here, so my location stays off.
        assertFalse(map.myLocationEnabled);
    }

    @Test
    public void zoomFollowsTheKindOfRoad() {
        show("全国");
        // The whole-country road zooms out to 7, a prefecture road to 11, and the expressway above
        // to 9.
        assertEquals(7f, map.camera.zoom, 0f);
        show("東京");
        assertEquals(new LatLng(35.689556, 139.691722), map.camera.target);
        assertEquals(11f, map.camera.zoom, 0f);
    }

    @Test
    public void myLocationButtonMovesTheCameraToTheDevice() {
        // Grants fine location and plants a last known GPS fix before launching, so the page turns
        // on my location and its button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7);
        here.setLongitude(135.5);
        here.setTime(1000);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        show("首都高速");
        assertTrue(map.myLocationEnabled);
        assertTrue(((ShadowUiSettings) Shadow.extract(map.uiSettings())).myLocationButton);

        // True means the page's listener took the tap; after idling, the camera sits on the
        // planted fix at zoom 13.
        assertTrue(map.tapMyLocationButton());
        AppRun.idle();
        assertEquals(new LatLng(34.7, 135.5), map.camera.target);
        assertEquals(13f, map.camera.zoom, 0f);
    }

    @Test
    public void generalRoadPageFollowsTheCameraIntoAnotherPrefecture() {
        show("東京");
        WebView web = screen.findViewById(R.id.road_web_info);
        AnsweringGeocoder.adminArea = "東京都";
        map.userMovesCamera(new CameraPosition(new LatLng(35.7, 139.5), 11f, 0f, 0f));
        // A move that stays in the same prefecture leaves the page as it was.
        assertEquals("https://www.jartic.or.jp/map/?p=R13", shadowOf(web).getLastLoadedUrl());
        AnsweringGeocoder.adminArea = "神奈川県";
        map.userMovesCamera(new CameraPosition(new LatLng(35.44, 139.64), 11f, 0f, 0f));
        WebView shown = web;
        // The lookup for the new prefecture runs off the main thread and posts back, so the test
        // polls the looper for up to 10 s; askedOn shows the geocoder was not called on the main
        // thread.
        assertTrue(AppRun.runUntil(() -> "https://www.jartic.or.jp/map/?p=R14".equals(shadowOf(shown).getLastLoadedUrl())));
        assertNotSame(Looper.getMainLooper().getThread(), AnsweringGeocoder.askedOn);

        show("首都高速");
        web = screen.findViewById(R.id.road_web_info);
        map.userMovesCamera(new CameraPosition(new LatLng(35.44, 139.64), 11f, 0f, 0f));
        // An expressway page does not follow the camera, so the same move leaves its page
        // unchanged.
        assertEquals("https://www.jartic.or.jp/map/?p=C01", shadowOf(web).getLastLoadedUrl());
    }

    private View openMapStyle() {
        AppRun.menu(screen, R.id.map_option);
        // The dialog lives in the page's child fragment manager under this tag, not in the
        // activity's.
        Fragment dialog = page.getChildFragmentManager().findFragmentByTag("Set Map Type");
        return dialog.requireView();
    }

    private static int colour(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void mapStyleDialogAppliesAndKeepsTheChoice() throws Exception {
        // Saved type 1 is expected to show satellite as the chosen option.
        mapSettings().edit().putInt(MapStyleFragment.MAP_TYPE, 1).commit();
        show("首都高速");
        View dialog = openMapStyle();
        assertEquals(PINK, colour(dialog, R.id.map_satellite));
        assertEquals(GREY, colour(dialog, R.id.map_standard));

        dialog.findViewById(R.id.map_terrain).performClick();
        // Each tap applies to the map at once, before the dialog closes.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType);
        dialog.findViewById(R.id.style_night).performClick();
        assertEquals(asset("night.json"), map.styleJson());
        dialog.findViewById(R.id.simple_max).performClick();
        assertEquals(PINK, colour(dialog, R.id.map_terrain));
        assertEquals(GREY, colour(dialog, R.id.map_satellite));

        ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("Set Map Type")).dismiss();
        AppRun.idle();
        // The reopened dialog is a new view, so its highlighting must come from the saved
        // settings: terrain and night stored as 3 each and simple max as true.
        dialog = openMapStyle();
        assertEquals(PINK, colour(dialog, R.id.map_terrain));
        assertEquals(PINK, colour(dialog, R.id.text_night));
        assertEquals(GREY, colour(dialog, R.id.text_standard));
        assertEquals(PINK, colour(dialog, R.id.simple_max_txt));
        assertEquals(3, mapSettings().getInt(MapStyleFragment.MAP_TYPE, -1));
        assertEquals(3, mapSettings().getInt(MapStyleFragment.MAP_STYLE, -1));
        assertTrue(mapSettings().getBoolean(MapStyleFragment.MAP_SIMPLE_MAX, false));
    }

    @Test
    public void mapStyleDialogRecreatedWithTheScreenStillSetsTheMap() {
        show("首都高速");
        // A second RoadInfoActivity is built from the same intent so the test holds a controller
        // that can recreate it.
        ActivityController<RoadInfoActivity> controller = Robolectric.buildActivity(RoadInfoActivity.class, screen.getIntent()).setup();
        screen = controller.get();
        page = (TrafficWebFragment) screen.getSupportFragmentManager().findFragmentById(R.id.road_info_container);
        openMapStyle();
        // recreate destroys and rebuilds the activity; the dialog comes back with the rebuilt
        // page, and a tap on it must reach the new page's map.
        controller.recreate();
        AppRun.idle();
        page = (TrafficWebFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.road_info_container);
        page.getChildFragmentManager().findFragmentByTag("Set Map Type").requireView().findViewById(R.id.map_hybrid).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapOf(page).mapType);
    }
}
