/*
 * Read-only office entry. It gives the distance twice as strings, once in km and once in meters.
 * It also holds two coordinate pairs: the office's own and the *asal pair. All values are text, so
 * callers must parse them before doing any arithmetic.
 */
package com.seldara.digi.member.model;

public class KantorTerdekat {
    private String name;
    private String namakantor;
    /**
     * distancekm and distancemeter are separate fields, and nothing here keeps them consistent
     * with each other.
     */
    private String distancekm;
    private String distancemeter;
    private String latitude;
    private String longitude;
    private String latitudeasal;
    private String longitudeasal;

    public String getName() {
        return name;
    }

    public String getNamakantor() {
        return namakantor;
    }

    public String getDistancekm() {
        return distancekm;
    }

    public String getDistancemeter() {
        return distancemeter;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitudeasal() {
        return latitudeasal;
    }

    public String getLongitudeasal() {
        return longitudeasal;
    }
}
