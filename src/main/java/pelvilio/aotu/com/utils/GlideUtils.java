/*
 * Shared instance that loads a URL into an ImageView with Glide. The request is bound to the view,
 * so it follows the view's host lifecycle.
 */
package pelvilio.aotu.com.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {
    private static final GlideUtils instance = new GlideUtils();

    public static GlideUtils getInstance() {
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
