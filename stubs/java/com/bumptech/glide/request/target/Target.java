// Stand-in for Glide's Target; the loader stand-in passes none to listeners.
package com.bumptech.glide.request.target;

/**
 * Glide's Target declares lifecycle and sizing methods; this one declares none.
 */
public interface Target<R> {
}
