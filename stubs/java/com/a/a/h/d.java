// Stand-in for Glide's RequestListener (obfuscated name).
package com.a.a.h;

import com.a.a.h.b.j;

public interface d<T, R> {
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
