/*
 * Stand-in for com.synnapps.carouselview (CarouselView), which no registry serves: only the
 * members the app calls. The carousel reports a tap on a page's image through this listener.
 */
package com.synnapps.carouselview;

public interface ImageClickListener {
    /** The image of page {@code position} was tapped. */
    void onClick(int position);
}
