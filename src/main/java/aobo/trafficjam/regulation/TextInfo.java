/*
 * Holds the JSON property key names that the regulation fragments use to read entries, together
 * with a plain bean of text fields for one traffic item. The three time getters strip backslashes
 * from the stored text. getTime turns a number that is zero or less into a fixed label.
 */
package aobo.trafficjam.regulation;

public class TextInfo {
    /**
     * PROP names the nested object inside each array element; the other keys are read either from
     * the entries or from that nested object.
     */
    public static String PROP = "properties";
    public static String PROP_D = "d";
    public static String PROP_SR = "sr";
    public static String PROP_SP1 = "sp1";
    public static String PROP_SP2 = "sp2";
    public static String PROP_SP3 = "sp3";
    public static String PROP_T = "t";
    public static String PROP_I = "i";
    public static String PROP_C = "c";
    public static String PROP_R = "r";
    public static String PROP_RD = "rd";
    public static String PROP_pd = "pd";

    private String startTime;// 渋滞発生日時
    private String endTime;// 渋滞解消日時
    private String planingEndTime;// 渋滞予測解消時刻
    private String roadName;// 路線名
    private String roadDir;// 方向
    private String range;// 対策区間
    private String regulationName;// 規制項目
    private String because;// 渋滞要因
    /**
     * time is kept as text and is parsed only when read through getTime.
     */
    private String time;
    private String sapaName;
    private String sapaStr;
    private String byWay1;// 经由1
    private String byWay2;// 经由2
    private String byWay3;// 经由3
    // getters and setters
    public String getStartTime() {
        return startTime.replace("\\","");
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime.replace("\\","");
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPlaningEndTime() {
        return planingEndTime.replace("\\","");
    }

    public void setPlaningEndTime(String planingEndTime) {
        this.planingEndTime = planingEndTime;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getRoadDir() {
        return roadDir;
    }

    public void setRoadDir(String roadDir) {
        this.roadDir = roadDir;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getRegulationName() {
        return regulationName;
    }

    public void setRegulationName(String regulationName) {
        this.regulationName = regulationName;
    }

    public String getBecause() {
        return because;
    }

    public void setBecause(String because) {
        this.because = because;
    }

    /**
     * time must hold an integer string. "0" or "-3" returns 不定, "15" returns "15" unchanged, and a
     * non-numeric or null value makes parseInt throw NumberFormatException.
     */
    public String getTime() {
        if (Integer.parseInt(time) <= 0) {
            return "不定";
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSapaName() {
        return sapaName;
    }

    public void setSapaName(String sapaName) {
        this.sapaName = sapaName;
    }

    public String getSapaStr() {
        return sapaStr;
    }

    public void setSapaStr(String sapaStr) {
        this.sapaStr = sapaStr;
    }

    public String getByWay1() {
        return byWay1;
    }

    public void setByWay1(String byWay1) {
        this.byWay1 = byWay1;
    }

    public String getByWay2() {
        return byWay2;
    }

    public void setByWay2(String byWay2) {
        this.byWay2 = byWay2;
    }

    public String getByWay3() {
        return byWay3;
    }

    public void setByWay3(String byWay3) {
        this.byWay3 = byWay3;
    }
}
