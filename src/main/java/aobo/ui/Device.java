package aobo.ui;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Screen facts of the device the activity runs on.
 */
public class Device {

    /**
     * True for a screen layout size of large or xlarge.
     */
    public static boolean isLargeScreen(Activity activity) {
        // The mask keeps only the size bits. Size values grow with the screen, so >= LARGE also
        // admits XLARGE.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
