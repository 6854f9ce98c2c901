/*
 * Holds one pickup entry as six mutable String values: customer name, mobile number, pick
 * location, drop location, car id and user id. Callers either pass all six to the full constructor
 * or create an empty instance and fill it through the setters. Nothing is validated, so any field
 * may be null or empty.
 */
package com.app.pickup.model;

public class DriverPickupList {
    private String pickupcustname;
    private String pickupcustmobileno;
    private String pickuppicklocation;
    private String pickupdroplocation;
    private String pickupcarid;
    private String pickupuserid;

    /**
     * Leaves every field null until the matching setter runs.
     */
    public DriverPickupList() {

    }

    /**
     * Arguments are positional and all of type String, so swapping two of them still compiles and
     * silently fills the wrong fields; keep call sites in the declared order.
     */
    public DriverPickupList(String pickupcustname, String pickupcustmobileno, String pickuppicklocation, String pickupdroplocation, String pickupcarid, String pickupuserid) {
        this.pickupcustname = pickupcustname;
        this.pickupcustmobileno = pickupcustmobileno;
        this.pickuppicklocation = pickuppicklocation;
        this.pickupdroplocation = pickupdroplocation;
        this.pickupcarid = pickupcarid;
        this.pickupuserid = pickupuserid;
    }

    public String getPickupcustname() {
        return pickupcustname;
    }

    public void setPickupcustname(String pickupcustname) {
        this.pickupcustname = pickupcustname;
    }

    public String getPickupcustmobileno() {
        return pickupcustmobileno;
    }

    public void setPickupcustmobileno(String pickupcustmobileno) {
        this.pickupcustmobileno = pickupcustmobileno;
    }

    public String getPickuppicklocation() {
        return pickuppicklocation;
    }

    public void setPickuppicklocation(String pickuppicklocation) {
        this.pickuppicklocation = pickuppicklocation;
    }

    public String getPickupdroplocation() {
        return pickupdroplocation;
    }

    public void setPickupdroplocation(String pickupdroplocation) {
        this.pickupdroplocation = pickupdroplocation;
    }

    public String getPickupcarid() {
        return pickupcarid;
    }

    public void setPickupcarid(String pickupcarid) {
        this.pickupcarid = pickupcarid;
    }

    public String getPickupuserid() {
        return pickupuserid;
    }

    public void setPickupuserid(String pickupuserid) {
        this.pickupuserid = pickupuserid;
    }
}
