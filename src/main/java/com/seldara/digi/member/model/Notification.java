/*
 * Read-only notification entry made of nine strings with getters only. url, screen, target and
 * created_at are kept as plain text, with no parsing here.
 */
package com.seldara.digi.member.model;

public class Notification {
    private String id;
    private String title;
    private String message;
    private String image;
    private String url;
    private String screen;
    private String username;
    private String target;
    private String created_at;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getScreen() {
        return screen;
    }

    public String getUsername() {
        return username;
    }

    public String getTarget() {
        return target;
    }

    public String getCreated_at() {
        return created_at;
    }
}
