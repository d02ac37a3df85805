package aobo.trafficjam.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Play services' map renderer: records what the app draws and sets on the map; the
 * public methods at the end let a run act as the user (tap a line, a marker or the map, move the
 * camera, press my-location).
 */
@Implements(GoogleMap.class)
public class ShadowGoogleMap {
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Marker> markers = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    public MapStyleOptions style;
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public boolean trafficEnabled, myLocationEnabled;
    public int[] padding = new int[4];
    private GoogleMap.OnCameraIdleListener onCameraIdle;
    private GoogleMap.OnPolylineClickListener onPolylineClick;
    private GoogleMap.OnMarkerClickListener onMarkerClick;
    private GoogleMap.OnMapClickListener onMapClick;
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;
    private GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClick;
    private UiSettings ui;
    /** The fragment that shows the map: once its view is gone, no callback reaches the app. */
    Fragment fragment;

    @Implementation protected UiSettings getUiSettings() {
        if (ui == null) ui = Shadow.newInstanceOf(UiSettings.class);
        return ui;
    }
    @Implementation protected void setTrafficEnabled(boolean b) { trafficEnabled = b; }
    @Implementation protected void setPadding(int l, int t, int r, int b) { padding = new int[] {l, t, r, b}; }
    @Implementation protected void setMapType(int t) { mapType = t; }
    /** Like the real map, refuses a style that is not a JSON array. */
    @Implementation protected boolean setMapStyle(MapStyleOptions s) {
        style = s;
        try {
            new JSONArray(styleJson());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    @Implementation protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener l) { onCameraIdle = l; }
    @Implementation protected void setOnPolylineClickListener(GoogleMap.OnPolylineClickListener l) { onPolylineClick = l; }
    @Implementation protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener l) { onMarkerClick = l; }
    @Implementation protected void setOnMapClickListener(GoogleMap.OnMapClickListener l) { onMapClick = l; }
    @Implementation protected void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter a) { infoWindowAdapter = a; }
    @Implementation protected void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener l) { onMyLocationButtonClick = l; }
    @Implementation protected void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }
    @Implementation protected CameraPosition getCameraPosition() { return camera; }
    /** Jumps at once; the callback and the camera-idle listener run on the main looper after durationMs. */
    @Implementation protected void animateCamera(CameraUpdate u, int durationMs, GoogleMap.CancelableCallback cb) {
        UnaryOperator<CameraPosition> f = ObjectWrapper.unwrap(u.zza());
        camera = f.apply(camera);
        // onCancel never runs, even when another move follows; the real map cancels an interrupted
        // animation this way.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (fragment != null && fragment.getView() == null) return;
            if (cb != null) cb.onFinish();
            fireCameraIdle();
        }, durationMs);
    }
    @Implementation protected void clear() {
        polylines.clear();
        markers.clear();
    }
    @Implementation protected Polyline addPolyline(PolylineOptions o) {
        Polyline p = Shadow.newInstanceOf(Polyline.class);
        ((ShadowPolyline) Shadow.extract(p)).init(o);
        polylines.add(p);
        return p;
    }
    @Implementation protected Marker addMarker(MarkerOptions o) {
        Marker m = Shadow.newInstanceOf(Marker.class);
        ((ShadowMarker) Shadow.extract(m)).init(this, o);
        markers.add(m);
        return m;
    }

    // ---- what a user does ----
    public static ShadowGoogleMap of(GoogleMap map) { return Shadow.extract(map); }
    public UiSettings uiSettings() { return getUiSettings(); }
    public String styleJson() { return style == null ? null : ReflectionHelpers.getField(style, "zzb"); }
    public void fireCameraIdle() { if (onCameraIdle != null) onCameraIdle.onCameraIdle(); }
    /** A drag or zoom that ends at p. */
    public void userMovesCamera(CameraPosition p) {
        camera = p;
        fireCameraIdle();
    }
    public void tapPolyline(Polyline p) {
        if (p.isClickable() && onPolylineClick != null) onPolylineClick.onPolylineClick(p);
    }
    public void tapMap(LatLng at) { if (onMapClick != null) onMapClick.onMapClick(at); }
    /** Like the real map: a tap the listener does not consume shows the info window. */
    public void tapMarker(Marker m) {
        if (onMarkerClick != null && onMarkerClick.onMarkerClick(m)) return;
        // The real default also moves the camera to the marker; here the camera stays put.
        m.showInfoWindow();
    }
    /** The window the map shows for a marker, from the app's adapter. */
    public View infoWindowView(Marker m) {
        if (infoWindowAdapter == null) return null;
        View v = infoWindowAdapter.getInfoWindow(m);
        return v != null ? v : infoWindowAdapter.getInfoContents(m);
    }
    public boolean tapMyLocationButton() {
        // When the listener returns false, the real map moves the camera to the user's location;
        // here nothing moves.
        return onMyLocationButtonClick != null && onMyLocationButtonClick.onMyLocationButtonClick();
    }
}
