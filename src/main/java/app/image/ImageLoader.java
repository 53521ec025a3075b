/*
 * Hands image loading to Glide. with returns Glide's RequestManager, so load requests follow the
 * given context's lifecycle.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * 图片加载, 交给 Glide
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
