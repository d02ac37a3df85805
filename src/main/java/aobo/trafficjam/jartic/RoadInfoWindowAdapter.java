/*
 * Builds each marker's info window as a full custom view. The layout is chosen from the marker's
 * tag and filled from MapRender's static tables, looked up by a key formatted from the marker's
 * position. Regulation markers read a property map from roadDic, and every other tag reads a JSON
 * object from nodesDic. The map draws the returned view as a still picture. A camera picture that
 * Picasso loads later therefore appears only once the window is hidden and shown again, which the
 * callback and the drawingWindow flag coordinate.
 */
package aobo.trafficjam.jartic;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aobo.trafficjam.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.json.JSONObject;

public class RoadInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Used only for its layout inflater.
     */
    private final Activity context;
    // True while a camera window is built: a picture Picasso holds in memory is set at once then.
    private boolean drawingWindow;

    public RoadInfoWindowAdapter(Activity context) {
        this.context = context;
    }

    /**
     * A null return here makes the map call getInfoContents, which also returns null, so the map's
     * default window appears instead.
     */
    @Override
    public View getInfoWindow(final Marker marker) {
        // Every marker shown through this adapter needs a tag, since a null tag throws here.
        String t = marker.getTag().toString();
        View v;
        if(t.equals(MapRender.REGULATION_DATA)){
            v = context.getLayoutInflater().inflate(R.layout.dialog_regulation_layout, null);

            // %f gives six decimals in the default locale. The result must match the keys stored
            // in roadDic character for character.
            String key = String.format("%f%f", marker.getPosition().latitude, marker.getPosition().longitude);
            Map<String,String> data = MapRender.roadDic.get(key);

            TextView r_name = v.findViewById(R.id.name);
            TextView d_direction = v.findViewById(R.id.direction);
            TextView r_between = v.findViewById(R.id.between);
            TextView r_cause = v.findViewById(R.id.cause);
            TextView r_cause_details = v.findViewById(R.id.g_content);

            // If no entry matches, data is null and the first get throws; the catch then returns
            // null, which gives the default window.
            try {
                r_name.setText(data.get(MapRender.PROP_R));
                d_direction.setText(data.get(MapRender.PROP_D));
                r_between.setText(data.get(MapRender.PROP_I));
                String c = data.get(MapRender.PROP_C);
                String cd = data.get(MapRender.PROP_RD);
                r_cause.setText(c);
                r_cause_details.setText(cd);

                String a = "";
                if(data.containsKey("a")) {
                    a = data.get("a");
                }

                LinearLayout a_line = v.findViewById(R.id.status_line);
                // An empty status hides the whole status line, label included.
                if(a.length() > 0) {
                    TextView a_status = v.findViewById(R.id.status);
                    a_status.setText(a);
                } else {
                    a_line.setVisibility(View.GONE);
                }
                return v;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if(t.equals(MapRender.SAPA_OPEN_DATA)) {
            v = context.getLayoutInflater().inflate(R.layout.marker_sa_sp_layout, null);
            String key = String.format("%f%f", marker.getPosition().latitude, marker.getPosition().longitude);
            JSONObject data = MapRender.nodesDic.get(key);

            TextView r_name = v.findViewById(R.id.name);
            TextView d_direction = v.findViewById(R.id.direction);
            TextView sapa_name = v.findViewById(R.id.sapa_name);
            TextView sapa_status = v.findViewById(R.id.service_status);

            // Unlike the regulation branch, a failed lookup or a missing key is only logged.
            // Fields set before the failure keep their text, and the view is still returned.
            try {
                r_name.setText(data.getString(MapRender.PROP_R));
                d_direction.setText(data.getString(MapRender.PROP_D));
                sapa_name.setText(data.getString("sapa"));
                sapa_status.setText(data.getString("j"));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if(t.equals(MapRender.EXIT_CLOSE_DATA)) {
            v = context.getLayoutInflater().inflate(R.layout.marker_sa_sp_layout, null);
            String key = String.format("%f%f", marker.getPosition().latitude, marker.getPosition().longitude);
            JSONObject data = MapRender.nodesDic.get(key);

            TextView r_name = v.findViewById(R.id.name);
            TextView d_direction = v.findViewById(R.id.direction);
            TextView sapa_name = v.findViewById(R.id.sapa_name);
            // Exit entries reuse this layout with the service status label hidden and the name
            // label retitled.
            v.findViewById(R.id.service_status_label).setVisibility(View.GONE);
            TextView lb = v.findViewById(R.id.sapa_name_label);
            lb.setText("入口/出口");

            try {
                r_name.setText(data.getString(MapRender.PROP_R));
                d_direction.setText(data.getString(MapRender.PROP_D));
                // ic and io are shown together, separated by one space.
                sapa_name.setText(String.format("%s %s",data.getString("ic"),data.getString("io")));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else { //CAM DATA
            // Every tag not matched above lands here, JAM_DATA included.
            v = context.getLayoutInflater().inflate(R.layout.marker_road_cam_layout, null);
            String key = String.format("%f%f", marker.getPosition().latitude, marker.getPosition().longitude);
            JSONObject data = MapRender.nodesDic.get(key);

            TextView r_name = v.findViewById(R.id.cam_road_name);
            TextView d_ad = v.findViewById(R.id.cam_address);
            TextView t_time = v.findViewById(R.id.cam_time);
            TextView d1 = v.findViewById(R.id.cam_d1);
            TextView d2 = v.findViewById(R.id.cam_d2);
            ImageView imageView = v.findViewById(R.id.cam_image);

            try {
                String camRoadCode = data.getString(MapRender.CAM_ROAD_CODE);
                // The image URL takes the request time code and the pi value as its last two path
                // segments.
                String imageUrl = String.format("https://www.jartic.or.jp/d/traffic_info/r2/%s/d/900/%s",
                        data.getString(MapRender.CAM_TIME_CODE),data.getString("pi"));
                r_name.setText(String.format("%s %s",data.getString(MapRender.PROP_R),data.getString("vs")));
                d_ad.setText(data.getString("ad"));
                t_time.setText(data.getString("ot"));
                // Road codes starting with R hide d1 and d2 instead of filling them.
                if(camRoadCode.startsWith("R")){
                    d1.setVisibility(View.GONE);
                    d2.setVisibility(View.GONE);
                }else {
                    d1.setText(data.getString("d1"));
                    d2.setText(data.getString("d2"));
                }
                // Raising the flag just before into() and lowering it right after marks the span
                // in which Picasso can call onSuccess synchronously from a cached picture. A
                // callback outside that span means the picture arrived after the window was drawn.
                drawingWindow = true;
                // The picture is scaled and cropped to fill 500 by 400 pixels, and noFade makes it
                // show fully in the single snapshot the map takes.
                Picasso.get().load(imageUrl).resize(500, 400).centerCrop().noFade().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Only a picture that arrives after the window was drawn needs it drawn again.
                        if(!drawingWindow && marker != null && marker.isInfoWindowShown()){
                            // Hiding and showing again makes the map call getInfoWindow anew. The
                            // picture is now in Picasso's memory cache, so it is set at once and
                            // lands in the new snapshot.
                            marker.hideInfoWindow();
                            marker.showInfoWindow();
                        }
                    }
                    // On failure the window keeps its image view unfilled.
                    @Override
                    public void onError(Exception e) {}
                });
                drawingWindow = false;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
