/*
 * Checks PhotoView's bitmap helpers with native graphics, so real pixel sizes come out. A base64
 * round trip keeps the width and height, and decodeUri shrinks a 4000 by 3000 photo to 1000 by
 * 750. getResizedBitmap sets the width from its third argument and the height from its second.
 */
package aobo.comm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void base64RoundTripKeepsTheSize() {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap back = PhotoView.decodeBase64(PhotoView.encodeTobase64(photo));
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
    }

    @Test
    public void decodeUriSamplesDownWhileBothSidesStayAtLeast400() throws Exception {
        File file = tmp.newFile("camera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4000, 3000, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        // The activity is built but not set up; it is used only as the context passed to
        // decodeUri.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bitmap bmp = PhotoView.decodeUri(activity, Uri.fromFile(file));
        assertEquals(1000, bmp.getWidth());
        assertEquals(750, bmp.getHeight());
    }

    @Test
    public void resizedBitmapTakesWidthFromAspectYAndHeightFromAspectX() {
        Bitmap bmp = PhotoView.getResizedBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 400);
        assertEquals(400, bmp.getWidth());
        assertEquals(50, bmp.getHeight());
    }
}
