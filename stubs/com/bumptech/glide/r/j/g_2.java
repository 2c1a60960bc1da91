/* Stand-in for an image-loading library (outside library that cannot be had): the target a loaded image is handed to. */
package com.bumptech.glide.r.j;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded resource, or the failure.
 */
public abstract class g_2<R> {

    public g_2() {
    }

    /** The load failed. */
    public abstract void d(Drawable errorDrawable);

    /** The resource is ready. */
    public abstract void b(R resource, com.bumptech.glide.r.k.b<? super R> transition);
}
