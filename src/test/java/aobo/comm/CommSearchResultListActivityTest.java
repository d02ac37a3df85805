/*
 * Runs a CommSearchResultListActivity subclass under Robolectric. The adapter from createAdapter
 * must fill the ResultListFragment in result_list_frame, and a tap must reach onSelectItemClicked
 * with the row position. After the activity is stopped and restarted, exactly one fragment must
 * remain.
 */
package aobo.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import aobo.fragment.ResultListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommSearchResultListActivityTest {

    /**
     * Supplies two fixed rows and records each selected index, so the test can read what the
     * fragment reported.
     */
    public static class RoadResults extends CommSearchResultListActivity {
        final List<Integer> selected = new ArrayList<>();

        @Override
        public ListAdapter createAdapter() {
            return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] {"首都高速", "阪神高速"});
        }

        @Override
        public void onSelectItemClicked(int index) {
            selected.add(index);
        }
    }

    @Test
    public void adapterRowsShowAndATappedRowReachesTheActivity() {
        ActivityController<RoadResults> controller = Robolectric.buildActivity(RoadResults.class).setup();
        RoadResults activity = controller.get();
        // Runs pending main-looper work so the fragment and its list rows exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ResultListFragment fragment = (ResultListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.result_list_frame);
        ListView list = fragment.getListView();
        // getChildAt counts laid-out rows, so index 1 is the second row because the list starts at
        // the top.
        TextView second = (TextView) list.getChildAt(1);
        assertEquals("阪神高速", second.getText().toString());

        // The list's item click goes to onListItemClick, which forwards position 1 to the
        // activity.
        list.performItemClick(second, 1, 1);
        assertEquals(List.of(1), activity.selected);

        // coming back to the screen shows one list, not a second one over it
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
