package pickupserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Payments {
    private final Store store;

    Payments(Store store) { this.store = store; }

    private static Map<String, Object> credentials(Store.User u) {
        return Json.obj("business_name", Store.PAYBILL_NAME, "business_number", Store.PAYBILL_NUMBER,
                "mpesa_acc_no", "RS" + u.id, "airtel_acc_no", "RS" + u.id);
    }

    private static boolean phone(String s) { return s.replaceAll("[^0-9]", "").length() >= 10 && s.length() <= 15; }

    Object walletBalance(Req r) {
        Store.User u = store.user(r.arg(0));
        return u == null ? Json.err("Invalid user", "data", "") : Json.ok("Wallet balance", "data", u.wallet);
    }

    Object credentials(Req r) {
        Store.User u = store.user(r.arg(0));
        return u == null ? Json.err("Invalid user") : Json.ok("Payment details", "data", credentials(u));
    }

    Object topUp(Req r) {
        Store.User u = store.user(r.p("user_id"));
        int amount = Store.toInt(r.p("amount"));
        if (u == null) return Json.err("Invalid user");
        if (amount < 10) return Json.err("Please enter an amount of at least KES 10");
        if (!phone(r.p("mobile_number"))) return Json.err("Please enter a valid mobile number");
        u.wallet += amount;
        return Json.ok("KES " + amount + " has been added to your wallet by M-Pesa. Your balance is KES " + u.wallet);
    }

    Object pay(Req r, String method) {
        String id = r.p("booking_id").isEmpty() && !r.args.isEmpty() ? r.arg(0) : r.p("booking_id");
        Store.Booking b = store.bookings.get(Store.toInt(id));
        if (b == null) return Json.err("No booking found");
        if (!b.status.equals(Store.END)) return Json.err("This ride has not ended yet");
        if (b.paid) return Json.err("This ride has already been paid");
        Store.User u = store.users.get(b.riderId);
        int due = b.amount + b.tip;
        if (method.equals("M-Pesa") && !phone(r.p("mobile_number"))) return Json.err("Please enter a valid mobile number");
        if (method.equals("Wallet") && u.wallet < due)
            return Json.err("Your wallet balance is KES " + u.wallet + ". Please top up your wallet to pay KES " + due);
        if (method.equals("Wallet")) u.wallet -= due;
        b.paid = true;
        b.method = method;
        b.payMobile = r.p("mobile_number");
        switch (method) {
            case "Wallet":
                List<Object> data = new ArrayList<>();
                data.add(Json.obj("promomessage", b.promo.isEmpty() ? "" : "Promotion code " + b.promo + " saved you KES "
                        + b.discount, "balancecash", u.wallet));
                return Json.ok("KES " + due + " has been paid from your wallet. Your balance is KES " + u.wallet, "data", data);
            case "M-Pesa":
                return Json.ok("Your M-Pesa payment of KES " + due + " from " + b.payMobile + " has been received. Thank you");
            case "Airtel Money":
                return Json.ok("Your Airtel Money payment of KES " + due + " has been recorded", "data", credentials(u));
            default:
                return Json.ok("Please pay KES " + due + " in cash to the driver. Thank you for riding with us");
        }
    }

    private Store.Booking riderBooking(Req r) {
        Store.Booking b = store.bookings.get(Store.toInt(r.p("booking_id")));
        return b != null && b.riderId == Store.toInt(r.p("user_id")) ? b : null;
    }

    Object tip(Req r) {
        Store.Booking b = riderBooking(r);
        int amount = Store.toInt(r.p("amount"));
        if (b == null) return Json.err("No booking found");
        if (!b.status.equals(Store.END)) return Json.err("You can give a tip only after the ride has ended");
        if (b.paid) return Json.err("This ride has already been paid");
        if (amount <= 0) return Json.err("Please enter a valid tip amount");
        b.tip = amount;
        return Json.ok("success");
    }

    Object rate(Req r) {
        Store.Booking b = riderBooking(r);
        double rating = Store.toDouble(r.p("ratings"));
        if (b == null) return Json.err("No booking found");
        if (!b.status.equals(Store.END)) return Json.err("You can rate only a ride that has ended");
        if (rating < 1 || rating > 5) return Json.err("Please give a rating");
        b.rating = String.valueOf(rating);
        b.comments = r.p("comments");
        return Json.ok("Thank you for rating your ride");
    }

    private Map<String, Object> row(Req r, Store.Booking b, boolean forDriver) {
        Store.User rider = store.users.get(b.riderId), driver = store.users.get(b.driverId);
        Store.User other = forDriver ? rider : driver;
        boolean ended = b.status.equals(Store.END);
        return Json.obj("booking_id", b.id, "name", other.name(), "user_mobile", other.mobile,
                "driver_name", driver.name(), "driver_mobile", driver.mobile, "car_name", b.carName,
                "car_number", b.carNumber, "pickup_loc_name", b.pickup, "drop_loc_name", b.drop, "date", b.date,
                "status", b.status, "amount", b.amount, "base_fare", b.fare, "promo_code", b.promo,
                "discount", b.discount, "tip_amount", b.tip, "rating", b.rating, "comments", b.comments,
                "payment_method", b.method, "image", Profiles.url(r, other.image),
                "tracking_map", ended ? r.base + "maps/" + b.id + ".png" : "");
    }

    Object lastRide(Req r) {
        Store.Booking b = store.latest(Store.toInt(r.p("user_id")), true);
        if (b == null) return Json.err("No rides yet");
        List<Object> data = new ArrayList<>();
        data.add(row(r, b, false));
        return Json.ok("Last ride", "data", data);
    }

    Object history(Req r) {
        Store.User u = store.user(r.arg(0));
        if (u == null) return Json.err("Invalid user");
        boolean driver = u.type.equals(Store.DRIVER);
        List<Object> data = new ArrayList<>();
        for (Store.Booking b : store.bookings.values())
            if (driver ? b.driverId == u.id && !b.driverCleared : b.riderId == u.id && !b.riderCleared)
                data.add(row(r, b, driver));
        if (data.isEmpty()) return Json.err("No trips found");
        Collections.reverse(data);
        return Json.ok("Trip history", "data", data);
    }

    Object clearHistory(Req r, String type) {
        Store.User u = store.user(r.arg(0), type);
        if (u == null) return Json.err("Invalid user");
        for (Store.Booking b : store.bookings.values()) {
            if (b.riderId == u.id) b.riderCleared = true;
            if (b.driverId == u.id) b.driverCleared = true;
        }
        return Json.ok("Your trip history has been cleared");
    }
}
