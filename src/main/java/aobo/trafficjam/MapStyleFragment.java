/*
 * Dialog that lets the user pick a map type, a map style and a simple-max toggle, and keeps those
 * choices in private shared preferences. onCreateDialog opens the preferences and resolves the
 * callback. onCreateView reads the stored values to highlight the current picks. onClick writes
 * each new pick, forwards it through MapSettings and recolors its row. The type and style rows are
 * exclusive, so clickMap and clickStyle color one entry pink and the rest grey, while the toggle
 * recolors only its own text.
 */
package aobo.trafficjam;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class MapStyleFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Receives every choice made in the dialog. setMapType gets 0 to 3 in the order standard,
     * satellite, hybrid, terrain, and setMapStyle gets 0 to 4 in the order standard, silver, dark,
     * night, aubergine. setSimpleMax gets the flag after it has been flipped.
     */
    public interface MapSettings {
        void setMapType(int mapType);
        void setMapStyle(int mapStyle);
        void setSimpleMax(boolean flag);
    }

    /**
     * Name of the preferences file. The three keys below hold the stored type (0 to 3), style (0
     * to 4) and toggle inside that file.
     */
    public static String MAP_REF = "traffic_map_ref";
    public static String MAP_STYLE = "traffic_map_style";
    public static String MAP_TYPE = "traffic_map_type";
    public static String MAP_SIMPLE_MAX = "traffic_map_simple";

    private MapSettings mapSettings;

    /**
     * Current toggle value, loaded from MAP_SIMPLE_MAX in onCreateView and flipped in place by
     * setSimpleMapMode, so it stays in step with what was last stored.
     */
    private boolean isSimpleMax;
    private TextView standardTxt;
    private TextView silverTxt;
    private TextView darkTxt;
    private TextView nightTxt;
    private TextView aubergineTxt;
    private TextView simpleMaxTxt;

    private Button standardBtn;
    private Button satelliteBtn;
    private Button hybridBtn;
    private Button terrainBtn;

    private View standardV;
    private View silverV;
    private View darkV;
    private View nightV;
    private View aubergineV;
    private View simpleMaxV;

    /**
     * Highlight color for the selected entry, while greyColor marks the others; both are passed to
     * Color.parseColor on every use.
     */
    final String pinkColor = "#FF4081";
    final String greyColor = "#848484";
    /**
     * Opened in onCreateDialog and read in onCreateView and onClick, so it depends on the dialog
     * being created before the view.
     */
    private SharedPreferences sharedPreferences;
    /**
     * The callback comes through this constructor. An instance the system recreates is built with
     * the no-argument one and takes the fragment that shows it as its callback.
     */
    public MapStyleFragment(MapSettings mapSettings){
        this.mapSettings = mapSettings;
    }

    public MapStyleFragment(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment builds its dialog before its view, so opening the preferences here has
        // them ready when onCreateView reads the stored picks.
        sharedPreferences = requireActivity().getSharedPreferences(MAP_REF, Context.MODE_PRIVATE);
        // An instance built with the no-argument constructor has no callback yet. The cast throws
        // ClassCastException if the parent fragment does not implement MapSettings, and yields
        // null if there is no parent fragment.
        if (mapSettings == null) {
            mapSettings = (MapSettings) getParentFragment();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.map_settings_layout, container, false);

        // The default -1 matches no entry below, so before the first pick nothing is highlighted.
        // For example, a stored type of 2 colors only hybridBtn pink and leaves the other three
        // buttons grey.
        int mapStyle = sharedPreferences.getInt(MAP_STYLE, -1);
        int mapType = sharedPreferences.getInt(MAP_TYPE, -1);
        isSimpleMax = sharedPreferences.getBoolean(MAP_SIMPLE_MAX, false);

        standardBtn = view.findViewById(R.id.map_standard);
        standardBtn.setOnClickListener(this);
        standardBtn.setTextColor(Color.parseColor(mapType == 0 ? pinkColor : greyColor));

        satelliteBtn = view.findViewById(R.id.map_satellite);
        satelliteBtn.setOnClickListener(this);
        satelliteBtn.setTextColor(Color.parseColor(mapType == 1 ? pinkColor : greyColor));

        hybridBtn = view.findViewById(R.id.map_hybrid);
        hybridBtn.setOnClickListener(this);
        hybridBtn.setTextColor(Color.parseColor(mapType == 2 ? pinkColor : greyColor));

        terrainBtn = view.findViewById(R.id.map_terrain);
        terrainBtn.setOnClickListener(this);
        terrainBtn.setTextColor(Color.parseColor(mapType == 3 ? pinkColor : greyColor));

        // Styles are highlighted on these text views, while clicks are taken by the separate style
        // views looked up further down.
        standardTxt = view.findViewById(R.id.text_standard);
        standardTxt.setTextColor(Color.parseColor(mapStyle == 0 ? pinkColor : greyColor));
        silverTxt = view.findViewById(R.id.text_silver);
        silverTxt.setTextColor(Color.parseColor(mapStyle == 1? pinkColor : greyColor));
        darkTxt = view.findViewById(R.id.text_dark);
        darkTxt.setTextColor(Color.parseColor(mapStyle == 2 ? pinkColor : greyColor));
        nightTxt = view.findViewById(R.id.text_night);
        nightTxt.setTextColor(Color.parseColor(mapStyle == 3 ? pinkColor : greyColor));
        aubergineTxt = view.findViewById(R.id.text_aubergine);
        aubergineTxt.setTextColor(Color.parseColor(mapStyle == 4 ? pinkColor : greyColor));

        simpleMaxTxt = view.findViewById(R.id.simple_max_txt);
        simpleMaxTxt.setTextColor(Color.parseColor(isSimpleMax ? pinkColor : greyColor));


        standardV = view.findViewById(R.id.style_standard);
        standardV.setOnClickListener(this);

        silverV = view.findViewById(R.id.style_silver);
        silverV.setOnClickListener(this);

        darkV = view.findViewById(R.id.style_dark);
        darkV.setOnClickListener(this);

        nightV = view.findViewById(R.id.style_night);
        nightV.setOnClickListener(this);

        aubergineV = view.findViewById(R.id.style_aubergine);
        aubergineV.setOnClickListener(this);

        simpleMaxV = view.findViewById(R.id.simple_max);
        simpleMaxV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // One editor collects the write for whichever id was clicked, and the single apply at the
        // end stores it. An id outside the switch applies an empty edit.
        SharedPreferences.Editor e = sharedPreferences.edit();
        switch (id) {
            // Each type case stores the same number it passes to the callback and then recolors
            // the type row. The number is the button's position, from 0 for standard up to 3 for
            // terrain.
            case R.id.map_standard:
                mapSettings.setMapType(0);
                e.putInt(MAP_TYPE, 0);
                clickMap(id);
                break;
            case R.id.map_satellite:
                mapSettings.setMapType(1);
                e.putInt(MAP_TYPE, 1);
                clickMap(id);
                break;
            case R.id.map_hybrid:
                e.putInt(MAP_TYPE, 2);
                mapSettings.setMapType(2);
                clickMap(id);
                break;
            case R.id.map_terrain:
                e.putInt(MAP_TYPE, 3);
                mapSettings.setMapType(3);
                clickMap(id);
                break;
            // Style cases follow the same pattern, from 0 for standard up to 4 for aubergine,
            // matching the highlight checks in onCreateView.
            case R.id.style_standard:
                e.putInt(MAP_STYLE, 0);
                mapSettings.setMapStyle(0);
                clickStyle(id);
                break;
            case R.id.style_silver:
                e.putInt(MAP_STYLE, 1);
                mapSettings.setMapStyle(1);
                clickStyle(id);
                break;
            case R.id.style_dark:
                e.putInt(MAP_STYLE, 2);
                mapSettings.setMapStyle(2);
                clickStyle(id);
                break;
            case R.id.style_night:
                e.putInt(MAP_STYLE, 3);
                mapSettings.setMapStyle(3);
                clickStyle(id);
                break;
            case R.id.style_aubergine:
                e.putInt(MAP_STYLE, 4);
                mapSettings.setMapStyle(4);
                clickStyle(id);
                break;
            // The toggle writes into the same editor, so its new value is stored by the apply that
            // follows the switch.
            case R.id.simple_max:
                setSimpleMapMode(e);
                break;
        }
        e.apply();
    }

    /**
     * Flips isSimpleMax (true becomes false and back), notifies the callback, queues the new value
     * and recolors its text. The value is only stored once onClick calls apply afterwards.
     */
    void setSimpleMapMode(SharedPreferences.Editor e){
        isSimpleMax = !isSimpleMax;
        mapSettings.setSimpleMax(isSimpleMax);
        e.putBoolean(MAP_SIMPLE_MAX, isSimpleMax);
        simpleMaxTxt.setTextColor(Color.parseColor(isSimpleMax ? pinkColor : greyColor));
    }

    /**
     * Colors the chosen type button pink and the other three grey. Any id other than the first
     * three falls to the last branch and highlights terrainBtn, so this method must only be called
     * with one of the four type ids.
     */
    void clickMap(int id){
        if(id == R.id.map_standard) {
            standardBtn.setTextColor(Color.parseColor(pinkColor));
            satelliteBtn.setTextColor(Color.parseColor(greyColor));
            hybridBtn.setTextColor(Color.parseColor(greyColor));
            terrainBtn.setTextColor(Color.parseColor(greyColor));
        }else if(id == R.id.map_satellite) {
            standardBtn.setTextColor(Color.parseColor(greyColor));
            satelliteBtn.setTextColor(Color.parseColor(pinkColor));
            hybridBtn.setTextColor(Color.parseColor(greyColor));
            terrainBtn.setTextColor(Color.parseColor(greyColor));
        }else if(id == R.id.map_hybrid){
            standardBtn.setTextColor(Color.parseColor(greyColor));
            satelliteBtn.setTextColor(Color.parseColor(greyColor));
            hybridBtn.setTextColor(Color.parseColor(pinkColor));
            terrainBtn.setTextColor(Color.parseColor(greyColor));
        }else{
            standardBtn.setTextColor(Color.parseColor(greyColor));
            satelliteBtn.setTextColor(Color.parseColor(greyColor));
            hybridBtn.setTextColor(Color.parseColor(greyColor));
            terrainBtn.setTextColor(Color.parseColor(pinkColor));
        }
    }

    /**
     * Uses the same scheme for the five style texts. Any id that matches none of the first four
     * branches highlights aubergineTxt.
     */
    void clickStyle(int id){
        if(id == R.id.style_standard){
            standardTxt.setTextColor(Color.parseColor(pinkColor));
            silverTxt.setTextColor(Color.parseColor(greyColor));
            darkTxt.setTextColor(Color.parseColor(greyColor));
            nightTxt.setTextColor(Color.parseColor(greyColor));
            aubergineTxt.setTextColor(Color.parseColor(greyColor));
        }else if(id == R.id.style_silver){
            standardTxt.setTextColor(Color.parseColor(greyColor));
            silverTxt.setTextColor(Color.parseColor(pinkColor));
            darkTxt.setTextColor(Color.parseColor(greyColor));
            nightTxt.setTextColor(Color.parseColor(greyColor));
            aubergineTxt.setTextColor(Color.parseColor(greyColor));
        }else if(id == R.id.style_dark){
            standardTxt.setTextColor(Color.parseColor(greyColor));
            silverTxt.setTextColor(Color.parseColor(greyColor));
            darkTxt.setTextColor(Color.parseColor(pinkColor));
            nightTxt.setTextColor(Color.parseColor(greyColor));
            aubergineTxt.setTextColor(Color.parseColor(greyColor));
        }else if(id == R.id.style_night){
            standardTxt.setTextColor(Color.parseColor(greyColor));
            silverTxt.setTextColor(Color.parseColor(greyColor));
            darkTxt.setTextColor(Color.parseColor(greyColor));
            nightTxt.setTextColor(Color.parseColor(pinkColor));
            aubergineTxt.setTextColor(Color.parseColor(greyColor));
        }else{
            standardTxt.setTextColor(Color.parseColor(greyColor));
            silverTxt.setTextColor(Color.parseColor(greyColor));
            darkTxt.setTextColor(Color.parseColor(greyColor));
            nightTxt.setTextColor(Color.parseColor(greyColor));
            aubergineTxt.setTextColor(Color.parseColor(pinkColor));
        }
    }
}
