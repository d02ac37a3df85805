/*
 * Checks that checkWritePermission asks for the external storage write permission, with request
 * code 200, when it is not granted. Once the permission is granted it asks for nothing, which the
 * test reads from Robolectric's record of the last permission request.
 */
package aobo.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AoboCommonTest {

    @Test
    public void checkWritePermissionAsksOnlyWhenNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AoboCommon.checkWritePermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(200, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new activity starts with no recorded request, so a null result below means this call
        // asked for nothing.
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        AoboCommon.checkWritePermission(granted);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
