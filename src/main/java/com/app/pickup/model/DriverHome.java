/*
 * Immutable record of one car owned by a driver, built from one entry of the server's car list.
 * Every value is kept as the string the server sent.
 */
package com.app.pickup.model;

public class DriverHome {
    private String caruserid;
    private String carid;
    private String carname;
    private String carnumber;
    private String seatcapacity;
    private String cartype;
    private String carisactive;
    private String carrent;

    /**
     * Arguments follow the field order; DriverHomeFragmentActivity fills them from the JSON keys
     * of the same names.
     */
    public DriverHome(String caruserid, String carid, String carname, String carnumber, String seatcapacity, String cartype, String carisactive, String carrent) {
        this.caruserid = caruserid;
        this.carid = carid;
        this.carname = carname;
        this.carnumber = carnumber;
        this.seatcapacity = seatcapacity;
        this.cartype = cartype;
        this.carisactive = carisactive;
        this.carrent = carrent;
    }

    public String getCaruserid() {
        return caruserid;
    }

    public String getCarid() {
        return carid;
    }

    public String getCarname() {
        return carname;
    }

    public String getCarnumber() {
        return carnumber;
    }

    public String getSeatcapacity() {
        return seatcapacity;
    }

    public String getCartype() {
        return cartype;
    }

    public String getCarisactive() {
        return carisactive;
    }

    public String getCarrent() {
        return carrent;
    }
}
