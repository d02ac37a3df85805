/*
 * Holds one parsed traffic feature: its string properties, its geometry type name, and its point,
 * line, multi-line and property-point coordinates. Each is set through plain setters, and toString
 * prints whatever has been set.
 */
package aobo.trafficjam.jartic;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficInfo {

    /**
     * Starts as an empty map, and the type as an empty string, so toString works before any setter
     * runs. Every setter stores the given reference without copying.
     */
    private Map<String, String> properties = new HashMap<>();
    private String geometryType = "";

    /**
     * Each stays null until set, and toString skips the null ones.
     */
    private LatLng geoPoint;
    private List<LatLng> geoSingleLine;
    private List<List<LatLng>> geoMultiLine;
    private List<LatLng> propPoints;

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public LatLng getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(LatLng geoPoint) {
        this.geoPoint = geoPoint;
    }

    public List<LatLng> getGeoSingleLine() {
        return geoSingleLine;
    }

    public void setGeoSingleLine(List<LatLng> geoSingleLine) {
        this.geoSingleLine = geoSingleLine;
    }

    public List<List<LatLng>> getGeoMultiLine() {
        return geoMultiLine;
    }

    public void setGeoMultiLine(List<List<LatLng>> geoMultiLine) {
        this.geoMultiLine = geoMultiLine;
    }

    public List<LatLng> getPropPoints() {
        return propPoints;
    }

    public void setPropPoints(List<LatLng> propPoints) {
        this.propPoints = propPoints;
    }

    /**
     * Lines come out in a fixed order: properties, property points, type, then point, single line
     * and multi-line when present. The second line stays blank when propPoints is null, while
     * lines that are empty lists are left out. So properties {r=A}, no property points, type Point
     * and a point give "{r=A}", a blank line, "Point" and then the point.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(properties.toString());
        builder.append("\n");
        if(propPoints != null)
            builder.append(propPoints.toString());
        builder.append("\n");
        builder.append(geometryType);

        if(geoPoint != null){
            builder.append("\n");
            builder.append(geoPoint.toString());
        }

        if(geoSingleLine != null && geoSingleLine.size() > 0) {
            builder.append("\n");
            builder.append(geoSingleLine.toString());
        }

        if(geoMultiLine != null && geoMultiLine.size() > 0) {
            builder.append("\n");
            builder.append(geoMultiLine.toString());
        }

        return builder.toString();
    }
}
