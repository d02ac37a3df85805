/*
 * Gathers the constants and shared state of the traffic map. These are JSON member names as used
 * in GeoJSON features, short property keys and geometry type names. Alongside them sit the
 * category codes that tag map markers, draw colors with a stroke width, and fixed Japanese text
 * fragments. The three static maps are lookup tables for the whole process: RoadInfoWindowAdapter
 * reads roadDic and nodesDic with a key built from a marker's position, so whatever fills them
 * must build its keys the same way. locationMap returns a fresh table of place names to coordinate
 * strings.
 */
package aobo.trafficjam.jartic;

import android.graphics.Color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapRender {

    // jartic specification constants
    public static final String FEATURES         = "features";
    /**
     * Together with FEATURES, these name the top-level feature list and each feature's geometry,
     * properties, geometry type and coordinates members, as in GeoJSON.
     */
    public static final String GEOM             = "geometry";
    public static final String PROP             = "properties";
    public static final String GEOM_TYPE        = "type";
    public static final String COORD            = "coordinates";

    // properties
    public static final String PROP_R           = "r";
    /**
     * Short keys into a feature's property map: the regulation dialog and the info window each
     * read r, d, i, c and rd into their own labelled field.
     */
    public static final String PROP_RD          = "rd";
    public static final String PROP_I           = "i";
    public static final String PROP_D           = "d";
    public static final String PROP_P           = "p";
    public static final String PROP_C           = "c";
    public static final String PROP_CS          = "cs";
    // geometry type
    public static final String GEO_POINT        = "Point";
    /**
     * Values the geometry type member takes under GeoJSON.
     */
    public static final String MULTI_POINT      = "MultiPoint";
    public static final String GEO_LINE         = "LineString";
    public static final String MULTI_LINE       = "MultiLineString";
    public static final String GEO_POLYGON      = "Polygon";

    /**
     * Camera entries carry these. The request time code becomes a path segment of the camera image
     * URL, and a road code starting with R hides the d1 and d2 fields.
     */
    public static final String CAM_ROAD_CODE    = "cam_road_code";
    public static final String CAM_TIME_CODE    = "cam_request_time_code";

    // application struct
    public static final Map<String,List<Map<String,String>>> nodesArrays = new HashMap<>();
    /**
     * final fixes only the references. All three maps stay mutable and are shared by every caller
     * for the life of the process. This one maps a position key to the JSON object of any marker
     * whose tag is not REGULATION_DATA. Latitude and longitude are each formatted with %f and
     * joined, so 35.6811111 and 139.7666667 give "35.681111139.766667". A key formatted any other
     * way misses.
     */
    public static final Map<String, JSONObject> nodesDic = new HashMap<>();
    /**
     * Property maps of regulation markers, under the same position key as nodesDic.
     */
    public static final Map<String,Map<String,String>> roadDic = new HashMap<>();

    // Draw color
    public static final int COLOR55             = Color.parseColor("#ff8000");
    /**
     * Parsed once when the class loads, since parseColor reads #RRGGBB as a fully opaque int
     * color.
     */
    public static final int COLOR59             = Color.parseColor("#FF2600");
    public static final int COLOR_GREEN         = Color.parseColor("#99cc00");
    public static final int COLOR_SNOW          = Color.parseColor("#3BA3FF");
    public static final int COLOR_BLUE          = Color.parseColor("#3300ff");
    public static final int COLOR_GRAY          = Color.parseColor("#a6a6a6");
    public static final int COLOR_BLACK         = Color.BLACK;

    public static final float STROKE_WIDTH      = 10f;

    // t category
    public static final String JAM_DATA         = "1";
    /**
     * Compared with the string form of a marker's tag. The info window treats any tag other than
     * 2, 4 or 5, including 1 and 3, as a camera entry.
     */
    public static final String REGULATION_DATA  = "2";
    public static final String CAM_DATA         = "3";
    public static final String EXIT_CLOSE_DATA  = "4";
    public static final String SAPA_OPEN_DATA   = "5";

    public static final String RD_PEOPLE_JIKO   = "人身事故";
    public static final String RD_CLOSE         = "閉鎖";
    public static final String RD_STOP          = "通行止";
    public static final String RD_SIDE0         = "片側";
    public static final String RD_SIDE1         = "対面";
    public static final String RD_SIDE2         = "車線";
    public static final String RD_FORBIDDEN     = "入禁";
    public static final String RD_SNOW          = "冬用タイヤ";

    public static final String DIC_INFO_TYPE    = "dataType";
    public static final String NO_DETAIL_LABEL  = "100";

    /**
     * Builds a new map on each call, so a caller may change its copy freely. Each value is
     * "latitude,longitude" as decimal numbers: splitting "35.681111,139.766667" on the comma gives
     * the pair stored for 東京.
     */
    public static final Map<String, String> locationMap() {
        Map<String,String> location = new HashMap<>();
        location.put("函館", "41.768667,140.728917");
        location.put("札幌", "43.062083,141.354389");
        location.put("旭川", "43.770639,142.365");
        location.put("北見", "43.808056,143.894444");
        location.put("釧路", "42.9848,144.3813");
        location.put("北海道", "43.064333,141.346889");
        location.put("青森", "40.824611,140.740556");
        location.put("岩手", "39.7035,141.152722");
        location.put("宮城", "38.268583,140.872028");
        location.put("秋田", "39.719889,140.102583");
        location.put("山形", "38.240444,140.363556");
        location.put("福島", "37.750278,140.46775");
        location.put("茨城", "36.341722,140.446833");
        location.put("栃木", "36.565444,139.883528");
        location.put("群馬", "36.390667,139.060444");
        location.put("埼玉", "35.857222,139.649139");
        location.put("千葉", "35.604556,140.123139");
        location.put("東京", "35.681111,139.766667");
        location.put("神奈川", "35.443056,139.3625");
        location.put("新潟", "37.902472,139.023167");
        location.put("富山", "36.695306,137.211306");
        location.put("石川", "36.594611,136.625639");
        location.put("福井", "36.065194,136.221667");
        location.put("山梨", "35.664139,138.568417");
        location.put("長野", "36.651278,138.180944");
        location.put("岐阜", "35.391194,136.722194");
        location.put("静岡", "34.91639,138.31639");
        location.put("愛知", "35.180167,136.906417");
        location.put("三重", "34.73025,136.508667");
        location.put("滋賀", "35.128333,136.098056");
        location.put("京都", "35.021028,135.755583");
        location.put("大阪", "34.686333,135.519861");
        location.put("兵庫", "34.69125,135.183083");
        location.put("奈良", "34.685194,135.832944");
        location.put("和歌山", "34.226028,135.1675");
        location.put("鳥取", "35.503889,134.237722");
        location.put("島根", "35.472306,133.0505");
        location.put("岡山", "34.66175,133.934722");
        location.put("広島", "34.396472,132.45975");
        location.put("山口", "34.186111,131.4705");
        location.put("徳島", "34.06575,134.559278");
        location.put("香川", "34.340111,134.043278");
        location.put("愛媛", "33.841611,132.765667");
        location.put("高知", "33.559694,133.531028");
        location.put("福岡", "33.606222,130.418083");
        location.put("佐賀", "33.249417,130.299583");
        location.put("長崎", "32.744833,129.873722");
        location.put("熊本", "32.789722,130.741639");
        location.put("大分", "33.238139,131.612611");
        location.put("宮崎", "31.911,131.423861");
        location.put("鹿児島", "31.560167,130.558167");
        location.put("沖縄", "26.212444,127.680917");
        // Expressway and regional keys reuse a city's coordinates, for example 首都高速 has exactly
        // the pair of 東京.
        location.put("首都高速", "35.681111,139.766667");
        location.put("名古屋高速", "35.180167,136.906417");
        location.put("阪神高速", "34.686333,135.519861");
        location.put("福岡高速", "33.606222,130.418083");
        location.put("北九州高速", "33.883417,130.875194");
        location.put("東北", "39.7035,141.152722");
        location.put("関東・甲信", "35.374722,139.220111");
        location.put("東海", "34.769167,137.391528");
        location.put("北陸", "36.695306,137.211306");
        location.put("近畿", "34.686333,135.519861");
        location.put("中国", "34.396472,132.45975");
        location.put("四国", "33.559694,133.531028");
        location.put("九州・沖縄", "32.789722,130.741639");
        // 全国 shares the pair of 長野.
        location.put("全国", "36.651278,138.180944");
        return location;
    }
}
