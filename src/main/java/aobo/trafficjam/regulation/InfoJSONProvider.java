package aobo.trafficjam.regulation;

import android.content.Context;

import aobo.reference.HttpConnectionHelper;
import aobo.reference.JsonFromAssetsFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a singleton class, used to provide the JSON data for requests.
 */
public class InfoJSONProvider {
    private static final InfoJSONProvider _instance = new InfoJSONProvider();
    /**
     * Maps each tab code to the JSON key holding its item array; a missing tab code yields null
     * and getJSONArray then throws.
     */
    public static Map<String, String> JSONDataKeysMap = new HashMap<String, String>() {
        {
            this.put("kisei", "features");
            this.put("ryoko", "data");
            this.put("yotei", "data");
            this.put("winter_close", "data");
            this.put("cam", "features");
            this.put("iri", "features");
            this.put("sapa", "features");
        }
    };

    private JSONObject infoKeys;

    private final HttpConnectionHelper httpHelper = HttpConnectionHelper.instance();


    /**
     * Loads the asset file only once; later calls keep the first result even with another Context.
     */
    public void loadTabKey(Context c) {
        JsonFromAssetsFile jsonFile = JsonFromAssetsFile.getInstance(c);

        if(this.infoKeys == null) {
            this.infoKeys = jsonFile.jsonObjectFromFile("InfoKey.json");
        }
    }

    /**
     * Returns an empty list when keys are not loaded or the code is absent, never null.
     */
    public List<String> getTabKeys(final String code) {
        List<String> ret = new ArrayList<>();

        if(this.infoKeys != null) {
            try {
                JSONArray jsonArr = this.infoKeys.getJSONArray(code);

                for(int i = 0; i < jsonArr.length(); i++) {
                    ret.add(jsonArr.getString(i));
                }

            } catch (JSONException jsonExp) {
                jsonExp.printStackTrace();
            }
        }

        return ret;
    }

    private InfoJSONProvider() {}

    public static InfoJSONProvider instance() {
        return _instance;
    }

    /**
     * This method is the only way to get JAS info JSON data.
     * @param url, this is the request url, used for retrieving.
     * @return, the result object based on the request, or null on failure.
     */
    public synchronized JSONObject getJSON(final String url) {
        JSONObject ret = null;
        try {
            String respStr = httpHelper.doGet(url);
            ret = new JSONObject(respStr);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return ret;
    }

    /**
     * To get a standard timestamp: yyyyMMddHHmm followed by 1 (first half of the minute) or 3 (second half).
     * @return the timestamp which consists of 13 digits.
     */
    public String getTimestamp() {
        Calendar time = Calendar.getInstance();
        time.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = dateFormater.format(time.getTime());

        if(Integer.parseInt(dateStr.substring(12)) < 30) {
            return String.format("%s1", dateStr.substring(0, 12));
        }
        else {
            return String.format("%s3", dateStr.substring(0, 12));
        }
    }
}
