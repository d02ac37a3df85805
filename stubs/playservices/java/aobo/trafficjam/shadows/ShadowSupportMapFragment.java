package aobo.trafficjam.shadows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for Play services' map renderer (with the other shadows in this folder): the map
 * fragment shows a blank area and hands a recording GoogleMap (ShadowGoogleMap) to getMapAsync on
 * the main looper, unless the fragment's view is gone by then.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {
    @RealObject
    private SupportMapFragment fragment;
    private GoogleMap map;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real fragment, does not throw when called off the main thread.
        GoogleMap m = getMap();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.getView() != null) callback.onMapReady(m);
        });
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return new FrameLayout(inflater.getContext());
    }

    /** The fragment's map, created on first use. */
    public GoogleMap getMap() {
        if (map == null) {
            map = Shadow.newInstanceOf(GoogleMap.class);
            ShadowGoogleMap.of(map).fragment = fragment;
        }
        return map;
    }
}
