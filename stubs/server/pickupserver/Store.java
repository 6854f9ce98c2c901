package pickupserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final String RIDER = "2", DRIVER = "3";
    static final String CONFIRM = "ride confirm", START = "ride start", END = "ride end", CANCEL = "ride cancel";
    static final String PAYBILL_NAME = "Ride Service", PAYBILL_NUMBER = "888555";

    static final String[] CITIES = {"Nairobi", "Mombasa", "Kisumu", "Nakuru", "Eldoret", "Thika", "Malindi",
            "Kitale", "Garissa", "Kakamega", "Nyeri", "Machakos", "Meru", "Naivasha", "Lamu"};
    static final String[] COUNTRIES = ("Afghanistan,Aland Islands,Albania,Algeria,American Samoa,Andorra,Angola,"
            + "Anguilla,Antarctica,Antigua and Barbuda,Argentina,Armenia,Aruba,Ascension Island,Australia,Austria,"
            + "Azerbaijan,Bahamas,Bahrain,Bangladesh,Barbados,Belarus,Belgium,Belize,Benin,Bermuda,Bhutan,Bolivia,"
            + "Bonaire,Bosnia and Herzegovina,Botswana,Bouvet Island,Brazil,British Indian Ocean Territory,"
            + "British Virgin Islands,Brunei,Bulgaria,Burkina Faso,Burundi,Cambodia,Cameroon,Canada,Canary Islands,"
            + "Cape Verde,Cayman Islands,Central African Republic,Chad,Chile,China,Christmas Island,Clipperton Island,"
            + "Cocos Islands,Colombia,Comoros,Congo,Cook Islands,Costa Rica,Croatia,Cuba,Curacao,Cyprus,Czech Republic,"
            + "Democratic Republic of the Congo,Denmark,Diego Garcia,Djibouti,Dominica,Dominican Republic,East Timor,"
            + "Ecuador,Egypt,El Salvador,Equatorial Guinea,Eritrea,Estonia,Eswatini,Ethiopia,Falkland Islands,"
            + "Faroe Islands,Fiji,Finland,France,French Guiana,French Polynesia,French Southern Territories,Gabon,"
            + "Galapagos Islands,Gambia,Georgia,Germany,Ghana,Gibraltar,Greece,Greenland,Grenada,Guadeloupe,Guam,"
            + "Guatemala,Guernsey,Guinea,Guinea Bissau,Guyana,Haiti,Heard Island and McDonald Islands,Honduras,"
            + "Hong Kong,Hungary,Iceland,India,Indonesia,Iran,Iraq,Ireland,Isle of Man,Israel,Italy,Ivory Coast,"
            + "Jamaica,Jan Mayen,Japan,Jersey,Johnston Atoll,Jordan,Kazakhstan,Kenya,Kiribati,Kosovo,Kuwait,"
            + "Kyrgyzstan,Laos,Latvia,Lebanon,Lesotho,Liberia,Libya,Liechtenstein,Lithuania,Luxembourg,Macau,"
            + "Madagascar,Malawi,Malaysia,Maldives,Mali,Malta,Marshall Islands,Martinique,Mauritania,Mauritius,"
            + "Mayotte,Mexico,Micronesia,Moldova,Monaco,Mongolia,Montenegro,Montserrat,Morocco,Mozambique,Myanmar,"
            + "Namibia,Nauru,Nepal,Netherlands,New Caledonia,New Zealand,Nicaragua,Niger,Nigeria,North Korea,"
            + "North Macedonia,Norway,Oman,Pakistan,Palau,Palestine,Panama,Papua New Guinea,Paraguay,Peru,"
            + "Philippines,Poland,Portugal,Puerto Rico,Qatar,Reunion,Romania,Russia,Rwanda,Saint Kitts and Nevis,"
            + "Saint Lucia,Saint Vincent and the Grenadines,Samoa,San Marino,Sao Tome and Principe,Saudi Arabia,"
            + "Senegal,Serbia,Seychelles,Sierra Leone,Singapore,Slovakia,Slovenia,Solomon Islands,Somalia,"
            + "South Africa,South Korea,South Sudan,Spain,Sri Lanka,Sudan,Suriname,Sweden,Switzerland,Syria,Taiwan,"
            + "Tajikistan,Tanzania,Thailand,Togo,Tonga,Trinidad and Tobago,Tunisia,Turkey,Turkmenistan,"
            + "Turks and Caicos Islands,Tuvalu,Uganda,Ukraine,United Arab Emirates,United Kingdom,United States,"
            + "Uruguay,Uzbekistan,Vanuatu,Vatican City,Venezuela,Vietnam,Yemen,Zambia,Zimbabwe").split(",");

    static final class CarType {
        final String id, name, vehicle;
        final int capacity, minKm, minFare, perKm;
        CarType(String id, String name, String vehicle, int capacity, int minKm, int minFare, int perKm) {
            this.id = id; this.name = name; this.vehicle = vehicle; this.capacity = capacity;
            this.minKm = minKm; this.minFare = minFare; this.perKm = perKm;
        }
    }

    static final class User {
        int id, wallet;
        String type, username, password, email, first, last, mobile, city, country, gender, birth, otp;
        String license = "", company = "", zip = "", image = "", licenseImage = "", emergency = "", promo = "";
        boolean verified;
        final Set<String> usedPromos = new HashSet<>();
        String name() { return (first + " " + last).trim(); }
    }

    static final class Car {
        int id, userId;
        String type, name, number;
        boolean rent, active;
        double lat, lng;
    }

    static final class Request {
        int id, riderId;
        String type, pickup, drop, place, promo;
        double plat, plng, dlat, dlng;
    }

    static final class Booking {
        int id, riderId, driverId, carId, fare, discount, amount, tip;
        String type, pickup, drop, place, promo, date, carName, carNumber, status = CONFIRM, method = "", payMobile = "";
        String rating = "0", comments = "";
        double plat, plng, dlat, dlng;
        boolean paid, notified, riderCleared, driverCleared;
        final List<double[]> track = new ArrayList<>();
    }

    final Map<String, CarType> types = new LinkedHashMap<>();
    final Map<String, Integer> promoPercent = new LinkedHashMap<>(), promoFlat = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Car> cars = new LinkedHashMap<>();
    final Map<Integer, Request> requests = new LinkedHashMap<>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Store() {
        addType(new CarType("1", "TaxiX", "1", 4, 2, 200, 50));
        addType(new CarType("2", "TaxiExec", "1", 4, 2, 300, 70));
        addType(new CarType("3", "TaxiLux", "1", 6, 2, 400, 90));
        addType(new CarType("4", "Boda", "2", 1, 1, 50, 30));
        addType(new CarType("5", "Tuk", "3", 3, 1, 80, 40));
        promoFlat.put("WELCOME100", 100);
        promoFlat.put("SAFARI50", 50);
        promoPercent.put("RIDE20", 20);
        promoPercent.put("HALFOFF", 50);
    }

    private void addType(CarType t) { types.put(t.id, t); }

    int newId() { return nextId++; }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String password() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    User user(String id) { return users.get(toInt(id)); }

    User user(String id, String type) {
        User u = user(id);
        return u != null && u.type.equals(type) ? u : null;
    }

    User byUsername(String name) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    Car activeCar(int driverId) {
        for (Car c : cars.values()) if (c.userId == driverId && c.active) return c;
        return null;
    }

    Request openRequest(int riderId) {
        for (Request r : requests.values()) if (r.riderId == riderId) return r;
        return null;
    }

    Booking current(int userId, boolean driver) {
        for (Booking b : bookings.values())
            if ((driver ? b.driverId : b.riderId) == userId && (b.status.equals(CONFIRM) || b.status.equals(START))) return b;
        return null;
    }

    Booking latest(int riderId, boolean endedOnly) {
        Booking last = null;
        for (Booking b : bookings.values())
            if (b.riderId == riderId && (!endedOnly || b.status.equals(END))) last = b;
        return last;
    }

    String rating(int driverId) {
        double sum = 0;
        int n = 0;
        for (Booking b : bookings.values()) {
            double r = toDouble(b.rating);
            if (b.driverId == driverId && r > 0) { sum += r; n++; }
        }
        return n == 0 ? "0" : String.valueOf(Math.round(sum / n * 10) / 10.0);
    }

    int fare(String type, double km) {
        CarType t = types.get(type);
        if (t == null) t = types.get("1");
        return (int) Math.round(t.minFare + Math.max(0, km - t.minKm) * t.perKm);
    }

    int discount(String promo, int fare) {
        if (promo == null || promo.isEmpty()) return 0;
        int d = promoFlat.containsKey(promo) ? promoFlat.get(promo) : fare * promoPercent.get(promo) / 100;
        return Math.min(d, fare);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
