/*
 * Lists the user's saved routes and deletes one when the delete icon on its row is tapped. The
 * fragment holds the bookmark database open from onCreate to onDestroy and reloads the list from
 * it on every onResume. It shares its myRoads list with the adapter, so clearing or removing
 * entries followed by notifyDataSetChanged updates the rows.
 */
package aobo.trafficjam.myroute;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.bookmark.BookmarkManager;

import java.util.ArrayList;
import java.util.List;

public class MyRouteManagerFragment extends Fragment implements MyRouteManageItemViewAdapter.OnMyRouteItemClickListener {

    @SuppressWarnings("unused")
    public static MyRouteManagerFragment newInstance(int columnCount) {
        return new MyRouteManagerFragment();
    }

    private RecyclerView recyclerView;
    private BookmarkManager bookmarkManager;
    /**
     * The adapter reads this same list instance, so changes here show after a notify call.
     */
    private final List<RoadInfo> myRoads = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarkManager = new BookmarkManager(requireActivity());
        bookmarkManager.open();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_route_list_fragment, container, false);
        MyRouteManageItemViewAdapter adapter=new MyRouteManageItemViewAdapter(myRoads);
        adapter.setOnMyRouteItemClickListener(this);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onClick(View v, int pos) {
        RoadInfo roadInfo = myRoads.get(pos);
        // The database row goes first, then the list entry. notifyDataSetChanged then rebinds
        // every row so the delete handlers pick up the shifted positions.
        bookmarkManager.deleteMyRoute(roadInfo.getName());
        myRoads.remove(pos);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void refreshData() {
        myRoads.clear();
        // The cursor columns are 0 for the id, 1 for the name and 2 for the road code, the same
        // layout MyRouteInfoProvider reads.
        Cursor cursor = bookmarkManager.fetchAllMyRoute();
        boolean success = cursor.moveToFirst();
        while (success) {
            RoadInfo roadInfo = new RoadInfo();
            roadInfo.setRoadId(cursor.getInt(0));
            roadInfo.setName(cursor.getString(1));
            roadInfo.setRoadCode(cursor.getString(2));
            myRoads.add(roadInfo);
            success = cursor.moveToNext();
        }
        cursor.close();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the manager opened in onCreate; the null check covers a destroy that happens
        // before onCreate assigned it.
        if(bookmarkManager != null) bookmarkManager.close();
    }
}
