/*
 * Read-only place definition made of names, a center point and permittedRadius. The center and
 * radius are doubles, each 0.0 when absent, so a missing radius reads as zero.
 */
package com.seldara.digi.member.model;

public class QRLocation {
    private String name;
    private String entityName;
    private String locationName;
    private double latitude;
    private double longitude;
    private double permittedRadius;

    public String getName() {
        return name;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getPermittedRadius() {
        return permittedRadius;
    }
}
