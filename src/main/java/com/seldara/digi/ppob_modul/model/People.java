/*
 * A plain model with public fields. section defaults to false, and the two-argument constructor
 * sets only name and section.
 */
package com.seldara.digi.ppob_modul.model;

import android.graphics.drawable.Drawable;

public class People {
    public String name;
    public int image;
    public String email;
    public Drawable imageDrw;
    public boolean section = false;

    public People() {}
    public People(String name, boolean section) {
        this.name = name;
        this.section = section;
    }
}
