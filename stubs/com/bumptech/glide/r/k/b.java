/* Stand-in for an image-loading library (outside library that cannot be had): the transition of a loaded image. */
package com.bumptech.glide.r.k;

/**
 * How a loaded resource is shown (the stand-in uses none and passes null).
 */
public interface b<R> {
}
