package aobo.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aobo.comm.R;

import java.util.List;

public class CategoryItemsAdapter extends BaseAdapter {

    private Activity ctx;
    private List<CategoryItem> list;
    private boolean hasImageIcon;

    public CategoryItemsAdapter(Activity activity, List<CategoryItem> list) {
        this.ctx = activity;
        this.list = list;
    }

    public final List<CategoryItem> getList() {
        return list;
    }

    public final boolean isHasImageIcon() {
        return hasImageIcon;
    }

    public final void setHasImageIcon(boolean hasImageIcon) {
        this.hasImageIcon = hasImageIcon;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls to fimdViewById() on each row.
        ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is there is no need to reinflate it.
        // We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
            // Inflation and the findViewById lookups run only for fresh rows; recycled rows reuse
            // the holder stored in the tag.
            convertView = ctx.getLayoutInflater().inflate(R.layout.category_item, null);
            // Creates a modelView hilder from the newly inflated view, and save it as a tag
            // so we can skip this part later when reusing views
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.text_title);
            holder.titlePlus = convertView.findViewById(R.id.text_plus);
            holder.imgView = convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        }

        // Retrieve the view holder from the returned or newly inflated view,
        // update all its children views accordingly
        holder = (ViewHolder) convertView.getTag();
        CategoryItem item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.titlePlus.setText(item.getTitlePlus());

        // Rows are recycled, so both branches must set visibility; INVISIBLE keeps the icon's
        // space so text stays aligned whether or not icons are shown.
        if (hasImageIcon) {
            holder.imgView.setVisibility(View.VISIBLE);
            holder.imgView.setImageResource(item.getImgResourceID());
        } else {
            holder.imgView.setVisibility(View.INVISIBLE);
        }

        // This returns the full item view to be displayed.
        return convertView;
    }

    // Helper class to encapsulate the view holder pattern for an intem view
    static class ViewHolder {
        protected TextView title;           // Item Title
        protected TextView titlePlus;       // Title Plus
        protected ImageView imgView;
    }
}
