/*
 * Shows a titled message dialog with a single close button, which also finishes the host activity
 * when the fragment was built as called from a service. newInstance fills the message, title and
 * flag fields. onCreateDialog reads them to build the dialog from the alert_dlg_fragment layout.
 */
package aobo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import aobo.comm.R;

public class AlertDialogFragment extends DialogFragment {

    private String mMsg;
    private String mTitle;
    private boolean isCalledFromService = false;//if true, the dialog will be shown from Service, else from app manually.

    public boolean isCalledFromService() {
        return isCalledFromService;
    }
    public void setIsCalledFromService(boolean isCalledFromService) {
        this.isCalledFromService = isCalledFromService;
    }

    public final String getmTitle() {
        return mTitle;
    }
    public final void setmTitle(String title) {
        this.mTitle = title;
    }

    /**
     * The values are kept in plain fields rather than in the fragment's arguments Bundle, so they
     * are set only through this factory and the setters.
     */
    public static AlertDialogFragment newInstance(String msg, String title, boolean isCalledFromService) {
        AlertDialogFragment f = new AlertDialogFragment();
        f.mMsg = msg;
        f.setIsCalledFromService(isCalledFromService);
        f.setmTitle(title);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setPositiveButton(getString(R.string.close_me), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Without the flag the button only closes the dialog, which AlertDialog
                        // does on its own for its buttons.
                        if (isCalledFromService) {
                            getActivity().finish();
                        }
                    }
                });
        // 表示Layoutの設定
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The message goes into the layout's alert_message text view instead of the builder's own
        // message area.
        View diagView = inflater.inflate(R.layout.alert_dlg_fragment, null);
        TextView textView = diagView.findViewById(R.id.alert_message);
        textView.setText(mMsg);
        builder.setView(diagView);
        return builder.create();
    }

}
