/*
 * Checks that AreaDataOfJapan gives seven areas and seven prefecture groups in matching order,
 * with 47 prefectures in all. Asking for the lists a second time must not append to lists already
 * filled.
 */
package aobo.comm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreaDataOfJapanTest {

    @Test
    public void sevenAreasWithTheirPrefecturesInTheSameOrderFilledOnce() {
        Context context = RuntimeEnvironment.getApplication();
        AreaDataOfJapan data = AreaDataOfJapan.getInstance();
        // Both lists are filled here, so the calls below are second calls.
        data.getAreaList(context);
        data.getPrefectureList(context);
        // asked again: the lists are filled once, not appended to
        assertEquals(Arrays.asList("北海道・東北", "関東", "中部", "近畿", "中国", "四国", "九州・沖縄"),
                data.getAreaList(context));

        List<List<String>> groups = data.getPrefectureList(context);
        String[] firstAndLast = {"北海道/福島県", "茨城県/神奈川県", "新潟県/愛知県", "三重県/和歌山県",
                "鳥取県/山口県", "徳島県/高知県", "福岡県/沖縄県"};
        assertEquals(firstAndLast.length, groups.size());
        int total = 0;
        for (int i = 0; i < groups.size(); i++) {
            List<String> g = groups.get(i);
            // Only the text before the first space of an entry is compared, so each entry starts
            // with the prefecture name. For example, the first group must run from 北海道 to 福島県.
            assertEquals(firstAndLast[i], g.get(0).split(" ")[0] + "/" + g.get(g.size() - 1).split(" ")[0]);
            total += g.size();
        }
        assertEquals(47, total);
    }
}
