/*
 * Checks CategoryFragment through a subclass that supplies two items, records taps, and turns
 * icons on or off. Each row shows the item's title and its second text, plus its icon when
 * hasImageTitle is true. A tapped row's position reaches callActivityForCategoryTitle. Without
 * image titles the icon is made invisible, which keeps its space in the row.
 */
package aobo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import aobo.comm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    /**
     * icons starts false, so a fragment made without setting it has no image titles. tapped
     * collects positions in the order they arrive.
     */
    public static class Categories extends CategoryFragment {
        boolean icons;
        final List<Integer> tapped = new ArrayList<>();

        @Override
        public void callActivityForCategoryTitle(int position) {
            tapped.add(position);
        }

        @Override
        public boolean hasImageTitle() {
            return icons;
        }

        @Override
        public List<CategoryItem> makeCategoryItems() {
            List<CategoryItem> items = new ArrayList<>();
            // Both items use the same icon resource, so the icon check rests on the resource id
            // and not on telling rows apart.
            for (String title : new String[] {"規制情報", "渋滞マップ"}) {
                CategoryItem item = new CategoryItem();
                item.setTitle(title);
                item.setTitlePlus(title + "を見る");
                item.setImgResourceID(R.drawable.ic_delete);
                items.add(item);
            }
            return items;
        }
    }

    /**
     * Adds the fragment to the content view of a bare activity with commitNow, so its view exists
     * on return. Pending looper work then runs before the list is looked up.
     */
    private static ListView show(Categories fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView().findViewById(R.id.categoryList);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of reading the list's children, so the
        // check does not depend on the list having been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rowsShowTitlesWithIconsAndATapReachesTheSubclass() {
        Categories fragment = new Categories();
        fragment.icons = true;
        ListView list = show(fragment);
        View second = row(list, 1);
        assertEquals("渋滞マップ", ((TextView) second.findViewById(R.id.text_title)).getText().toString());
        assertEquals("渋滞マップを見る", ((TextView) second.findViewById(R.id.text_plus)).getText().toString());
        ImageView icon = second.findViewById(R.id.img_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // getCreatedFromResId links the drawable to the resource it was made from, which shows the
        // icon came from the item's image id.
        assertEquals(R.drawable.ic_delete, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Position 1 is passed and 1 is recorded, so the fragment forwards the position unchanged.
        list.performItemClick(second, 1, 1);
        assertEquals(List.of(1), fragment.tapped);
    }

    @Test
    public void iconsAreInvisibleWithoutImageTitles() {
        ListView list = show(new Categories());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.img_icon).getVisibility());
    }
}
