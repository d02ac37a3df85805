package aobo.trafficjam.regulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import aobo.trafficjam.AppRun;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadTarget;
import aobo.trafficjam.activity.RoadInfoActivity;
import aobo.trafficjam.stubs.JarticServer;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The regulation tabs as the main screen's regulation menu item opens them, on the stand-in's
 * feeds (r1 data time 202612120700, r2 202612120650).
 */
@RunWith(RobolectricTestRunner.class)
public class RegulationTabsTest {
    /**
     * The r1 data time (yyyyMMddHHmm) as the pages print it, with 年月日時分更新.
     */
    private static final String R1_TIME = "2026年12月12日07時00分更新";
    /**
     * The body a page gets when its feed has no entries.
     */
    private static final String NO_DATA = "<strong>提供中の情報はありません。</strong>";

    @Rule
    public JarticServer server = new JarticServer();

    /** Shows the road, launches the app and picks the regulation menu item. */
    static RegulationTabFragment openRegulation(String roadName) {
        AppRun.settings().edit().putString(RoadTarget.LATEST_NAME, roadName).commit();
        FragmentActivity screen = (FragmentActivity) AppRun.launch();
        AppRun.menu(screen, R.id.menu_regulation_info);
        return (RegulationTabFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.road_info_container);
    }

    static List<String> titles(RegulationTabFragment tabs) {
        TabLayout strip = tabs.requireView().findViewById(R.id.tabs);
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < strip.getTabCount(); i++) {
            ret.add(String.valueOf(strip.getTabAt(i).getText()));
        }
        return ret;
    }

    /**
     * Selects the tab at position and returns the web view of its page, after checking the page
     * is of the given kind and shows the loading text. The pager resumes only its current page.
     */
    static WebView selectTab(RegulationTabFragment tabs, int position, Class<? extends Fragment> kind) {
        ViewPager2 pager = tabs.requireView().findViewById(R.id.pager);
        // false jumps without a scroll animation, so a single idle settles on the new page.
        pager.setCurrentItem(position, false);
        AppRun.idle();
        Fragment shown = null;
        // Neighbouring pages are created too, so the shown page is picked as the resumed one.
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                shown = page;
            }
        }
        assertNotNull("no page resumed at " + position, shown);
        assertEquals(kind, shown.getClass());
        WebView web = (WebView) shown.requireView();
        // The loading page comes through loadData. Only the finished page uses
        // loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("取得中"));
        return web;
    }

    /** The HTML the page at position is given once its fetches end. */
    private static String page(RegulationTabFragment tabs, int position, Class<? extends Fragment> kind) {
        WebView web = selectTab(tabs, position, kind);
        assertTrue(kind.getSimpleName() + " was given no page",
                AppRun.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** True while a tab's fetch thread runs. */
    static boolean fetching() {
        // getClassName gives the declaring class, so inherited RegulationFragment methods and its
        // nested ($) classes match, but frames of subclass methods do not.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(RegulationFragment.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The header of a group ("name（n件）") and the group's entries up to its closing div. */
    private static String group(String html, String header) {
        // Headers appear as "+name（n件）</span>", and the group ends at the first closing div after
        // it.
        int start = html.indexOf("+" + header + "</span>");
        assertTrue("no group " + header, start >= 0);
        return html.substring(start, html.indexOf("</div>", start));
    }

    private static void assertHolds(String html, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in\n" + html, html.contains(part));
        }
    }

    private static int count(String html, String part) {
        // Quoted because parts hold "[" and "(". The limit -1 keeps trailing empties, so "a|b|"
        // split on "|" gives 3 pieces, counted as 2.
        return html.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void expresswayRegionShowsEveryTabKindFromItsFeeds() {
        RegulationTabFragment tabs = openRegulation("関東・甲信");
        assertEquals(Arrays.asList("規制一覧", "旅行時間", "工事予定", "冬季閉鎖", "SA/SP", "入出閉鎖", "道路画像"),
                titles(tabs));

        // d/3012/A03: 6 entries, the two 海老名市付近 ones are the same regulation
        String kisei = page(tabs, 0, KiseiFragment.class);
        // Six entries minus the duplicated regulation gives the 5件 in the header.
        assertHolds(kisei, "<body>5件　" + R1_TIME);
        assertHolds(group(kisei, "中央自動車道（2件）"), "相模原市緑区付近", "[対面通行]", "八王子市付近", "[車線規制]");
        assertHolds(group(kisei, "関越自動車道（1件）"), "本庄市付近", "[冬用タイヤ規制]");
        assertHolds(group(kisei, "東北自動車道（1件）"), "佐野市付近");
        assertHolds(group(kisei, "東名高速道路（1件）"), "海老名市付近", "故障車");
        assertEquals(1, count(kisei, "海老名市付近"));

        // via points "-" and "" are left out: 4 of the 9 are shown
        String ryoko = page(tabs, 1, RyokoFragment.class);
        // The count is of routes, not of via points.
        assertHolds(ryoko, "<body>3件　" + R1_TIME);
        assertHolds(group(ryoko, "中央自動車道（2件）"), "上り&nbsp;&nbsp;45", "相模湖IC→高井戸IC",
                "経由地１:</span>八王子JCT", "経由地２:</span>調布IC", "下り&nbsp;&nbsp;38");
        assertHolds(group(ryoko, "関越自動車道（1件）"), "経由地１:</span>鶴ヶ島JCT", "経由地３:</span>所沢IC");
        assertEquals(4, count(ryoko, "経由地"));

        String yotei = page(tabs, 2, YoteiFragment.class);
        assertHolds(yotei, "<body>3件　" + R1_TIME);
        String chuo = group(yotei, "中央自動車道（2件）");
        assertHolds(chuo, "八王子市付近", "開始：</span>2026/12/14 09:00", "解除：</span>2026/12/14 16:00",
                "開始：</span>2026/12/15 09:00", "解除：</span>2026/12/15 16:00", "上野原市付近", "2027/01/23 18:00");
        // Three starts in two entries: the 八王子市付近 entry carries two time ranges.
        assertEquals(3, count(chuo, "開始："));
        assertHolds(group(yotei, "関越自動車道（1件）"), "本庄市付近", "点検", "2026/12/17 22:00");

        // d/501/A03 is {"data":[]}
        String close = page(tabs, 3, CloseFragment.class);
        assertHolds(close, NO_DATA);
        // An empty feed shows no count at all, not even 0件.
        assertFalse(close.contains("件"));

        // 空 gets the blue badge, any other state the red one
        String sapa = page(tabs, 4, SaspFragment.class);
        assertHolds(sapa, "<body>4件　" + R1_TIME);
        // The two badges also differ in padding, so each string must match exactly.
        String blue = "background-color:#0000ff;color:#ffffff;padding:2px;font-size:21px;\">";
        String red = "background-color:#ff0000;color:#ffffff;padding:5px;font-size:21px;\">";
        assertHolds(group(sapa, "東京方面（2件）"), "藤野PA", blue + "空<", "羽生PA", red + "満<");
        assertHolds(group(sapa, "地方方面（2件）"), "高坂SA", red + "混雑<", "上里SA", blue + "空<");
        // Only the two 空 entries get blue. 満 and 混雑 both get red.
        assertEquals(2, count(sapa, blue));

        // the entry with "ar" (岩槻～浦和) is a section, not shown
        String iri = page(tabs, 5, IriFragment.class);
        // The count leaves out the "ar" section entry.
        assertHolds(iri, "<body>2件　" + R1_TIME, "中央自動車道&nbsp;&nbsp;</strong>上り<br>相模湖&nbsp;&nbsp;入口閉鎖",
                "関越自動車道&nbsp;&nbsp;</strong>下り<br>花園&nbsp;&nbsp;出口閉鎖");
        assertFalse(iri.contains("岩槻"));

        // cameras come from r2; highway codes show d1 and d2
        String cam = page(tabs, 6, CamFragment.class);
        // Camera pages print the r2 time, not R1_TIME.
        assertHolds(cam, "<body>3件　2026年12月12日06時50分更新");
        for (int i = 1; i <= 3; i++) {
            // "000" + i holds only for single-digit picture numbers.
            assertHolds(cam, "<a href=\"https://www.jartic.or.jp/d/traffic_info/r2/202612120650/d/900/A03/000" + i + ".jpg\">");
        }
        assertHolds(cam, "36.2kp<br><strong>中央自動車道&nbsp;&nbsp;甲府方向</strong><br>東京都八王子市<br>06:50<br>下り</p>");
    }

    @Test
    public void cityExpresswayReadsItsRegulationsFromTheSPath() {
        RegulationTabFragment tabs = openRegulation("首都高速");
        assertEquals(Arrays.asList("規制一覧", "旅行時間", "工事予定", "入出閉鎖", "道路画像"), titles(tabs));
        // s/3012/C01 holds 北の丸公園 twice; d/3012/C01 (not to be read) has 3 other entries
        String kisei = page(tabs, 0, KiseiFragment.class);
        assertHolds(kisei, "<body>2件　" + R1_TIME);
        assertHolds(group(kisei, "首都高速都心環状線（1件）"), "内回", "千代田区北の丸公園付近", "人身事故", "[車線規制]");
        assertHolds(group(kisei, "首都高速中央環状線（1件）"), "外回", "新宿区西新宿付近", "[通行止]");
        assertFalse(kisei.contains("富ヶ谷"));
        // The d path's entries (富ヶ谷) must not appear even though that file exists.
        assertTrue(server.requests.contains("/d/traffic_info/r1/202612120700/s/3012/C01.json"));

        // Back from another screen builds the page again, once
        FragmentActivity screen = tabs.requireActivity();
        AppRun.menu(screen, R.id.menu_jam_map);
        screen.getOnBackPressedDispatcher().onBackPressed();
        AppRun.idle();
        // Returning must not append a second document to the page, so DOCTYPE appears exactly
        // once.
        assertEquals(1, count(page(tabs, 0, KiseiFragment.class), "<!DOCTYPE html>"));
    }

    @Test
    public void generalRoadShowsItsClosuresAndCamerasWithoutPosts() {
        RegulationTabFragment tabs = openRegulation("東京");
        assertEquals(Arrays.asList("規制一覧", "工事予定", "冬季閉鎖", "道路画像"), titles(tabs));
        // start from the first range, planned end from the last one, end from the entry
        String close = page(tabs, 2, CloseFragment.class);
        assertHolds(close, "<body>2件　" + R1_TIME,
                "<li><strong>都道206号　上下線</strong><br><span style=\"color:#0000ff\">区間：</span>西多摩郡檜原村数馬～西多摩郡奥多摩町川野<br>"
                        + "開始日：2026/12/01 17:00<br>解除予定日：2027/03/31 10:00<br>解除日：-</li>",
                "<strong>都道202号　上下線</strong>",
                "開始日：2026/12/05 15:00<br>解除予定日：2027/03/25 10:00<br>解除日：未定</li>");
        // R codes show no d1 (kp) or d2
        String cam = page(tabs, 3, CamFragment.class);
        assertHolds(cam, "<body>2件　2026年12月12日06時50分更新",
                "/r2/202612120650/d/900/R13/0001.jpg\">",
                "font-size:16px;\"><strong>国道20号&nbsp;&nbsp;新宿方向</strong><br>東京都杉並区下高井戸<br>06:50</p>");
        assertFalse(cam.contains("kp"));
    }

    @Test
    public void hokkaidoAreasReadTheR01CameraFile() {
        // The area code R011 reads the camera file under R01.
        RegulationTabFragment tabs = openRegulation("函館");    // R011
        String cam = page(tabs, 3, CamFragment.class);
        assertHolds(cam, "<body>3件　2026年12月12日06時50分更新", "国道230号&nbsp;&nbsp;定山渓方向");
        for (int i = 1; i <= 3; i++) {
            assertHolds(cam, "<a href=\"https://www.jartic.or.jp/d/traffic_info/r2/202612120650/d/900/R01/000" + i + ".jpg\">");
        }
    }

    @Test
    public void tabsMadeAgainWithTheScreenShowEachPageOnce() {
        FragmentActivity launched = openRegulation("関東・甲信").requireActivity();
        // A second activity on the launched intent lets the controller drive a recreate.
        ActivityController<RoadInfoActivity> controller = Robolectric.buildActivity(RoadInfoActivity.class, launched.getIntent()).setup();
        AppRun.menu(controller.get(), R.id.menu_regulation_info);
        controller.recreate();
        AppRun.idle();
        RegulationTabFragment tabs = (RegulationTabFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.road_info_container);
        assertEquals(7, titles(tabs).size());
        selectTab(tabs, 1, RyokoFragment.class);
        // After recreation the child manager holds only the pager's current pages, with none left
        // over from before.
        assertEquals(3, tabs.getChildFragmentManager().getFragments().size());    // pages 0 to 2
    }

    /**
     * 阪神高速 (C02): target.json answers but every feed gets 404. No page shows a count or an
     * entry once its fetch ends (the code then gives the closing part of a page only), and the
     * app keeps running: a crash on the main looper would surface from AppRun.idle.
     */
    @Test
    public void feedsThatFailShowNoEntriesAndNoCrash() {
        RegulationTabFragment tabs = openRegulation("阪神高速");
        List<Class<? extends Fragment>> kinds = Arrays.asList(KiseiFragment.class, RyokoFragment.class,
                YoteiFragment.class, IriFragment.class, CamFragment.class);
        for (int i = 0; i < kinds.size(); i++) {
            WebView web = selectTab(tabs, i, kinds.get(i));
            assertTrue(AppRun.runUntil(() -> !fetching()));
            AppRun.idle();
            ShadowWebView.LoadDataWithBaseURL given = shadowOf(web).getLastLoadDataWithBaseURL();
            // With no result page given, the loading page is what is checked.
            String html = given == null ? shadowOf(web).getLastLoadData().data : given.data;
            // None of a count, a list item or an entry column may appear.
            assertFalse(html, html.contains("件") || html.contains("<li") || html.contains("col-1"));
        }
        // The tab fragment being still resumed shows that no failed feed tore down the screen.
        assertTrue(tabs.isResumed());
    }
}
