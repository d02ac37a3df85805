package aobo.trafficjam;

import android.content.Intent;

import aobo.comm.CommLaunchActivity;
import aobo.trafficjam.activity.MyRouteActivity;
import aobo.trafficjam.activity.RoadInfoActivity;
import aobo.trafficjam.display.DisplayItem;
import aobo.trafficjam.regulation.InfoJSONProvider;

/**
 * Launcher: loads the road list and the tab keys, then opens the road screen, with My Route over
 * it when "read at start" is on.
 */
public class LaunchActivity extends CommLaunchActivity {

    /**
     * Runs on every launch, so anything loaded here must tolerate a second call.
     */
    @Override
    protected void initMyView() {
        // initData appends, so it runs once per process.
        if (!TargetRoadProvider.getInstance().isInitialized()) {
            TargetRoadProvider.getInstance().initData(this);
        }
        // Tab keys are loaded on every launch, with no once-only guard like the road list has.
        InfoJSONProvider.instance().loadTabKey(this);
    }

    @Override
    protected Class<?> nextClass() {
        if (DisplayItem.getInstance(this).isAutoReadingFromStart()) {
            // Started first, so closing My Route shows the road screen.
            startActivity(new Intent(this, RoadInfoActivity.class));
            return MyRouteActivity.class;
        }
        // With "read at start" off, only the road screen opens.
        return RoadInfoActivity.class;
    }
}
