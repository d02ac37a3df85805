package aobo.trafficjam.myroute;

import java.io.Serializable;

/**
 * One traffic record for a road the user saved as a route; all fields are raw strings from the
 * feed, and direction, location and length stay empty if the feed omitted them.
 */
public class MyRoute implements Serializable {

    /**
     * Full-width space; a road name carrying it has its region text split off during parsing.
     */
    public final static String ROAD_NAME_SPACE = "　";

    private String name;
    private String location = "";
    private String direction = "";
    private String length = "";

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDirection() {
        return direction;
    }

    public String getLength() {
        return length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String toString() {
        return name+"/"+direction+"/"+location+"/"+length;
    }

    /**
     * Inserts a comma after the first 市 and the first 区 so speech pauses between address parts.
     */
    private String getLocationVoiceText() {
        String address = location;
        if(address.contains("市")) {
            address = address.replaceFirst("市", "市,");
        }
        if(address.contains("区")) {
            address = address.replaceFirst("区", "区,");
        }
        return address;
    }

    private String getDirectionVoiceText() {
        return direction.replace("回","回り");
    }

    /**
     * Example: "0.5km" becomes "れいてん5キロ" and "1.2km" becomes "1てん2キロ"; the leading "0." is handled
     * first so it is not read as a plain "てん".
     */
    private  String getLengthVoiceText() {
        String result = length.replace("km","キロ");
        if(result.startsWith("0.")) {
            result= result.replace("0.","れいてん");
        }
        if(result.contains(".")) {
            result = result.replace(".","てん");
        }
        return result;
    }

    public String getVoiceText() {
        return String.format("%s,%s,%s,%s\n",name, getDirectionVoiceText(),getLocationVoiceText(),getLengthVoiceText());
    }

    /**
     * Name, direction and location joined with no separator; used to drop repeated records across
     * all road codes.
     */
    public String getFilterKey() {
        return String.format("%s%s%s",getName(),getDirection(),getLocation());
    }
}
