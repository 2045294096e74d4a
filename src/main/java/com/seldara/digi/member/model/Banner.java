/*
 * Holds one banner record: display data (title, tipe, value, url), a location with coordinates and
 * a permitted radius, ordering data (position, ranking) and timestamps. All fields are Strings
 * except the Long id. It only stores and returns values, with no parsing, so whoever uses the
 * coordinates and radius must convert them.
 */
package com.seldara.digi.member.model;

public class Banner {

    private Long id;
    private String title;
    private String tipe;
    private String value;
    private String url;
    /**
     * Coordinates and radius are text; Double.parseDouble would throw on null or an empty string,
     * so callers must check them before converting.
     */
    private String latitude;
    private String longitude;
    private String position;
    /**
     * ranking is a String, so ordering by it as text puts "10" before "9".
     */
    private String ranking;
    private String updated_at;
    private String created_at;
    private String entityid;
    private String entity_name;
    private String location_name;
    private String permitted_radius;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The accessors are named latitudex and longitudex while the fields are latitude and
     * longitude, so mappers that go by getter names and those that go by field names use different
     * keys.
     */
    public String getLatitudex() {
        return latitude;
    }

    public void setLatitudex(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitudex() {
        return longitude;
    }

    public void setLongitudex(String longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    /**
     * getNilai/setNilai read and write the value field, with the same split between accessor name
     * and field name.
     */
    public String getNilai() {
        return value;
    }

    public void setNilai(String value) {
        this.value = value;
    }

    public String getcreated_at() {
        return created_at;
    }

    public void setcreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getupdated_at() {
        return updated_at;
    }

    public void setupdated_at(String updated_at) {
        this.updated_at = updated_at;
    }


    public String getposition() {
        return position;
    }

    public void setposition(String position) {
        this.position = position;
    }

    public String getranking() {
        return ranking;
    }

    public void setranking(String ranking) {
        this.ranking = ranking;
    }


    public String getentityid() {
        return entityid;
    }

    public void setentityid(String entityid) {
        this.entityid = entityid;
    }

    public String getentity_name() {
        return entity_name;
    }

    public void setentity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public String getlocation_name() {
        return location_name;
    }

    public void setlocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getpermitted_radius() {
        return permitted_radius;
    }

    public void setpermitted_radius(String permitted_radius) {
        this.permitted_radius = permitted_radius;
    }
}
