/*
 * Shows Japan's areas as expandable groups with their prefectures as children, collapses the
 * previously expanded group when another opens, and passes the tapped prefecture's name to the
 * subclass. onCreateView pairs each area with the prefecture list at the same index from
 * AreaDataOfJapan. It splits each entry at spaces into a name under GROUP and a second text under
 * CHILD, then binds both lists to a SimpleExpandableListAdapter.
 */
package aobo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.fragment.app.Fragment;

import aobo.comm.AreaDataOfJapan;
import aobo.comm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PrefectureFragment extends Fragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

    ExpandableListView listView;

    List<String> jpArea ;
    List<List<String>> jpAreaKenList;

    /**
     * The field is static, so the last expanded group index carries across instances, and -1 means
     * none has been expanded yet.
     */
    private static int prevGroup = -1;
    private static final String KEY1 = "GROUP";
    private static final String KEY2 = "CHILD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do initialization
        List<Map<String, String>> groupData = new ArrayList< Map<String, String> >();
        List<List<Map<String, String>>> childData = new ArrayList< List<Map<String, String>> >();

        // 都道府県リスト(日本)を取得
        jpArea = AreaDataOfJapan.getInstance().getAreaList(getActivity());
        jpAreaKenList = AreaDataOfJapan.getInstance().getPrefectureList(getActivity());

        Map<String, String> curChildGroupMap;
        Map<String, String> curChildrenMap;
        List<Map<String, String>> cList;
        List<String> cKenList;

        // cnt indexes jpAreaKenList in step with jpArea, so both lists must share the same order,
        // and the prefecture list needs at least as many entries.
        int cnt = 0;
        for (String strArea: jpArea) {
            curChildGroupMap = new HashMap< String, String >();
            curChildGroupMap.put(KEY1, strArea);
            curChildGroupMap.put(KEY2, "");
            groupData.add(curChildGroupMap);

            cKenList = jpAreaKenList.get(cnt);
            cList = new ArrayList< Map<String, String> >();
            for (String strKen: cKenList) {
                curChildrenMap = new HashMap< String, String >();
                // Each entry needs at least one space: for "A B", A goes under GROUP and B under
                // CHILD, and any text after a second space is dropped.
                String[] array = strKen.split(" ");
                curChildrenMap.put(KEY1, array[0]);
                curChildrenMap.put(KEY2, array[1]);
                cList.add(curChildrenMap);
            }
            childData.add(cList);

            cnt++;
        }

        View v = inflater.inflate(R.layout.fragment_prefecture, container, false);

        listView = v.findViewById(R.id.jpArea_list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupExpandListener(this);

        // Groups use the one-line built-in layout, whose text1 shows the area, while children use
        // the two-line layout, with text1 for the name and text2 for the second part.
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(getActivity(),
                groupData, android.R.layout.simple_expandable_list_item_1, new String[] { "GROUP", "CHILD" }, new int[] {
                android.R.id.text1, android.R.id.text2 }, childData, android.R.layout.simple_expandable_list_item_2,
                new String[] { "GROUP", "CHILD" }, new int[] { android.R.id.text1, android.R.id.text2 });

        listView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Each child is a map built in onCreateView, so KEY1 holds the prefecture name that is
        // passed on.
        Map<String, String> child = (Map<String, String>)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        callTargetAction(child.get(KEY1));
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onGroupExpand(int g) {
        if (g != prevGroup) {
            listView.collapseGroup(prevGroup);
            prevGroup = g;
        }
    }

    /**
     * call action to do
     * @param zenkenname : child item keyword
     */

    public abstract void callTargetAction(String zenkenname);
}
