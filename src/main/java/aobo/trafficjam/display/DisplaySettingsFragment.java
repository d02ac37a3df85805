/*
 * Builds the settings dialog: onCreateView wires every control to onClick and shows the current
 * values, onClick records each choice, and the closing callbacks decide between saving and
 * reloading.
 */
package aobo.trafficjam.display;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import aobo.trafficjam.R;

/**
 * Settings dialog. Each checkbox or radio click changes the shared DisplayItem at once; only OK
 * makes the change stick, any other close reads the stored settings back.
 */
public class DisplaySettingsFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The shared singleton, fetched in onCreateView; clicks change it directly.
     */
    private DisplayItem displayItem;
    /**
     * Kept as fields so unchecking auto update can clear them from onClick.
     */
    private RadioButton btn1, btn2, btn3, btn4, btn5;
    /**
     * Starts false, so closing the dialog any way but OK skips saving and drops the changes.
     */
    private boolean isNeedToSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.user_setting_layout, container, false);
        CheckBox checkBoxUpdate = view.findViewById(R.id.autoUpdate);
        checkBoxUpdate.setOnClickListener(this);
        CheckBox showSa = view.findViewById(R.id.sa_pa);
        showSa.setOnClickListener(this);
        CheckBox showImage = view.findViewById(R.id.road_image);
        showImage.setOnClickListener(this);
        CheckBox autoReading = view.findViewById(R.id.jam_auto_reading);
        autoReading.setOnClickListener(this);
        btn1 = view.findViewById(R.id.radioButton1);
        btn1.setOnClickListener(this);
        btn2 = view.findViewById(R.id.radioButton2);
        btn2.setOnClickListener(this);
        btn3 = view.findViewById(R.id.radioButton3);
        btn3.setOnClickListener(this);
        btn4 = view.findViewById(R.id.radioButton4);
        btn4.setOnClickListener(this);
        btn5 = view.findViewById(R.id.radioButton5);
        btn5.setOnClickListener(this);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        Button okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);

        displayItem = DisplayItem.getInstance(getContext());
        // Radio buttons are only checked while auto update is on; a period outside 1, 3, 5 and 10,
        // such as 15 or a stored 7, checks the fifth button, while the stored value stays until a
        // button is clicked.
        if(displayItem.isAutoUpdate()) {
            checkBoxUpdate.setChecked(true);
            if(displayItem.getUpdateTimePeriod() == 1) {
                btn1.setChecked(true);
            } else if(displayItem.getUpdateTimePeriod() == 3) {
                btn2.setChecked(true);
            } else if(displayItem.getUpdateTimePeriod() == 5) {
                btn3.setChecked(true);
            } else if(displayItem.getUpdateTimePeriod() == 10) {
                btn4.setChecked(true);
            } else {
                btn5.setChecked(true);
            }
        } else {
            checkBoxUpdate.setChecked(false);
            btn1.setChecked(false);
            btn2.setChecked(false);
            btn3.setChecked(false);
            btn4.setChecked(false);
            btn5.setChecked(false);
        }

        showImage.setChecked(displayItem.isShowImage());
        showSa.setChecked(displayItem.isShowSa());
        autoReading.setChecked(displayItem.isAutoReadingFromStart());
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the Dialog with this
        // theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.user_settings);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both here and in onDismiss, the save happens only after OK. Saving or reading twice
        // just does the same again.
        saveUserSettings();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        saveUserSettings();
    }

    private void saveUserSettings() {
        // Saving uses apply, so the file is written in the background; loading overwrites every
        // in-memory field, including edits made before this dialog opened that were never saved.
        if(isNeedToSave) displayItem.saveDisplaySettings();
        else displayItem.loadDisplaySettings();
    }

    @Override
    public void onClick(View v) {
        // A check box has already toggled when its click listener runs, so isChecked gives the new
        // state.
        switch (v.getId()) {
            case R.id.ok_btn:
                isNeedToSave = true;
                // isNeedToSave is set before dismiss so the save or reload that follows sees it.
                this.dismiss();
                break;
            case R.id.cancel_btn:
                // Cancel writes nothing, and the in-memory singleton reads the stored values again.
                isNeedToSave = false;
                this.dismiss();
                break;
            case R.id.sa_pa:
                displayItem.setShowSa(((CheckBox)v).isChecked());
                break;
            case R.id.road_image:
                displayItem.setShowImage(((CheckBox)v).isChecked());
                break;
            case R.id.autoUpdate:
                displayItem.setAutoUpdate(((CheckBox)v).isChecked());
                // Turning auto update off puts the period back to 5 and clears every radio button;
                // turning it on checks none, so the period stays 5 until one is picked.
                if(!displayItem.isAutoUpdate()) {
                    displayItem.setUpdateTimePeriod(5);
                    btn1.setChecked(false);
                    btn2.setChecked(false);
                    btn3.setChecked(false);
                    btn4.setChecked(false);
                    btn5.setChecked(false);
                }
                break;
            case R.id.jam_auto_reading:
                displayItem.setAutoReadingFromStart(((CheckBox)v).isChecked());
                break;
            // Radio clicks set the period even while auto update is unchecked; the buttons map to
            // 1, 3, 5, 10 and 15.
            case R.id.radioButton1:
                displayItem.setUpdateTimePeriod(1);
                break;
            case R.id.radioButton2:
                displayItem.setUpdateTimePeriod(3);
                break;
            case R.id.radioButton3:
                displayItem.setUpdateTimePeriod(5);
                break;
            case R.id.radioButton4:
                displayItem.setUpdateTimePeriod(10);
                break;
            case R.id.radioButton5:
                displayItem.setUpdateTimePeriod(15);
        }
    }
}
