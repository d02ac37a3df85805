/*
 * Checks the saved-routes screen against sections stored straight into the bookmark database. The
 * test seeds two sections through BookmarkManager, opens the screen from the menu and reads each
 * row's area and name labels. It then deletes the first row and confirms that both the list and
 * the stored rows have dropped it.
 */
package aobo.trafficjam.myroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.bookmark.BookmarkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyRouteManagerFragmentTest {

    /** Each shown row as "area / section". */
    private static List<String> rows(RecyclerView list) {
        // Pending main-looper work runs first so the adapter's rows are laid out before they are
        // read; without it the child count can still be zero.
        AppRun.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView area = list.getChildAt(i).findViewById(R.id.my_route_area);
            TextView name = list.getChildAt(i).findViewById(R.id.my_route_name);
            rows.add(area.getText() + " / " + name.getText());
        }
        return rows;
    }

    @Test
    public void savedSectionsAreListedUnderTheirRoadAndDeleteRemovesOne() {
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        // Each pair is a section name and its road code; the area label shown in the list is not
        // stored here.
        for (String[] saved : new String[][] {{"首都高速中央環状線", "C01"}, {"国道20号", "R13"}}) {
            RoadInfo section = new RoadInfo();
            section.setName(saved[0]);
            section.setRoadCode(saved[1]);
            db.createMyRoute(section);
        }
        Activity screen = AppRun.launch();
        AppRun.menu(screen, R.id.menu_my_route_manager);
        RecyclerView list = (RecyclerView) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.road_info_container).requireView();
        // The second section saved (国道20号, R13) appears as row 0, ahead of the first one saved.
        assertEquals(Arrays.asList("東京 / 国道20号", "首都高速 / 首都高速中央環状線"), rows(list));

        // Row 0 is 国道20号 here, so only 首都高速中央環状線 should be left in the list and in the table.
        list.getChildAt(0).findViewById(R.id.delete_my_route).performClick();
        assertEquals(Arrays.asList("首都高速 / 首都高速中央環状線"), rows(list));
        try (Cursor c = db.fetchAllMyRoute()) {
            assertTrue(c.moveToFirst());
            // Column 1 of a my-route row holds the section name; the same column is read as the
            // name in the option-dialog test.
            assertEquals("首都高速中央環状線", c.getString(1));
            assertEquals(1, c.getCount());
        }
        db.close();
    }
}
