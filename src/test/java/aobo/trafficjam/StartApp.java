package aobo.trafficjam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import aobo.trafficjam.shadows.ShadowGoogleMap;
import aobo.trafficjam.shadows.ShadowSupportMapFragment;
import aobo.trafficjam.stubs.JarticServer;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=StartApp): launches LaunchActivity
 * with the traffic information service stand-in running, follows it into the screen it opens and
 * prints what that screen shows; the window is saved as target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public JarticServer server = new JarticServer();

    @Test
    public void start() throws Exception {
        Activity screen = AppRun.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== " + screen.getClass().getName());
        System.out.println("title: " + screen.getTitle());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        View root = screen.getWindow().getDecorView();
        print(root);
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof SupportMapFragment) {
                    ShadowSupportMapFragment shadowFragment = Shadow.extract(child);
                    ShadowGoogleMap map = ShadowGoogleMap.of(shadowFragment.getMap());
                    System.out.println("map: camera " + map.camera.target + " zoom " + map.camera.zoom
                            + ", type " + map.mapType + ", traffic layer " + map.trafficEnabled
                            + ", lines " + map.polylines.size() + ", markers " + map.markers.size());
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println("web view: " + (url != null ? url : shadowOf(web).getLastLoadDataWithBaseURL().data));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
