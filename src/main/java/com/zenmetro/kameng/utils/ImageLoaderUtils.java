/*
 * Loads an image from a URL string into an ImageView through Glide, showing a loading drawable
 * while the request runs and a failure drawable if it fails. The listener only logs load
 * exceptions. Both callbacks return false, so Glide still sets the image or the error drawable
 * itself.
 */
package com.zenmetro.kameng.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenmetro.kameng.R;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

    /**
     * Throws before any Glide call when imageView is null; context and url are passed on
     * unchecked.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {

        //imageView不能为null
        if (imageView == null)
            throw new IllegalArgumentException("argument error");

        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.ic_image_loading)
                .error(R.drawable.ic_image_loadfail)
                .c()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Logger.e("ImageLoaderUtils","onException"+e);
                        return false;
                    }
                })
                .into(imageView);
    }
}
