package aobo.trafficjam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import aobo.trafficjam.AreaOptionFragment;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.RoadTarget;
import aobo.trafficjam.TargetRoadProvider;
import aobo.trafficjam.TelephoneInfoFragment;
import aobo.trafficjam.TrafficWebFragment;
import aobo.trafficjam.bookmark.BookmarkFragment;
import aobo.trafficjam.bookmark.BookmarkManager;
import aobo.trafficjam.display.DisplayItem;
import aobo.trafficjam.display.DisplaySettingsFragment;
import aobo.trafficjam.jartic.AoboMapFragment;
import aobo.trafficjam.myroute.MyRouteManagerFragment;
import aobo.trafficjam.myroute.UserRouteOptionFragment;
import aobo.trafficjam.regulation.RegulationTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the traffic page of the road stored under RoadTarget.LATEST_NAME, and a menu that
 * opens the other screens over it.
 */
public class RoadInfoActivity extends AppCompatActivity {

    /**
     * Roads viewed in this screen, in order; TrafficWebFragment adds to it and steps through it.
     */
    public List<RoadInfo> viewedItems = new ArrayList<>();
    /**
     * The road whose page is in the container. It is compared by reference with findRoadInfo's
     * result, so the same road is not loaded twice.
     */
    private RoadInfo selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Reached without the launcher after the process was restarted, so the road list may be
        // empty. initData appends, so it is guarded.
        if (!TargetRoadProvider.getInstance().isInitialized()) {
            TargetRoadProvider.getInstance().initData(this);
        }

        // Screens opened from the menu store a road name and go back; when this screen is
        // back to itself it shows that road.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means every screen opened from the menu has been popped.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showStoredRoad();
                }
            }
        });
        // A screen made again finds its pages restored; only the road they show is taken up again.
        if (savedInstanceState != null) {
            // The restored pages already show this road, so setting it here makes showStoredRoad
            // skip replacing them.
            selectedItem = TargetRoadProvider.getInstance().findRoadInfo(
                    DisplayItem.getInstance(this).getSharedPreferences().getString(RoadTarget.LATEST_NAME, ""));
        }
        // On a first start selectedItem is null, so the stored road is always loaded.
        showStoredRoad();
    }

    /**
     * Shows the road stored under LATEST_NAME (the first road when none is) unless it is already
     * shown.
     */
    private void showStoredRoad() {
        String name = DisplayItem.getInstance(this).getSharedPreferences().getString(RoadTarget.LATEST_NAME, "");
        RoadInfo road = TargetRoadProvider.getInstance().findRoadInfo(name);
        // Reference comparison: a different name, or no stored name at all, gives a different
        // RoadInfo and a new page.
        if (road != selectedItem) {
            setSelectedItem(road);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.road_info_container, TrafficWebFragment.newInstance(road))
                    .commit();
        }
        // Set even when nothing is replaced, so the title comes back after a menu screen closes.
        setTitle(selectedItem.getName());
    }

    /**
     * Also stores the name under LATEST_NAME, so the next showStoredRoad and a recreated screen
     * find this road and do not replace its page.
     */
    public void setSelectedItem(RoadInfo item) {
        selectedItem = item;
        DisplayItem.getInstance(this).getSharedPreferences().edit()
                .putString(RoadTarget.LATEST_NAME, item.getName()).apply();
        setTitle(item.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.road_info_menu, menu);
        return true;
    }

    /**
     * Adds a back-stack entry. Going back pops it, and the listener in onCreate then shows the
     * stored road.
     */
    private void open(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.road_info_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The full/half screen and map items are left to TrafficWebFragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_area_option) {
            open(new AreaOptionFragment());
        } else if (id == R.id.menu_bookmarks) {
            open(new BookmarkFragment());
        } else if (id == R.id.menu_add_bookmark) {
            // The bookmark is for the road shown now, and the manager is closed right after.
            BookmarkManager bookmarkManager = new BookmarkManager(this);
            bookmarkManager.createBookmark(selectedItem);
            bookmarkManager.close();
        } else if (id == R.id.menu_regulation_info) {
            open(RegulationTabFragment.instance(selectedItem.getRoadCode()));
        } else if (id == R.id.menu_jam_map) {
            open(AoboMapFragment.instance(selectedItem));
        } else if (id == R.id.menu_my_route) {
            // My Route is a separate activity, not a page in the container.
            startActivity(new Intent(this, MyRouteActivity.class));
        } else if (id == R.id.menu_my_route_option) {
            // Dialogs are not put on the back stack, so closing one does not run showStoredRoad.
            UserRouteOptionFragment.newInstance(selectedItem.getRoadCode(), selectedItem.getName())
                    .show(getSupportFragmentManager(), "my_route_option");
        } else if (id == R.id.menu_my_route_manager) {
            open(new MyRouteManagerFragment());
        } else if (id == R.id.menu_user_settings) {
            new DisplaySettingsFragment().show(getSupportFragmentManager(), "display_settings");
        } else if (id == R.id.menu_telephone_info) {
            open(new TelephoneInfoFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
