/*
 * Supplies localized Japanese region names and, for each region, the names of its prefectures,
 * read from string resources on first request and then cached in static lists behind one shared
 * instance. getAreaList gives seven region names and getPrefectureList gives seven inner lists in
 * the same order, so index i of one pairs with index i of the other. Callers receive the cached
 * lists themselves, so any change one caller makes is seen by every later caller.
 */
package aobo.comm;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaDataOfJapan implements Serializable {

    /**
     * Static fields are not serialized, so a serialized instance carries none of the cached lists.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Lazily filled caches shared by all callers; an empty list means not yet loaded. Strings are
     * read only once, so text from the first Context's resources stays for the life of the process
     * even if the locale later changes.
     */
    private static ArrayList<String> areaList       = new ArrayList<>();
    private static List<List <String>> prefectureList = new ArrayList<>();

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always
     * returns this one object.
     */
    private static AreaDataOfJapan _instance = new AreaDataOfJapan();

    private AreaDataOfJapan() {}

    public static AreaDataOfJapan getInstance() {
        return _instance;
    }

    /**
     * The context is used only by the first call that finds the list empty; later calls return the
     * cached list and ignore it.
     */
    public List<String> getAreaList(Context context) {

        if(areaList.size() == 0) {
            Resources res = context.getResources();
            // Seven regions, in the order that getPrefectureList's inner lists follow.
            areaList.add(res.getString(R.string.hokaido_touho));
            areaList.add(res.getString(R.string.kanto));
            areaList.add(res.getString(R.string.chubu));
            areaList.add(res.getString(R.string.kinki));
            areaList.add(res.getString(R.string.chugoku));
            areaList.add(res.getString(R.string.shikoku));
            areaList.add(res.getString(R.string.kyushu));
        }
        return areaList;
    }

    /**
     * Builds seven inner lists, one per region in getAreaList order, 47 names in all; for example
     * index 6 pairs the kyushu region with an eight-name list ending in okinawa.
     */
    public List<List <String>> getPrefectureList(Context context) {

        // Same empty check as getAreaList; once filled, the lists are returned as they stand on
        // every later call.
        if(prefectureList.size() == 0) {
            Resources res = context.getResources();
            List<String> prefecture01 = new ArrayList<>();
            prefecture01.add(res.getString(R.string.hokaido));
            prefecture01.add(res.getString(R.string.aomori));
            prefecture01.add(res.getString(R.string.iwate));
            prefecture01.add(res.getString(R.string.miyagi));
            prefecture01.add(res.getString(R.string.akita));
            prefecture01.add(res.getString(R.string.yamagata));
            prefecture01.add(res.getString(R.string.fukusima));
            prefectureList.add(prefecture01);

            List<String> prefecture02 = new ArrayList<>();
            prefecture02.add(res.getString(R.string.ibaraki));
            prefecture02.add(res.getString(R.string.totigi));
            prefecture02.add(res.getString(R.string.guma));
            prefecture02.add(res.getString(R.string.saitama));
            prefecture02.add(res.getString(R.string.chiba));
            prefecture02.add(res.getString(R.string.tokyo));
            prefecture02.add(res.getString(R.string.kanagawa));
            prefectureList.add(prefecture02);

            List<String> prefecture03 = new ArrayList<>();
            prefecture03.add(res.getString(R.string.nigata));
            prefecture03.add(res.getString(R.string.toyama));
            prefecture03.add(res.getString(R.string.ishikawa));
            prefecture03.add(res.getString(R.string.fukui));
            prefecture03.add(res.getString(R.string.yamanashi));
            prefecture03.add(res.getString(R.string.nagano));
            prefecture03.add(res.getString(R.string.gifu));
            prefecture03.add(res.getString(R.string.shizuoka));
            prefecture03.add(res.getString(R.string.aichi));
            prefectureList.add(prefecture03);

            List<String> prefecture04 = new ArrayList<>();
            prefecture04.add(res.getString(R.string.mieken));
            prefecture04.add(res.getString(R.string.shiga));
            prefecture04.add(res.getString(R.string.kyoto));
            prefecture04.add(res.getString(R.string.oosaka));
            prefecture04.add(res.getString(R.string.hyogo));
            prefecture04.add(res.getString(R.string.nara));
            prefecture04.add(res.getString(R.string.wakayama));
            prefectureList.add(prefecture04);

            List<String> prefecture05 = new ArrayList<>();
            prefecture05.add(res.getString(R.string.totori));
            prefecture05.add(res.getString(R.string.shimane));
            prefecture05.add(res.getString(R.string.okayama));
            prefecture05.add(res.getString(R.string.hiroshima));
            prefecture05.add(res.getString(R.string.yamaguti));
            prefectureList.add(prefecture05);

            List<String> prefecture06 = new ArrayList<>();
            prefecture06.add(res.getString(R.string.tokusima));
            prefecture06.add(res.getString(R.string.kagawa));
            prefecture06.add(res.getString(R.string.ehime));
            prefecture06.add(res.getString(R.string.kouchi));
            prefectureList.add(prefecture06);

            List<String> prefecture07 = new ArrayList<>();
            prefecture07.add(res.getString(R.string.fukuoka));
            prefecture07.add(res.getString(R.string.saga));
            prefecture07.add(res.getString(R.string.nagasaki));
            prefecture07.add(res.getString(R.string.kumamoto));
            prefecture07.add(res.getString(R.string.ooita));
            prefecture07.add(res.getString(R.string.miyazaki));
            prefecture07.add(res.getString(R.string.kagoshima));
            prefecture07.add(res.getString(R.string.okinawa));
            prefectureList.add(prefecture07);
        }
        return prefectureList;
    }
}
