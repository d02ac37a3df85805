/*
 * Tests the bookmark list. Bookmarks are created either through the main screen's add-bookmark
 * menu item or directly with BookmarkManager.createBookmark; the list is then opened from the menu
 * and compared with the table. stored() opens its own BookmarkManager on each call, so every
 * comparison reads what the table currently holds. shown() idles the looper before reading the
 * titles of the rows that are laid out. The tests cover tapping a row, the per-row delete button,
 * moving rows up by long press, and that order and deletes hold across reopening and scrolling.
 */
package aobo.trafficjam.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.RoadTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * The road name is committed before the launch, so the new screen opens on that road.
     */
    private static Activity launchShowing(String road) {
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, road).commit();
        return AppRun.launch();
    }

    /** Road names in the bookmark table, in the order the list reads them. */
    private static List<String> stored() {
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        try (Cursor c = db.fetchAllRecords()) {
            while (c.moveToNext()) {
                // Column 1 is read as the road name; the assertions compare it with the names
                // saved.
                names.add(c.getString(1));
            }
        }
        db.close();
        return names;
    }

    private static ListView openList(Activity screen) {
        AppRun.menu(screen, R.id.menu_bookmarks);
        return screen.findViewById(android.R.id.list);
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.bookmark_id);
    }

    /**
     * Only rows currently laid out are read, so with twelve bookmarks the tests compare just the
     * first three.
     */
    private static List<String> shown(ListView list) {
        AppRun.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(title(list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void addedRoadsAreListedAndATapShowsOneAndTheDeleteButtonRemovesOne() {
        AppRun.menu(AppRun.launch(), R.id.menu_add_bookmark);    // 首都高速, the first road
        Activity screen = launchShowing("東京");
        AppRun.menu(screen, R.id.menu_add_bookmark);
        assertEquals(Arrays.asList("首都高速", "東京"), stored());

        ListView list = openList(screen);
        assertEquals(Arrays.asList("首都高速", "東京"), shown(list));
        // The row for 東京, the road this screen shows, is drawn in #007AFF, while 首都高速 stays black.
        assertEquals(Color.BLACK, title(list.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.parseColor("#007AFF"), title(list.getChildAt(1)).getCurrentTextColor());

        list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
        assertEquals(Arrays.asList("首都高速"), shown(list));
        assertEquals(Arrays.asList("首都高速"), stored());

        // Tapping 首都高速 makes the screen show that road, whose page URL carries road code C01.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle();
        assertEquals("首都高速", screen.getTitle().toString());
        WebView web = screen.findViewById(R.id.road_web_info);
        assertEquals("https://www.jartic.or.jp/map/?p=C01", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void longPressMovesUpOneExceptAtTheTopTheOrderLastsAndDeletesHitTheRowsOwnRoad() {
        List<String> roads = new ArrayList<>(Arrays.asList(
                "函館", "札幌", "旭川", "北見", "釧路", "青森", "岩手", "宮城", "秋田", "山形", "福島", "茨城"));
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        for (String name : roads) {
            RoadInfo road = new RoadInfo();
            road.setName(name);
            db.createBookmark(road);
        }
        db.close();
        ListView list = openList(AppRun.launch());

        // Long press on the top row returns false and leaves both the list and the table
        // unchanged.
        assertFalse(list.getChildAt(0).performLongClick());
        assertEquals(roads.subList(0, 3), shown(list).subList(0, 3));
        assertEquals(roads, stored());

        // Long press on the third row returns true and swaps it with the one above it.
        assertTrue(list.getChildAt(2).performLongClick());
        roads.add(1, roads.remove(2));    // 函館, 旭川, 札幌, 北見, ...
        assertEquals(roads.subList(0, 3), shown(list).subList(0, 3));
        // The table is rewritten later than the list is redrawn, so the check polls until it
        // matches.
        assertTrue(AppRun.runUntil(() -> stored().equals(roads)));
        // a delete in the same list, after the table was rewritten
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        roads.remove("函館");
        assertEquals(roads, stored());

        // A fresh launch reads the list back from the table, which shows that the moved order was
        // kept.
        list = openList(AppRun.launch());
        assertEquals(roads.subList(0, 3), shown(list).subList(0, 3));

        // scrolled to the end as a finger does: rows that leave the top are reused at the bottom
        while (list.getLastVisiblePosition() < roads.size() - 1) {
            list.scrollListBy(48);
            AppRun.idle();
        }
        List<String> onScreen = shown(list);
        assertEquals("茨城", onScreen.get(onScreen.size() - 1));
        // The bottom row is a reused view; its delete button must act on 茨城, the road it now
        // shows, not on the road it first held.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.delete_btn).performClick();
        roads.remove("茨城");
        assertEquals(roads, stored());
    }

    @Test
    public void twoQuickLongPressesAndLeavingAtOnceKeepEachBookmarkOnceInTheNewOrder() throws Exception {
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"函館", "札幌", "旭川"}) {
            RoadInfo road = new RoadInfo();
            road.setName(name);
            db.createBookmark(road);
        }
        db.close();
        Activity screen = AppRun.launch();
        ListView list = openList(screen);
        // First long press: 札幌 moves up, giving 札幌, 函館, 旭川. Second: 旭川 at row 2 moves up, giving
        // 札幌, 旭川, 函館.
        assertTrue(list.getChildAt(1).performLongClick());
        assertTrue(list.getChildAt(2).performLongClick());
        screen.onBackPressed();    // within the second
        AppRun.idle();
        List<String> moved = Arrays.asList("札幌", "旭川", "函館");
        assertEquals(moved, stored());
        // Waits 1.5 s and idles again so any delayed write would show up. The table must still
        // hold each name once, in the new order.
        Thread.sleep(1500);
        AppRun.idle();
        assertEquals(moved, stored());
    }
}
