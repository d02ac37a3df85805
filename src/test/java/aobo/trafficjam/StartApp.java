/*
 * Runs the app under Robolectric so a person can read the result; nothing here is asserted.
 * start() launches the first screen and calls settle() to give the looper and background fetches a
 * fixed stretch of time. It then calls show(), which prints the title, the menu, visible texts,
 * web pages, map state and open dialogs, and writes the window to a PNG. Each menu id in
 * start.menu is performed on the current screen. A newly started activity is pushed onto
 * AppRun.beneath and becomes current, and a finishing screen gives way to the one popped from that
 * stack.
 */
package aobo.trafficjam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import aobo.trafficjam.shadows.ShadowGoogleMap;
import aobo.trafficjam.shadows.ShadowSupportMapFragment;
import aobo.trafficjam.stubs.JarticServer;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=StartApp): launches LaunchActivity
 * with the traffic information service stand-in running, follows it into the screen it opens and
 * prints what that screen shows; the window is saved as target/start/screen.png.
 * -Dstart.road=東京 shows another road, as if it was the last one viewed; -Dstart.menu=a,b picks
 * those items of the screen's menu in turn (their ids, e.g. menu_jam_map) and prints each result;
 * an item that closes the screen shows the one under it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * A JUnit rule, so it is set up before start() and torn down after it; the launch and every
     * settle() fall inside that span.
     */
    @Rule
    public JarticServer server = new JarticServer();

    @Test
    public void start() throws Exception {
        String road = System.getProperty("start.road");
        // The road is stored before the launch, and commit() writes it synchronously, so the first
        // screen already finds it as the latest road.
        if (road != null) {
            AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, road).commit();
        }
        Activity screen = AppRun.launch();
        settle();
        show(screen, "screen", true);
        // Splitting an absent or empty property gives one empty string, and "a,,b" gives an empty
        // middle item; the isEmpty check skips these.
        for (String item : System.getProperty("start.menu", "").split(",")) {
            if (item.isEmpty()) continue;
            // Kept so that show() prints the menu only when the item led to a different screen.
            Activity shown = screen;
            // getIdentifier turns an id name such as menu_jam_map into its resource id; a name
            // that does not exist gives 0.
            AppRun.menu(screen, screen.getResources().getIdentifier(item, "id", screen.getPackageName()));
            // getNextStartedActivity hands back and consumes the next intent the application
            // started, or null when the item started none.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                AppRun.beneath.push(screen);
                screen = AppRun.start(next);
            } else if (screen.isFinishing() && !AppRun.beneath.isEmpty()) {
                screen = AppRun.beneath.pop();    // closed: the screen under it shows
            }
            settle();
            show(screen, item, screen != shown);
        }
    }

    /** Lets the app's fetches finish and its main looper run. */
    private static void settle() {
        // Fixed four seconds of wall time. Each round advances the main looper by 100 ms of
        // virtual time and sleeps 50 ms of real time so other threads can run. At most about 80
        // rounds fit, giving up to roughly 8 s of looper time.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(50);
        }
    }

    private static void show(Activity screen, String name, boolean newScreen) throws Exception {
        System.out.println("== " + name + ": " + screen.getClass().getName());
        System.out.println("title: " + screen.getTitle());
        // Every screen shown must have a Toolbar under R.id.toolbar and be a FragmentActivity;
        // otherwise the run ends with an exception here or at the cast below.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // newScreen sits in the loop condition, so a screen that did not change prints no menu
        // lines.
        for (int i = 0; newScreen && i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        View root = screen.getWindow().getDecorView();
        print(root);
        printFragments(((FragmentActivity) screen).getSupportFragmentManager().getFragments());
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height; with native graphics mode, draw() produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the step, "screen" for the first one and the menu id afterwards,
        // so repeating an item overwrites its earlier picture.
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** Maps and open dialogs, which the window's view tree doesn't hold. */
    private static void printFragments(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SupportMapFragment) {
                ShadowSupportMapFragment shadowFragment = Shadow.extract(fragment);
                // The map's camera, type, traffic flag, lines and markers are read from the
                // shadow's recorded fields, not from a real map.
                ShadowGoogleMap map = ShadowGoogleMap.of(shadowFragment.getMap());
                System.out.println("map: camera " + map.camera.target + " zoom " + map.camera.zoom
                        + ", type " + map.mapType + ", traffic layer " + map.trafficEnabled
                        + ", lines " + map.polylines.size() + ", markers " + map.markers.size());
            }
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                // getDialog() is null for a DialogFragment that was not shown as a dialog, and a
                // dismissed one is not showing; both are skipped.
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("dialog: " + fragment.getClass().getSimpleName());
                    print(dialog.getWindow().getDecorView());
                }
            }
            // Recursion into child fragment managers reaches maps and dialogs nested inside other
            // fragments, such as a map inside a screen's fragment.
            printFragments(fragment.getChildFragmentManager().getFragments());
        }
    }

    private static void print(View view) {
        // isShown() is false when this view or any ancestor is not visible, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // WebView is tested before ViewGroup, so its children are never walked. A loaded URL is
        // printed in preference to HTML given through loadDataWithBaseURL.
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            // The HTML becomes text in four steps: script and style blocks are removed ((?s) lets
            // . cross newlines, \1 matches the closing tag), tags become spaces, &nbsp; becomes a
            // space, and whitespace runs collapse. For example, "<p>a&nbsp;<b>b</b></p>" becomes "
            // a  b  " and finally "a b".
            String page = shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                    : shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<(script|style).*?</\\1>", "")
                    .replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            System.out.println("web view: " + (url != null ? url : page));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
