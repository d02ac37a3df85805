/*
 * Reads the app's bundled JSON assets and an XML resource through JsonFromAssetsFile and
 * XmlDataHelper. Each XML test configures the helper in the same order, resource first and start
 * tag second, before asking it for a map.
 */
package aobo.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import aobo.comm.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonFromAssetsReadsAppAssetAndGivesNullForMissingOrNonJson() throws Exception {
        JsonFromAssetsFile json = JsonFromAssetsFile.getInstance(context);
        assertEquals("首都高速", json.jsonObjectFromFile("RoadData.json")
                .getJSONArray("city").getJSONObject(0).getString("name"));
        assertNull(json.jsonObjectFromFile("missing.json"));
        // A file that exists but is not JSON also gives null rather than throwing.
        assertNull(json.jsonObjectFromFile("two_lines.txt"));
    }

    @Test
    public void createKeyValueKeysTextOfStartTagToTextOfNamedTag() {
        XmlDataHelper xml = XmlDataHelper.getInstance();
        xml.setupResource(context.getResources(), R.xml.road_dates);
        xml.setStartTag("road");
        Map<String, String> dates = xml.createKeyValue("date");
        // Comparing toString checks the entry order as well, so the map must keep the order the
        // roads have in the file.
        assertEquals("{首都高速=2024-01-01, 阪神高速=2024-02-01}", dates.toString());
    }

    @Test
    public void createKeyAndValueKeysNameAttributeToTextOfStartTag() {
        XmlDataHelper xml = XmlDataHelper.getInstance();
        xml.setupResource(context.getResources(), R.xml.road_dates);
        xml.setStartTag("road");
        // Here each key comes from a road tag's name attribute and each value from its text.
        Map<String, String> roads = xml.createKeyAndValue();
        assertEquals(2, roads.size());
        assertEquals("首都高速", roads.get("c01"));
        assertEquals("阪神高速", roads.get("c02"));
    }
}
