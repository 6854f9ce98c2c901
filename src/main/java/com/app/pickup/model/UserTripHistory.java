/*
 * Holds one trip record as seen from the rider side: driver name and number, route, date, status,
 * amounts, car details, booking id, plus tip, rating and comments. Every value is a String kept as
 * given, with no conversion or validation, so a null or empty entry passes straight through to the
 * getters. The class offers an empty constructor for setter-based filling and an eighteen-argument
 * constructor that sets everything in one call.
 */
package com.app.pickup.model;

public class UserTripHistory {

    private String tripdrivername;
    private String trippickuplocation;
    private String tripdroplocation;
    private String tripdate;
    private String tripstatus;
    private String tripamount;
    private String tripimage;
    private String tripdrivernumber;

    /**
     * Set from the constructor parameter named trackingmap.
     */
    private String triptrackingmap;

    /**
     * Car model and car number come from constructor parameters named carmodel and carnumber.
     */
    private String tripcarmodel;
    private String tripcarnumber;

    /**
     * Base amount, coupon code and offer amount are kept as text next to tripamount; nothing here
     * computes one from another.
     */
    private String tripbaseamount;
    private String tripcouponcode;
    private String tripofferamount;

    /**
     * Its accessors are getBookingId and setBookingId, in camel case unlike the trip-prefixed
     * fields.
     */
    private String bookingId;

    //TipRating
    private String tip_amount;
    private String rating;
    private String comments;

    /**
     * Leaves all eighteen fields null until setters run.
     */
    public UserTripHistory() {

    }

    /**
     * Eighteen positional String parameters. Several lack the trip prefix (trackingmap, carmodel,
     * carnumber, baseamount, couponcode, offeramount) but land in the matching trip-prefixed
     * fields. Because every argument is a String, a misordered call compiles and fills the wrong
     * fields.
     */
    public UserTripHistory(String tripdrivername, String trippickuplocation, String tripdroplocation, String tripdate, String tripstatus, String tripamount, String tripimage, String tripdrivernumber, String trackingmap, String carmodel, String carnumber, String baseamount, String couponcode, String offeramount, String bookingId, String tip_amount, String rating, String comments) {
        this.tripdrivername = tripdrivername;
        this.trippickuplocation = trippickuplocation;
        this.tripdroplocation = tripdroplocation;
        this.tripdate = tripdate;
        this.tripstatus = tripstatus;
        this.tripamount = tripamount;
        this.tripimage = tripimage;
        this.tripdrivernumber = tripdrivernumber;
        this.triptrackingmap = trackingmap;
        this.tripcarmodel = carmodel;
        this.tripcarnumber = carnumber;
        this.tripbaseamount = baseamount;
        this.tripcouponcode = couponcode;
        this.tripofferamount = offeramount;
        this.bookingId = bookingId;
        this.tip_amount = tip_amount;
        this.rating = rating;
        this.comments = comments;
    }

    public String getTripdrivername() {
        return tripdrivername;
    }

    public void setTripdrivername(String tripdrivername) {
        this.tripdrivername = tripdrivername;
    }

    public String getTrippickuplocation() {
        return trippickuplocation;
    }

    public void setTrippickuplocation(String trippickuplocation) {
        this.trippickuplocation = trippickuplocation;
    }

    public String getTripdroplocation() {
        return tripdroplocation;
    }

    public void setTripdroplocation(String tripdroplocation) {
        this.tripdroplocation = tripdroplocation;
    }

    public String getTripdate() {
        return tripdate;
    }

    public void setTripdate(String tripdate) {
        this.tripdate = tripdate;
    }

    public String getTripstatus() {
        return tripstatus;
    }

    public void setTripstatus(String tripstatus) {
        this.tripstatus = tripstatus;
    }

    public String getTripamount() {
        return tripamount;
    }

    public void setTripamount(String tripamount) {
        this.tripamount = tripamount;
    }

    public String getTripimage() {
        return tripimage;
    }

    public void setTripimage(String tripimage) {
        this.tripimage = tripimage;
    }

    public String getTripdrivernumber() {
        return tripdrivernumber;
    }

    public void setTripdrivernumber(String tripdrivernumber) {
        this.tripdrivernumber = tripdrivernumber;
    }

    public String getTriptrackingmap() {
        return triptrackingmap;
    }

    public void setTriptrackingmap(String triptrackingmap) {
        this.triptrackingmap = triptrackingmap;
    }

    public String getTripcarmodel() {
        return tripcarmodel;
    }

    public void setTripcarmodel(String tripcarmodel) {
        this.tripcarmodel = tripcarmodel;
    }

    public String getTripcarnumber() {
        return tripcarnumber;
    }

    public void setTripcarnumber(String tripcarnumber) {
        this.tripcarnumber = tripcarnumber;
    }

    public String getTripbaseamount() {
        return tripbaseamount;
    }

    public void setTripbaseamount(String tripbaseamount) {
        this.tripbaseamount = tripbaseamount;
    }

    public String getTripcouponcode() {
        return tripcouponcode;
    }

    public void setTripcouponcode(String tripcouponcode) {
        this.tripcouponcode = tripcouponcode;
    }

    public String getTripofferamount() {
        return tripofferamount;
    }

    public void setTripofferamount(String tripofferamount) {
        this.tripofferamount = tripofferamount;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Accessor names keep the underscore from the field name tip_amount.
     */
    public String getTip_amount() {
        return tip_amount;
    }

    public void setTip_amount(String tip_amount) {
        this.tip_amount = tip_amount;
    }

    /**
     * Rating is stored as text, and no range or format is checked here.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
