/*
 * Holds a single String path with a get/set pair; it stays null until set.
 */
package com.seldara.digi.member.model;

public class Photo {

    private String pathFoto;
    public String getPathFoto() {
        return pathFoto;
    }
    public void setPathFoto(String pathFoto) {
        this.pathFoto = pathFoto;
    }

}
