/*
 * Fills the screen in two stages. onCreate shows the title and image that the intent carried and
 * disables both buttons, then loadProduct asks ProductApi for the detail. showDetail stores the
 * answer in detail, which both button handlers need, and enables the buttons; showError swaps the
 * loading view for the error text. The image shown falls back from the detail's images to its
 * imageUrl, then to the intent's image.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syritec.superdeals.object.ProductDetailResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.ProductApi;
import unnamed.ProductDao;

/**
 * One product: shows what the intent carries ("productId", "productTitle", "productImage") at
 * once, then the detail from the product API, with buttons to add it to the wishlist and to open
 * its page.
 */
public class ProductActivity extends BasicActivity {
    /**
     * Key for the product API; when it is empty, no request is made and the error shows at once.
     */
    private String productId;
    private String productTitle;
    private String productImage;
    /**
     * Null until a detail arrives; addToWishlist and openProductPage do nothing while it is null.
     */
    private ProductDetailResult.ProductDetailInfo detail;

    private ImageView imageView;
    private TextView titleText;
    private TextView salePriceText;
    private TextView originalPriceText;
    private TextView errorText;
    private View loadingView;
    private Button wishlistButton;
    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // UrlRouter passes absent parameters as null extras
        productId = getIntent().getStringExtra("productId");
        productTitle = getIntent().getStringExtra("productTitle");
        productImage = getIntent().getStringExtra("productImage");
        setUpToolbar(productTitle);

        imageView = (ImageView) findViewById(R.id.product_image);
        titleText = (TextView) findViewById(R.id.product_title);
        salePriceText = (TextView) findViewById(R.id.product_sale_price);
        originalPriceText = (TextView) findViewById(R.id.product_original_price);
        // The strike-through marks the old price; OR-ing keeps the paint flags already set.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        errorText = (TextView) findViewById(R.id.product_error);
        loadingView = findViewById(R.id.product_loading);
        wishlistButton = (Button) findViewById(R.id.product_wishlist_button);
        openButton = (Button) findViewById(R.id.product_open_button);

        titleText.setText(productTitle);
        showImage(productImage);
        // Both stay disabled until showDetail has a detail, which both clicks depend on.
        wishlistButton.setEnabled(false);
        openButton.setEnabled(false);

        wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWishlist();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductPage();
            }
        });

        loadProduct();
    }

    private void loadProduct() {
        if (TextUtils.isEmpty(productId)) {
            showError();
            return;
        }
        // Loading shows and any earlier error hides before the request goes out.
        loadingView.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        try {
            // Volley delivers both callbacks on the main thread, so they can change views
            // directly.
            ProductApi.getInstance().getProduct(ApiUrls.getUrl("productApi"), params, new Response.Listener<ProductDetailResult>() {
                @Override
                public void onResponse(ProductDetailResult result) {
                    // The answer may arrive after the user has left; a finishing activity is not
                    // updated.
                    if (isFinishing()) {
                        return;
                    }
                    // An answer without its inner result counts as a failure, the same as a
                    // network error.
                    if (result == null || result.result == null) {
                        showError();
                    } else {
                        showDetail(result.result);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isFinishing()) {
                        showError();
                    }
                }
            });
        } catch (Exception e) {
            // Anything thrown while the request is built shows the error instead of ending
            // onCreate with an exception.
            e.printStackTrace();
            showError();
        }
    }

    private void showDetail(ProductDetailResult.ProductDetailInfo info) {
        detail = info;
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        // An empty detail title keeps the title the intent carried, in both the view and the
        // toolbar.
        if (!TextUtils.isEmpty(info.productTitle)) {
            titleText.setText(info.productTitle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(info.productTitle);
            }
        }
        salePriceText.setText(info.salePrice);
        originalPriceText.setText(info.originalPrice);
        String image = getImage(info);
        // When no image is found at all, the image already shown stays.
        if (!TextUtils.isEmpty(image)) {
            showImage(image);
        }
        wishlistButton.setEnabled(true);
        // Opening needs a page address, while the wishlist needs only the detail.
        openButton.setEnabled(!TextUtils.isEmpty(info.productUrl));
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showImage(String url) {
        // An empty url shows the placeholder directly, without going through Glide.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.icon_album);
            return;
        }
        // Glide.with(this) ties the load to this activity's lifecycle, so a pending load stops
        // when the activity is destroyed.
        Glide.with(this).load(url).fitCenter().placeholder(R.drawable.icon_album).crossFade().into(imageView);
    }

    /**
     * The first of the detail's images, else its imageUrl, else the image the intent carried.
     */
    private String getImage(ProductDetailResult.ProductDetailInfo info) {
        List<String> urls = info.getAllImageUrls();
        if (!urls.isEmpty()) {
            return urls.get(0);
        }
        return TextUtils.isEmpty(info.imageUrl) ? productImage : info.imageUrl;
    }

    private void addToWishlist() {
        if (detail == null) {
            return;
        }
        // the wishlist stores the first image of allImageUrls
        if (detail.getAllImageUrls().isEmpty()) {
            // Stores the fallback from getImage, which can still be the intent's image or null.
            detail.allImageUrls = getImage(detail);
        }
        // Only a row id above zero counts as stored; any other value shows the error toast.
        long rowId = ProductDao.addWishlist(detail);
        if (rowId > 0) {
            SuperDealApp.getInstance().trackEvent("productPage", "addWishlist", detail.productId);
            Toast.makeText(this, R.string.toast_add_succ, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.toast_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void openProductPage() {
        if (detail == null || TextUtils.isEmpty(detail.productUrl)) {
            return;
        }
        Intent intent = new Intent(this, SimpleWebActivity.class);
        intent.putExtra("url", detail.productUrl);
        // Falls back to the title the intent carried when the detail has none.
        intent.putExtra("title", TextUtils.isEmpty(detail.productTitle) ? productTitle : detail.productTitle);
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "page_product_ac";
    }
}
