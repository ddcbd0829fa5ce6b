package unnamed;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syritec.superdeals.R;
import com.syritec.superdeals.object.FavoritesInfo;
import com.syritec.ui.extras.actionbar.MultiChoiceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites list with a multi-select action mode that can delete the checked rows or toggle
 * checking all of them.
 */
public class FavoritesAdapter extends MultiChoiceBaseAdapter {
    private LayoutInflater inflater;
    /**
     * The favorites to show
     */
    private List<FavoritesInfo> items;
    
    private Context context;
    /**
     * Highest position animated so far. Only rows past it slide in, so scrolling back up does not
     * replay the animation. Row 0 never animates.
     */
    private int lastPosition;
    
    /**
     * Set by the select-all toggle and cleared when the action mode ends. Checking rows by hand
     * does not change it.
     */
    private boolean allChecked;
    
    private String tag;

    public FavoritesAdapter(Context context, List<FavoritesInfo> favorites) {
        super(null);
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list rather than a copy, so a delete also removes entries from the
        // caller's list.
        items = favorites;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFavorite(position);
    }

    public FavoritesInfo getFavorite(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so getCheckedItems yields positions that are used directly as
        // list indexes.
        return position;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.favorites_adapter_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu is left as inflated in onCreateActionMode.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.favorite_item_delete) {
            Log.d(tag, "delete menu");
            List<FavoritesInfo> favoritesToDelete = new ArrayList<FavoritesInfo>();
            // All selected entries are collected before anything is removed, so removals cannot
            // shift indexes that are still being read.
            for (long position : getCheckedItems()) {
                favoritesToDelete.add(items.get((int) position));
            }
            // removeAll drops every entry equal to a selected one.
            items.removeAll(favoritesToDelete);
            ProductDao.deleteFavorites(favoritesToDelete);
            Toast.makeText(context, "Delete Success!", Toast.LENGTH_SHORT).show();
            finishActionMode();
            notifyDataSetChanged();
            ret = true;
        } else if (item.getItemId() == R.id.favorites_item_select_all) {
            // The first press checks every row and the next unchecks them all.
            if (allChecked) {
                allChecked = false;
            } else {
                allChecked = true;
            }
            for (int i=0; i < getCount(); i++) {
                setItemChecked(i, allChecked);
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        allChecked = false;
        super.onDestroyActionMode(mode);
    }

    class ViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView urlText;
        public TextView dateText;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_favorite_list_item, null);

            // Creates a ViewHolder and store references to the children
            // views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.favorite_item_icon);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.favorite_item_title);
            holder.urlText = (TextView) convertView
                    .findViewById(R.id.favorite_item_url);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.favorite_item_date);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.

        FavoritesInfo favorite = items.get(position);
        holder.titleText.setText(favorite.title);
        holder.urlText.setText(favorite.targetUrl);
        holder.dateText.setText(favorite.gmtCreate);

        // A recycled row may still be animating from its previous position, so that animation is
        // cancelled before rebinding.
        if (convertView.getAnimation() != null) {
            convertView.getAnimation().cancel();
        }
        if (position > lastPosition) {
            convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
            lastPosition = position;
        }
        
        // Mark selected items
        if (isChecked(position)) {
            convertView
                    .setBackgroundResource(R.drawable.sp_gray_sel_bg);
            holder.icon.setImageResource(R.drawable.ic_selected);
        } else {
            convertView.setBackgroundResource(com.syritec.ui.R.drawable.sp_white_bg);
            holder.icon.setImageResource(R.drawable.ic_earch);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.icon_normal_color));
        }

        return convertView;
    }
}
