/*
 * Supplies the pages of a ViewPager2 from a list of tab codes, creating one regulation fragment
 * per position; every fragment gets the same road code.
 */
package aobo.trafficjam.regulation;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class RegulationPageAdapter extends FragmentStateAdapter {
    /**
     * The list is stored as given, not copied; its order sets the page order and its size the page
     * count.
     */
    private final List<String> infoTabKeys;
    private final String infoCode;

    public RegulationPageAdapter(Fragment fragment, final List<String> tabKeys, final String code) {
        super(fragment);
        this.infoTabKeys = tabKeys;
        this.infoCode = code;
    }

    @Override
    public Fragment createFragment(int position) {
        // A position outside the list throws from get.
        final String tabCode = infoTabKeys.get(position);

        if(tabCode.equals("kisei")) {
            return KiseiFragment.newInstance(this.infoCode);
        }
        else if(tabCode.equals("ryoko")) {
            return RyokoFragment.newInstance(this.infoCode);
        }
        else if(tabCode.equals("yotei")) {
            return YoteiFragment.newInstance(this.infoCode);
        }
        else if(tabCode.equals("winter_close")) {
            return CloseFragment.newInstance(this.infoCode);
        }
        else if(tabCode.equals("sapa")) {
            return SaspFragment.newInstance(this.infoCode);
        }
        else if(tabCode.equals("iri")) {
            return IriFragment.newInstance(this.infoCode);
        }

        // Any code not matched above, including "cam" or an unknown one, gets a CamFragment.
        return CamFragment.newInstance(this.infoCode);
    }

    @Override
    public int getItemCount() {
        return this.infoTabKeys.size();
    }

}
