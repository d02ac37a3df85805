/*
 * Binds saved roads into rows that show the label of the road code and the road name. A tap on a
 * row's delete icon goes to a listener together with that row's position.
 */
package aobo.trafficjam.myroute;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.TargetRoadProvider;

import java.util.List;

public class MyRouteManageItemViewAdapter extends RecyclerView.Adapter<MyRouteManageItemViewAdapter.ViewHolder> {


    public interface OnMyRouteItemClickListener {
        void onClick(View v, int pos);
    }

    private OnMyRouteItemClickListener onMyRouteItemClickListener ;

    public void setOnMyRouteItemClickListener(OnMyRouteItemClickListener onMyRouteItemClickListener) {
        this.onMyRouteItemClickListener = onMyRouteItemClickListener;
    }

    /**
     * Holds the caller's own list rather than a copy, so the owner edits it and calls a notify
     * method for the changes to show.
     */
    private final List<RoadInfo> myRoads;

    public MyRouteManageItemViewAdapter(List<RoadInfo> items) {
        myRoads = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_route_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.item = myRoads.get(position);
        holder.mAreaView.setText(TargetRoadProvider.getInstance().getRoadCodeLabel(myRoads.get(position).getRoadCode()));
        holder.mNameView.setText(myRoads.get(position).getName());
        // The position is fixed at bind time. After removing an item the owner must rebind, for
        // example with notifyDataSetChanged, or later taps report stale positions. The listener is
        // called without a null check, so it must be set before any tap.
        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onMyRouteItemClickListener.onClick(v,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return myRoads.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mAreaView;
        public final TextView mNameView;
        public final ImageView mDeleteBtn;
        public RoadInfo item;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // All three ids must exist in the my_route_item layout, or these fields are null and
            // binding fails.
            mAreaView = view.findViewById(R.id.my_route_area);
            mNameView = view.findViewById(R.id.my_route_name);
            mDeleteBtn = view.findViewById(R.id.delete_my_route);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }
}
