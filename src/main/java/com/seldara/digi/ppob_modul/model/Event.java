/*
 * A plain Serializable record of public String fields plus one Boolean flag. is_allday is a boxed
 * Boolean, so it can be null.
 */
package com.seldara.digi.ppob_modul.model;

import java.io.Serializable;

public class Event implements Serializable{
    public  String name;
    public  String email;
    public  String location;
    public  String from;
    public  String to;
    public  Boolean is_allday;
    public  String timezone;
    public  String div_nya;
    public  String passwordnya;
    public  String digi;
    public  String closeconf;
    public  String linkaja;
}
