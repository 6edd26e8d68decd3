// Stand-in for Glide's GlideDrawable: a loaded bitmap as a Drawable.
package com.bumptech.glide.load.resource.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A plain BitmapDrawable, where Glide's is abstract and animatable.
 */
public class GlideDrawable extends BitmapDrawable {
    public GlideDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
