package aobo.trafficjam.regulation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import aobo.trafficjam.AppRun;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The regulation tabs with the traffic information service out of reach (no stand-in running). */
@RunWith(RobolectricTestRunner.class)
public class RegulationTabsOfflineTest {
    /** target.json can't be had: every tab keeps its loading page and is never given another. */
    @Test
    public void aFailedTargetFetchLeavesEveryTabLoading() {
        // This class has no server rule, so every request fails, target.json included.
        RegulationTabFragment tabs = RegulationTabsTest.openRegulation("関東・甲信");
        List<Class<? extends Fragment>> kinds = Arrays.asList(KiseiFragment.class, RyokoFragment.class,
                YoteiFragment.class, CloseFragment.class, SaspFragment.class, IriFragment.class, CamFragment.class);
        for (int i = 0; i < kinds.size(); i++) {
            WebView web = RegulationTabsTest.selectTab(tabs, i, kinds.get(i));
            // Waits for the fetch threads to end so the null check below isn't made before they
            // could load a page.
            assertTrue(AppRun.runUntil(() -> !RegulationTabsTest.fetching()));
            AppRun.idle();
            // The result page comes only through loadDataWithBaseURL, so null means the loading
            // page was never replaced.
            assertNull(kinds.get(i).getSimpleName(), shadowOf(web).getLastLoadDataWithBaseURL());
        }
    }
}
