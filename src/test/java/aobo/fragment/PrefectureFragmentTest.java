/*
 * Checks PrefectureFragment's expandable area list: a tapped child row reaches callTargetAction
 * with the prefecture's full name, and opening one group closes the one opened before. The
 * Prefectures subclass records each name it receives instead of acting on it. Setup resets the
 * fragment's static prevGroup, attaches the fragment synchronously and idles the looper before
 * finding the list.
 */
package aobo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import aobo.comm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefectureFragmentTest {

    public static class Prefectures extends PrefectureFragment {
        final List<String> chosen = new ArrayList<>();

        @Override
        public void callTargetAction(String zenkenname) {
            chosen.add(zenkenname);
        }
    }

    private Prefectures fragment;
    private ExpandableListView list;

    @Before
    public void showFragment() {
        // prevGroup is static and so outlives each fragment; resetting it to -1 keeps a group
        // opened in an earlier test from being collapsed in this one.
        ReflectionHelpers.setStaticField(PrefectureFragment.class, "prevGroup", -1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new Prefectures();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        list = fragment.getView().findViewById(R.id.jpArea_list);
    }

    @Test
    public void tappedPrefectureReachesCallTargetActionWithItsFullName() {
        // Only group 1 is open, so every flat position after its header belongs to its children.
        list.expandGroup(1);
        // rows: 北海道・東北, 関東, then 関東's prefectures; 東京都 is the sixth
        list.performItemClick(null, 2 + 5, 0);
        assertEquals(List.of("東京都"), fragment.chosen);
    }

    @Test
    public void expandingAGroupCollapsesThePreviousOne() {
        list.expandGroup(0);
        // Opening group 3 after group 0 must leave only group 3 open.
        list.expandGroup(3);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(3));
    }
}
