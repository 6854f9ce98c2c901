package pickupserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Cars {
    static final double NEARBY_KM = 20, SPEED_KMH = 30;
    private final Store store;

    Cars(Store store) { this.store = store; }

    Object types(Req r) {
        Map<String, Object> m = Json.obj();
        for (Store.CarType t : store.types.values()) if (t.vehicle.equals("1")) m.put(t.id, t.name);
        return m;
    }

    private Map<String, Object> json(Store.Car c) {
        return Json.obj("caruserid", c.userId, "carid", c.id, "carname", c.name, "carnumber", c.number,
                "seatcapacity", store.types.get(c.type).capacity, "cartype", c.type, "carisactive", c.active,
                "carrent", c.rent);
    }

    Object list(Req r) {
        Store.User u = store.user(r.arg(0), Store.DRIVER);
        List<Object> list = new ArrayList<>();
        if (u == null) return Json.obj("Error", "true", "message", "Invalid driver", "cars", list);
        for (Store.Car c : store.cars.values()) if (c.userId == u.id) list.add(json(c));
        return Json.obj("Error", "false", "cars", list);
    }

    private String check(Store.Car self, String type, String name, String number) {
        if (!store.types.containsKey(type)) return "Please select the car type";
        if (name.isEmpty()) return "Please enter the car name";
        if (number.isEmpty()) return "Please enter the car number";
        for (Store.Car c : store.cars.values())
            if (c != self && c.number.replace(" ", "").equalsIgnoreCase(number.replace(" ", "")))
                return "This car number is already registered";
        return null;
    }

    private void place(Store.Car c, Req r) {
        double lat = Store.toDouble(r.p("latitude")), lng = Store.toDouble(r.p("longitude"));
        if (lat != 0 || lng != 0) {
            c.lat = lat;
            c.lng = lng;
        }
    }

    Object add(Req r) {
        Store.User u = store.user(r.arg(0), Store.DRIVER);
        if (u == null) return Json.err("Invalid driver");
        String error = check(null, r.p("cartypeid"), r.p("name"), r.p("number"));
        if (error != null) return Json.err(error);
        Store.Car c = new Store.Car();
        c.id = store.newId();
        c.userId = u.id;
        c.type = r.p("cartypeid");
        c.name = r.p("name");
        c.number = r.p("number");
        c.rent = r.p("rental").equals("1");
        place(c, r);
        c.active = true;
        for (Store.Car o : store.cars.values()) if (o.userId == u.id) c.active = false;
        store.cars.put(c.id, c);
        List<Object> data = new ArrayList<>();
        data.add(json(c));
        return Json.ok("Vehicle registered successfully", "data", data);
    }

    private Store.Car owned(String userId, String carId) {
        Store.Car c = store.cars.get(Store.toInt(carId));
        return c != null && c.userId == Store.toInt(userId) ? c : null;
    }

    Object edit(Req r) {
        Store.Car c = owned(r.p("userid").isEmpty() ? r.arg(0) : r.p("userid"),
                r.p("carid").isEmpty() ? r.arg(1) : r.p("carid"));
        if (c == null) return Json.err("Invalid vehicle");
        String type = r.p("cartypeid").isEmpty() ? c.type : r.p("cartypeid");
        String error = check(c, type, r.p("name"), r.p("number"));
        if (error != null) return Json.err(error);
        c.type = type;
        c.name = r.p("name");
        c.number = r.p("number");
        if (!r.p("rental").isEmpty()) c.rent = r.p("rental").equals("1");
        place(c, r);
        return Json.ok("Vehicle details are updated successfully", "data", json(c));
    }

    Object delete(Req r) {
        Store.Car c = owned(r.arg(0), r.arg(1));
        if (c == null) return Json.err("Invalid vehicle");
        Store.Booking b = store.current(c.userId, true);
        if (b != null && b.carId == c.id) return Json.err("You cannot delete a vehicle while a ride is on");
        store.cars.remove(c.id);
        return Json.ok("Vehicle deleted successfully");
    }

    Object activate(Req r) {
        Store.Car c = owned(r.arg(0), r.arg(1));
        if (c == null) return Json.err("Invalid vehicle");
        if (store.current(c.userId, true) != null) return Json.err("Please finish the present ride and change the car status");
        for (Store.Car o : store.cars.values()) if (o.userId == c.userId) o.active = o == c;
        return Json.ok(c.name + " is now your active vehicle");
    }

    Object nearby(Req r) {
        Store.CarType t = store.types.get(r.arg(0));
        double lat = Store.toDouble(r.arg(1)), lng = Store.toDouble(r.arg(2));
        List<Store.Car> found = new ArrayList<>();
        for (Store.Car c : store.cars.values())
            if (t != null && c.active && c.type.equals(t.id) && store.current(c.userId, true) == null
                    && Store.km(lat, lng, c.lat, c.lng) <= NEARBY_KM) found.add(c);
        if (found.isEmpty()) return Json.err("No cars found");
        found.sort(Comparator.comparingDouble(c -> Store.km(lat, lng, c.lat, c.lng)));
        Store.Car first = found.get(0);
        long eta = Math.max(1, (long) Math.ceil(Store.km(lat, lng, first.lat, first.lng) / SPEED_KMH * 60));
        List<Object> cars = new ArrayList<>();
        for (Store.Car c : found)
            cars.add(Json.obj("id", c.id, "car_type_id", c.type, "member_capacity", t.capacity,
                    "latitude", c.lat, "longitude", c.lng));
        List<Object> times = new ArrayList<>();
        times.add(eta + " min");
        return Json.ok("Cars found", "data", Json.obj(
                "fares", Json.obj("Minimum kilometer", t.minKm, "Minimum Fare", t.minFare, "After Km Fare", t.perKm),
                "pickuptime", times, "cars", cars));
    }

    Object fare(Req r) {
        double km = Store.km(Store.toDouble(r.p("startlatitude")), Store.toDouble(r.p("startlongitude")),
                Store.toDouble(r.p("endlatitude")), Store.toDouble(r.p("endlongitude")));
        return Json.ok("Approximate fare for " + Math.round(km * 10) / 10.0 + " km", "data", store.fare(r.p("cartypeid"), km));
    }
}
