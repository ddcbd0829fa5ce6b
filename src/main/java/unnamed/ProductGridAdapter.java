/*
 * RecyclerView adapter for a staggered product grid. The last adapter position is always bound as
 * a full-width load-more footer, and every other position as a one-column product card showing
 * title, discount, both prices and an image. Tapping a card records it in history, sends a click
 * event and routes to the product URL, with the context cast to an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.Product;

import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Product> products;
    private final LayoutInflater inflater;
    private Context context;

    public ProductGridAdapter(Context context, List<Product> products) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.products = products;

    }


    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items, position 9 gives 1 (footer) and positions 0 to 8 give 0
        // (card).
        return (position + 1 == getItemCount()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because the RecyclerView
        // attaches the view itself.
        return viewType == 1 ? new FooterViewHolder(inflater.inflate(R.layout.load_more_result_item_layout, parent, false)) :
                new ProductViewHolder(inflater.inflate(R.layout.base_grid_item_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires a StaggeredGridLayoutManager; params from any other layout manager
        // throw ClassCastException here.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if (holder instanceof ProductViewHolder) {
            final Product product = products.get(position);
            // Cards take a single column.
            params.setFullSpan(false);
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.title.setText(product.productTitle);
            productViewHolder.discount.setText(product.discount);
            // The badge is hidden when the discount is null, empty or exactly 0%.
            if (product.discount == null || TextUtils.isEmpty(product.discount) || product.discount.equals("0%")) {
                productViewHolder.discount.setVisibility(View.GONE);
            } else {
                productViewHolder.discount.setVisibility(View.VISIBLE);
            }
            productViewHolder.originalPrice.setVisibility(View.VISIBLE);
            // Prices are set as plain text, without markup or package type.
            productViewHolder.originalPrice.setText(product.originalPrice);
            productViewHolder.salePrice.setVisibility(View.VISIBLE);
            productViewHolder.salePrice.setText(product.salePrice);
            Glide.with(context).load(product.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().placeholder(R.drawable.icon_album).centerCrop().into(productViewHolder.image);
            productViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posting defers the history write to a later pass of this thread's message
                    // queue, after the click handler returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ProductDao.addHistory(product);
                        }
                    });
                    // The label is id|salePrice, for example 42|9.99.
                    SuperDealApp.getInstance().trackEvent("dataAnalytics", "searchProductClick", product.productId+"|"+product.salePrice);
                    UrlRouter.route(null, (Activity) context, product.getSuperDealsUrl(), null);
                }
            });

        } else if (holder instanceof FooterViewHolder && params != null) {
            params.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView discount;
        private TextView salePrice;
        private TextView originalPrice;
        private FrameLayout container;
        private ImageView image;

        ProductViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            discount = (TextView) itemView.findViewById(R.id.discount);
            // The sale price goes into the subtotal view and the original price into the cost
            // view.
            salePrice = (TextView) itemView.findViewById(R.id.subtotal);
            originalPrice = (TextView) itemView.findViewById(R.id.cost);

        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The footer has no child views to bind; onBindViewHolder only sets its span.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }



}
