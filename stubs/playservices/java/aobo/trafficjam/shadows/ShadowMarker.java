package aobo.trafficjam.shadows;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/** Stand-in for Play services' map renderer: a marker as drawn (position, icon, tag, window). */
@Implements(Marker.class)
public class ShadowMarker {
    @RealObject private Marker real;
    private ShadowGoogleMap map;
    private LatLng position;
    public BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;
    /** The window last drawn for this marker, and how many times one was. */
    public View window;
    public int windowsDrawn;

    /**
     * Keeps only position and icon; the real marker keeps every option, such as title and snippet.
     */
    void init(ShadowGoogleMap map, MarkerOptions o) {
        this.map = map;
        position = o.getPosition();
        icon = o.getIcon();
    }
    @Implementation protected LatLng getPosition() { return position; }
    @Implementation protected Object getTag() { return tag; }
    @Implementation protected void setTag(Object t) { tag = t; }
    /** One window at a time, as on the real map, drawn from the app's adapter each time it shows. */
    @Implementation protected void showInfoWindow() {
        for (Marker m : map.markers) ((ShadowMarker) Shadow.extract(m)).infoWindowShown = false;
        infoWindowShown = true;
        window = map.infoWindowView(real);
        windowsDrawn++;
    }
    @Implementation protected void hideInfoWindow() { infoWindowShown = false; }
    @Implementation protected boolean isInfoWindowShown() { return infoWindowShown; }
    // the real equals/hashCode call the absent renderer
    @Implementation @Override public boolean equals(Object o) { return o == real; }
    @Implementation @Override public int hashCode() { return System.identityHashCode(real); }
}
