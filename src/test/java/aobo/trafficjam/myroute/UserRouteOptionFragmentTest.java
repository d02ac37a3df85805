package aobo.trafficjam.myroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.RoadTarget;
import aobo.trafficjam.bookmark.BookmarkManager;
import aobo.trafficjam.stubs.JarticServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserRouteOptionFragmentTest {
    @Rule
    public JarticServer server = new JarticServer();

    /** Saved my-route sections as "name@code", newest first. */
    private static List<String> saved() {
        // A separate database handle is opened and closed on each call, so every call sees the
        // rows as they are at that moment.
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        List<String> sections = new ArrayList<>();
        try (Cursor c = db.fetchAllMyRoute()) {
            while (c.moveToNext()) {
                // Column 1 is the section name and column 2 its road code; for example 首都高速都心環状線
                // saved under C01 gives "首都高速都心環状線@C01".
                sections.add(c.getString(1) + "@" + c.getString(2));
            }
        }
        db.close();
        return sections;
    }

    /** Opens the section list of the shown road from the menu and waits for its rows. */
    private static RecyclerView openSections(Activity screen) {
        AppRun.menu(screen, R.id.menu_my_route_option);
        View dialog = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("my_route_option").requireView();
        RecyclerView list = dialog.findViewById(R.id.my_route_option_list);
        // The rows are filled after the dialog opens; the assertion fails if runUntil gives up
        // before the first row appears.
        assertTrue(AppRun.runUntil(() -> list.getChildCount() > 0));
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.option_road_name)).getText().toString();
    }

    private static CheckBox tick(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.my_route_added);
    }

    @Test
    public void theShownRoadsSectionsAreListedOnceAndTickingSavesAndUntickingRemoves() {
        Activity screen = AppRun.launch();    // 首都高速, C01
        RecyclerView list = openSections(screen);
        assertEquals(2, list.getChildCount());
        assertEquals("首都高速都心環状線", name(list, 0));
        assertEquals("首都高速中央環状線", name(list, 1));
        assertFalse(tick(list, 0).isChecked());

        tick(list, 0).performClick();
        assertEquals(Arrays.asList("首都高速都心環状線@C01"), saved());

        ((View) list.getParent()).findViewById(R.id.option_route_close).performClick();
        AppRun.idle();
        list = openSections(screen);
        assertTrue(tick(list, 0).isChecked());
        assertFalse(tick(list, 1).isChecked());
        tick(list, 0).performClick();
        assertEquals(Collections.emptyList(), saved());
    }

    @Test
    public void aFourthRoadCodeIsTakenAndAFifthIsRefusedWithAToast() {
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        // Three codes are stored before launch; the C01 section ticked below makes the fourth.
        for (String code : new String[] {"C02", "C03", "C04"}) {
            RoadInfo section = new RoadInfo();
            section.setName("区間" + code);
            section.setRoadCode(code);
            db.createMyRoute(section);
        }
        db.close();
        tick(openSections(AppRun.launch()), 1).performClick();    // 首都高速中央環状線, C01
        assertNull(ShadowToast.getTextOfLatestToast());
        // The newly accepted section is read back as the first row.
        assertEquals("首都高速中央環状線@C01", saved().get(0));

        // Switching the shown road to 東京 lists sections of R13, which would be a fifth code.
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, "東京").commit();
        Activity screen = AppRun.launch();
        RecyclerView list = openSections(screen);
        assertEquals("国道20号", name(list, 0));
        tick(list, 0).performClick();
        assertEquals(screen.getString(R.string.my_route_add_err), ShadowToast.getTextOfLatestToast());
        // After the refusal the tick stays off and the table still holds its four rows.
        assertFalse(tick(list, 0).isChecked());
        assertEquals(4, saved().size());
        assertFalse(saved().contains("国道20号@R13"));
    }

    @Test
    public void aSectionNameAfterALeadingSpaceIsListedByItsName() {
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, "名古屋高速").commit();
        RecyclerView list = openSections(AppRun.launch());
        // Both names must match exactly, with no leading space.
        assertEquals("名古屋高速都心環状線", name(list, 0));
        assertEquals("名古屋高速1号楠線", name(list, 1));
    }
}
