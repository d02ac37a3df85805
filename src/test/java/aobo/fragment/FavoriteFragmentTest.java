/*
 * Drives FavoriteFragment's long-press selection and delete button inside a Robolectric activity,
 * through a Favorites subclass that supplies a two-row adapter and records each select, deselect
 * and delete hook call instead of acting on it. Setup attaches the fragment with commitNow and
 * idles the main looper before reading the list and button from the fragment's view. Tests fire
 * the list's long-click listener directly, then check the row colour, the recorded positions and
 * the delete button's visibility.
 */
package aobo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import aobo.comm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    /**
     * The adapter gives exactly two rows, so valid positions are 0 and 1, and each hook only
     * records what the fragment asked for.
     */
    public static class Favorites extends FavoriteFragment {
        final List<Integer> selected = new ArrayList<>();
        final List<Integer> deselected = new ArrayList<>();
        /**
         * Stays null until the fragment's delete path runs; the test compares it by identity with
         * the shown list.
         */
        ListView deletedFrom;

        @Override
        protected ListAdapter createAdapter(Activity activity) {
            return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"首都高速", "阪神高速"});
        }

        @Override
        protected void selectItemsToDelete(int pos) {
            selected.add(pos);
        }

        @Override
        protected void removeItemsFromDelete(int pos) {
            deselected.add(pos);
        }

        @Override
        protected void doDeleteForListView(ListView lv) {
            deletedFrom = lv;
        }

        @Override
        protected void callTargetActivity(int position) {
        }
    }

    private Favorites fragment;
    private ListView list;
    private View fab;

    @Before
    public void showFragment() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new Favorites();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // commitNow runs the transaction at once, but anything the fragment posts to the main
        // looper only runs on idle.
        shadowOf(Looper.getMainLooper()).idle();
        list = fragment.getView().findViewById(R.id.favorite_list);
        fab = fragment.getView().findViewById(R.id.fab_delete);
    }

    private View longPress(int position) {
        // getChildAt indexes the visible children, which here match adapter positions because the
        // test scrolls nothing.
        View row = list.getChildAt(position);
        // Calls the listener itself rather than dispatching touches, so no long-press timing is
        // needed; ArrayAdapter's item id equals the position, hence position is passed twice.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row;
    }

    private static int background(View row) {
        // The cast requires the fragment to have given the row a plain ColorDrawable background.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void longPressSelectsAndDeleteButtonDeletesAndHides() {
        View row = longPress(1);
        assertEquals(Color.LTGRAY, background(row));
        assertEquals(List.of(1), fragment.selected);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // The click must hand the shown list to the delete hook and hide the button again.
        fab.performClick();
        assertSame(list, fragment.deletedFrom);
        assertEquals(View.GONE, fab.getVisibility());

        // nothing stays selected after a delete: the next long press selects again
        assertEquals(Color.LTGRAY, background(longPress(1)));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void secondLongPressDeselectsAndHidesDeleteButton() {
        longPress(0);
        // The second long press on the same row toggles it off: it goes white, only position 0 is
        // recorded as deselected, and with nothing left selected the button hides.
        View row = longPress(0);
        assertEquals(Color.WHITE, background(row));
        assertEquals(List.of(0), fragment.deselected);
        assertEquals(View.GONE, fab.getVisibility());
    }
}
