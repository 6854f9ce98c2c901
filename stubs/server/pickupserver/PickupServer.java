// The replacement for the ride service's server: an in-memory stand-in used by the tests and the start command.
// Paths it answers (relative to the base URL; any method):
//   users/loadcity.json
//   users/loadcountry.json
//   pages/terms
//   users/register.json
//   users/driver_register.json
//   users/otp_login.json
//   users/resend_otp.json
//   users/login.json
//   users/forgot_password.json
//   users/bookingdetail/<user id>.json
//   users/user_wallet_balance/<user id>.json
//   users/get_payment_credential/<user id>.json
//   cars/loadcartype.json
//   cars/index/<user id>.json
//   cars/add/<user id>.json
//   cars/edit/<user id>/<car id>.json
//   cars/delete/<user id>/<car id>.json
//   cars/change_status/<user id>/<car id>.json
//   cars/carlocation/<car type>/<lat>/<lng>/<vehicle id>.json
//   cars/userfaredetail.json
//   ride_nows/add/<user id>.json
//   ride_nows/index/<user id>.json
//   ride_nows/driverdata/<driver id>.json
//   promotions/apply.json
//   bookings/add/<driver id>/<rider id>/<car id>.json
//   bookings/get_ride_status.json
//   bookings/usercarlatlon/<booking id>.json
//   bookings/usercancel/<booking id>/<user id>.json
//   bookings/rideend/<booking id>.json
//   bookings/cash_payments.json
//   bookings/wallet_payment/<booking id>.json
//   bookings/mpesa_payments.json
//   bookings/airtel_payments.json
//   bookings/wallet_mpesa_payment.json
//   bookings/tips.json
//   bookings/comments.json
//   bookings/get_last_ride.json
//   bookings/index/<user id>.json
//   bookings/bookinghistorydelete/<user id>.json
//   bookings/bookinghistorydriver/<user id>.json
//   user_profiles/edit_before/<user id>.json
//   user_profiles/edit/<user id>.json
//   user_profiles/emergencycontact/<user id>.json
//   uploads/<file name>
//   maps/<booking id>.png
package pickupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class PickupServer {
    interface Handler {
        Object run(Req r) throws Exception;
    }

    private static PrintStream logFile;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final int port;

    private PickupServer(int port) {
        this.port = port;
        Users users = new Users(store);
        Cars cars = new Cars(store);
        Rides rides = new Rides(store);
        Payments pay = new Payments(store);
        Profiles profiles = new Profiles(store);
        routes.put("users/loadcity.json", users::cities);
        routes.put("users/loadcountry.json", users::countries);
        routes.put("pages/terms", users::terms);
        routes.put("users/register.json", r -> users.register(r, Store.RIDER));
        routes.put("users/driver_register.json", r -> users.register(r, Store.DRIVER));
        routes.put("users/otp_login.json", users::otp);
        routes.put("users/resend_otp.json", users::resendOtp);
        routes.put("users/login.json", users::login);
        routes.put("users/forgot_password.json", users::forgotPassword);
        routes.put("users/bookingdetail/*.json", rides::bookingDetail);
        routes.put("users/user_wallet_balance/*.json", pay::walletBalance);
        routes.put("users/get_payment_credential/*.json", pay::credentials);
        routes.put("cars/loadcartype.json", cars::types);
        routes.put("cars/index/*.json", cars::list);
        routes.put("cars/add/*.json", cars::add);
        routes.put("cars/edit/*/*.json", cars::edit);
        routes.put("cars/delete/*/*.json", cars::delete);
        routes.put("cars/change_status/*/*.json", cars::activate);
        routes.put("cars/carlocation/*/*/*/*.json", cars::nearby);
        routes.put("cars/userfaredetail.json", cars::fare);
        routes.put("ride_nows/add/*.json", rides::request);
        routes.put("ride_nows/index/*.json", rides::requestStatus);
        routes.put("ride_nows/driverdata/*.json", rides::driverData);
        routes.put("promotions/apply.json", rides::applyPromotion);
        routes.put("bookings/add/*/*/*.json", rides::accept);
        routes.put("bookings/get_ride_status.json", rides::rideStatus);
        routes.put("bookings/usercarlatlon/*.json", rides::carPosition);
        routes.put("bookings/usercancel/*/*.json", rides::cancel);
        routes.put("bookings/rideend/*.json", rides::end);
        routes.put("bookings/cash_payments.json", r -> pay.pay(r, "Cash"));
        routes.put("bookings/wallet_payment/*.json", r -> pay.pay(r, "Wallet"));
        routes.put("bookings/mpesa_payments.json", r -> pay.pay(r, "M-Pesa"));
        routes.put("bookings/airtel_payments.json", r -> pay.pay(r, "Airtel Money"));
        routes.put("bookings/wallet_mpesa_payment.json", pay::topUp);
        routes.put("bookings/tips.json", pay::tip);
        routes.put("bookings/comments.json", pay::rate);
        routes.put("bookings/get_last_ride.json", pay::lastRide);
        routes.put("bookings/index/*.json", pay::history);
        routes.put("bookings/bookinghistorydelete/*.json", r -> pay.clearHistory(r, Store.RIDER));
        routes.put("bookings/bookinghistorydriver/*.json", r -> pay.clearHistory(r, Store.DRIVER));
        routes.put("user_profiles/edit_before/*.json", profiles::show);
        routes.put("user_profiles/edit/*.json", profiles::update);
        routes.put("user_profiles/emergencycontact/*.json", profiles::emergencyContact);
        routes.put("uploads/*", profiles::file);
        routes.put("maps/*.png", profiles::map);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        logFile = new PrintStream(new FileOutputStream(args[1], true), true, "UTF-8");
        PickupServer server = new PickupServer(port);
        HttpServer http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("listening on " + port);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        logFile.println(line);
    }

    private void handle(HttpExchange x) {
        String path = x.getRequestURI().toString();
        int status = 500;
        try {
            path = URLDecoder.decode(path.replaceFirst("^[A-Za-z]+://[^/]*", "").replaceFirst("[?#].*", "")
                    .replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+", "/").replaceFirst("^/", "");
            List<String> args = new ArrayList<>();
            Handler h = null;
            for (Map.Entry<String, Handler> e : routes.entrySet())
                if (match(e.getKey(), path, args)) { h = e.getValue(); break; }
            Res res;
            if (h == null) {
                res = new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            } else {
                String host = x.getRequestHeaders().getFirst("Host");
                Req r = new Req(args, "http://" + (host == null ? "127.0.0.1:" + port : host) + "/");
                r.parse(x.getRequestURI().getRawQuery(), x.getRequestHeaders().get("Content-Type"),
                        x.getRequestBody().readAllBytes());
                Object out;
                synchronized (store) {
                    out = h.run(r);
                }
                res = out instanceof Res ? (Res) out
                        : new Res(200, "application/json; charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            }
            status = res.status;
            x.getResponseHeaders().set("Content-Type", res.type);
            x.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(res.body);
            }
        } catch (Exception e) {
            log("ERROR " + path + " " + e);
            try {
                x.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            x.close();
            log("HTTP " + x.getRequestMethod() + " /" + path + " " + status);
        }
    }

    private static boolean match(String pattern, String path, List<String> args) {
        String[] p = pattern.split("/", -1), s = path.split("/", -1);
        if (p.length != s.length) return false;
        args.clear();
        for (int i = 0; i < p.length; i++) {
            if (p[i].startsWith("*")) {
                String suffix = p[i].substring(1);
                if (!s[i].endsWith(suffix) || s[i].length() == suffix.length()) return false;
                args.add(s[i].substring(0, s[i].length() - suffix.length()));
            } else if (!p[i].equals(s[i])) {
                return false;
            }
        }
        return true;
    }
}
