package aobo.trafficjam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import aobo.trafficjam.activity.RoadInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launchOpensRoadScreenTitledWithTheShownRoad() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoadInfoActivity.class.getName(), next.getComponent().getClassName());
        RoadInfoActivity road = Robolectric.buildActivity(RoadInfoActivity.class, next).setup().get();
        assertEquals("首都高速", road.getTitle().toString());
    }
}
