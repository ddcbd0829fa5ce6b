/*
 * List adapter for saved products, with multi-select through an action mode. Each row shows the
 * title, prices with package type, an image and a rating bar reset to zero; checked rows get a
 * gray background. The action menu either removes the checked rows, from the list given to the
 * constructor and through ProductDao, or toggles every row checked. The list is held by reference,
 * so removals also change the caller's list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syritec.superdeals.R;
import com.syritec.superdeals.object.ProductDetailResult;
import com.syritec.ui.extras.actionbar.MultiChoiceBaseAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MultiChoiceProductAdapter extends MultiChoiceBaseAdapter {

    private List<ProductDetailResult.ProductDetailInfo> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Highest position animated so far. Only rows past it play the appear animation, so scrolling
     * back up does not animate, and row 0 never does because this starts at 0.
     */
    private int lastPosition;
    private String tag;
    /**
     * Toggled by select-all. It starts false, and is false again when the action mode ends, so the
     * first press checks every row and the next press unchecks them all.
     */
    private boolean allChecked = false;

    @Override
    public Object getItem(int position) {
        return getProductInfo(position);
    }

    public MultiChoiceProductAdapter(Context context, List<ProductDetailResult.ProductDetailInfo> items){
        super(null);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ProductDetailResult.ProductDetailInfo getProductInfo(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; onActionItemClicked relies on this when it indexes items with checked
        // ids.
        return position;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean consumed = false;
        if(menuItem.getItemId() == R.id.menu_remove){
            Log.d(tag, "delete menu");
            List<ProductDetailResult.ProductDetailInfo> productsToDelete = new ArrayList<ProductDetailResult.ProductDetailInfo>();
            // All rows are collected first and removed afterwards, so indices do not shift while
            // checked positions are still being read.
            for (long position : getCheckedItems()) {
                productsToDelete.add(items.get((int)position));
            }
            // removeAll drops every element equal to a chosen one, so equal duplicates go as well.
            items.removeAll(productsToDelete);
            ProductDao.deleteWishlist(productsToDelete);
            Toast.makeText(context, "Delete Success!", Toast.LENGTH_SHORT).show();
            finishActionMode();
            // True marks the click as handled; any other menu item returns false.
            consumed = true;
            notifyDataSetChanged();
        } else if(menuItem.getItemId() == R.id.menu_select_all){
            if(allChecked) {
                allChecked = false;
            }else{
                allChecked = true;
            }
            // Every index from 0 to getCount() - 1 gets the new state.
            for (int i = 0; i < getCount(); i++) {
                setItemChecked(i, allChecked);
            }
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        allChecked = false;
        super.onDestroyActionMode(actionMode);
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder;
        // A new row inflates the layout and looks up its children once; a recycled row reuses the
        // holder stored in its view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_detail_cart_item_layout, null);
            holder = new DetailViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // The sale price goes into the subtotal view and the original price into the cost
            // view.
            holder.salePrice = (TextView) convertView.findViewById(R.id.subtotal);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.cost);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        final ProductDetailResult.ProductDetailInfo info = items.get(position);
        holder.title.setText(Html.fromHtml(info.productTitle));
        // The amount is shown in one color, then /packageType in gray; for example, 9.99 and box
        // give 9.99/box.
        holder.originalPrice.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", info.originalPrice, info.packageType)));
        holder.originalPrice.setVisibility(View.VISIBLE);
        // Equal prices show one price with the original hidden; otherwise the original is struck
        // through and the sale price is shown.
        if (info.salePrice.equals(info.originalPrice)) {
            // setFlags resets the paint to anti-alias only.
            holder.salePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.salePrice.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", info.originalPrice, info.packageType)));
            holder.originalPrice.setVisibility(View.GONE);
        } else {
            // Strike-through is ORed onto the existing flags of the original price.
            holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.salePrice.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", info.salePrice, info.packageType)));
        }

        holder.salePrice.setVisibility(View.VISIBLE);
        holder.ratingBar.setProgress(0);

        // Glide loads the image with full disk caching, shows a placeholder until it arrives, and
        // center-crops and cross-fades it.
        Glide.with(context).load(info.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().placeholder(R.drawable.icon_album).centerCrop().into(holder.image);
        // Any animation left from the row's earlier use is cancelled before deciding whether to
        // start a new one.
        if(null != convertView.getAnimation())
            convertView.getAnimation().cancel();
        if(position>lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.appear_from_buttom);
            convertView.startAnimation(animation);
            lastPosition = position;
        }
        // The background is set on each bind because recycled rows keep their previous background.
        if(isChecked(position)) {
            convertView.setBackgroundResource(R.drawable.sp_gray_sel_bg);
        }else{
            convertView.setBackgroundResource(com.syritec.ui.R.drawable.sp_white_bg);
        }
        return convertView;
    }

    class DetailViewHolder {
        public ImageView image;
        public TextView title;
        public TextView salePrice;
        public TextView originalPrice;
        public RatingBar ratingBar;
    }
}
