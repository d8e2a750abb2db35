/*
 * Implements the banner library's ImageLoader by loading each path, cast to String, into the
 * ImageView through GlideUtils. The load is skipped when off the main thread or when the activity
 * is already destroyed.
 */
package pelvilio.aotu.com.modulle.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;
import com.youth.banner.loader.ImageLoader;

import pelvilio.aotu.com.utils.GlideUtils;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Activity activity = (Activity) context;
        // The Activity cast runs before these checks, so the context passed in must be an
        // Activity.
        if (context == null || !Util.isOnMainThread() || activity.isDestroyed()) return;
        GlideUtils.getInstance().loadImage((String) path,imageView);
    }
}
