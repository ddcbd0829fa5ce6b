/*
 * Grid adapter for product search results. Each row shows the title, a discount badge, the sale
 * price and struck-through original price, a rating bar from volume, and an image. Clicking a row
 * records it in history, sends a click event and routes to the product URL. Binding rows near the
 * end of a long list calls the load-more listener, and rows play an animation when first reached
 * going down.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.Product;

import java.text.MessageFormat;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;
    /**
     * Number of rows from the end within which binding asks for more items; it works together with
     * the fixed 19-item minimum below.
     */
    private static int loadThreshold = 19;
    private int lastPosition;
    /**
     * Optional; while null, load-more is never requested.
     */
    public LoadMoreListener listener;

    public void setListener(LoadMoreListener listener){
        this.listener = listener;
    }

    public ProductAdapter(Context context, List<Product> products) {
        this.inflater = LayoutInflater.from(context);
        this.products = products;
        this.context = context;

    }

    @Override
    public int getCount() {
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is type 1 and every later row is type 0, so the list never recycles a view
        // between the first row and the rest.
        return position >= 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_grid_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.container = (FrameLayout) convertView.findViewById(R.id.container);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);
            // Here originalPrice reads the subtotal view and salePrice the cost view.
            holder.originalPrice = (TextView) convertView.findViewById(R.id.subtotal);
            holder.salePrice = (TextView) convertView.findViewById(R.id.cost);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Product product = products.get(position);
        holder.title.setText(Html.fromHtml(product.productTitle));
        holder.discount.setText(product.discount);
        // The badge is hidden only for the exact text 0%.
        if (product.discount.equals("0%")) {
            holder.discount.setVisibility(View.GONE);
        } else {
            holder.discount.setVisibility(View.VISIBLE);
        }
        holder.salePrice.setVisibility(View.VISIBLE);
        holder.originalPrice.setVisibility(View.VISIBLE);
        // Equal prices show one price and hide the original; different prices show the sale price
        // and the original struck through.
        if (product.salePrice.equals(product.originalPrice)) {
            holder.salePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.salePrice.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", product.originalPrice, product.packageType)));
            // INVISIBLE, unlike GONE, keeps the original price's space in the layout.
            holder.originalPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.salePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.salePrice.setText(Html.fromHtml(MessageFormat.format("<font color='#e62e04'>{0}</font><font color='#999999'>/{1}</font>", product.salePrice, product.packageType)));
            holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The original price is shown in gray as amount/package, for example 12.00/box.
            holder.originalPrice.setText(Html.fromHtml(MessageFormat.format("<font color='#999999'>{0}/{1}</font>", product.originalPrice, product.packageType)));
        }

        if (!TextUtils.isEmpty(product.volume)) {
            // A non-integer volume throws NumberFormatException; an empty one leaves the bar as it
            // was.
            int curProgress = Integer.parseInt(product.volume);
            holder.ratingBar.setProgress(curProgress);
        }
        Glide.with(context).load(product.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().placeholder(R.drawable.icon_album).centerCrop().into(holder.image);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting defers the history write to a later pass of this thread's message queue,
                // after the click handler returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ProductDao.addHistory(product);
                    }
                });
                // The label is id|salePrice|packageType, for example 42|9.99|box.
                SuperDealApp.getInstance().trackEvent("dataAnalytics", "searchProductClick", product.productId+"|"+product.salePrice+"|"+product.packageType);
                // The context must be an Activity, because it is cast here.
                UrlRouter.route(null, (Activity) context, product.getSuperDealsUrl(), null);
            }
        });
        // close to the end of the list: ask the listener for more items
        if (getCount() > 19 && getCount() - position < loadThreshold && listener!=null) {
            listener.onLoadMore();
        }
        // Any leftover animation is cancelled before deciding whether to start another.
        if(null!=convertView.getAnimation()){
            convertView.getAnimation().cancel();
        }
        // Only positions past the furthest animated one play the animation, so scrolling up does
        // not replay it; row 0 never animates.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.appear_from_buttom);
            convertView.startAnimation(animation);
            lastPosition = position;
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView discount;
        public TextView originalPrice;
        public TextView salePrice;
        public RatingBar ratingBar;
        public FrameLayout container;
    }

    public interface LoadMoreListener{
        abstract void onLoadMore();
    }
}
