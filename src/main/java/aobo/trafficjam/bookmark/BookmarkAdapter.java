/*
 * Binds each bookmarked road to a list row: a recycled or freshly inflated row gets the road's
 * name, a color chosen by road type, and a delete button that passes the entry to
 * BookmarkFragment.removeBookmark.
 */
package aobo.trafficjam.bookmark;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aobo.trafficjam.AreaOptionAdapter;
import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.RoadTarget;

import java.util.List;

public class BookmarkAdapter extends AreaOptionAdapter {

    private final BookmarkFragment fragment;
    public BookmarkAdapter(List<RoadInfo> roadData, BookmarkFragment fragment) {
        // requireActivity throws when the fragment is not attached, so the adapter is built from
        // the fragment's onCreateView.
        super(roadData, fragment.requireActivity());
        this.fragment = fragment;
    }

    /**
     * Holds the row's views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        protected ImageView btn;
        protected TextView title;
    }

    @Override
    public View getView(final int currentPos, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(convertView == null) {
            LayoutInflater inflater = fragment.requireActivity().getLayoutInflater();
            rowView = inflater.inflate(R.layout.bookmark_item,parent,false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = rowView.findViewById(R.id.bookmark_id);
            viewHolder.btn = rowView.findViewById(R.id.delete_btn);
            // A focusable button inside a ListView row stops the row taking clicks, so without
            // this a tap would not reach onListItemClick.
            viewHolder.btn.setFocusable(false);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every bind, so a recycled row deletes the entry it now shows.
                fragment.removeBookmark(getRoadData().get(currentPos));
            }
        });
        // Both branches set a color because a recycled row keeps the color of the road it showed
        // before.
        if(getItem(currentPos).getRoadType() == RoadTarget.GENERAL_WAY) {
            holder.title.setTextColor(Color.parseColor("#007AFF"));
        }else {
            holder.title.setTextColor(Color.parseColor("#000000"));
        }
        holder.title.setText(getItem(currentPos).getName());
        return rowView;
    }
}
