package aobo.trafficjam.shadows;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stand-in for Play services' map renderer: a line as drawn (points, colour, z-index, clickable). */
@Implements(Polyline.class)
public class ShadowPolyline {
    @RealObject private Polyline real;
    private List<LatLng> points;
    private int color;
    public float zIndex;
    private boolean clickable;

    /**
     * Only points, colour, z-index and clickable are kept from the options; width, pattern and the
     * other options the real line draws with are dropped here.
     */
    void init(PolylineOptions o) {
        points = new ArrayList<>(o.getPoints());
        color = o.getColor();
        zIndex = o.getZIndex();
        clickable = o.isClickable();
    }
    @Implementation protected List<LatLng> getPoints() { return new ArrayList<>(points); }
    @Implementation protected int getColor() { return color; }
    @Implementation protected void setColor(int c) { color = c; }
    @Implementation protected void setZIndex(float z) { zIndex = z; }
    @Implementation protected boolean isClickable() { return clickable; }
    @Implementation protected void setClickable(boolean c) { clickable = c; }
    // the real equals/hashCode call the absent renderer
    @Implementation @Override public boolean equals(Object o) { return o == real; }
    @Implementation @Override public int hashCode() { return System.identityHashCode(real); }
}
