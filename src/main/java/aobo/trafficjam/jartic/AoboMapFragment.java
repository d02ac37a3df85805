/*
 * Shows a Google Map with traffic jams, regulations, closed exits, service areas and cameras for
 * the road codes of one area, and loads those codes one at a time. onMapReady, the update button,
 * the timer and area changes all lead to executeQuery. It takes one code from roadTargets on a new
 * thread, fetches the current time code and asks MapDataProvider to load traffic, and
 * MapDataProvider calls back the render and executeAfter methods of this fragment.
 * executeAfterRenderRegulation removes the finished code and queries the next one until the set is
 * empty, then centres the camera on the area. Map objects are only added from Runnables posted to
 * handler on the main looper, and drawn items are recorded in the static MapRender dictionaries.
 * Reloads, area changes and onDestroyView clear those dictionaries together with the map.
 */
package aobo.trafficjam.jartic;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.display.DisplayItem;
import aobo.trafficjam.regulation.InfoJSONProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the map's listener for camera idle, map taps, polyline taps and marker taps,
 * as the update button's click listener, and as the InformationRender that MapDataProvider calls
 * with loaded data.
 */
public class AoboMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, MapDataProvider.InformationRender, GoogleMap.OnMapClickListener
        , GoogleMap.OnPolylineClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    /**
     * Null until onMapReady assigns it. reloadMe and onDestroyView check for null, and the map
     * listeners and the first load are only set up from onMapReady onward.
     */
    GoogleMap myMap;

    private DisplayItem displayItem;
    final String TAG = "JarticMapFragment";
    /**
     * Created on the main looper in onCreateView, so Runnables posted from the query, geocoder and
     * timer threads run on the UI thread, where the map may be changed.
     */
    Handler handler;
    /**
     * Saved and restored with the area name across state saves.
     */
    private String targetRoadCode;
    /**
     * Area name that picks road codes through getTargetSet and the camera centre in
     * MapRender.locationMap. onCameraIdle replaces it with the geocoded area.
     */
    private String targetRoadName;
    /**
     * Time code from the traffic target.json. findJarticData writes it on the query thread, and
     * the later regulation, service-area and exit loads for the same code use it.
     */
    private String requestTimeCode;
    /**
     * Road codes still to load for the current area. executeAfterRenderRegulation removes each
     * code as it finishes, so during a full load the set shrinks to empty.
     */
    private Set<String> roadTargets;
    /**
     * Set by onCameraIdle when the camera moves to another area. Once it is non-null it stops
     * executeAfterRenderRegulation from re-centring the camera, and nothing shown here resets it.
     */
    private String movedToName;
    /**
     * Only created when auto-update is on.
     */
    private Timer timer;


    /**
     * Starts a reload when pressed and shows the time of the last fetched data.
     */
    private Button updateBtn;

    public void setRoadTargets(Set<String> roadTargets) {
        this.roadTargets = roadTargets;
    }

    public Set<String> getRoadTargets() {
        return roadTargets;
    }

    /**
     * roadInfo must not be null.
     */
    public void setTargetRoad(RoadInfo roadInfo) {
        targetRoadCode = roadInfo.getRoadCode();
        targetRoadName = roadInfo.getName();
    }

    /**
     * The road is set on the instance, not through fragment arguments, so after recreation it
     * comes back only through the keys written in onSaveInstanceState.
     */
    public static AoboMapFragment instance(RoadInfo roadInfo) {
        AoboMapFragment fragment = new AoboMapFragment();
        fragment.setTargetRoad(roadInfo);
        return fragment;
    }

    final String ROAD_TARGET_NAME_KEY = "road_target_name";
    final String ROAD_TARGET_CODE_KEY = "road_target_code";

    /**
     * Saves the area name and code so onCreateView can restore them when the fragment is recreated
     * with state.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ROAD_TARGET_NAME_KEY, targetRoadName);
        outState.putString(ROAD_TARGET_CODE_KEY, targetRoadCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Restored values take the place of setTargetRoad, because a fragment the framework
        // recreates is built with the no-argument constructor.
        if (savedInstanceState != null) {
            targetRoadName = savedInstanceState.getString(ROAD_TARGET_NAME_KEY);
            targetRoadCode = savedInstanceState.getString(ROAD_TARGET_CODE_KEY);
        }
        // Builds the first set of codes for the area. reloadMe and onCameraIdle build it again.
        roadTargets = MapDataProvider.getInstance().getTargetSet(targetRoadName, getContext());
        handler = new Handler(Looper.getMainLooper());

        View rootView = inflater.inflate(R.layout.google_map_fragment, container, false);
        // The layout must hold the child SupportMapFragment with id map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives asynchronously. myMap stays null until onMapReady, which starts the first
        // query, so reloadMe does nothing before it.
        mapFragment.getMapAsync(this);
        updateBtn = rootView.findViewById(R.id.info_update);
        updateBtn.setText("更新");
        // Supplies the display settings read later: auto-update and its period, camera images and
        // service areas.
        displayItem = DisplayItem.getInstance(getContext());
        updateBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        reloadMe();
    }

    /**
     * Runs on the main thread, from the button or from the timer through handler. The map and the
     * static dictionaries are emptied first, so line keys from the previous load cannot merge new
     * lines into stale entries.
     */
    private void reloadMe() {
        if (myMap == null) return;
        myMap.clear();
        MapRender.nodesDic.clear();
        MapRender.roadDic.clear();
        MapRender.nodesArrays.clear();
        // Each load empties the target set as its codes finish, so it is taken from map.json again.
        roadTargets = MapDataProvider.getInstance().getTargetSet(targetRoadName, getContext());
        // An area with no road codes leaves the map empty.
        if (roadTargets.size() == 0) return;
        executeQuery();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Timer.schedule rejects a period that is not positive, so getUpdateTimePeriod must return
        // at least 1 when auto-update is on.
        if (displayItem.isAutoUpdate()) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so reloadMe is posted to the
                    // main looper, where the map can be changed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadMe();
                        }
                    });
                }
            };
            // The period is in minutes and is converted to milliseconds. For example, 5 gives 5 *
            // 60 * 1000 = 300000 ms for both the first delay and the repeat. onDestroyView cancels
            // the Timer.
            timer.schedule(task, displayItem.getUpdateTimePeriod() * 60 * 1000, displayItem.getUpdateTimePeriod() * 60 * 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Starts loading a single road code. executeAfterRenderRegulation calls this again for each
     * code left in the set.
     */
    private void executeQuery() {
        Log.i(getClass().getName(), "start executeQuery");
        // getRoadTargets returns the field itself, not a copy, so removals in
        // executeAfterRenderRegulation show up here.
        final Set<String> targetsToBeExe = getRoadTargets();
        if (targetsToBeExe.size() == 0) {
            Log.i(getClass().getName(), "return without target");
            return;
        }
        // findJarticData fetches JSON over the network, which has to stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                findJarticData(targetsToBeExe);
            }
        }).start();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dictionaries are static and outlive this view, so they are cleared here; otherwise
        // their entries would carry into the next map.
        if (timer != null)
            timer.cancel();
        if (myMap != null)
            myMap.clear();
        MapRender.nodesDic.clear();
        MapRender.roadDic.clear();
        MapRender.nodesArrays.clear();
    }

    /**
     * Loads only the first code the set's iterator yields. The set must not be empty, and
     * executeQuery checks that before starting the thread.
     */
    private void findJarticData(Set<String> roadTargets) {
        final String roadCode = roadTargets.iterator().next();


        // The 'target' field of this response is the time code that the traffic, regulation and
        // service-area loads use.
        final String urlString = "https://www.jartic.or.jp/d/traffic_info/r1/target.json?=" + InfoJSONProvider.instance().getTimestamp();
        JSONObject jsonObject = InfoJSONProvider.instance().getJSON(urlString);
        try {
            requestTimeCode = jsonObject.getString("target");
            // Registers this fragment for the render callbacks before starting the load that
            // produces them.
            MapDataProvider.getInstance().setInformationRender(this);
            MapDataProvider.getInstance().loadTrafficForRoadCode(roadCode, requestTimeCode);

            // Copied to a final local so the Runnable shows the code from this fetch even if a
            // later fetch overwrites the field.
            final String requestTimeString = requestTimeCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The code must have at least 10 characters: a code shaped yyyyMMddHHmm
                    // becomes "yyyy/MM/dd HH:mm 更新", with everything from index 10 on used as
                    // minutes.
                    String title = String.format("%s/%s/%s %s:%s 更新", requestTimeString.substring(0, 4), requestTimeString.substring(4, 6),
                            requestTimeString.substring(6, 8), requestTimeString.substring(8, 10), requestTimeString.substring(10));
                    updateBtn.setText(title);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Codes starting with C get no camera markers. Other codes fetch the separate r2 time code
        // for camera data, but only when images are enabled.
        if (!roadCode.startsWith("C")) {
            if (displayItem.isShowImage()) {
                final String cam_url = "https://www.jartic.or.jp/d/traffic_info/r2/target.json?=" + InfoJSONProvider.instance().getTimestamp();
                JSONObject camTargetJson = InfoJSONProvider.instance().getJSON(cam_url);
                try {
                    String targetCode = camTargetJson.getString("target");
                    MapDataProvider.getInstance().loadCamForRoadCode(roadCode, targetCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCameraIdle() {

        final List<String> inchi = Arrays.asList("函館", "札幌", "旭川", "北見", "釧路");
        CameraPosition position = myMap.getCameraPosition();
        final LatLng target = position.target;
        // Built on the main thread, because requireActivity throws once the fragment is detached.
        final Geocoder geocoder = new Geocoder(requireActivity(), Locale.JAPAN);
        // The geocoder may ask a server, so it runs on its own thread and the map is changed on the
        // main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for one address at the camera centre. An empty result makes get(0)
                    // throw, and the catch below then skips the area change.
                    String adminArea = geocoder.getFromLocation(target.latitude, target.longitude, 1).get(0).getAdminArea();
                    if (adminArea != null) {
                        // Keeps the first two characters of the prefecture and restores the third
                        // for the four names that need it. For example, 神奈川県 becomes 神奈 and then
                        // 神奈川, while 東京都 becomes 東京.
                        adminArea = adminArea.substring(0, 2);
                        if (adminArea.equals("神奈"))
                            adminArea += "川";
                        else if (adminArea.equals("和歌"))
                            adminArea += "山";
                        else if (adminArea.equals("鹿児"))
                            adminArea += "島";
                        else if (adminArea.equals("北海"))
                            adminArea += "道";
                        final String area = adminArea;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When the camera stays in the same area, nothing reloads. Names in
                                // inchi are treated as already inside 北海道, so panning there does
                                // not reload either. Nor does a map whose screen has gone.
                                if (!isAdded() || targetRoadName.equals(area))
                                    return;
                                else if (inchi.contains(targetRoadName) && area.equals("北海道")) return;

                                // The new area replaces the old one: the map and dictionaries are
                                // cleared, the area's codes are loaded afresh and the activity
                                // title becomes the area name.
                                targetRoadName = area;
                                movedToName = targetRoadName;
                                MapRender.nodesDic.clear();
                                MapRender.nodesArrays.clear();
                                MapRender.roadDic.clear();
                                myMap.clear();
                                setRoadTargets(MapDataProvider.getInstance().getTargetSet(targetRoadName, getContext()));
                                requireActivity().setTitle(area);
                                executeQuery();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i("TEST", e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Map settings and the style are applied before myMap is assigned and the listeners are set.
     * The executeQuery call at the end starts the first load.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setTrafficEnabled(false);
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.style_json));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }
        myMap = googleMap;
        myMap.setOnPolylineClickListener(this);

        myMap.setOnMarkerClickListener(this);
        myMap.setOnMapClickListener(this);
        myMap.setOnCameraIdleListener(this);
        myMap.setInfoWindowAdapter(new RoadInfoWindowAdapter(requireActivity()));
        executeQuery();

    }

    /**
     * Holds the most recently opened jam or regulation dialog, so a tap on empty map can dismiss
     * it.
     */
    private OverlayDialog dialog;

    @Override
    public void onMapClick(LatLng latLng) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        // Polylines carry no tag, so their entries are found by the same endpoint key used when
        // they were drawn.
        List<LatLng> poly = polyline.getPoints();
        String lineKey = getLineKey(poly);
        List<Map<String, String>> array = MapRender.nodesArrays.get(lineKey);
        // The tapped line turns blue and stays blue until the map is cleared.
        polyline.setColor(Color.BLUE);

        // The first entry's dataType picks the dialog, and all entries that share the key are
        // passed to it. When no list exists for the key, the exception is swallowed and no dialog
        // opens.
        try {
            if (array.get(0).get("dataType").equals(MapRender.JAM_DATA)) {
                dialog = JamDialog.getInstance(array);
                dialog.show(getChildFragmentManager(), "Jam");
            } else {
                dialog = RegulationDialog.getInstance(array);
                dialog.show(getChildFragmentManager(), "regulation");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so the map's default handling, which moves the camera
        // and opens the window, does not run; the window is opened here instead.
        marker.showInfoWindow();

        return true;
    }

    @Override
    public void renderTraffic(TrafficInfo trafficInfo, String roadCode) {

        // Line geometries are always tagged "1" here. Points are tagged with the road code.
        if (trafficInfo.getGeometryType().equals("LineString")) {
            drawSingleLine(trafficInfo, MapRender.JAM_DATA);
        } else if (trafficInfo.getGeometryType().equals("MultiLineString")) {
            drawMultiLine(trafficInfo, MapRender.JAM_DATA);

        } else if (trafficInfo.getGeometryType().equals("Point")) {
            drawPoint(trafficInfo, roadCode);
        }
    }

    @Override
    public void executeAfterRenderTraffic(final String roadCode) {

        MapDataProvider.getInstance().setInformationRender(this);
        MapDataProvider.getInstance().loadRegulationFRoadCode(roadCode, requestTimeCode);
        if (roadCode.startsWith("A") && displayItem.isShowSa())
            MapDataProvider.getInstance().loadSapaForRoadCode(roadCode, requestTimeCode);

    }

    @Override
    public void renderRegulation(TrafficInfo trafficInfo, String roadCode) {
        if (trafficInfo.getGeometryType().equals("LineString")) {
            drawSingleLine(trafficInfo, MapRender.REGULATION_DATA);
        } else if (trafficInfo.getGeometryType().equals("MultiLineString")) {
            drawMultiLine(trafficInfo, MapRender.REGULATION_DATA);
        } else {
            drawPoint(trafficInfo, MapRender.REGULATION_DATA);
        }
    }

    @Override
    public void executeAfterRenderRegulation(final String roadCode) {
        if (roadCode.startsWith("C")) {
            MapDataProvider.getInstance().loadExitStatusForCityRoadCode(roadCode, requestTimeCode);
        }
        roadTargets.remove(roadCode);
        if (roadTargets.size() > 0) executeQuery();
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (movedToName != null) return;
                    // locationMap holds "lat,lon" strings by area name. For example, "35.0,139.0"
                    // gives latitude 35.0 and longitude 139.0.
                    String locStirng = MapRender.locationMap().get(targetRoadName);
                    String[] loc = locStirng.split(",");
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(loc[0]), Double.parseDouble(loc[1])))      // Sets the center of the map
                            .zoom(10.0f)                // Sets the zoom
                            .bearing(0)                // Sets the orientation of the camera to north
                            .build();                   // Creates a CameraPosition from the builder
                    // The 10 is the animation duration in milliseconds, so the move is almost
                    // instant.
                    myMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition), 10, null);
                }
            });

        }
    }

    @Override
    public void renderExitStatus(JSONObject data, String roadCode) {
        MarkerOptions markerOptions;
        JSONArray jsonArray;

        try {
            jsonArray = data.getJSONArray("features");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject prop = jsonObject.getJSONObject("properties");
                JSONObject geo = jsonObject.getJSONObject("geometry");
                JSONArray c_array = geo.getJSONArray("coordinates");
                double lat = Double.parseDouble(c_array.getString(1));
                double lon = Double.parseDouble(c_array.getString(0));
                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat, lon));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.exit_close_black_24));
                // Properties are stored under the position formatted with %f, the format the other
                // point keys use. For example, 35.5 and 139.25 give "35.500000139.250000".
                String key = String.format("%f%f", lat, lon);
                MapRender.nodesDic.put(key, prop);
                final MarkerOptions markerOptions1 = markerOptions;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myMap.addMarker(markerOptions1).setTag(MapRender.EXIT_CLOSE_DATA);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void renderSapa(JSONObject data, String roadCode) {
        MarkerOptions markerOptions;
        JSONArray jsonArray;

        try {
            jsonArray = data.getJSONArray("features");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject prop = jsonObject.getJSONObject("properties");
                JSONObject geo = jsonObject.getJSONObject("geometry");
                JSONArray c_array = geo.getJSONArray("coordinates");
                double lat = Double.parseDouble(c_array.getString(1));
                double lon = Double.parseDouble(c_array.getString(0));
                markerOptions = new MarkerOptions();
                String j_str = prop.getString("j");
                markerOptions.position(new LatLng(lat, lon));
                if (j_str.equals("空"))
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.sasp_blue_24));
                else if (j_str.equals("混雑"))
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.sasp_orange_24));
                else
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.sasp_red_24));
                String key = String.format("%f%f", lat, lon);
                MapRender.nodesDic.put(key, prop);
                final MarkerOptions markerOptions1 = markerOptions;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myMap.addMarker(markerOptions1).setTag(MapRender.SAPA_OPEN_DATA);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void renderCam(JSONObject data, String roadCode, String requestTimeCode) {

        MarkerOptions markerOptions;
        JSONArray jsonArray;
        try {
            jsonArray = data.getJSONArray("features");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                final JSONObject prop = jsonObject.getJSONObject("properties");
                JSONObject geo = jsonObject.getJSONObject("geometry");
                JSONArray c_array = geo.getJSONArray("coordinates");
                double lat = Double.parseDouble(c_array.getString(1));
                double lon = Double.parseDouble(c_array.getString(0));
                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat, lon));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cam_camera_24));
                markerOptions.flat(false);
                prop.put("dataType", MapRender.CAM_DATA);
                prop.put("cam_road_code", roadCode);
                prop.put("cam_request_time_code", requestTimeCode);
                String key = String.format("%f%f", lat, lon);
                MapRender.nodesDic.put(key, prop);
                final MarkerOptions markerOptions1 = markerOptions;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myMap.addMarker(markerOptions1).setTag(MapRender.CAM_DATA);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The colour comes from "cs": "59" gives COLOR59, "55" gives COLOR55 and any other value gives
     * green. An "rd" with 通行止, 閉鎖 or 入禁 turns the line black, and 冬用タイヤ is checked afterwards, so
     * it wins when both appear.
     */
    private void drawSingleLine(TrafficInfo trafficInfo, String dataType) {
        String cs = trafficInfo.getProperties().get("cs");
        int color;
        if (cs.equals("59"))
            color = MapRender.COLOR59;
        else if (cs.equals("55"))
            color = MapRender.COLOR55;
        else
            color = MapRender.COLOR_GREEN;
        // Stays empty when there is no "rd" key; drawPropertiesPoints then picks its default
        // regulation icon.
        String rd = "";
        if (trafficInfo.getProperties().containsKey("rd")) {
            rd = trafficInfo.getProperties().get("rd");
            if (rd != null && (rd.contains("通行止") || rd.contains("閉鎖") || rd.contains("入禁")))
                color = Color.BLACK;
            if (rd != null && rd.contains("冬用タイヤ"))
                color = MapRender.COLOR_SNOW;
        }
        // Markers for the regulation's point list are drawn only for regulation data, never for
        // jam lines.
        if (trafficInfo.getPropPoints() != null && dataType.equals(MapRender.REGULATION_DATA))
            drawPropertiesPoints(trafficInfo, rd, dataType);


        final PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(color);
        polylineOptions.width(MapRender.STROKE_WIDTH);
        List<LatLng> ll = trafficInfo.getGeoSingleLine();
        for (LatLng l : ll) {
            polylineOptions.add(l);
        }
        // onPolylineClick reads this value to choose a dialog.
        trafficInfo.getProperties().put("dataType", dataType);
        String key;
        key = getLineKey(polylineOptions.getPoints());
        List<Map<String, String>> array = MapRender.nodesArrays.get(key);
        // A line with the same start and end as one already drawn is not drawn again. Its
        // properties join the existing list, so the first line's colour stays.
        if (array != null) {
            array.add(trafficInfo.getProperties());
        } else {
            List<Map<String, String>> list = new ArrayList<>();
            list.add(trafficInfo.getProperties());
            MapRender.nodesArrays.put(key, list);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Polyline polyline = myMap.addPolyline(polylineOptions);
                    // Z-index 100 puts these lines above multi-line parts, which keep the default
                    // of 0. Clickable lets onPolylineClick receive them.
                    polyline.setZIndex(100f);
                    polyline.setClickable(true);
                }
            });
        }
    }

    /**
     * Icons follow "rd": 片側 gives kisei0, 対面 gives kisei1, closure words give the closed icon, and
     * anything else, including an empty string, gives kisei2. A null rd keeps the default marker.
     */
    private void drawPropertiesPoints(TrafficInfo trafficInfo, String rd, final String dataType) {
        MarkerOptions markerOptions;
        List<LatLng> points = trafficInfo.getPropPoints();
        for (LatLng l : points) {
            markerOptions = new MarkerOptions();
            markerOptions.position(l);
            if (rd != null) {
                if (rd.startsWith("片側"))
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.kisei0));
                else if (rd.startsWith("対面"))
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.kisei1));
                else if (rd.contains("入禁") || rd.contains("閉鎖") || rd.contains("通行止"))
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.exit_close_black_24));
                else
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.kisei2));
            }
            // The "c" property must be present. 人身事故 replaces whatever icon was chosen above.
            String c = trafficInfo.getProperties().get("c");
            if (c.equals("人身事故"))
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.hito_jiko));
            markerOptions.flat(false);
            trafficInfo.getProperties().put("dataType", dataType);
            // roadDic holds point properties keyed by position, in the same format drawPoint uses.
            final String key = String.format("%f%f", l.latitude, l.longitude);
            MapRender.roadDic.put(key, trafficInfo.getProperties());
            final MarkerOptions markerOptions1 = markerOptions;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Marker marker = myMap.addMarker(markerOptions1);
                    marker.setTag(dataType);
                }
            });
        }
    }

    /**
     * Keys a line by its first and last points only. For example, (35.1, 139.2) to (35.3, 139.4)
     * gives "35.100000139.20000035.300000139.40000". Lines with equal endpoints but different
     * middles share a key, and the list must not be empty.
     */
    private String getLineKey(List<LatLng> points) {
        LatLng start = points.get(0);
        LatLng last = points.get(points.size() - 1);
        return String.format("%f%f%f%f", start.latitude, start.longitude, last.latitude, last.longitude);
    }

    /**
     * Uses the same colour and regulation-point rules as drawSingleLine, but each part of the
     * multi-line becomes its own polyline with its own endpoint key.
     */
    private void drawMultiLine(TrafficInfo trafficInfo, String dataType) {
        PolylineOptions polylineOptions;
        String cs = trafficInfo.getProperties().get("cs");
        int color;
        if (cs.equals("59"))
            color = MapRender.COLOR59;
        else if (cs.equals("55"))
            color = MapRender.COLOR55;
        else
            color = MapRender.COLOR_GREEN;
        String rd = "";
        if (trafficInfo.getProperties().containsKey("rd")) {

            rd = trafficInfo.getProperties().get("rd");
            if (rd != null && (rd.contains("通行止") || rd.contains("閉鎖") || rd.contains("入禁")))
                color = Color.BLACK;
            if (rd != null && rd.contains("冬用タイヤ"))
                color = MapRender.COLOR_SNOW;
        }
        if (trafficInfo.getPropPoints() != null && dataType.equals(MapRender.REGULATION_DATA))
            drawPropertiesPoints(trafficInfo, rd, dataType);

        List<List<LatLng>> lll = trafficInfo.getGeoMultiLine();
        for (List<LatLng> ll : lll) {
            polylineOptions = new PolylineOptions();
            polylineOptions.color(color);
            polylineOptions.width(MapRender.STROKE_WIDTH);
            polylineOptions.clickable(true);
            for (LatLng l : ll)
                polylineOptions.add(l);
            // Parts whose rd equals NO_DETAIL_LABEL are built but skipped, so they are neither
            // drawn nor entered in nodesArrays.
            if (rd != null && rd.equals(MapRender.NO_DETAIL_LABEL))
                continue;
            final PolylineOptions polylineOptions1 = polylineOptions;
            // Every part shares one properties map, which is added to the list of each part's key.
            trafficInfo.getProperties().put("dataType", dataType);
            String key = getLineKey(polylineOptions1.getPoints());
            List<Map<String, String>> array = MapRender.nodesArrays.get(key);
            if (array != null) {
                array.add(trafficInfo.getProperties());
            } else {
                List<Map<String, String>> list = new ArrayList<>();
                list.add(trafficInfo.getProperties());
                MapRender.nodesArrays.put(key, list);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike single lines, these get no z-index; clickable comes from the
                        // options.
                        Polyline polyline = myMap.addPolyline(polylineOptions1);
                    }
                });
            }
        }
    }

    /**
     * An "rd" containing 通行止 gets the closed icon and everything else gets the notice icon. Any
     * exception is printed, and the point is skipped.
     */
    private void drawPoint(TrafficInfo trafficInfo, final String dataType) {
        try {
            String rd = trafficInfo.getProperties().get("rd");
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(trafficInfo.getGeoPoint());
            if (rd != null && rd.contains("通行止"))
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.exit_close_black_24));
            else
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.traffic_notice_24));
            markerOptions.flat(false);
            trafficInfo.getProperties().put("dataType", dataType);
            String key = String.format("%f%f", trafficInfo.getGeoPoint().latitude, trafficInfo.getGeoPoint().longitude);
            MapRender.roadDic.put(key, trafficInfo.getProperties());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Marker marker = myMap.addMarker(markerOptions);
                    marker.setTag(dataType);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
