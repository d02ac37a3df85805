/*
 * Shows the saved bookmarks. onResume reads every row from BookmarkManager and hands the list to
 * the adapter. A tap stores the road's name and goes back, the delete button removes one entry,
 * and a long press moves an entry up one place. Moves change the list at once and rewrite the
 * whole table a second later, since order is kept only as ascending _id. The database helper lives
 * from onCreateView to onDestroyView.
 */
package aobo.trafficjam.bookmark;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.RoadTarget;
import aobo.trafficjam.display.DisplayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BookmarkFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    private BookmarkManager bookmarkManager = null;
    private List<RoadInfo> savedData = null;
    /**
     * Non-null only while a rewrite is pending; read and written only on the main thread.
     */
    private Timer timer = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rewrite still waiting for its second is done now, while the database is open.
        if (timer != null) {
            timer.cancel();
            timer = null;
            resetData(savedData);
        }
        bookmarkManager.close();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
      // True marks the long press handled; the top row gets false from moveUp.
      return moveUp(position);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        RoadInfo rInfo = ((BookmarkAdapter)getListAdapter()).getRoadData().get(position);
        // The name goes into the preferences file DisplayItem uses; commit writes it before the
        // screen is left.
        SharedPreferences.Editor editor = DisplayItem.getInstance(getContext()).getSharedPreferences().edit();
        editor.putString(RoadTarget.LATEST_NAME, rInfo.getName());
        editor.commit();
        requireActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        bookmarkManager = new BookmarkManager(requireActivity());
        View view = inflater.inflate(R.layout.bookmark_view,container,false);
        savedData = new ArrayList<>();
        setListAdapter(new BookmarkAdapter(savedData,this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Columns arrive in the order fetchAllRecords asks: _id, road_name, road_url holding the
        // road type number, then info_url.
        List<RoadInfo> dataList = new ArrayList<>();
        Cursor mCursor = bookmarkManager.fetchAllRecords();
        boolean hasNext = mCursor.moveToFirst();
        while(hasNext) {
            RoadInfo data = new RoadInfo();
            data.setRoadId(mCursor.getInt(0));
            data.setName(mCursor.getString(1));
            data.setRoadType(mCursor.getInt(2));
            data.setRoadCode(mCursor.getString(3)); //URL is stored in road_code now.
            data.setBookmark(true);
            dataList.add(data);
            hasNext = mCursor.moveToNext();
        }
        mCursor.close();
        savedData = dataList;
        BookmarkAdapter adapter = (BookmarkAdapter)getListAdapter();
        adapter.setRoadData(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean moveUp(int i) {
        // The top row cannot move up, so nothing changes and the long press is reported unhandled.
        if(i == 0) {
            return false;
        }
        final BookmarkAdapter adapter = (BookmarkAdapter)getListAdapter();
        final List<RoadInfo> newDataList = adapter.getRoadData();
        // Swaps with the entry above: for [A, B, C] and i = 2 the list becomes [A, C, B].
        RoadInfo tmp = newDataList.get(i-1);
        newDataList.set(i-1, newDataList.get(i));
        newDataList.set(i, tmp);
        adapter.setRoadData(newDataList);
        adapter.notifyDataSetChanged();

        // The table is emptied and rewritten a second later, posted back to the main thread; a
        // later move or leaving the screen takes over a rewrite still waiting.
        if (timer != null) timer.cancel();
        final Timer thisTimer = new Timer();
        timer = thisTimer;
        final Handler handler = new Handler(Looper.getMainLooper());
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer move or onDestroyView replaces or clears timer, so a task whose
                        // Timer is no longer current does nothing.
                        if (timer != thisTimer) return;
                        // Cancelling ends the Timer's background thread, which would otherwise
                        // wait for more tasks.
                        timer.cancel();
                        timer = null;
                        resetData(newDataList);
                    }
                });
            }
        };
        thisTimer.schedule(task, 1000);
        return true;
    }

    private void resetData(List<RoadInfo> dataList) {
        // AUTOINCREMENT gives the reinserted rows ids above all old ones: [A, C, B], stored before
        // as A=1, B=2, C=3, becomes A=4, C=5, B=6, and reading by ascending _id gives A, C, B.
        bookmarkManager.clearAll();
        for(RoadInfo rInfo : dataList) {
            // The new row id is kept so removeBookmark deletes the right row; insert gives -1 when
            // nothing was written.
            rInfo.setRoadId((int) bookmarkManager.createBookmark(rInfo));
        }
    }

    /**
     * The entry is removed from memory first and then deleted by its row id, the _id read in
     * onResume or given by the last rewrite.
     */
    public void removeBookmark(RoadInfo rInfo) {
        savedData.remove(rInfo);
        BookmarkAdapter adapter = (BookmarkAdapter)getListAdapter();
        adapter.setRoadData(savedData);
        adapter.notifyDataSetChanged();
        bookmarkManager.deleteRoad(rInfo.getRoadId());
    }
}
