/*
 * Shows a bitmap in a dialog with a close button that dismisses it. instance stores the bitmap,
 * and setTopMargin may set an offset. onCreateDialog inflates fragment_image_dialog, applies the
 * margin to the image view's layout params and draws the bitmap scaled to fit inside the view.
 */
package aobo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import aobo.comm.R;

public class ImageDialogFragment extends DialogFragment {

    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * This is zero unless set, and it is in pixels, as layout params margins are.
     */
    private int topMargin;

    public int getTopMargin() {
        return topMargin;
    }
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }
    public ImageView getImageView() {
        return imageView;
    }
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public static ImageDialogFragment instance(Bitmap bitmap) {
        ImageDialogFragment f = new ImageDialogFragment();
        f.setBitmap(bitmap);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(getString(R.string.close_me), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_image_dialog, null);
        // The field is overwritten with the inflated view, so any view passed to setImageView is
        // replaced here.
        imageView = dialogView.findViewById(R.id.selected_img);
        // The cast needs the image view's parent to give it margin layout params, and the margin
        // is changed on the existing params object, so no setLayoutParams call follows.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        mlp.topMargin = getTopMargin();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(getBitmap());
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
