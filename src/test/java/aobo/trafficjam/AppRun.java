package aobo.trafficjam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.widget.Toolbar;

import aobo.trafficjam.display.DisplayItem;
import aobo.trafficjam.jartic.MapRender;

import com.squareup.picasso.PicassoProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app the way the launcher does and lets its threads and main looper run. */
public final class AppRun {
    private AppRun() {
    }

    /** The screens that the launch opened under the one it returns, nearest first. */
    public static final Deque<Activity> beneath = new ArrayDeque<>();

    /**
     * Each test is a new start of the app: DisplayItem, which keeps the preferences of the first
     * context that asked for it, is dropped, and so is what the last jam map recorded.
     */
    public static void freshSettings() {
        ReflectionHelpers.setStaticField(DisplayItem.class, "_instance", null);
        // MapRender's dictionaries are static, so without clearing, one test would see the roads
        // and nodes of the last one.
        MapRender.nodesDic.clear();
        MapRender.roadDic.clear();
        MapRender.nodesArrays.clear();
    }

    /**
     * Launches LaunchActivity from the launcher and starts the activities it opens, the top one
     * last, which it returns. Like the system starting the app's process, it first creates the
     * manifest's content provider.
     */
    public static Activity launch() {
        freshSettings();
        Robolectric.setupContentProvider(PicassoProvider.class, "aobo.trafficjam.com.squareup.picasso");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        // Robolectric only records the activities LaunchActivity starts; the loop below drains
        // them.
        Robolectric.buildActivity(LaunchActivity.class, main).setup();
        List<Intent> opened = new ArrayList<>();
        // Draining the queue also leaves no intent behind for the next launch in the same test.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(0, next);    // the last one started comes first
        }
        beneath.clear();
        // LaunchActivity must start at least one activity, because subList(0, -1) throws on an
        // empty list.
        for (Intent under : opened.subList(0, opened.size() - 1)) {
            // push adds at the head, so the last screen pushed is the first one popped.
            beneath.push(start(under));
        }
        return start(opened.get(opened.size() - 1));
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its component explicitly; getComponent() is null otherwise.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets work posted during create and resume run before the activity is returned.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings file that DisplayItem and the stored road name live in. */
    public static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(DisplayItem.USER_SETTING_REFERENCE, Context.MODE_PRIVATE);
    }

    /** Picks an item of the screen's toolbar menu, as a tap on it does. */
    public static void menu(Activity screen, int itemId) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        // Fragment transactions started by the menu item are posted, so they only run after this
        // idle.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done (background fetches post their results to it), 10 s at most. */
    public static boolean runUntil(BooleanSupplier done) {
        // Wall-clock deadline, because the background threads being waited on run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            // The check comes after idle, so results already posted are applied before they are
            // judged.
            if (done.getAsBoolean()) {
                return true;
            }
            SystemClock.sleep(20);
        }
        // Times out quietly; callers assert on the result.
        return false;
    }
}
