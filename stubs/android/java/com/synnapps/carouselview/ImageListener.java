/*
 * Stand-in for com.synnapps.carouselview (CarouselView), which no registry serves: only the
 * members the app calls. The carousel asks this listener to fill the image of each page.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    /** Puts the image of page {@code position} into {@code imageView}. */
    void setImageForPosition(int position, ImageView imageView);
}
