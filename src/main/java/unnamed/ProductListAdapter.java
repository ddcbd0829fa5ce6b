/*
 * Feeds a list view with a header row followed by product rows. Each product row binds the
 * product's title, discount, prices, rating and image into a recycled layout whose child views are
 * cached in a holder stored as the view's tag. Position 0 always shows the header, so the product
 * at index 0 of the list is never displayed. As rows near the end are drawn, a registered listener
 * is told to load more. Tapping a row records it in history, logs an analytics event and routes to
 * the product's link.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.Product;

import java.text.MessageFormat;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private static int preloadThreshold = 19; //More than 19 when loading more.
    /**
     * Highest position animated so far. It starts at 0, so position 0 never animates and scrolling
     * back up shows no animation.
     */
    private int lastAnimatedPosition;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller's list and its current size drive getCount and getView.
     */
    private List<Product> products;
    private Context context;

    /**
     * Public and also settable through setListener. When null, no load-more call is made.
     */
    public OnNearEndListener listener;

    public ProductListAdapter(Context context, List<Product> products) {
        inflater = LayoutInflater.from(context);
        this.products = products;
        this.context = context;
    }

    public void setListener(OnNearEndListener listener) {
        this.listener = listener;
    }

    public interface OnNearEndListener {
        void onNearEnd();
    }

    @Override
    public int getCount() {
        // Includes the header slot, since position 0 is drawn as the header rather than as
        // products.get(0).
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list keep separate pools of recycled views for header and product
        // rows, so a convertView passed in matches its position's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1, the header. Every later position is type 0, a product row.
        return position >= 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        // A recycled view replaces this fresh holder with its tagged one. Header views carry no
        // tag, so a recycled header gets a null holder, which the header path never reads.
        ProductRowHolder holder = new ProductRowHolder();
        if (convertView == null) {
            switch (type) {
                case 0: {
                    convertView = inflater.inflate(R.layout.search_list_item, null);
                    holder.clickArea = (FrameLayout) convertView.findViewById(R.id.search_item_content);
                    holder.productImage = (ImageView) convertView.findViewById(R.id.productImage);
                    holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                    holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
                    holder.discountView = (TextView) convertView.findViewById(R.id.subTitleView);
                    holder.originalPriceView = (TextView) convertView.findViewById(R.id.discountView);
                    holder.salePriceView = (TextView) convertView.findViewById(R.id.originalPriceView);
                    break;
                }

                case 1:
                    convertView = inflater.inflate(R.layout.search_list_header, null);
                    View headerView = convertView.findViewById(R.id.headerView);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                    // Overrides the header's layout height with a dimension resource, and
                    // requestLayout applies the new height.
                    layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.search_header_height);
                    headerView.requestLayout();
                    // New header views return here, skipping the tag, the near-end check and the
                    // animation. Recycled headers fall through to them.
                    return convertView;
            }
            convertView.setTag(holder);
        } else {
            holder = (ProductRowHolder) convertView.getTag();
        }
        final Product product = products.get(position);
        switch (type) {
            case 0: {
                holder.titleView.setText(Html.fromHtml(product.productTitle));
                holder.discountView.setText(product.discount);
                // discountView shows the discount text and is hidden when the discount is exactly
                // "0%". The discount must not be null.
                if (product.discount.equals("0%")) {
                    holder.discountView.setVisibility(View.GONE);
                } else {
                    holder.discountView.setVisibility(View.VISIBLE);
                }
                holder.salePriceView.setVisibility(View.VISIBLE);
                holder.originalPriceView.setVisibility(View.VISIBLE);
                // When both prices are equal, only one price is shown and originalPriceView is made
                // invisible, keeping its space. Otherwise the sale price is shown in red, and
                // originalPriceView shows the original price struck through.
                if (product.salePrice.equals(product.originalPrice)) {
                    // setFlags replaces every paint flag with anti-aliasing alone. This clears any
                    // flag a recycled view still carries.
                    holder.salePriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    holder.salePriceView.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", product.originalPrice, product.packageType)));
                    holder.originalPriceView.setVisibility(View.INVISIBLE);
                } else {
                    holder.salePriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    holder.salePriceView.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", product.salePrice, product.packageType)));
                    // Strike-through is ORed onto the current flags so the text's other paint
                    // settings stay.
                    holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.originalPriceView.setText(Html.fromHtml(MessageFormat.format("<font color='#999999'>{0}/{1}</font>", product.originalPrice, product.packageType)));
                }
                // A non-empty volume must parse as an integer, or parseInt throws
                // NumberFormatException. When it is empty, the rating bar keeps whatever progress
                // the recycled view last showed.
                if (!TextUtils.isEmpty(product.volume)) {
                    int volume = Integer.parseInt(product.volume);
                    holder.ratingBar.setProgress(volume);
                }
                Glide.with(context).load(product.getImageUrl())
                        .centerCrop()
                        .placeholder(R.drawable.icon_album)
                        .crossFade()
                        .into(holder.productImage);
                // Each bind installs a new listener capturing this row's product, replacing the
                // one from the view's previous use.
                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting defers the history write until after this click handler returns,
                        // on the looper of the thread that creates the Handler.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ProductDao.addHistory(product);
                            }
                        });
                        SuperDealApp.getInstance().trackEvent("dataAnalytics", "searchProductClick", product.productId + "|" + product.salePrice + "|" + product.packageType);
                        // The adapter's context must be an Activity, or this cast fails when the
                        // row is tapped.
                        UrlRouter.route(null, ((Activity) context), product.getSuperDealsUrl(), null);
                    }
                });
                break;
            }
        }
        // For example, with 40 items, positions 22 to 39 give 40 minus position below 19 and fire
        // the callback, while lists of 19 or fewer never do. It fires on every such getView, so
        // the listener must tolerate repeated calls.
        if (getCount() > 19 && getCount() - position < preloadThreshold && listener != null) {
            listener.onNearEnd();
        }
        // Cancelling first keeps an animation still running on a recycled view from overlapping
        // the new one.
        if (convertView.getAnimation() != null) {
            convertView.getAnimation().cancel();
        }

        if (position > lastAnimatedPosition) {
            convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.list_item_enter));
            lastAnimatedPosition = position;
        }
        return convertView;
    }

    /**
     * Caches child lookups so findViewById runs only when a product row is first inflated.
     */
    class ProductRowHolder {
        public FrameLayout clickArea;
        public ImageView productImage;
        public TextView titleView;
        public TextView discountView;
        public TextView originalPriceView;
        public TextView salePriceView;
        public RatingBar ratingBar;
    }


}
