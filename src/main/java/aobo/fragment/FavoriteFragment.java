/*
 * Shows a favorites list supplied by a subclass, where a tap opens an item and a long press
 * toggles it for deletion. A long press greys or whitens the row, reports the position to
 * selectItemsToDelete or removeItemsFromDelete, and tracks it in deletingItemMap. The delete
 * button is visible only while that map holds entries. Pressing the button hands the list to
 * doDeleteForListView, then clears the selection and hides itself. The adapter is rebuilt through
 * createAdapter on every resume.
 */
package aobo.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import aobo.comm.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

public abstract class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    protected ListView favoriteList;
    protected FloatingActionButton fabutton;    // for Delete
    /**
     * Keys are list positions turned into strings, and the value is only a marker, so only the key
     * set matters.
     */
    private Map<String, String> deletingItemMap = new HashMap<>();

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Selection is keyed by list position as a string; a long click toggles it, and the
        // subclass is told of both.
        if (deletingItemMap.containsKey(String.valueOf(position))) {
            view.setBackgroundColor(Color.WHITE);
            //解除
            removeItemsFromDelete(position);
            deletingItemMap.remove(String.valueOf(position));
        } else {
            view.setBackgroundColor(Color.LTGRAY);
            //選ぶ
            selectItemsToDelete(position);
            deletingItemMap.put(String.valueOf(position), "del");
        }

        // For example, selecting rows 2 and 5 and then releasing 2 leaves one key, so the button
        // stays visible; releasing 5 as well empties the map and hides it.
        if (deletingItemMap.keySet().size() != 0) {
            if (fabutton.getVisibility() == View.GONE) {
                fabutton.setVisibility(View.VISIBLE);
            }
        } else {
            fabutton.setVisibility(View.GONE);
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // (1)Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // (2)ListView and Adapter
        favoriteList = view.findViewById(R.id.favorite_list);
        // (3)Delete button
        fabutton = view.findViewById(R.id.fab_delete);
        fabutton.setOnClickListener(this);  // when clicked, goto onClick(View v)
        fabutton.setVisibility(View.GONE);  // as default, make the FAB invisible
        // (4)ListView
        favoriteList.setOnItemClickListener(this);
        favoriteList.setOnItemLongClickListener(this);  // when longclicked, goto onItemLongClick()
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the adapter swap to a later turn of the main thread instead of running it
        // inside onResume.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        favoriteList.setAdapter(createAdapter(getActivity()));
                    }
                }
        );
    }

    protected abstract ListAdapter createAdapter(Activity activity);

    protected abstract void selectItemsToDelete(int pos);

    protected abstract void removeItemsFromDelete(int pos);

    /** Garbage can onClick */
    @Override
    public void onClick(View v) {
        doDeleteForListView(favoriteList);
        // The deleted rows leave no selection behind; the visible rows are reset to white.
        deletingItemMap.clear();
        // Only rows currently attached to the list are its children, so only those rows are
        // recoloured.
        for (int i=0; i < favoriteList.getChildCount(); i++) {
            View vv = favoriteList.getChildAt(i);
            vv.setBackgroundColor(Color.WHITE);
        }
        v.setVisibility(View.GONE);
    }

    protected abstract void doDeleteForListView(ListView lv);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Normal Light Selection */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        callTargetActivity(position);
    }

    protected abstract void callTargetActivity(int position);

}
