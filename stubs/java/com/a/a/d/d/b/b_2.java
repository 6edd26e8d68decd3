// Stand-in for Glide's GlideDrawable (obfuscated name): a loaded bitmap as a Drawable.
package com.a.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class b_2 extends BitmapDrawable {
    public b_2(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
