/*
 * Binds a list of RoadInfo rows to views showing the road name and a checkbox that is ticked when
 * the name is in a set of saved names. The set is kept by reference, so its owner can change it
 * and the next bind reflects that. Checkbox clicks are not handled here but passed, with the row's
 * current position, to the listener from setListener, which must be set before any row is clicked.
 * setRoadList swaps the backing list without notifying, so the caller must call a notify method
 * afterwards.
 */
package aobo.trafficjam.myroute;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;

import java.util.List;
import java.util.Set;

/**
 * {@link RecyclerView.Adapter} that can display a {@link RoadInfo}.
 */
public class UserRouteOptionViewAdapter extends RecyclerView.Adapter<UserRouteOptionViewAdapter.ViewHolder> {

    public interface OnOptionItemClickListener {
        void onOptionItemClick(View view, int position);
    }

    private List<RoadInfo> roadList;
    private OnOptionItemClickListener listener;

    public void setRoadList(List<RoadInfo> items) {
        this.roadList = items;
    }
    public List<RoadInfo> getRoadList() {
        return roadList;
    }

    /**
     * Stored as given rather than copied, so it stays shared with the caller.
     */
    private final Set<String> selected;

    private boolean isSelected(String name) {
        return selected.contains(name);
    }

    public UserRouteOptionViewAdapter(List<RoadInfo> items, Set<String> selectedNames) {
        roadList = items;
        selected = selectedNames;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.route_option_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = roadList.get(position);
        holder.mContentView.setText(roadList.get(position).getName());
        // The check state is recomputed on every bind because recycled holders keep the previous
        // row's state.
        holder.mAddedToDB.setChecked(isSelected(roadList.get(position).getName()));
        // A new click listener replaces the old one on each bind; the position is read when
        // clicked, so it stays right if rows moved after binding.
        holder.mAddedToDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionItemClick(view, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return roadList.size();
    }

    public void setListener(OnOptionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the name label and the checkbox once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public RoadInfo mItem;
        public final CheckBox mAddedToDB;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = view.findViewById(R.id.option_road_name);
            mAddedToDB = view.findViewById(R.id.my_route_added);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
