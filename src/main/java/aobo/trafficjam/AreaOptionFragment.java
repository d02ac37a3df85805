/*
 * Shows a two-level list of area names and stores the picked child name as the latest selection
 * before going back. onCreate builds the group and child row maps once per fragment, and
 * onCreateView binds them to a SimpleExpandableListAdapter that displays each map's GROUP value.
 * Expanding a group collapses the one expanded before it. A child tap writes its label to the
 * shared preferences under RoadTarget.LATEST_NAME and then triggers the activity's back handling.
 */
package aobo.trafficjam;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.fragment.app.Fragment;

import aobo.trafficjam.display.DisplayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaOptionFragment extends Fragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

	private ExpandableListView listView;
	/**
	 * Static, so the last expanded position outlives this fragment and is shared by every
	 * instance; -1 means none yet.
	 */
	private static int prevGroup = -1;
	/**
	 * KEY1 holds each row's displayed label; KEY2 is set to an empty string and is not bound to
	 * any view.
	 */
	private static final String KEY1 = "GROUP";
	private static final String KEY2 = "CHILD";
	/**
	 * Filled in onCreate and handed to the adapter as they are; the adapter reads them by index,
	 * so group i's children are groupChildren.get(i).
	 */
	final List<Map<String, String>> group = new ArrayList<Map<String, String>>();
	final List<List<Map<String, String>>> groupChildren = new ArrayList<List<Map<String, String>>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// groupNames holds the group labels; childLists must stay in the same order, its first
		// entry being the highway list for the first group.
		List<String> groupNames = Arrays.asList("高速道路", "北海道", "東北", "関東・甲信",
				"北陸", "東海", "近畿", "中国", "四国", "九州・沖縄");
		List<String> highwayNames = Arrays.asList("首都高速", "阪神高速", "名古屋高速", "福岡高速",
				"北九州高速", "北海道", "東北", "関東・甲信", "北陸", "東海", "近畿", "中国", "四国", "九州・沖縄",
				"全国");
		List<String> child1 = Arrays.asList("函館", "札幌", "旭川", "北見", "釧路");
		List<String> child2 = Arrays.asList("青森", "岩手", "宮城", "秋田", "山形",
				"福島");
		List<String> child3 = Arrays.asList("茨城", "栃木", "群馬", "埼玉", "千葉",
				"東京", "神奈川", "山梨", "長野");
		List<String> child4 = Arrays.asList("新潟", "富山", "石川");
		List<String> child5 = Arrays.asList("岐阜", "静岡", "愛知", "三重");
		List<String> child6 = Arrays.asList("福井", "滋賀", "京都", "大阪", "兵庫",
				"奈良", "和歌山");
		List<String> child7 = Arrays.asList("鳥取", "島根", "岡山", "広島", "山口");
		List<String> child8 = Arrays.asList("徳島", "香川", "愛媛", "高知");
		List<String> child9 = Arrays.asList("福岡", "佐賀", "長崎", "熊本", "大分",
				"宮崎", "鹿児島", "沖縄");
		// Ten groups pair with ten child lists, e.g. groupNames index 2 pairs with child2 and its
		// six entries.
		List<List<String>> childLists = Arrays.asList(highwayNames, child1, child2, child3, child4,
				child5, child6, child7, child8, child9);
		Map<String, String> curGroupMap = null;
		Map<String, String> curChildMap = null;

		for (String groupName : groupNames) {
			curGroupMap = new HashMap<String, String>();
			group.add(curGroupMap);
			curGroupMap.put(KEY1, groupName);
			curGroupMap.put(KEY2, "");

			// indexOf finds the first match; labels in groupNames must stay unique or children
			// get misassigned.
			int idx = groupNames.indexOf(groupName);
			List<String> childList = childLists.get(idx);

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (String childName : childList) {
				curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				curChildMap.put(AreaOptionFragment.KEY1, childName);
				curChildMap.put(AreaOptionFragment.KEY2, "");
			}
			groupChildren.add(children);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_prefecture, container,
				false);
		listView = v.findViewById(R.id.jpArea_list);
		listView.setOnChildClickListener(this);
		listView.setOnGroupExpandListener(this);

		// Group rows use the platform single-line layout and child rows use list_child_item, both
		// showing KEY1 in text1.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				requireActivity(), group, android.R.layout.simple_expandable_list_item_1,
				new String[] { KEY1 }, new int[] { android.R.id.text1 },
				groupChildren, R.layout.list_child_item, new String[] { KEY1 },
				new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapsing before recording the new position leaves only the newly expanded group open;
		// expanding the same group again skips the collapse.
		if (groupPosition != prevGroup) {
			listView.collapseGroup(prevGroup);
			prevGroup = groupPosition;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The cast holds because every child map was built as a HashMap in onCreate.
		Map<String, String> map = (HashMap<String, String>) parent
				.getExpandableListAdapter().getChild(groupPosition,
						childPosition);
		SharedPreferences pref = DisplayItem.getInstance(getContext())
				.getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(RoadTarget.LATEST_NAME, map.get(KEY1));
		// commit writes synchronously, so the value is stored before onBackPressed leaves this
		// screen.
		editor.commit();

		requireActivity().onBackPressed();
		// Returning true marks the click as handled.
		return true;
	}

	/**
	 * These lifecycle overrides only call the superclass; no state is saved or restored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
