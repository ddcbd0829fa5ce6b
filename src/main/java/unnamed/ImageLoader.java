package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A thin front to Glide: ImageLoader.with(context).load(url)...into(imageView).
 */
public class ImageLoader {
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * The context may be an Activity; Glide then ties the load to its lifecycle.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public Request load(String url) {
        return new Request(requestManager.load(url));
    }

    public static class Request {
        private DrawableRequestBuilder<String> builder;

        private Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        /**
         * Caches both the downloaded and the resized image, and fades the image in.
         */
        public Request applyDefaults() {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade();
            return this;
        }

        public Request centerCrop() {
            builder = builder.centerCrop();
            return this;
        }

        public Request fitCenter() {
            builder = builder.fitCenter();
            return this;
        }

        public Request placeholder(int resourceId) {
            builder = builder.placeholder(resourceId);
            return this;
        }

        public Request crossFade() {
            builder = builder.crossFade();
            return this;
        }

        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
