/*
 * Gathers the request codes and Intent extra keys shared by the package's activities, and offers a
 * helper that asks for external storage write access only when it is not yet granted.
 */
package aobo.comm;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AoboCommon {

    /**
     * Codes handed to requestPermissions; the user's answer reaches the activity's
     * onRequestPermissionsResult with the same code, so each must stay distinct.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 100;
    public static final int MY_PERMISSIONS_REQUEST_WRITE    = 200;

    public static final String VIEW_TITLE ="TargetView_title";
    public static final String OPEN_URL   ="target_url";
    public static final String SEARCH_KEY ="SEARCH_KEY";

    public static final String ADS_UINIT_ID ="Ads_unit_Id";
    public static final String GOOGLE_DRIVE_OK      = "google_drive_ok";
    public static final String GOOGLE_DRIVE_ID_STR  = "google_drive_id_string";
    public static final String CONFIRM_GOOGLE_DRIVE = "confirm_google_drive";
    public static void checkWritePermission(Activity activity) {

        // Check owner permission of WRITE_EXTERNAL_STORAGE
        int writeStorageCheck
                = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is asynchronous: this method returns at once and the user's answer arrives
        // later.
        if (writeStorageCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    MY_PERMISSIONS_REQUEST_WRITE);
        }
    }
}
