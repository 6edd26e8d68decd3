package com.zenmetro.kameng.utils;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.e_2;
import com.a.a.h.b.j;
import com.zenmetro.kameng.R;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

    public static void loadImage(Context context, ImageView imageView, String url) {

        //imageView不能为null
        if (imageView == null)
            throw new IllegalArgumentException("argument error");

        e_2.b(context)
                .a(url)
                .a(R.drawable.ic_image_loading)
                .b(R.drawable.ic_image_loadfail)
                .c()
                .a(new com.a.a.h.d<String, com.a.a.d.d.b.b_2>() {
                    @Override
                    public boolean a(com.a.a.d.d.b.b_2 resource, String model, j<com.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.a.a.d.d.b.b_2> target, boolean isFirstResource) {
                        Logger.e("ImageLoaderUtils","onException"+e);
                        return false;
                    }
                })
                .a(imageView);
    }
}
