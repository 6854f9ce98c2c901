/*
 * Carries one trip record for a driver-side history as twelve String fields: customer name, pickup
 * and drop locations, date, status, amounts, images, trip number and coupon details. Values are
 * stored exactly as given, with no parsing or checks, so amounts and the date stay text and any
 * formatting is left to whoever reads them. Instances are built either through the twelve-argument
 * constructor or through the no-argument one followed by setters.
 */
package com.app.pickup.model;

public class DriverTripHistory {

    private String tripcustomername;
    private String trippickuplocation;
    private String tripdroplocation;
    private String tripdate;
    private String tripstatus;
    private String tripamount;
    private String tripimage;
    private String tripnumber;
    private String tripTrackingImage;

    /**
     * Base amount, coupon code and offer amount are separate text values; nothing here relates
     * them to tripamount, so any arithmetic between them must happen where they are read.
     */
    private String tripBaseAmount;
    private String tripCouponCode;
    private String tripOfferAmount;

    /**
     * Leaves all twelve fields null until setters run.
     */
    public DriverTripHistory() {

    }

    /**
     * All twelve parameters are String and matched by position, so an out-of-order call site
     * compiles and fills the wrong fields; the order ends with tracking image, base amount, coupon
     * code and offer amount.
     */
    public DriverTripHistory(String tripcustomername, String trippickuplocation, String tripdroplocation, String tripdate, String tripstatus, String tripamount, String tripimage, String tripnumber, String tripTrackingImage, String tripBaseAmount, String tripCouponCode, String tripOfferAmount) {
        this.tripcustomername = tripcustomername;
        this.trippickuplocation = trippickuplocation;
        this.tripdroplocation = tripdroplocation;
        this.tripdate = tripdate;
        this.tripstatus = tripstatus;
        this.tripamount = tripamount;
        this.tripimage = tripimage;
        this.tripnumber = tripnumber;
        this.tripTrackingImage = tripTrackingImage;
        this.tripBaseAmount= tripBaseAmount;
        this.tripCouponCode = tripCouponCode;
        this.tripOfferAmount = tripOfferAmount;
    }

    /**
     * Accessors for tripTrackingImage come first although the field is declared ninth. Each getter
     * and setter follows its own field's casing, for example getTripTrackingImage against
     * getTripimage.
     */
    public String getTripTrackingImage() {
        return tripTrackingImage;
    }

    public void setTripTrackingImage(String tripTrackingImage) {
        this.tripTrackingImage = tripTrackingImage;
    }

    public String getTripcustomername() {
        return tripcustomername;
    }

    public void setTripcustomername(String tripcustomername) {
        this.tripcustomername = tripcustomername;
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

    public String getTripnumber() {
        return tripnumber;
    }

    public void setTripnumber(String tripnumber) {
        this.tripnumber = tripnumber;
    }

    public String getTripBaseAmount() {
        return tripBaseAmount;
    }

    public void setTripBaseAmount(String tripBaseAmount) {
        this.tripBaseAmount = tripBaseAmount;
    }

    public String getTripCouponCode() {
        return tripCouponCode;
    }

    public void setTripCouponCode(String tripCouponCode) {
        this.tripCouponCode = tripCouponCode;
    }

    public String getTripOfferAmount() {
        return tripOfferAmount;
    }

    public void setTripOfferAmount(String tripOfferAmount) {
        this.tripOfferAmount = tripOfferAmount;
    }
}
