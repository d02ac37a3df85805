package aobo.trafficjam.shadows;

import com.google.android.gms.maps.UiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Play services' map renderer: the map's controls and gestures as the app set them. */
@Implements(UiSettings.class)
public class ShadowUiSettings {
    public boolean zoomControls = true, myLocationButton = true, rotate = true, gestures = true;

    @Implementation protected void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    @Implementation protected void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    @Implementation protected void setRotateGesturesEnabled(boolean b) { rotate = b; }
    @Implementation protected void setAllGesturesEnabled(boolean b) { gestures = rotate = b; }
}
