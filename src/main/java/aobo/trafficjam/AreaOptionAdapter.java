/*
 * Backs a list view with RoadInfo rows, showing each item's name in a recycled list_item TextView.
 * Rows get fixed colours by road type only when the hosting activity's class name contains
 * "Bookmark"; for other activities the layout's own colours stay.
 */
package aobo.trafficjam;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AreaOptionAdapter extends BaseAdapter {

	private List<RoadInfo> roadData;
	private final Activity activity;

	public final List<RoadInfo> getRoadData() {
		return roadData;
	}

	/**
	 * Replacing the list does not refresh the view; the owning list needs notifyDataSetChanged
	 * afterwards.
	 */
	public final void setRoadData(List<RoadInfo> roadData) {
		this.roadData = roadData;
	}

	public AreaOptionAdapter(List<RoadInfo> roadData, Activity activity) {
		this.roadData = roadData;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return roadData.size();
	}

	@Override
	public RoadInfo getItem(int position) {
		return roadData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_item, parent, false);
		}

		TextView textView = (TextView) convertView;
		// The activity is fixed per adapter, so this branch runs for every row or none, and each
		// branch sets both colours on recycled views.
		if (activity.getClass().getName().contains("Bookmark")) {
			if (getItem(position).getRoadType() == RoadTarget.GENERAL_WAY)
			{
				textView.setTextColor(Color.parseColor("#0000FF"));
				textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			else
			{
				textView.setTextColor(Color.parseColor("#FFFFFF"));
				textView.setBackgroundColor(Color.parseColor("#000000"));
			}
		}
		textView.setText(getItem(position).getName());
		return textView;
	}
}
