/*
 * Static wrappers around Glide's load chain that differ in their source and extras. URL loads
 * cross-fade in over a placeholder, optionally through a bitmap Transformation, while resource
 * loads have no placeholder. Each request follows the Context's lifecycle through Glide.with.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

/**
 * Glide 3 loads into image views, with a placeholder while loading.
 */
public class ImageLoader {

    public static void load(Context context, ImageView imageView, String url, int placeholderRes) {
        Glide.with(context).load(url).crossFade().placeholder(placeholderRes).into(imageView);
    }

    public static void load(Context context, ImageView imageView, String url, Transformation<Bitmap> transformation, int placeholderRes) {
        Glide.with(context).load(url).crossFade().bitmapTransform(transformation).placeholder(placeholderRes).into(imageView);
    }

    public static void load(Context context, ImageView imageView, int resId) {
        // The only variant without a cross-fade.
        Glide.with(context).load(resId).into(imageView);
    }

    public static void load(Context context, ImageView imageView, int resId, Transformation<Bitmap> transformation) {
        Glide.with(context).load(resId).crossFade().bitmapTransform(transformation).into(imageView);
    }
}
