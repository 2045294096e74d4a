/*
 * Read-only news item: every field has a getter and none has a setter, so its values come from
 * filling the object from outside its methods.
 */
package com.seldara.digi.member.model;

public class BeritaTerbaru {
    private String id;
    private String title;
    private String short_desc;
    private String title_image;
    private String url;
    private String created_at;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getUrl() {
        return url;
    }

    public String getCreated_at() {
        return created_at;
    }
}
