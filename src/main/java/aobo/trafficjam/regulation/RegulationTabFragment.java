/*
 * Shows one road's information as swipeable pages with a tab strip above them. The road code
 * passed to instance is kept both in the fragment arguments and in the field. onCreateView and
 * onViewCreated reload it from the arguments and then from saved state, and onSaveInstanceState
 * writes it back. onViewCreated asks InfoJSONProvider for that road's tab keys and builds a
 * RegulationPageAdapter over them. It then links the pager to the tabs so that each tab's label is
 * looked up in titleMap by its key.
 */
package aobo.trafficjam.regulation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import aobo.trafficjam.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.HashMap;
import java.util.List;

public class RegulationTabFragment extends Fragment {
    /**
     * 建立page标题的对应Map
     */
    private final HashMap<String, String> titleMap = new HashMap<String, String>() {{
        put("kisei", "規制一覧");
        put("ryoko", "旅行時間");
        put("yotei", "工事予定");
        put("winter_close", "冬季閉鎖");
        put("sapa", "SA/SP");
        put("iri", "入出閉鎖");
        put("cam", "道路画像");
        // These three keys map to an empty string, so their tabs get a blank label; a key missing
        // from the map gives the tab null text.
        put("jct", "");
        put("obj", "");
        put("park_info", "");
    }};
    private String roadCode;


    public String getRoadCode() {
        return this.roadCode;
    }

    public void setRoadCode(String roadCode) {
        this.roadCode = roadCode;
    }

    /**
     * The code is stored in both places: the field serves at once, and the arguments bundle is
     * kept by the fragment when the system recreates it.
     */
    public static RegulationTabFragment instance(String roadCode) {
        RegulationTabFragment frag = new RegulationTabFragment();
        Bundle args = new Bundle();
        args.putString(ROAD_CODE, roadCode);
        frag.setArguments(args);
        frag.setRoadCode(roadCode);
        return frag;
    }

    private static final String ROAD_CODE = "selectedRoadCode";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            roadCode = getArguments().getString(ROAD_CODE);
        }
        // Saved state is read after the arguments, so a value written by onSaveInstanceState wins
        // when both exist.
        if (savedInstanceState != null) {
            roadCode = savedInstanceState.getString(ROAD_CODE);
        }
        return inflater.inflate(R.layout.regulation_tab_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ROAD_CODE, roadCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            roadCode = savedInstanceState.getString(ROAD_CODE);
        }

        // The tab keys decide how many pages the adapter shows and, through titleMap, what each
        // tab reads; pager position i matches tabKeys index i.
        List<String> tabKeys = InfoJSONProvider.instance().getTabKeys(roadCode);
        RegulationPageAdapter pageAdapter = new RegulationPageAdapter(this, tabKeys, roadCode);
        ViewPager2 viewPager = view.findViewById(R.id.pager);
        // Keeps one page built on each side of the current one, so a neighbouring tab's content is
        // ready when the user swipes to it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pageAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(titleMap.get(tabKeys.get(position))));
        // attach must come after setAdapter, because the mediator reads the adapter's item count
        // to create the tabs.
        tabLayoutMediator.attach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

}
