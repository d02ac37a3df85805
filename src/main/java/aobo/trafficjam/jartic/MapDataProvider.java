/*
 * Fetches traffic, regulation, exit-status, service-area and camera feeds for one road code and
 * time code from jartic.or.jp, and hands the results to the single registered InformationRender.
 * The traffic and regulation loaders open an HttpURLConnection and stream-parse a GeoJSON-style
 * object with JsonReader. Each feature becomes a TrafficInfo that is passed to the renderer as
 * soon as it is complete, and the matching after-hook runs once at the end. The other three
 * loaders take a whole JSONObject from InfoJSONProvider and pass it on while holding that object's
 * lock. setInformationRender must be called before any load method; getTargetSet reads only the
 * bundled map.json asset.
 */
package aobo.trafficjam.jartic;

import android.content.Context;
import android.util.JsonReader;

import aobo.reference.JsonFromAssetsFile;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.RoadTarget;
import aobo.trafficjam.regulation.InfoJSONProvider;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDataProvider {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so every caller shares one informationRender.
     */
    private static MapDataProvider _instance = new MapDataProvider();
    /**
     * Charset used to decode the HTTP response bodies of the traffic and regulation feeds.
     */
    final private String ENCODE = "UTF-8";
    /**
     * Every load method dereferences this without a null check. If it is unset, a load ends in a
     * NullPointerException at the latest when its after-hook or render call runs outside the try
     * block.
     */
    private InformationRender informationRender;

    /**
     * Receives parsed results. The render methods are called once per feature or once per fetched
     * object, and each executeAfter method is called once when its load finishes, including after
     * a failed fetch or parse.
     */
    public interface InformationRender {
        void renderTraffic(TrafficInfo info, String roadCode);
        void executeAfterRenderTraffic(String roadCode);
        void renderRegulation(TrafficInfo info, String roadCode);
        void executeAfterRenderRegulation(String roadCode);
        void renderExitStatus(JSONObject object, String roadCode);
        void renderSapa(JSONObject object, String roadCode);
        /**
         * Unlike the other callbacks, this one also gets the request time code.
         */
        void renderCam(JSONObject object, String roadCode, String requestTimeCode);
    }

    private MapDataProvider() {

    }

    public static MapDataProvider getInstance() {
        return _instance;
    }

    public void setInformationRender(InformationRender informationRender) {
        this.informationRender = informationRender;
    }

    /**
     * Requests feed 3011 for the given time code and road code. Every top-level member except
     * "type" is read as an array of features, and each feature becomes one TrafficInfo. Each
     * feature is rendered as soon as it is parsed, so the renderer sees results one at a time.
     * executeAfterRenderTraffic then runs once, whether the parse finished or stopped early.
     */
    public void loadTrafficForRoadCode(String roadCode, String requestTimeCode) {
        String placeUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/3011/%s.json", requestTimeCode, roadCode);
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        JsonReader jsonReader = null;
        try {
            URL url = new URL(placeUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            is  = new BufferedInputStream(urlConnection.getInputStream());
            jsonReader = new JsonReader(new InputStreamReader(is, ENCODE));
            jsonReader.beginObject();
            // Any top-level name other than "type" is assumed to hold the feature array. If it
            // holds a value that is not an array, beginArray throws and the load stops in the
            // catch block.
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("type")) {
                    jsonReader.skipValue();
                } else {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        // Each feature gets a fresh TrafficInfo, so nothing carries over between
                        // features.
                        TrafficInfo info = new TrafficInfo();
                        jsonReader.beginObject();

                        while (jsonReader.hasNext()) {
                            String key1 = jsonReader.nextName();
                            if (key1.equals("type")) {
                                // The feature's own type string is read and discarded.
                                jsonReader.nextString();
                            } else if (key1.equals("properties")) {
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    String propKey = jsonReader.nextName();
                                    // Only the keys cs, r, rn, d, i and l are copied into the
                                    // properties map, and all other keys are skipped. Android's
                                    // JsonReader.nextString also accepts a number and returns it
                                    // as text.
                                    if (propKey.equals("cs")) {
                                        info.getProperties().put("cs",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("r")) {
                                        info.getProperties().put("r",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("rn")) {
                                        info.getProperties().put("rn",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("d")) {
                                        info.getProperties().put("d",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("i")) {
                                        info.getProperties().put("i",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("l")){
                                        info.getProperties().put("l",jsonReader.nextString());
                                    }
                                    else {
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endObject();
                            } else {
                                // Any member other than "type" and "properties" is treated as the
                                // geometry object.
                                jsonReader.beginObject();
                                // gtype stays empty until the geometry's "type" member is read.
                                // The coordinates are decoded only when "type" comes before them
                                // in the object.
                                String gtype = "";
                                List<List<LatLng>> geoMultiList = new ArrayList<>();
                                List<LatLng> geoSingleList = new ArrayList<>();
                                while (jsonReader.hasNext()) {
                                    String lKey = jsonReader.nextName();
                                    if (lKey.equals("type")) {
                                        gtype = jsonReader.nextString();
                                        info.setGeometryType(gtype);
                                    } else {
                                        jsonReader.beginArray();
                                        if (gtype.equals("LineString")) {
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginArray();
                                                // A position is [longitude, latitude] with an
                                                // optional third number, so LatLng takes index 1
                                                // then index 0. For example, [139.76, 35.68] becomes
                                                // LatLng(35.68, 139.76). A position with fewer than
                                                // two numbers throws and ends the whole load.
                                                List<Double> tripples = new ArrayList<>();
                                                while (jsonReader.hasNext()) {
                                                    tripples.add(jsonReader.nextDouble());
                                                }
                                                jsonReader.endArray();
                                                LatLng point = new LatLng(tripples.get(1),tripples.get(0));
                                                geoSingleList.add(point);
                                            }
                                            // The line is stored even when the coordinates array
                                            // was empty.
                                            info.setGeoSingleLine(geoSingleList);
                                        }
                                        else if (gtype.equals("MultiLineString")) {
                                            while (jsonReader.hasNext()) {
                                                // A new list for each line keeps every inner line
                                                // separate inside geoMultiList. Reusing
                                                // geoSingleList would merge all the lines into one
                                                // list.
                                                geoSingleList = new ArrayList<>();
                                                jsonReader.beginArray();
                                                while (jsonReader.hasNext()) {
                                                    jsonReader.beginArray();
                                                    List<Double> tripples = new ArrayList<>();
                                                    while (jsonReader.hasNext()) {
                                                        tripples.add(jsonReader.nextDouble());
                                                    }
                                                    jsonReader.endArray();
                                                    LatLng point = new LatLng(tripples.get(1),tripples.get(0));
                                                    geoSingleList.add(point);
                                                }
                                                jsonReader.endArray();
                                                geoMultiList.add(geoSingleList);
                                            }
                                            // For example, [[[1,2],[3,4]],[[5,6]]] becomes two
                                            // lines: LatLng(2,1), LatLng(4,3) and then
                                            // LatLng(6,5).
                                            info.setGeoMultiLine(geoMultiList);
                                        }
                                        else                                       {
                                            // Geometry types other than LineString and
                                            // MultiLineString are not turned into lines.
                                            jsonReader.skipValue();
                                        }
                                        jsonReader.endArray();
                                    }
                                }
                                jsonReader.endObject();
                            }
                        }
                        jsonReader.endObject();
                        // This call is inside the try. If a later feature fails to parse, or the
                        // renderer itself throws, the features already rendered stay rendered and
                        // the remaining ones are dropped.
                        informationRender.renderTraffic(info, roadCode);
                    }
                    jsonReader.endArray();
                }
            }
            jsonReader.endObject();

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection and both streams are released on every path. Each close has its own
            // try, so a failure in one still lets the next close run.
            if (urlConnection != null) urlConnection.disconnect();
            if (is !=null) try {
                is.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 最後の表示処理を呼び出し
        informationRender.executeAfterRenderTraffic(roadCode);
    }

    /**
     * Same flow as loadTrafficForRoadCode, but for feed 3012 and renderRegulation. It also skips a
     * top-level "road-info" member, reads an extra "p" point list and a wider set of properties,
     * and also accepts Point and MultiPoint geometry.
     */
    public void loadRegulationFRoadCode(String roadCode, String requestTimeCode) {
        String placeUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/3012/%s.json", requestTimeCode, roadCode);
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        JsonReader jsonReader = null;
        try {
            URL url = new URL(placeUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            is  = new BufferedInputStream(urlConnection.getInputStream());
            jsonReader = new JsonReader(new InputStreamReader(is, ENCODE));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("type")) {
                    jsonReader.skipValue();
                } else if (name.equals("road-info")){
                    // "road-info" is skipped explicitly because it is not a feature array. Without
                    // this branch it would reach beginArray and could abort the load.
                    jsonReader.skipValue();
                } else {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        TrafficInfo info = new TrafficInfo();
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            String key1 = jsonReader.nextName();
                            if (key1.equals("type")) {
                                jsonReader.skipValue();
                            } else if (key1.equals("properties")) {
                                jsonReader.beginObject();
                                while (jsonReader.hasNext()) {
                                    String propKey = jsonReader.nextName();
                                    // Only the keys c, d, i, l, r, cs, lo, rd and a are kept as
                                    // strings. The keys p, pd and rn get special handling, and
                                    // every other key is skipped.
                                    if (propKey.equals("c")) {
                                        info.getProperties().put("c",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("d")) {
                                        info.getProperties().put("d",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("i")) {
                                        info.getProperties().put("i",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("l")){
                                        info.getProperties().put("l",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("p")) {
                                        // "p" is an array of [longitude, latitude] positions. It
                                        // is converted into a LatLng list that is stored apart
                                        // from the string properties.
                                        List<LatLng> lngList = new ArrayList<>();
                                        jsonReader.beginArray();
                                        while (jsonReader.hasNext()) {
                                            List<Double> tripples = new ArrayList<>();
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                tripples.add(jsonReader.nextDouble());
                                            }
                                            LatLng point = new LatLng(tripples.get(1),tripples.get(0));
                                            lngList.add(point);
                                            jsonReader.endArray();
                                        }
                                        jsonReader.endArray();
                                        info.setPropPoints(lngList);
                                    }
                                    else if (propKey.equals("r")) {
                                        info.getProperties().put("r",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("cs")) {
                                        info.getProperties().put("cs",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("lo")) {
                                        info.getProperties().put("lo",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("pd")) {
                                        // pd and rn are dropped, which gives the same result as
                                        // the default branch.
                                        jsonReader.skipValue();
                                    }
                                    else if (propKey.equals("rd")) {
                                        info.getProperties().put("rd",jsonReader.nextString());
                                    }
                                    else if (propKey.equals("rn")) {
                                        jsonReader.skipValue();
                                    }
                                    else if (propKey.equals("a")) {
                                        info.getProperties().put("a",jsonReader.nextString());
                                    }
                                    else {
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endObject();
                            } else {
                                jsonReader.beginObject();
                                // These holders are reset for each geometry object, so only the
                                // current feature's geometry is applied to info.
                                String gtype = "";
                                LatLng geoPoint = null;
                                List<LatLng> geoSingleList = new ArrayList<>();
                                List<List<LatLng>> geoMultiList = new ArrayList<>();
                                // Stays null unless the geometry is a Point or MultiPoint. That
                                // null is what keeps setGeoPoint from being called for line
                                // geometries.
                                List<Double> lngList = null;
                                while (jsonReader.hasNext()) {
                                    String lKey = jsonReader.nextName();
                                    if (lKey.equals("type")) {
                                        gtype = jsonReader.nextString();
                                        info.setGeometryType(gtype);
                                    } else {
                                        // For every type, this call enters the outer coordinates
                                        // array, and the branches below read its contents. For a
                                        // Point, that array is the position itself.
                                        jsonReader.beginArray();
                                        boolean isMulti = gtype.equals("MultiLineString");
                                        if (isMulti) {
                                            while (jsonReader.hasNext()) {
                                                // Each inner line gets its own list before it is
                                                // added to geoMultiList.
                                                List<LatLng> lineList = new ArrayList<>();
                                                jsonReader.beginArray();
                                                while (jsonReader.hasNext()) {
                                                    jsonReader.beginArray();
                                                    List<Double> tripples = new ArrayList<>();
                                                    while (jsonReader.hasNext()) {
                                                        tripples.add(jsonReader.nextDouble());
                                                    }
                                                    jsonReader.endArray();
                                                    LatLng point = new LatLng(tripples.get(1),tripples.get(0));
                                                    lineList.add(point);
                                                }
                                                jsonReader.endArray();
                                                geoMultiList.add(lineList);
                                            }
                                        }
                                        else if (gtype.equals("LineString")) {
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginArray();
                                                List<Double> tripples = new ArrayList<>();
                                                while (jsonReader.hasNext()) {
                                                    tripples.add(jsonReader.nextDouble());
                                                }
                                                jsonReader.endArray();
                                                LatLng point = new LatLng(tripples.get(1),tripples.get(0));
                                                geoSingleList.add(point);
                                            }                                        }
                                        else {
                                            boolean isPoint = gtype.equals("Point");
                                            if (isPoint){
                                                lngList = new ArrayList<>();
                                                while (jsonReader.hasNext()) {
                                                    // The Point's numbers are read straight into
                                                    // lngList, for example [139.7, 35.6].
                                                    lngList.add(jsonReader.nextDouble());
                                                }
                                            }
                                            else if (gtype.equals("MultiPoint")) {
                                                // The numbers of every position go into one flat
                                                // list. [[139.7,35.6],[139.8,35.7]] yields [139.7,
                                                // 35.6, 139.8, 35.7], so only the first position
                                                // becomes geoPoint below.
                                                lngList = new ArrayList<>();
                                                while (jsonReader.hasNext()) {
                                                    jsonReader.beginArray();
                                                    while (jsonReader.hasNext()) {
                                                        lngList.add(jsonReader.nextDouble());
                                                    }
                                                    jsonReader.endArray();
                                                }
                                            }
                                            else {
                                                jsonReader.skipValue();
                                            }
                                        }
                                        jsonReader.endArray();
                                    }
                                }
                                // Builds the point from the first two numbers, longitude first.
                                // [139.7, 35.6] becomes LatLng(35.6, 139.7).
                                if (lngList != null && lngList.size() > 0){
                                    geoPoint = new LatLng(lngList.get(1),lngList.get(0));
                                    info.setGeoPoint(geoPoint);
                                }
                                // Lines are set only when they are non-empty. A feature with an
                                // empty LineString therefore has no single line set, unlike in the
                                // traffic loader.
                                if (geoSingleList.size() > 0) {
                                    info.setGeoSingleLine(geoSingleList);
                                }
                                if (geoMultiList.size() > 0) {
                                    info.setGeoMultiLine(geoMultiList);
                                }
                                jsonReader.endObject();
                            }
                        }
                        jsonReader.endObject();
                        // As in the traffic loader, each feature is rendered as soon as it is
                        // parsed, and an exception stops the features that follow.
                        informationRender.renderRegulation(info,roadCode);
                    }
                    jsonReader.endArray();
                }
            }
            jsonReader.endObject();

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            if (is !=null) try {
                is.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 最後の表示処理を呼び出し
        informationRender.executeAfterRenderRegulation(roadCode);
    }

    /*--------------------- Exit status ---------------------------------*/
    public void loadExitStatusForCityRoadCode(String roadCode, String requestTimeCode) {
        // Feed 801 holds exit status. The fetch and any caching or error handling belong to
        // InfoJSONProvider.
        String placeUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/801/%s.json", requestTimeCode, roadCode);
        JSONObject json = InfoJSONProvider.instance().getJSON(placeUrl);

        // The renderer runs while this thread holds the object's monitor, so other code that
        // synchronizes on the same object waits. A null result would make synchronized throw a
        // NullPointerException, and renderExitStatus would not be called.
        synchronized (json) {
            informationRender.renderExitStatus(json,roadCode);
        }
    }

    /*--------------------- SAPA -----------------------------*/
    public void loadSapaForRoadCode(String roadCode, String requestTimeCode) {
        // Feed 1101 holds service-area data. It is fetched and handed over under the object's
        // lock, just like the exit status.
        String placeUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/1101/%s.json", requestTimeCode, roadCode);
        JSONObject json = InfoJSONProvider.instance().getJSON(placeUrl);

        synchronized (json) {
            informationRender.renderSapa(json,roadCode);
        }
    }

    /*------------------ CAM ----------------------------------*/
    public void loadCamForRoadCode(String roadCode, String requestTimeCode) {
        // the URL uses only the "R01" prefix; the renderer still gets the full code
        String urlCode = roadCode;
        if (urlCode.startsWith("R01")) {
            urlCode = urlCode.substring(0,3);
        }

        // Camera data uses the r2 path and feed 900, unlike the other feeds, which use r1.
        String placeUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r2/%s/d/900/%s.json", requestTimeCode, urlCode);
        JSONObject json = InfoJSONProvider.instance().getJSON(placeUrl);

        // As with the other JSONObject feeds, the renderer runs while holding the object's lock
        // and also receives requestTimeCode.
        synchronized (json) {
            informationRender.renderCam(json,roadCode,requestTimeCode);
        }
    }

    /**
     * Finds the first entry in assets map.json under "R" whose prop.name equals roadName. It
     * returns that entry's code plus its "area" codes. The result is empty when there is no match
     * or the file fails to parse.
     */
    public Set<String> getTargetSet(String roadName, Context context) {
        // Duplicate codes collapse, so a road whose area list repeats its own code still gives one
        // entry for that code.
        Set<String> targetSet = new HashSet<>();
        JSONObject json = JsonFromAssetsFile.getInstance(context).jsonObjectFromFile("map.json");
        // Holds the matched road code while the set is built. The road type set on it is never
        // returned.
        RoadInfo hightWay = new RoadInfo();
        try {
            // Any missing key or wrong type, here or inside the loop, throws a JSONException. The
            // catch below handles it and the method returns what was collected so far.
            JSONArray highWays = json.getJSONArray("R");
            for (int i=0; i<highWays.length();i++){
                JSONObject highWayItem = highWays.getJSONObject(i);
                JSONObject highWayProp = highWayItem.getJSONObject("prop");
                String entryName = highWayProp.getString("name");
                if (entryName.equals(roadName)) {
                    hightWay.setRoadCode(highWayProp.getString("code"));
                    hightWay.setRoadType(RoadTarget.GENERAL_WAY);
                    // The code is added before "area" is read. If a matching entry has no "area"
                    // array, the method returns a set that holds just that code.
                    targetSet.add(hightWay.getRoadCode());
                    JSONArray areas = highWayProp.getJSONArray("area");
                    for (int j=0; j<areas.length(); j++) {
                        targetSet.add(areas.getString(j));
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // Parse failures are only logged, and the partly filled or empty set is still
            // returned.
            e.printStackTrace();
        }
        return targetSet;
    }

}
