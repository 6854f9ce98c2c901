package pickupserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Rides {
    private final Store store;

    Rides(Store store) { this.store = store; }

    Object request(Req r) {
        Store.User u = store.user(r.arg(0), Store.RIDER);
        if (u == null) return Json.err("Invalid user");
        if (store.current(u.id, false) != null) return Json.err("You already have a ride in progress");
        if (store.openRequest(u.id) != null) return Json.err("You already have a ride request waiting for a driver");
        if (r.p("pickuplocation").isEmpty()) return Json.err("Please choose Pickup Address");
        if (r.p("droplocation").isEmpty()) return Json.err("Please choose Destination Address");
        if (!store.types.containsKey(r.p("cartypeid"))) return Json.err("Please choose a car type");
        Store.Request q = new Store.Request();
        q.id = store.newId();
        q.riderId = u.id;
        q.type = r.p("cartypeid");
        q.pickup = r.p("pickuplocation");
        q.drop = r.p("droplocation");
        q.place = r.p("bookingplace").isEmpty() ? q.pickup : r.p("bookingplace");
        q.plat = Store.toDouble(r.p("pickuplat"));
        q.plng = Store.toDouble(r.p("pickuplan"));
        q.dlat = Store.toDouble(r.p("droplat"));
        q.dlng = Store.toDouble(r.p("droplan"));
        q.promo = u.promo;
        u.promo = "";
        store.requests.put(q.id, q);
        return Json.ok("Your ride request has been sent to the drivers nearby");
    }

    Object requestStatus(Req r) {
        Store.Request q = store.openRequest(Store.toInt(r.arg(0)));
        if (q == null) return Json.err("No ride request found");
        return Json.ok("Your ride request is waiting for a driver", "data", Json.obj("pickup", q.pickup, "drop", q.drop));
    }

    Object applyPromotion(Req r) {
        Store.User u = store.user(r.p("user_id"), Store.RIDER);
        String code = r.p("promo_code").toUpperCase();
        if (u == null) return Json.err("Invalid user");
        boolean known = store.promoFlat.containsKey(code) || store.promoPercent.containsKey(code);
        if (!known || u.usedPromos.contains(code)) return Json.err("Invalid promotion code");
        u.usedPromos.add(code);
        u.promo = code;
        String off = store.promoFlat.containsKey(code) ? "KES " + store.promoFlat.get(code) : store.promoPercent.get(code) + "%";
        return Json.ok("Promotion code applied. You get " + off + " off your next ride");
    }

    private Map<String, Object> confirmed(Req r, Store.Booking b) {
        Store.User rider = store.users.get(b.riderId);
        return Json.obj("userimage", Profiles.url(r, rider.image),
                "booking", Json.obj("id", b.id, "booking_place", b.place, "start_place", b.pickup, "end_place", b.drop),
                "confirmuser", Json.obj("username", rider.username, "user_profile",
                        Json.obj("first_name", rider.first, "last_name", rider.last, "mobile", rider.mobile)));
    }

    Object driverData(Req r) {
        Store.User d = store.user(r.arg(0), Store.DRIVER);
        if (d == null) return Json.err("Invalid driver");
        Store.Booking b = store.current(d.id, true);
        if (b != null) return Json.ok("You have a confirmed ride", "data", confirmed(r, b));
        Store.Car car = store.activeCar(d.id);
        if (car == null) return Json.err("Please activate one of your vehicles to see ride requests");
        List<Object> rides = new ArrayList<>(), users = new ArrayList<>();
        for (Store.Request q : store.requests.values()) {
            if (!q.type.equals(car.type)) continue;
            Store.User u = store.users.get(q.riderId);
            rides.add(Json.obj("id", q.id, "user_id", u.id, "car_id", car.id, "pickup_location", q.pickup,
                    "drop_location", q.drop));
            users.add(Json.obj("id", u.id, "username", u.username, "user_profile",
                    Json.obj("first_name", u.first, "last_name", u.last, "mobile", u.mobile)));
        }
        if (rides.isEmpty()) return Json.err("No ride requests at the moment");
        return Json.ok("Ride requests", "data", Json.obj("ride", rides, "user", users));
    }

    Object accept(Req r) {
        Store.User d = store.user(r.arg(0), Store.DRIVER);
        if (d == null) return Json.err("Invalid driver");
        Store.Booking current = store.current(d.id, true);
        if (current != null) return Json.err("You already have a confirmed ride", "data", confirmed(r, current));
        Store.Car car = store.cars.get(Store.toInt(r.arg(2)));
        if (car == null || car.userId != d.id) return Json.err("Invalid vehicle");
        Store.Request q = store.openRequest(Store.toInt(r.arg(1)));
        if (q == null) return Json.err("This ride request is no longer available");
        if (!q.type.equals(car.type)) return Json.err("This ride request is for another car type");
        Store.Booking b = new Store.Booking();
        b.id = store.newId();
        b.riderId = q.riderId;
        b.driverId = d.id;
        b.carId = car.id;
        b.carName = car.name;
        b.carNumber = car.number;
        b.type = q.type;
        b.pickup = q.pickup;
        b.drop = q.drop;
        b.place = q.place;
        b.plat = q.plat;
        b.plng = q.plng;
        b.dlat = q.dlat;
        b.dlng = q.dlng;
        b.promo = q.promo;
        b.date = Store.now();
        store.requests.remove(q.id);
        store.bookings.put(b.id, b);
        Store.User rider = store.users.get(b.riderId);
        return Json.ok("Ride confirmed", "data", Json.obj("userimage", Profiles.url(r, rider.image),
                "confirmuser", Json.obj("first_name", rider.first, "last_name", rider.last, "mobile", rider.mobile),
                "booking", Json.obj("id", b.id, "car_id", b.carId, "start_place", b.pickup, "end_place", b.drop)));
    }

    Object bookingDetail(Req r) {
        Store.User u = store.user(r.arg(0));
        if (u == null) return Json.err("Invalid user");
        boolean driver = u.type.equals(Store.DRIVER);
        Store.Booking b = store.current(u.id, driver);
        if (b == null) return Json.err(driver ? "No ride found" : store.openRequest(u.id) != null
                ? "Your ride request is waiting for a driver" : "You have no ride in progress");
        if (driver) {
            if (b.status.equals(Store.CONFIRM)) b.status = Store.START;
            Store.User rider = store.users.get(b.riderId);
            List<Object> data = new ArrayList<>();
            data.add(Json.obj("bookingid", b.id, "name", rider.name(), "mobile", rider.mobile, "start_place", b.pickup,
                    "start_lat", b.plat, "start_lon", b.plng, "status", b.status, "image", Profiles.url(r, rider.image)));
            return Json.ok("Ride details", "data", data);
        }
        Store.User d = store.users.get(b.driverId);
        return Json.ok("Ride details", "data", Json.obj(
                "booking", Json.obj("id", b.id, "is_status", b.status, "booking_place", b.place, "start_place", b.pickup,
                        "end_place", b.drop, "start_lat_lon", b.plat + "," + b.plng, "end_lat_lon", b.dlat + "," + b.dlng),
                "driver", Json.obj("username", d.username, "user_profile",
                        Json.obj("mobile", d.mobile, "first_name", d.first, "last_name", d.last)),
                "car", Json.obj("name", b.carName, "number", b.carNumber),
                "driverimage", Profiles.url(r, d.image), "rating", store.rating(d.id)));
    }

    Object rideStatus(Req r) {
        Store.Booking b = store.latest(Store.toInt(r.p("user_id")), false);
        if (b == null) return Json.err("No ride found", "ride_status", "");
        if (!b.status.equals(Store.END) || b.paid)
            return Json.err(b.paid ? "Your last ride has been paid" : "Your ride has not ended", "ride_status", b.status);
        String statusId = b.notified ? "3" : "1";
        b.notified = true;
        int due = b.amount + b.tip;
        return Json.ok("Your ride has ended. Please pay KES " + due, "ride_status", b.status, "status", "unpaid",
                "status_id", statusId, "booking_id", b.id, "amount", due);
    }

    Object carPosition(Req r) {
        Store.Booking b = store.bookings.get(Store.toInt(r.arg(0)));
        if (b == null) return Json.err("No booking found");
        if (b.status.equals(Store.CANCEL)) return Json.err("This ride has been cancelled");
        Store.Car car = store.cars.get(b.carId);
        double[] pos = !b.track.isEmpty() ? b.track.get(b.track.size() - 1)
                : car != null ? new double[]{car.lat, car.lng} : new double[]{b.plat, b.plng};
        List<Object> lat = new ArrayList<>(), lng = new ArrayList<>();
        lat.add(pos[0]);
        lng.add(pos[1]);
        return Json.ok("Driver location", "data", Json.obj("status", b.status, "latitude", lat, "longitude", lng));
    }

    Object cancel(Req r) {
        Store.Booking b = store.bookings.get(Store.toInt(r.arg(0)));
        int uid = Store.toInt(r.arg(1));
        if (b == null) return Json.err("No booking found");
        if (uid != b.riderId && uid != b.driverId) return Json.err("This booking does not belong to you");
        if (b.status.equals(Store.START)) return Json.err("Your ride has already started and cannot be cancelled");
        if (b.status.equals(Store.END)) return Json.err("This ride has already ended");
        if (b.status.equals(Store.CANCEL)) return Json.err("This ride has already been cancelled");
        b.status = Store.CANCEL;
        return Json.ok("Your ride has been cancelled");
    }

    Object end(Req r) {
        Store.Booking b = store.bookings.get(Store.toInt(r.arg(0)));
        if (b == null) return Json.err("No booking found");
        if (b.status.equals(Store.END)) return Json.err("This ride has already ended");
        if (b.status.equals(Store.CANCEL)) return Json.err("This ride was cancelled by the rider");
        String[] lats = r.p("trackinglatitude").split(","), lngs = r.p("trackinglongitude").split(",");
        for (int i = 0; i < Math.min(lats.length, lngs.length); i++)
            if (!lats[i].trim().isEmpty() && !lngs[i].trim().isEmpty())
                b.track.add(new double[]{Store.toDouble(lats[i]), Store.toDouble(lngs[i])});
        double elat = Store.toDouble(r.p("endlat")), elng = Store.toDouble(r.p("endlan"));
        if (elat != 0 || elng != 0) {
            b.track.add(new double[]{elat, elng});
            Store.Car car = store.cars.get(b.carId);
            if (car != null) {
                car.lat = elat;
                car.lng = elng;
            }
        } else {
            elat = b.dlat;
            elng = b.dlng;
        }
        double km = Store.toDouble(r.p("totalkm"));
        b.fare = store.fare(b.type, km > 0 ? km : Store.km(b.plat, b.plng, elat, elng));
        b.discount = store.discount(b.promo, b.fare);
        b.amount = b.fare - b.discount;
        b.status = Store.END;
        if (!r.p("endplace").isEmpty()) b.drop = r.p("endplace");
        return Json.ok("KES " + b.amount);
    }
}
