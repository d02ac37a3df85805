/*
 * Builds the traffic report for the user's saved routes. createTrafficContent reads saved road
 * names and road codes from the bookmark database, fetches the feed's current target stamp, then
 * downloads one JSON document per road code and keeps the records whose road name matches a saved
 * name. The results go into htmlMap keyed by road code, and webContent later turns them into HTML
 * and spoken lines. Get the shared instance through getInstance, which opens the database, before
 * each createTrafficContent call, because that call closes the database after reading it; set the
 * listener beforehand too.
 */
package aobo.trafficjam.myroute;

import android.content.Context;
import android.database.Cursor;
import android.util.JsonReader;

import aobo.trafficjam.TargetRoadProvider;
import aobo.trafficjam.bookmark.BookmarkManager;
import aobo.trafficjam.regulation.InfoJSONProvider;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyRouteInfoProvider {
    public interface MyRouteContentListener {
        void parseTrafficInfoFinished(String regulationTimeStamp);
    }

    private BookmarkManager bookmarkManager;
    /**
     * The singleton is created eagerly, and each getInstance call replaces the database handle it
     * holds.
     */
    private static MyRouteInfoProvider _instance = new MyRouteInfoProvider();
    /**
     * Maps each road code to the deduplicated records found for it, and is cleared at the start of
     * each createTrafficContent run.
     */
    private final Map<String, List<MyRoute>> htmlMap = new HashMap<>();
    private MyRouteContentListener listener;
    /**
     * Only webContent fills this and only createTrafficContent clears it, so calling webContent
     * twice after one fetch appends every line again.
     */
    private final List<String> voiceContent = new ArrayList<>();
    private final Set<String> roadCodes = new HashSet<>();

    private MyRouteInfoProvider() {
    }

    public void setListener(MyRouteContentListener listener) {
        this.listener = listener;
    }

    public List<String> getVoiceContent() {
        return voiceContent;
    }

    public Set<String> getRoadCodes() {
        return roadCodes;
    }

    public void prepareDB(Context ctx) {
        bookmarkManager = new BookmarkManager(ctx);
        bookmarkManager.open();
    }

    public void closeDB() {
        if(bookmarkManager != null ) bookmarkManager.close();
    }

    public static MyRouteInfoProvider getInstance(Context ctx) {
        _instance.prepareDB(ctx);
        return _instance;
    }

    public void createTrafficContent() {
        InfoJSONProvider jp = InfoJSONProvider.instance();

        htmlMap.clear();
        voiceContent.clear();
        roadCodes.clear();

        // names holds the saved road names from cursor column 1 and selects which records to keep.
        // mark holds name+direction+location keys for all road codes, so a record repeated under a
        // second code is kept only under the first code processed.
        Set<String> names = new HashSet<String>();
        Set<String> mark = new HashSet<String>();
        Cursor cursor = bookmarkManager.fetchAllMyRoute();
        boolean success = cursor.moveToFirst();
        while (success) {
            names.add(cursor.getString(1));
            roadCodes.add(cursor.getString(2));
            success = cursor.moveToNext();
        }
        cursor.close();
        // The database closes right after the read, so another getInstance is needed before the
        // next run.
        closeDB();

        String timestamp = jp.getTimestamp();
        String json_url = "https://www.jartic.or.jp/d/traffic_info/r1/target.json?=" + timestamp;
        JSONObject json = jp.getJSON(json_url);
        String regulationTimeStamp;
        try {
            // A missing key or bad JSON throws here and is caught, leaving the stamp empty; a null
            // object from getJSON would throw NullPointerException, which is caught the same way.
            regulationTimeStamp = json.getString("target");
        } catch (Exception e) {
            regulationTimeStamp = "";
            e.printStackTrace();
        }
        // With no stamp the method returns before any per-road download and without notifying the
        // listener. htmlMap stays empty, so webContent shows the no-route message.
        if(regulationTimeStamp.length() == 0)
            return;

        // The set is a HashSet, so the order of the downloads, and later of the headings, is
        // unspecified.
        for(String code: roadCodes) {
            String jsonUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/3011/%s.json",
                    regulationTimeStamp, code);

            List<MyRoute> myRoutes = new ArrayList<>();
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            JsonReader reader = null;
            try {
                URL url = new URL(jsonUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                in = new BufferedInputStream(urlConnection.getInputStream());
                reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                // The expected shape is a top-level object whose "type" value is skipped. Every
                // other key holds an array of feature objects, and each has a "properties" object
                // carrying r (road name), d (direction), i (location) and l (length).
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if(key.equals("type")) {
                        reader.skipValue();
                    } else {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            MyRoute myRoute = new MyRoute();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String name = reader.nextName();
                                if(name.equals("properties")) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String propertyName = reader.nextName();
                                        if(propertyName.equals("r")) {
                                            String map_name = reader.nextString();
                                            if(map_name.contains(MyRoute.ROAD_NAME_SPACE)) {
                                                // Leading separators and the region after the next
                                                // one are dropped, so the name matches the saved
                                                // section names.
                                                String[] route_region = map_name.replaceFirst("^" + MyRoute.ROAD_NAME_SPACE + "+", "")
                                                        .split(MyRoute.ROAD_NAME_SPACE);
                                                myRoute.setName(route_region[0]);
                                            } else {
                                                myRoute.setName(map_name);
                                            }
                                        } else if(propertyName.equals("d")) {
                                            myRoute.setDirection(reader.nextString());
                                        } else if(propertyName.equals("i")) {
                                            myRoute.setLocation(reader.nextString());
                                        } else if(propertyName.equals("l")) {
                                            myRoute.setLength(reader.nextString());
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            // Example: two records with the same name, direction and location but
                            // different lengths share one filter key, so only the first is kept.
                            if (names.contains(myRoute.getName()))  {
                                String filter_key = myRoute.getFilterKey();
                                if(!mark.contains(filter_key)) {
                                    mark.add(filter_key);
                                    myRoutes.add(myRoute);
                                }
                            }

                        }
                        reader.endArray();
                    }
                }
                reader.endObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every road code gets an entry, possibly empty, so its heading still appears in
            // webContent when nothing matched.
            htmlMap.put(code, myRoutes);
        }
        // Throws NullPointerException if setListener was never called.
        listener.parseTrafficInfoFinished(regulationTimeStamp);
    }

    public String webContent() {
        StringBuilder content = new StringBuilder();
        // HashMap key order decides the heading order.
        Set<String> codes = htmlMap.keySet();
        for (String code : codes) {
            content.append(String.format("<h3>%s</h3>",
                    TargetRoadProvider.getInstance().getRoadCodeLabel(code)));
            for (MyRoute myRoute : htmlMap.get(code)) {
                content.append(String.format("<p>%s&nbsp;&nbsp;<strong>%s</strong>&nbsp;&nbsp;%s&nbsp;&nbsp;%s</p>",
                        myRoute.getName(), myRoute.getDirection(), myRoute.getLocation(), myRoute.getLength()));
                // Each record also adds one spoken line, in the same order as the HTML paragraphs.
                voiceContent.add(myRoute.getVoiceText());
            }
        }
        // The map is empty both when no road codes are saved and when the last run stopped for
        // lack of a stamp.
        if (codes.size() == 0) {
            content.append("<h4>登録されたマイルートがありません！</h4>");
        }
        return content.toString();
    }
}
