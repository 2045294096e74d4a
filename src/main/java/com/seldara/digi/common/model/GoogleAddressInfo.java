/*
 * Mutable holder with no logic: callers fill each part through its setter, and admin area,
 * locality, feature name and the coordinates can be read back unchanged.
 */
package com.seldara.digi.common.model;

/**
 * Address parts of the device's location, as the Geocoder returns them. "latitue" is spelled as
 * its callers spell it.
 */
public class GoogleAddressInfo {
    /**
     * String parts stay null until their setter runs, and the getters pass that null on.
     */
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String featureName;
    private String postalCode;
    /**
     * Unset coordinates read as 0.0, so an object that was never filled reports latitude 0.0,
     * longitude 0.0 rather than an absent position.
     */
    private double latitue;
    private double longitude;

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        this.subAdminArea = subAdminArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public double getLatitue() {
        return latitue;
    }

    /**
     * Stores any double as given, with no range check, so a value outside -90..90 is kept too.
     */
    public void setLatitue(double latitue) {
        this.latitue = latitue;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
