/*
 * Backs a multi-choice list of products in which each row shows a product's title, price, rating
 * and image, slides in the first time it appears below earlier rows, and is shaded while checked.
 * A contextual action mode supplies delete and select-all actions. Delete gathers the checked
 * rows, removes them from the list given to the constructor (so the caller's list shrinks too),
 * passes them to ProductDao.deleteHistory, then ends the mode and refreshes. allSelected carries
 * the select-all toggle between clicks.
 */
package unnamed;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syritec.superdeals.R;
import com.syritec.superdeals.object.Product;
import com.syritec.ui.extras.actionbar.MultiChoiceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductChoiceAdapter extends MultiChoiceBaseAdapter {
    /**
     * Highest position that has played the enter animation; starts at 0, so only rows past the
     * furthest one seen so far animate.
     */
    private int maxAnimatedPosition;
    private LayoutInflater inflater;
    private List<Product> products;
    private Context context;
    private String tag;
    private boolean allSelected = false;

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public ProductChoiceAdapter(Context context, List<Product> products) {
        super(null);
        this.inflater = LayoutInflater.from(context);
        this.products = products;
        this.context = context;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are plain positions, so after a delete the surviving rows take new IDs.
        return position;
    }

    // region ActionMode.Callback Methods
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_history_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_delete_products) {
            Log.d(tag, "delete menu");
            List<Product> productsToDelete = new ArrayList<>();
            // Checked positions are collected first and removed afterwards in one call, so
            // deleting one row does not shift the indices of the rows still to be read.
            for (long position : getCheckedItems()) {
                productsToDelete.add(products.get((int) position));
            }

            // 删除选中的view
            products.removeAll(productsToDelete);

            ProductDao.deleteHistory(productsToDelete);

            Toast.makeText(context, "Delete Success!", Toast.LENGTH_SHORT).show();
            finishActionMode();
            notifyDataSetChanged();
            return true;
        } else if (id == R.id.menu_select_all_products) {
            // Alternates on each click: the first click checks every row and the second unchecks
            // them all.
            if (allSelected) {
                allSelected = false;
            } else {
                allSelected = true;
            }
            // Uses the current count, so every row present at the time of the click is set.
            for (int i = 0; i < getCount(); i++) {
                setItemChecked(i, allSelected);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The next action mode's first select-all checks every row again.
        allSelected = false;
        super.onDestroyActionMode(mode);
    }
    // endregion

    @Override
    protected View getViewImpl(final int position, View convertView, ViewGroup parent) {
        // A new row view finds its child views once and keeps them in its tag; a recycled row
        // takes them back from the tag.
        ProductViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_list_item, null);
            viewHolder = new ProductViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.product_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.gd_gv_item_txtTitle);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.gd_gv_item_cuxiao);
            viewHolder.price = (TextView) convertView.findViewById(R.id.product_price);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        Product product = products.get(position);
        viewHolder.title.setText(Html.fromHtml(product.productTitle));
        viewHolder.price.setText(product.salePrice);
        viewHolder.price.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(product.volume)) {
            // volume must parse as an integer, or parseInt throws. Integer division by 4 gives the
            // progress, e.g. "10" gives 2.
            int star = Integer.parseInt(product.volume) / 4;
            viewHolder.ratingBar.setProgress(star);
        }
        Glide.with(context)
                .load(product.getImageUrl()).centerCrop()
                .placeholder(R.drawable.icon_album)
                .crossFade().into(viewHolder.image);

        // Here you apply the animation when the view is bound
        if (convertView.getAnimation() != null) {
            // A recycled view may still be running an earlier animation, so it is stopped before
            // the row is shown again.
            convertView.getAnimation().cancel();
        }
        // Example: if rows 0–5 are shown first, rows 1–5 animate and the maximum becomes 5;
        // scrolling back to row 3 shows it with no animation.
        if (position > maxAnimatedPosition) {
            convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.list_item_enter));
            maxAnimatedPosition = position;
        }

        // The background is set on every bind because a recycled view keeps the shading of
        // whatever row it showed before.
        if (isChecked(position)) {
            convertView.setBackgroundResource(R.drawable.sp_gray_sel_bg);
        } else {
            convertView.setBackgroundResource(com.syritec.ui.R.drawable.sp_white_bg);
        }
        return convertView;
    }

    class ProductViewHolder {
        ImageView image;
        public TextView subtitle;
        public TextView price;
        TextView title;
        public RatingBar ratingBar;
    }
}
