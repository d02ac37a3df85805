/*
 * Shows AlertDialogFragment and ImageDialogFragment over a bare activity and checks their content
 * and close button. The alert shows its title and message and closes on its positive button,
 * finishing the activity only when built with true as the third argument. The image dialog shows
 * the given bitmap with the top margin set before it is shown.
 */
package aobo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import aobo.comm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    private AppCompatActivity activity;

    /**
     * Builds a new activity for each test, so an activity finished in one test does not carry into
     * another.
     */
    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * showNow adds the fragment at once, and idling the looper runs the dialog's pending work. The
     * cast works only for fragments whose dialog is an android.app.AlertDialog.
     */
    private AlertDialog show(DialogFragment fragment) {
        fragment.showNow(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Checks that the positive button is labelled 閉じる, then taps it and idles the looper so
     * dismissal and any finish have happened before the asserts.
     */
    private void close(AlertDialog dialog) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("閉じる", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertShowsTitleAndMessageAndClosesWithoutFinishing() {
        // Arguments are message, title, then the flag; the title check expects the second
        // argument.
        AlertDialog dialog = show(AlertDialogFragment.newInstance("渋滞があります", "お知らせ", false));
        assertEquals("お知らせ", shadowOf(dialog).getTitle().toString());
        assertEquals("渋滞があります", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        close(dialog);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alertCalledFromServiceFinishesTheActivityOnClose() {
        close(show(AlertDialogFragment.newInstance("渋滞があります", "お知らせ", true)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageDialogShowsTheBitmapWithTheTopMargin() {
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ImageDialogFragment fragment = ImageDialogFragment.instance(photo);
        // The margin is set before showNow, so the layout params read below show it was applied
        // when the view was built.
        fragment.setTopMargin(24);
        ImageView image = show(fragment).findViewById(R.id.selected_img);
        // assertSame checks that the dialog shows the same bitmap object it was given.
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(24, ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).topMargin);
    }
}
