/*
 * Checks that the display settings dialog, opened from the menu under the tag display_settings,
 * writes to the shared settings only on OK. The first pass turns on SA/PA display and auto update
 * and picks radioButton2, which is stored as interval 3. The second pass toggles road images and
 * cancels, so neither the stored flag nor DisplayItem's isShowImage changes from false.
 */
package aobo.trafficjam.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsFragmentTest {

    private static View open(FragmentActivity screen) {
        AppRun.menu(screen, R.id.menu_user_settings);
        // requireView() throws if the fragment has no view, so the menu action must show the
        // dialog before this returns.
        return screen.getSupportFragmentManager().findFragmentByTag("display_settings").requireView();
    }

    @Test
    public void changesAreKeptOnlyOnOk() {
        FragmentActivity screen = (FragmentActivity) AppRun.launch();
        View settings = open(screen);
        settings.findViewById(R.id.sa_pa).performClick();
        settings.findViewById(R.id.autoUpdate).performClick();
        settings.findViewById(R.id.radioButton2).performClick();
        settings.findViewById(R.id.ok_btn).performClick();
        AppRun.idle();
        assertTrue(AppRun.settings().getBoolean("user_show_sa_pa", false));
        assertTrue(AppRun.settings().getBoolean("user_setting_update_time_on", false));
        assertEquals(3, AppRun.settings().getInt("user_setting_update_time", 0));

        settings = open(screen);
        settings.findViewById(R.id.road_image).performClick();
        settings.findViewById(R.id.cancel_btn).performClick();
        AppRun.idle();
        assertFalse(AppRun.settings().getBoolean("user_road_image", false));
        assertFalse(DisplayItem.getInstance(screen).isShowImage());
    }
}
