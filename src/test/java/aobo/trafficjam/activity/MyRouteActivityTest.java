/*
 * Tests the My Route screen: sections saved with BookmarkManager.createMyRoute are matched against
 * the feeds from the JarticServer rule, shown as HTML in a WebView and read out by text-to-speech.
 * openMyRoute() reaches the screen through the main screen's menu, waits for the page and then
 * completes the speech engine's initialisation by hand. Tests save their sections before opening
 * the screen, because the page is built on open. page() and engine() read back the last HTML
 * loaded and the last engine created, and count() counts occurrences within them.
 */
package aobo.trafficjam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.bookmark.BookmarkManager;
import aobo.trafficjam.regulation.InfoJSONProvider;
import aobo.trafficjam.stubs.JarticServer;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyRouteActivityTest.SpeakingTextToSpeech.class)
public class MyRouteActivityTest {
    @Rule
    public JarticServer server = new JarticServer();

    /** Robolectric's engine, which also counts as speaking from speak() until stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // True from the first speak() until stop(); once stopped, it stays false even though
            // the last spoken text is kept.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    /**
     * Each call adds one My Route row with the given section name and road code. The manager is
     * closed straight away, and the screen reads the table when it opens.
     */
    private static void save(String section, String code) {
        BookmarkManager db = new BookmarkManager(RuntimeEnvironment.getApplication());
        RoadInfo road = new RoadInfo();
        road.setName(section);
        road.setRoadCode(code);
        db.createMyRoute(road);
        db.close();
    }

    /** Opens My Route from the main screen's menu and waits for the page it builds. */
    private static MyRouteActivity openMyRoute() {
        AppRun.menu(AppRun.launch(), R.id.menu_my_route);
        MyRouteActivity route = AppRun.start(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView web = route.findViewById(R.id.my_route_content_web);
        // The test fails if runUntil gives up before loadDataWithBaseURL has been called on the
        // content WebView.
        assertTrue(AppRun.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        // the engine says it is ready, with Japanese
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
        // The init listener stored by the shadow is called with SUCCESS, after Japanese was made
        // available, so the screen treats the engine as ready before any voice action.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return route;
    }

    private static String page(MyRouteActivity route) {
        WebView web = route.findViewById(R.id.my_route_content_web);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static SpeakingTextToSpeech engine() {
        return Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Limit -1 keeps trailing empty strings, so a match at the very end still counts: "a\nb\n"
     * splits into ["a","b",""], giving 2. part is read as a regex; the parts used here have no
     * special characters.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void savedSectionsTrafficIsShownAndReadAloudWithPausesAndCanBePausedAndClosed() {
        save("首都高速中央環状線", "C01");
        save("東名高速道路", "A03");
        save("国道20号", "R13");
        MyRouteActivity route = openMyRoute();

        String page = page(route);
        assertTrue(page.contains("<h5>12/12 07:00 現在</h5>"));
        assertTrue(page.contains("<h3>首都高速</h3>") && page.contains("<h3>関東・甲信</h3>") && page.contains("<h3>東京</h3>"));
        assertTrue(page.contains("<p>首都高速中央環状線&nbsp;&nbsp;<strong>内回</strong>&nbsp;&nbsp;品川区大井付近&nbsp;&nbsp;2.3km</p>"));
        // 中央環状線 2, 東名 1, 国道20号 2; the 大井 record that 関東・甲信's feed repeats is shown once
        assertEquals(5, count(page, "<p>"));
        assertEquals(1, count(page, "品川区大井付近"));
        assertFalse(page.contains("都心環状線"));

        Toolbar bar = route.findViewById(R.id.toolbar);
        View pause = route.findViewById(R.id.voice_pause);
        bar.getMenu().performIdentifierAction(R.id.start_voice, 0);
        // Runs at most ten queued main-looper tasks one at a time and stops as soon as the pause
        // button shows. The state checked is therefore the one right after speech starts, not
        // after everything idles.
        for (int i = 0; i < 10 && pause.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, pause.getVisibility());
        // All records are spoken as one string: a heading line with the time, then one line per
        // record, with distances spoken as words, e.g. 0.7km as れいてん7キロ.
        String said = engine().getLastSpokenText();
        assertTrue(said.startsWith("12月12日07時00分現在の渋滞情報です。\n"));
        for (String line : new String[] {
                "首都高速中央環状線,内回り,品川区,大井付近,2てん3キロ\n",
                "首都高速中央環状線,内回り,品川区,八潮付近,れいてん7キロ\n",
                "東名高速道路,上り,横浜市,青葉区,付近,1てん0キロ\n",
                "国道20号,上り,新宿区,西新宿付近,れいてん9キロ\n",
                "国道20号,下り,杉並区,高井戸付近,れいてん5キロ\n"}) {
            assertEquals(line, 1, count(said, line));
        }
        // Six newlines: one after the heading and one after each of the five records listed above.
        assertEquals(6, count(said, "\n"));

        pause.performClick();
        assertTrue(engine().isStopped());
        assertEquals(View.GONE, pause.getVisibility());
        // The start_voice title only changes after the looper runs, so it is checked after idling.
        AppRun.idle();
        assertEquals(route.getString(R.string.end_voice), bar.getMenu().findItem(R.id.start_voice).getTitle().toString());

        ViewGroup ads = route.findViewById(R.id.my_route_ads_area);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        AppRun.menu(route, R.id.close_my_route);
        assertTrue(route.isFinishing());
    }

    @Test
    public void withNoSavedSectionTheScreenShowsAndSaysThereIsNoRoute() {
        MyRouteActivity route = openMyRoute();
        String page = page(route);
        assertTrue(page.contains("<h5>12/12 07:00 現在</h5>"));
        assertTrue(page.contains("<h4>登録されたマイルートがありません！</h4>"));
        assertFalse(page.contains("<h3>"));

        AppRun.menu(route, R.id.start_voice);
        // With no saved section, the whole utterance is the empty-route message, with no time
        // heading.
        assertEquals("登録されたマイルートがありません！", engine().getLastSpokenText());
    }

    @Test
    public void aNameAfterALeadingSpaceAndARecordWithoutDirectionPlaceOrLengthAreShownAndRead() {
        save("名古屋高速都心環状線", "C03");
        save("名古屋高速1号楠線", "C03");
        MyRouteActivity route = openMyRoute();
        String page = page(route);
        assertTrue(page.contains("<p>名古屋高速都心環状線&nbsp;&nbsp;<strong>内回</strong>&nbsp;&nbsp;中区丸の内付近&nbsp;&nbsp;1.5km</p>"));
        // A record without direction, place or length still gets a paragraph, with an empty strong
        // element and empty gaps between the &nbsp; separators.
        assertTrue(page.contains("<p>名古屋高速1号楠線&nbsp;&nbsp;<strong></strong>&nbsp;&nbsp;&nbsp;&nbsp;</p>"));

        AppRun.menu(route, R.id.start_voice);
        // The same record is spoken as its name followed by three commas.
        assertTrue(engine().getLastSpokenText().endsWith(
                "です。\n名古屋高速都心環状線,内回り,中区,丸の内付近,1てん5キロ\n名古屋高速1号楠線,,,\n"));
    }

    @Test
    public void startVoiceTappedWhileTheTrafficIsLoadingReadsItOnceItArrives() {
        save("国道20号", "R13");
        AppRun.menu(AppRun.launch(), R.id.menu_my_route);
        // While this block holds the provider's monitor, the fetch cannot finish, so start_voice
        // is tapped before any traffic exists; speech is expected only after the lock is released.
        synchronized (InfoJSONProvider.instance()) {    // the screen's fetch waits until the tap
            MyRouteActivity route = AppRun.start(
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            AppRun.menu(route, R.id.start_voice);
        }
        assertTrue(AppRun.runUntil(() -> engine().getLastSpokenText() != null));
        assertTrue(engine().getLastSpokenText().startsWith("12月12日07時00分現在の渋滞情報です。\n国道20号,"));
    }
}
