package aobo.trafficjam.shadows;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Play services' map renderer: an icon descriptor that tells which drawable it is. */
@Implements(BitmapDescriptorFactory.class)
public class ShadowBitmapDescriptorFactory {
    /**
     * Unlike the real factory, needs no map initialization first.
     */
    @Implementation
    protected static BitmapDescriptor fromResource(int id) {
        return new BitmapDescriptor(ObjectWrapper.wrap(id));
    }

    /** The drawable id a descriptor was made from. */
    public static int resourceOf(BitmapDescriptor descriptor) {
        return (Integer) ObjectWrapper.unwrap(descriptor.zza());
    }
}
