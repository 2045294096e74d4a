/*
 * Read-only holder of six strings with getters only, so all values come from outside the class.
 * created_at is text, not a parsed date.
 */
package com.seldara.digi.member.repositories;

public class NewsDetail {
    private String title;
    private String created_at;
    private String created_by;
    private String title_image;
    private String style;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getStyle() {
        return style;
    }

    public String getDesc() {
        return desc;
    }
}
