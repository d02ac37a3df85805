/*
 * Shows a list of categories supplied by a subclass and routes each tap, by position, back to the
 * subclass. onCreateView builds the items with makeCategoryItems and wraps them in a
 * CategoryItemsAdapter. The adapter shows row icons only if hasImageTitle returns true, and the
 * fragment registers itself as the click listener.
 */
package aobo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import aobo.comm.R;

import java.util.List;

public abstract class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // ListView with CategoryItemsAdapter
        categoryList = view.findViewById(R.id.categoryList);
        categoryList.setOnItemClickListener(this);
        CategoryItemsAdapter adapter = new CategoryItemsAdapter(getActivity(), makeCategoryItems());
        // When this is false, the adapter makes each row's icon invisible but keeps the space it
        // takes up.
        adapter.setHasImageIcon(hasImageTitle());
        categoryList.setAdapter(adapter);
        return view;
    }

    /**
     * @param position : position of the clicked category
     */
    public abstract void callActivityForCategoryTitle(int position);

    public abstract boolean hasImageTitle();

    public abstract List<CategoryItem> makeCategoryItems();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly onto the list returned by makeCategoryItems.
        callActivityForCategoryTitle(position);
    }

}
