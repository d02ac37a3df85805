package aobo.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Image Viewer class</p>
 * <p> any photo, or image</p>
 */
public class PhotoView extends  androidx.appcompat.widget.AppCompatImageView {
    private int     addIndex;
    private String  userID;
    private boolean isUpload;
    /**
     * Package-visible so callers can set it directly.
     */
    Bitmap  attachedBMP;
    Activity ctx;

    /**
     * @param context reference activity
     */
    public PhotoView(Context context) {
        super(context);
        this.setPadding(2,2,2,2);
        // The one-argument constructor needs an Activity context or this cast throws
        // ClassCastException.
        ctx = (Activity) context;
        isUpload = true;
    }

    /**
     * The XML constructors leave ctx null and isUpload false, unlike the one-argument constructor.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("ImageView","onDetachedFromWindow()" + addIndex);
    }

    public final int getAddIndex() {
        return addIndex;
    }

    public final void setAddIndex(int index) {
        this.addIndex = index;
    }

    /**
     * @param bm bitmap
     * @return String
     */
    static public String encodeTobase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 JPEG drops any alpha channel and maximizes size.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // URL_SAFE encoding; decodeBase64 must use the same flag to read it back.
        return Base64.encodeToString(b, Base64.URL_SAFE);
    }

    /**
     * @param st is encoded string
     * @return Bitmap, generate object of Bitmap
     * */
    static public Bitmap decodeBase64(String st) {
        byte[] b = Base64.decode(st, Base64.URL_SAFE);
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * @param activity activity
     * @param uri uri of photo from camera
     * @return Bitmap, generate object of Bitmap
     * @throws FileNotFoundException
     */
    static public Bitmap decodeUri(Activity activity, Uri uri) throws FileNotFoundException {
        // First pass reads only dimensions, no pixels, to choose a sample size.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opt);
        closeStream(in);

        int width  = opt.outWidth;
        int height = opt.outHeight;
        int size   = 1;
        // Halves while both halves stay at least 400 px; e.g. 4000x3000 gives size 4, so about
        // 1000x750 is decoded, keeping both sides at least 400 unless the source was smaller.
        while (true) {
            if (width / 2 < 400 || height / 2 < 400) break;
            width /= 2;
            height /= 2;
            size *= 2;
        }

        Bitmap bmp = null;
        BitmapFactory.Options opt2 = new BitmapFactory.Options();
        opt2.inSampleSize = size;
        // Reopens the stream because the first pass consumed it; each stream is closed after its pass.
        in = activity.getContentResolver().openInputStream(uri);
        bmp = BitmapFactory.decodeStream(in, null, opt2);
        closeStream(in);

        return bmp;
    }

    private static void closeStream(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String getUserID() {
        return userID;
    }

    public final void setUserID(String userID) {
        this.userID = userID;
    }

    public final Bitmap getAttachedBMP() {
        return attachedBMP;
    }

    public final void setAttachedBMP(Bitmap attachedBMP) {
        this.attachedBMP = attachedBMP;
    }

    public final boolean isUpload() {
        return isUpload;
    }

    public final void setUpload(boolean upload) {
        isUpload = upload;
    }

    /**
     *
     * @param bm bitmap of target resize needs.
     * @param newHeight height which user wants
     * @param newWidth width which user wants
     * @return bitmap which is resized
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The height comes first; e.g. a 200x100 bitmap with newHeight 50, newWidth 400 gives
        // 400 wide, 50 high.
        float scaleX = (float) newWidth / width;
        float scaleY = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }
  }
