/*
 * Shows a road's traffic page in a WebView above a Google map and keeps the two in step. The road
 * comes from newInstance or the saved state. onCreateView records it in the hosting activity's
 * viewed list, onViewCreated loads its page and optional timed reloads, and onMapReady centres the
 * map on the road's coordinates from locationMap. The arrow buttons step through the viewed list
 * and reload both the page and the map. When the camera settles, a worker thread geocodes the map
 * centre and may load that prefecture's page instead. The page pane's height is animated by a drag
 * handle and menu items, and the map type and style come from shared preferences or from
 * MapStyleFragment callbacks.
 */
package aobo.trafficjam;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import aobo.trafficjam.activity.RoadInfoActivity;
import aobo.trafficjam.display.DisplayItem;
import aobo.ui.Device;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be hosted by RoadInfoActivity: addToHistory and showNext cast the activity to it and read
 * and change its viewedItems list.
 */
public class TrafficWebFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnMyLocationButtonClickListener, LocationListener, MapStyleFragment.MapSettings {

    /**
     * Bundle key under which onSaveInstanceState stores selectedItem and onCreateView reads it
     * back.
     */
    private final String ROAD_NAME = "webRoadName";
    /**
     * The road whose page is shown. While it is null, no page is loaded, the map is not centred
     * and onCameraIdle returns at once. showNext replaces it; onCameraIdle never does.
     */
    private RoadInfo selectedItem;
    private WebView webView;
    private ImageView naviNext;
    private ImageView naviPrev;
    private DisplayItem displayItem;
    /**
     * Null until onMapReady; setMapType, setMapStyle, centralizeMap and showNext check it before
     * use.
     */
    private GoogleMap myMap;
    private Location currentLocation;
    /**
     * Exists only while auto update is on and the view is alive; onDestroyView cancels it and
     * clears the field.
     */
    private Timer reloadTimer;
    private ImageView dragHandler;
    private View webArea;
    /**
     * Expanded state of the page pane, flipped on each touch-down on the drag handle and by the
     * half-screen menu item.
     */
    private boolean isTouched = false;
    /**
     * Full-screen state of the pane, toggled by the menu item and forced on by the simple-max
     * preference in onStart.
     */
    private boolean isFullScreen = false;
    private SharedPreferences sharedPreferences;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private String mapStyleJsonString;
    /**
     * Main-looper handler through which the timer and geocoder threads reach the WebView, which
     * may only be used on the UI thread.
     */
    private Handler handler;
    boolean isSimpleMax;
    /**
     * A stored value of -1 means no style is applied; for mapType, -1 falls through to the normal
     * map.
     */
    int mapStyle;
    int mapType;
    /**
     * Table from name to "lat,lng", built once in onCreate and read by setLocationOfMap.
     */
    private Map<String, String> roadLocationMap;

    @Override
    public void setMapType(int typeNumber) {
        // Codes 1 to 3 pick satellite, hybrid and terrain; 0, the -1 preference default and any
        // other value give the normal map. Nothing happens before the map is ready, so onMapReady
        // applies the stored type again.
        if (myMap != null) {
            switch (typeNumber) {
                case 1: {
                    myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                }
                case 2: {
                    myMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                }
                case 3: {
                    myMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                }
                case 0:
                default: {
                    myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        }
    }

    @Override
    public void setMapStyle(int styleNumber) {
        // styleNumber indexes this array. A value outside 0 to 4 throws inside the try, and the
        // style stays unchanged.
        String[] mapStyleFileNames = {"standard.json", "sliver.json", "dark.json", "night.json", "aubergine.json"};
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = getResources().getAssets().open(mapStyleFileNames[styleNumber]);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }

            is.close();
            reader.close();

            if (myMap != null) {
                myMap.setMapStyle(new MapStyleOptions(sb.toString()));
            }
        } catch (Exception ex) {

        }
    }

    public void setSelectedItem(RoadInfo selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * The road is set on the instance, not in the arguments, so after recreation it comes back
     * only from the saved-state bundle.
     */
    public static TrafficWebFragment newInstance(RoadInfo selectedItem) {
        TrafficWebFragment fragment = new TrafficWebFragment();
        fragment.setSelectedItem(selectedItem);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any view exists, so setLocationOfMap can use it as soon as the map is
        // ready.
        roadLocationMap = locationMap();
        // Lets onOptionsItemSelected receive the full-screen, half-screen and map-option items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // RoadInfo is stored as a Serializable; onCreateView restores it before anything reads
        // selectedItem.
        outState.putSerializable(ROAD_NAME, selectedItem);
    }

    /**
     * Adds the item to the activity's history only once, so it never holds duplicates. Each arrow
     * shows when the history holds a road on its side of the item.
     */
    private void addToHistory(RoadInfo selectedItem) {
        RoadInfoActivity rActivity = (RoadInfoActivity) requireActivity();
        // 閲覧履歴にまだ無い場合は追加
        if (!rActivity.viewedItems.contains(selectedItem)) {
            rActivity.viewedItems.add(selectedItem);
        }
        // Example: with history [A, B, C] and B selected the index is 1, so both arrows show; with
        // C selected only the back arrow shows.
        int index = rActivity.viewedItems.indexOf(selectedItem);
        naviPrev.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        naviNext.setVisibility(index < rActivity.viewedItems.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Both arrow buttons share this listener; showNext tells them apart by view id.
        showNext(v);
    }

    /**
     * Moves selectedItem one step along the activity's viewed list: forward for the next arrow,
     * backward for any other view. It then updates the arrows, the title, the activity's
     * selection, the page and the map.
     */
    public void showNext(View v) {
        if (getActivity() == null || selectedItem == null) {
            return;
        }
        RoadInfoActivity infoActivity = (RoadInfoActivity) getActivity();
        int current = infoActivity.viewedItems.indexOf(selectedItem);
        // A road that is not in the history gives no position to step from, so the clicked arrow
        // is hidden.
        if (current < 0) {
            v.setVisibility(View.GONE);
            return;
        }

        if (v.getId() == R.id.navi_next) {
            if (current + 1 > infoActivity.viewedItems.size() - 1) {
                return;
            }

            // Example: with 3 viewed roads and current 1, the new index 2 is the last one, so the
            // next arrow hides.
            if (current + 1 == infoActivity.viewedItems.size() - 1) {
                naviNext.setVisibility(View.GONE);
            }

            selectedItem = infoActivity.viewedItems.get(current + 1);
            if (infoActivity.viewedItems.size() > 1) {
                naviPrev.setVisibility(View.VISIBLE);
            }
        } else {
            // From index 1 the step lands on index 0, which has no earlier road, so the back arrow
            // hides.
            if (current == 1 || current == 0) {
                naviPrev.setVisibility(View.GONE);
            }

            if (current < infoActivity.viewedItems.size()) {
                selectedItem = infoActivity.viewedItems.get(current - 1);

                if (infoActivity.viewedItems.size() > 1) {
                    naviNext.setVisibility(View.VISIBLE);
                }
            }
        }

        // A failure here is printed and ignored, so the page and the map still switch.
        try {
            requireActivity().setTitle(selectedItem.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keeps the activity's selection in step with what this fragment shows.
        infoActivity.setSelectedItem(selectedItem);
        webView.loadUrl("https://www.jartic.or.jp/map/?p=" + selectedItem.getRoadCode());
        // A map not ready yet is centred on this road in onMapReady.
        if (myMap != null) {
            setLocationOfMap();
        }
    }

    /**
     * Usable window height in pixels. From API 30 it is the window bounds minus the system bar
     * insets, whether or not the bars are visible, e.g. 2400 - 80 - 48 = 2272. Older versions use
     * the default display's heightPixels.
     */
    private int getScreenHeight() {
        int screenHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager wm = requireActivity().getWindowManager();
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            Rect bounds = metrics.getBounds();
            screenHeight = bounds.height() - insets.top - insets.bottom;
        } else {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            screenHeight = displayMetrics.heightPixels;
        }

        return screenHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the road after recreation, replacing whatever newInstance set.
        if (savedInstanceState != null) {
            selectedItem = (RoadInfo) savedInstanceState.getSerializable(ROAD_NAME);
        }

        // The same preferences MapStyleFragment writes. They are read only here, so later changes
        // reach this fragment through the MapSettings callbacks or the next view creation.
        sharedPreferences = requireActivity().getSharedPreferences(MapStyleFragment.MAP_REF, Context.MODE_PRIVATE);
        isSimpleMax = sharedPreferences.getBoolean(MapStyleFragment.MAP_SIMPLE_MAX, false);
        mapStyle = sharedPreferences.getInt(MapStyleFragment.MAP_STYLE, -1);
        mapType = sharedPreferences.getInt(MapStyleFragment.MAP_TYPE, -1);

        displayItem = DisplayItem.getInstance(getContext());
        View view = inflater.inflate(R.layout.web_info_layout, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later; until then myMap stays null.
        mapFragment.getMapAsync(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        // Takes one fix, centres the map and unregisters itself through moveMapToCurrentLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                currentLocation = locationResult.getLastLocation();
                moveMapToCurrentLocation();
            }
        };

        naviNext = view.findViewById(R.id.navi_next);
        naviNext.setOnClickListener(TrafficWebFragment.this);
        // Starts hidden; addToHistory shows it when a later road is in the history.
        naviNext.setVisibility(View.GONE);

        naviPrev = view.findViewById(R.id.navi_prev);
        naviPrev.setOnClickListener(this);

        webView = view.findViewById(R.id.road_web_info);
        if (Device.isLargeScreen(requireActivity())) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.setMargins(-400, 0, 0, 0);
            webView.setLayoutParams(params);
        }
        handler = new Handler(Looper.getMainLooper());

        // Recording the road in the history before the view is returned sets both arrows for it.
        if (selectedItem != null) {
            addToHistory(selectedItem);
        }

        dragHandler = view.findViewById(R.id.view_handler);
        webArea = view.findViewById(R.id.web_area);
        dragHandler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down flips the state. Move and up events leave it as it is, but each
                // one restarts the animation toward the current target. Returning true consumes
                // the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouched = !isTouched;
                }
                return responseDragHandler(450);
            }
        });

        return view;
    }

    /**
     * Animates the page pane to a height chosen from isTouched and offsetHeight. With offset 450
     * (drag handle) the target is screen - 450 when expanded and 350 otherwise. Offset 0
     * (half-screen item) always gives screen / 2 - 200, whatever isTouched is. Example: a 2272 px
     * screen gives 1822, 350 or 936.
     */
    private boolean responseDragHandler(int offsetHeight) {
        int expandHeight = isTouched ? getScreenHeight() - offsetHeight : 350;
        if (offsetHeight == 0) {
            expandHeight = getScreenHeight() / 2 - 200;
        }
        // The icon follows isTouched even when offset 0 fixes the height.
        dragHandler.setImageResource(isTouched ? R.drawable.round_expand_more_24 : R.drawable.round_expand_less_24);
        // Starts from the height the last layout measured, so the animation begins at the pane's
        // current size.
        ValueAnimator animation = ValueAnimator.ofInt(webArea.getMeasuredHeight(), expandHeight);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // This cast requires the pane's parent to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webArea.getLayoutParams();
                params.height = value;
                webArea.setLayoutParams(params);
            }
        });
        animation.setDuration(300);
        animation.start();
        return true;
    }

    /**
     * Animates the pane to screen - 300 in full screen and back to the 350 px collapsed height
     * otherwise, e.g. 1972 on a 2272 px screen.
     */
    private boolean responseFullScreen() {
        int expandHeight = isFullScreen ? getScreenHeight() - 300 : 350;
        ValueAnimator animation = ValueAnimator.ofInt(webArea.getMeasuredHeight(), expandHeight);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webArea.getLayoutParams();
                params.height = value;
                webArea.setLayoutParams(params);
            }
        });
        animation.setDuration(300);
        animation.start();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after every page load, including timer and map-driven reloads, so each fresh page
        // gets the same clean-up script.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                webView.evaluateJavascript(lastScript(), null);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are needed by the page and by lastScript.
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and goes to
        // the network only when nothing is cached.
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMinimumFontSize(12);
        webSettings.setDomStorageEnabled(true);
        // Without a road, no page is loaded and no reload timer is started.
        if (selectedItem == null) {
            return;
        }
        webView.loadUrl("https://www.jartic.or.jp/map/?p=" + selectedItem.getRoadCode());

        // The delay and the period are both getUpdateTimePeriod minutes in milliseconds, e.g. 5
        // gives 300000 ms, so the first reload waits a full period.
        if (displayItem.isAutoUpdate()) {
            reloadTimer = new Timer();
            reloadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own thread, so the load is posted to the main looper.
                    // It reads selectedItem when it fires, so it reloads whichever road is current
                    // at that moment.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("https://www.jartic.or.jp/map/?p=" + selectedItem.getRoadCode());
                        }
                    });
                }
            }, displayItem.getUpdateTimePeriod() * 60 * 1000L, displayItem.getUpdateTimePeriod() * 60 * 1000L);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache and back history when the view goes. Cancelling the timer below means
        // no reload is posted to a discarded WebView.
        webView.clearCache(true);
        webView.clearHistory();

        if (reloadTimer == null) {
            return;
        }
        reloadTimer.cancel();
        // purge drops the cancelled task from the timer's queue; clearing the field lets a new
        // view start a fresh timer.
        reloadTimer.purge();
        reloadTimer = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Simple-max opens the pane at screen - 100 with no animation. It also marks full screen,
        // so the next toggle of the menu item collapses the pane to 350.
        if (isSimpleMax) {
            isFullScreen = true;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webArea.getLayoutParams();
            params.height = getScreenHeight() - 100;
            webArea.setLayoutParams(params);
        }
    }

    /**
     * Builds the JavaScript injected after each load. It hides the page's headers, menus and side
     * panel, widens the main content, sets the viewport to a 0.8 scale and applies the DisplayItem
     * settings for images and the SAPA box. It runs as one script, so a statement whose element is
     * absent throws and every statement after it is skipped.
     */
    final String lastScript() {
        // Each use hides only the first element with the given class.
        String removeTheme = "document.getElementsByClassName(\"%s\")[0].style.display='none';";
        StringBuilder scriptBuilder = new StringBuilder();
        scriptBuilder.append(String.format(removeTheme, "map_btm_area"));
        scriptBuilder.append(String.format(removeTheme, "switch_area"));
        scriptBuilder.append(String.format(removeTheme, "spHeadBtn"));
        scriptBuilder.append(String.format(removeTheme, "map_right_btn_area"));
        scriptBuilder.append(String.format(removeTheme, "top-area"));
        scriptBuilder.append(String.format(removeTheme, "now_logo"));
        scriptBuilder.append(String.format(removeTheme, "sub-menu"));
        scriptBuilder.append("document.querySelector(\"div.smp_rotate\").remove();");
        scriptBuilder.append("document.getElementById('sideContent').remove();");
        scriptBuilder.append("document.getElementById('mainContentInner').style.marginLeft='0px';");
        scriptBuilder.append("document.getElementById('mainContentInner').style.width='100%';");
        scriptBuilder.append("document.querySelector(\"meta[name=viewport]\").setAttribute('content','width=device-width, initial-scale=0.8, maximum-scale=1.0, user-scalable=1');");

        // The image box is set in both cases, so it always matches the setting.
        if (displayItem.isShowImage()) {
            scriptBuilder.append("document.getElementById(\"roadImage\").checked = true;");
        } else {
            scriptBuilder.append("document.getElementById(\"roadImage\").checked = false;");
        }

        // This box is only ever ticked, never cleared; when isShowSa is false, the page's own
        // state stays.
        if (displayItem.isShowSa()) {
            scriptBuilder.append("document.getElementById(\"mapinfoSAPA\").checked = true;");
        }

        scriptBuilder.append("document.getElementById(\"reloadEvent\").style='position:absolute;top:30px;left:60px;';");
        scriptBuilder.append("document.getElementById(\"offerDate\").style='font-size:19px;';");

        return scriptBuilder.toString();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the one-shot location callback when the fragment leaves the screen.
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passing true also deletes the WebView's disk cache files, not only the memory cache.
        webView.clearCache(true);
    }

    @Override
    public void onCameraIdle() {
        // Only road codes containing "R" follow the map: any other code, or no road, returns at
        // once, so panning never swaps the page.
        if (selectedItem == null || !selectedItem.getRoadCode().contains("R")) {
            return;
        }
        final List<String> hokkaidoCityNames = Arrays.asList("函館", "札幌", "旭川", "北見", "釧路");

        // Read on the main thread before the worker starts; the worker never touches myMap.
        final LatLng center = myMap.getCameraPosition().target;

        // Locale.JAPAN makes the geocoder return Japanese names, which can be compared with road
        // names.
        final Geocoder geocoder = new Geocoder(requireActivity(), Locale.JAPAN);
        // 地図中心の住所を取得

        // The geocoder may ask a server, so it runs on its own thread and the page is loaded on the
        // main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty result makes list.get(0) throw, which the catch logs and ignores, so
                    // no page reload happens.
                    List<Address> list = geocoder.getFromLocation(center.latitude, center.longitude, 1);
                    // Only the first address's admin area is used.
                    String prefecture = list.get(0).getAdminArea();
                    if (prefecture != null) {
                        // Cutting to two characters drops suffixes such as 県, 府 or 都, e.g. 東京都
                        // becomes 東京. The four names that need three characters are rebuilt below,
                        // e.g. 神奈川県 becomes 神奈 and then 神奈川. An admin area shorter than two
                        // characters throws into the catch.
                        prefecture = prefecture.substring(0, 2);
                        if (prefecture.equals("神奈")) {
                            prefecture += "川";
                        } else if (prefecture.equals("和歌")) {
                            prefecture += "山";
                        } else if (prefecture.equals("鹿児")) {
                            prefecture += "島";
                        } else if (prefecture.equals("北海")) {
                            prefecture += "道";
                        }

                        // The map still shows the prefecture of the current road, so there is
                        // nothing to reload.
                        if (selectedItem.getName().equals(prefecture)) {
                            return;
                        }

                        // The five city entries in hokkaidoCityNames are Hokkaido subdivisions, so
                        // panning anywhere inside 北海道 keeps the selected city page instead of
                        // replacing it with the prefecture-wide one.
                        if (hokkaidoCityNames.contains(selectedItem.getName()) && prefecture.equals("北海道")) {
                            return;
                        }

                        // Only the WebView page changes; selectedItem, the title and the history
                        // keep the previous road.
                        final RoadInfo newInfo = TargetRoadProvider.getInstance().findRoadInfo(prefecture);
                        final String url = "https://www.jartic.or.jp/map/?p=" + newInfo.getRoadCode();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Geocoder, network and lookup failures are only logged, and the current page
                    // stays.
                    Log.i("TEST", ex.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * One fix is enough: after centring, the updates stop.
     */
    private void moveMapToCurrentLocation() {
        centralizeMap();

        stopLocationUpdates();
    }

    /**
     * Needs currentLocation to be set; both callers assign it first. Zoom 13 with bearing 0 puts
     * north up, and the move is animated over 500 ms.
     */
    private void centralizeMap() {
        if (myMap == null) {
            return;
        }

        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                .zoom(13f)
                .bearing(0f)
                .build();
        myMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500, null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Ids this method does not handle, and map_option after its dialog opens, return false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.open_full_screen: {
                isFullScreen = !isFullScreen;
                // While full screen is on, the icon shows exit-full-screen; it is tinted white in
                // both states.
                item.setIcon(ResourcesCompat.getDrawable(getResources(), isFullScreen ? R.drawable.baseline_fullscreen_exit_24 : R.drawable.baseline_fullscreen_24, getContext().getTheme()));
                item.getIcon().setTint(Color.WHITE);

                responseFullScreen();
                return true;
            }
            case R.id.open_half_screen: {
                // Flips the same state as the drag handle, but offset 0 makes the height screen /
                // 2 - 200 in both states.
                isTouched = !isTouched;
                responseDragHandler(0);
                return true;
            }
            case R.id.map_option: {
                // Passes this fragment as the MapSettings callback, so the dialog's choices arrive
                // through setMapType, setMapStyle and setSimpleMax.
                MapStyleFragment fragment = new MapStyleFragment(this);
                fragment.show(getChildFragmentManager(), "Set Map Type");
                break;
            }
        }
        return false;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Turns on the traffic layer and all gestures. The padding of 16, 256, 32 and 128 px
        // (left, top, right, bottom) moves the map's controls and camera centre inward.
        googleMap.setTrafficEnabled(true);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        // Assigned before setMapType and setMapStyle, which do nothing while myMap is null.
        myMap = googleMap;
        myMap.setPadding(16, 256, 32, 128);
        // The camera animations from setLocationOfMap also end in onCameraIdle.
        myMap.setOnCameraIdleListener(this);

        setMapType(mapType);
        // A stored style of -1 keeps the default map style.
        if (mapStyle >= 0) {
            setMapStyle(mapStyle);
        }
        enableMyLocation();
    }

    /**
     * Centres on the road first. Then it turns on the my-location layer and button only if fine
     * location permission is already granted; no permission is requested here.
     */
    private void enableMyLocation() {
        setLocationOfMap();

        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myMap.setOnMyLocationButtonClickListener(this);
            myMap.setMyLocationEnabled(true);
            myMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Fixes that arrive before the map is ready are dropped. Later ones only update
        // currentLocation and do not move the camera.
        if (myMap == null) {
            return;
        }

        currentLocation = location;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning true stops the map's own jump to the device position; the camera moves instead
        // from the last known fix.
        startLocationUpdates();
        return true;
    }

    /**
     * Centres the camera on the table coordinates for the road's name. Zoom is 7 for names
     * starting with 全国, 9 for road codes without "R" and 11 otherwise. A name with no entry leaves
     * the camera as it is. Callers must make sure myMap is set.
     */
    private void setLocationOfMap() {
        if (selectedItem == null) {
            return;
        }

        String coordinates = roadLocationMap.get(selectedItem.getName());
        float zoom = 11f;
        if (selectedItem.getName().startsWith("全国")) {
            zoom = 7f;
        } else if (!selectedItem.getRoadCode().contains("R")) {
            zoom = 9f;
        }
        if (coordinates != null && coordinates.length() >= 1) {
            // Some values have a space after the comma, e.g. "36.341722, 140.446833";
            // Double.parseDouble trims surrounding whitespace, so both forms parse.
            String[] latLng = coordinates.split(",");
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])))
                    .zoom(zoom)
                    .bearing(0f)
                    .build();
            myMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500, null);
        }
    }

    protected void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses only the last known fix and requests no new one. A null result, when the device
            // has no fix, leaves the map where it is.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        currentLocation = location;
                        moveMapToCurrentLocation();
                    }
                }
            });
        }
    }

    /**
     * Keys are matched against selectedItem.getName(): prefectures, the five 北海道 cities, urban
     * expressways, regions and 全国. Values are "latitude,longitude" in decimal degrees. Several
     * keys share one point, such as 首都高速 and 東京.
     */
    private Map<String, String> locationMap() {
        Map<String, String> coordinatesMap = new HashMap<>();
        coordinatesMap.put("函館", "41.768667,140.728917");
        coordinatesMap.put("札幌", "43.062083,141.354389");
        coordinatesMap.put("旭川", "43.770639,142.365000");
        coordinatesMap.put("北見", "43.808056,143.894444");
        coordinatesMap.put("釧路", "42.984800,144.381300");
        coordinatesMap.put("北海道", "43.064333,141.346889");
        coordinatesMap.put("青森", "40.824611,140.740556");
        coordinatesMap.put("岩手", "39.703500,141.152722");
        coordinatesMap.put("宮城", "38.268583,140.872028");
        coordinatesMap.put("秋田", "39.719889,140.102583");
        coordinatesMap.put("山形", "38.240444,140.363556");
        coordinatesMap.put("福島", "37.750278,140.467750");
        coordinatesMap.put("茨城", "36.341722, 140.446833");
        coordinatesMap.put("栃木", "36.565444, 139.883528");
        coordinatesMap.put("群馬", "36.390667, 139.060444");
        coordinatesMap.put("埼玉", "35.857222, 139.649139");
        coordinatesMap.put("千葉", "35.604556, 140.123139");
        coordinatesMap.put("東京", "35.689556, 139.691722");
        coordinatesMap.put("神奈川", "35.447750, 139.642528");
        coordinatesMap.put("新潟", "37.902472, 139.023167");
        coordinatesMap.put("富山", "36.695306, 137.211306");
        coordinatesMap.put("石川", "36.594611, 136.625639");
        coordinatesMap.put("福井", "36.065194, 136.221667");
        coordinatesMap.put("山梨", "35.664139, 138.568417");
        coordinatesMap.put("長野", "36.651278, 138.180944");
        coordinatesMap.put("岐阜", "35.391194, 136.722194");
        coordinatesMap.put("静岡", "34.91639, 138.31639");
        coordinatesMap.put("愛知", "35.180167, 136.906417");
        coordinatesMap.put("三重", "34.730250, 136.508667");
        coordinatesMap.put("滋賀", "35.004361, 135.868500");
        coordinatesMap.put("京都", "35.021028, 135.755583");
        coordinatesMap.put("大阪", "34.686333, 135.519861");
        coordinatesMap.put("兵庫", "34.691250, 135.183083");
        coordinatesMap.put("奈良", "34.685194, 135.832944");
        coordinatesMap.put("和歌山", "34.226028, 135.167500");
        coordinatesMap.put("鳥取", "35.503889,134.237722");
        coordinatesMap.put("島根", "35.472306,133.050500");
        coordinatesMap.put("岡山", "34.661750,133.934722");
        coordinatesMap.put("広島", "34.396472,132.459750");
        coordinatesMap.put("山口", "34.186111,131.470500");
        coordinatesMap.put("徳島", "34.065750,134.559278");
        coordinatesMap.put("香川", "34.340111,134.043278");
        coordinatesMap.put("愛媛", "33.841611,132.765667");
        coordinatesMap.put("高知", "33.559694,133.531028");
        coordinatesMap.put("福岡", "33.606222,130.418083");
        coordinatesMap.put("佐賀", "33.249417,130.299583");
        coordinatesMap.put("長崎", "32.744833,129.873722");
        coordinatesMap.put("熊本", "32.789722,130.741639");
        coordinatesMap.put("大分", "33.238139,131.612611");
        coordinatesMap.put("宮崎", "31.911000,131.423861");
        coordinatesMap.put("鹿児島", "31.560167,130.558167");
        coordinatesMap.put("沖縄", "26.212444,127.680917");
        coordinatesMap.put("首都高速", "35.689556,139.691722");
        coordinatesMap.put("名古屋高速", "35.180167,136.906417");
        coordinatesMap.put("阪神高速", "34.686333,135.519861");
        coordinatesMap.put("福岡高速", "33.606222,130.418083");
        coordinatesMap.put("北九州高速", "33.883417,130.875194");
        coordinatesMap.put("東北", "39.703500,141.152722");
        coordinatesMap.put("関東・甲信", "35.857222,139.649139");
        coordinatesMap.put("東海", "34.710833,137.727500");
        coordinatesMap.put("北陸", "36.695306,137.211306");
        coordinatesMap.put("近畿", "34.686333,135.519861");
        coordinatesMap.put("中国", "34.396472,132.459750");
        coordinatesMap.put("四国", "33.559694,133.531028");
        coordinatesMap.put("九州・沖縄", "32.789722,130.741639");
        coordinatesMap.put("全国", "36.651278,138.180944");

        return coordinatesMap;
    }

    @Override
    public void setSimpleMax(boolean simpleMax) {
    }
}
