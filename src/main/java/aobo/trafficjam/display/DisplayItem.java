/*
 * Holds the user's display settings in one shared instance backed by a SharedPreferences file.
 * Setters change only memory; saveDisplaySettings writes every field out and loadDisplaySettings
 * reads all of them back, which DisplaySettingsFragment uses to keep or drop a dialog's edits. The
 * same preferences object is handed out through getSharedPreferences so other screens can keep
 * their own keys in the file.
 */
package aobo.trafficjam.display;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/* Singleton holding the display settings.
   Settings are saved in SharedPreferences.
 */
public class DisplayItem implements Serializable {

    /**
     * Name of the preferences file; other keys, such as the latest road name, are written into it
     * too.
     */
    public final static String USER_SETTING_REFERENCE = "user_settings_reference";
    private SharedPreferences sharedPreferences;
    private boolean isAutoUpdate;
    private boolean showImage;
    private boolean showSa;
    private boolean autoReadingFromStart;
    private boolean myRouteAutoReading;
    /**
     * Auto-update period, set by the dialog to 1, 3, 5, 10 or 15; 5 when unset.
     */
    private int updateTimePeriod;

    private static DisplayItem _instance = null;

    private final String AUTO_UPDATE_ON = "user_setting_update_time_on";
    private final String UPDATE_TIME = "user_setting_update_time";
    private final String SA_PA_SHOW = "user_show_sa_pa";
    private final String ROAD_IMAGE = "user_road_image";
    private final String AUTO_READING_MY_ROUTE = "aobo_auto_reading";
    private final String READING_MY_ROUTE_FROM_START = "reading_my_route_from_start";

    private DisplayItem(Context ctx) {
        // MODE_PRIVATE keeps the file to this app.
        sharedPreferences = ctx.getSharedPreferences(USER_SETTING_REFERENCE, Context.MODE_PRIVATE);
        loadDisplaySettings();
    }

    /**
     * Reads every setting as stored, dropping changes not saved. Defaults are all false and a
     * 5-minute update period when a key is absent.
     */
    public void loadDisplaySettings() {
        isAutoUpdate = sharedPreferences.getBoolean(AUTO_UPDATE_ON, false);
        showImage = sharedPreferences.getBoolean(ROAD_IMAGE, false);
        showSa = sharedPreferences.getBoolean(SA_PA_SHOW, false);
        updateTimePeriod = sharedPreferences.getInt(UPDATE_TIME, 5);
        autoReadingFromStart = sharedPreferences.getBoolean(READING_MY_ROUTE_FROM_START, false);
        myRouteAutoReading = sharedPreferences.getBoolean(AUTO_READING_MY_ROUTE, false);
    }

    public static DisplayItem getInstance(Context context) {
        // Only the first call's context is used; later calls get the same object whatever context
        // they pass.
        if(_instance == null) { _instance = new DisplayItem(context); }
        return _instance;
    }

    public void saveDisplaySettings() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_UPDATE_ON, isAutoUpdate);
        editor.putBoolean(ROAD_IMAGE, showImage);
        editor.putBoolean(SA_PA_SHOW, showSa);
        editor.putInt(UPDATE_TIME, updateTimePeriod);
        editor.putBoolean(READING_MY_ROUTE_FROM_START, autoReadingFromStart);
        editor.putBoolean(AUTO_READING_MY_ROUTE, myRouteAutoReading);
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so this returns without waiting for the disk.
        editor.apply();
    }

    /**
     * Edits made through this object go to the same file as the settings, so their keys must not
     * clash with the constants above.
     */
    public SharedPreferences getSharedPreferences() { return sharedPreferences; }

    public boolean isShowSa() {
        return showSa;
    }

    public void setShowSa(boolean showSa) {
        this.showSa = showSa;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        isAutoUpdate = autoUpdate;
    }
    public boolean isAutoReadingFromStart() { return autoReadingFromStart; }

    public void setAutoReadingFromStart(boolean autoReading) { autoReadingFromStart = autoReading; }

    public int getUpdateTimePeriod() {
        return updateTimePeriod;
    }

    public void setUpdateTimePeriod(int updateTimePeriod) {
        this.updateTimePeriod = updateTimePeriod;
    }

    public boolean isMyRouteAutoReading() { return myRouteAutoReading; }

    public void setMyRouteAutoReading(boolean autoReading) { myRouteAutoReading = autoReading; }

    @Override
    public String toString() {
        // One line of all six values, e.g. "sasp:false pic:false autoUpdate:false
        // startAutoReading:false myRouteRead:false update:5" for a fresh install.
        return "sasp:"+showSa+" pic:"+showImage+" autoUpdate:"+isAutoUpdate+" startAutoReading:" + autoReadingFromStart +
                " myRouteRead:" + myRouteAutoReading + " update:" + updateTimePeriod;
    }
}
