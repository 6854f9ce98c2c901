package pickupserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Users {
    private final Store store;

    Users(Store store) { this.store = store; }

    Object cities(Req r) {
        Map<String, Object> m = Json.obj();
        for (int i = 0; i < Store.CITIES.length; i++) m.put(String.valueOf(i + 1), Store.CITIES[i]);
        return m;
    }

    Object countries(Req r) {
        Map<String, Object> m = Json.obj();
        for (int i = 0; i < Store.COUNTRIES.length; i++) m.put(String.valueOf(i + 1), Store.COUNTRIES[i]);
        return m;
    }

    Object terms(Req r) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms and Conditions</title></head>"
                + "<body><h2>Terms and Conditions</h2>"
                + "<p>1. Riders and drivers must give true details when they sign up and keep their password secret.</p>"
                + "<p>2. The fare of a ride is computed from the distance travelled and the rates of the car type.</p>"
                + "<p>3. A ride may be cancelled by the rider until it has started.</p>"
                + "<p>4. Payment is due when the ride ends, by cash, wallet, M-Pesa or Airtel Money.</p>"
                + "<p>5. Drivers must hold a valid licence and keep their vehicle details up to date.</p></body></html>";
        return new Res(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    Object register(Req r, String type) {
        boolean driver = type.equals(Store.DRIVER);
        String error = r.p("first_name").isEmpty() ? "Please enter first name"
                : r.p("username").isEmpty() ? "Please enter username"
                : r.p("password").isEmpty() ? "Please enter password"
                : !r.p("password").equals(r.p("confirm_password")) ? "Password and confirm password do not match"
                : !r.p("email").contains("@") ? "Please enter a valid email"
                : r.p("mobile").isEmpty() ? "Please enter mobile number"
                : !r.p("is_agree_terms_conditions").equals("1") ? "Please accept the terms and conditions"
                : driver && !r.files.containsKey("filename") ? "Please upload the license image"
                : driver && r.p("license_number").isEmpty() ? "Please enter license number"
                : store.byUsername(r.p("username")) != null ? "Username already exists"
                : store.byEmail(r.p("email")) != null ? "Email already exists" : null;
        if (error != null) return Json.err(error);
        Store.User u = new Store.User();
        u.id = store.newId();
        u.type = type;
        u.first = r.p("first_name");
        u.last = r.p("last_name");
        u.username = r.p("username");
        u.password = r.p("password");
        u.email = r.p("email");
        u.mobile = r.p("mobile");
        u.city = r.p("city");
        u.country = r.p("country");
        u.gender = r.p("gender_id");
        u.birth = r.p("year") + "-" + r.p("month") + "-" + r.p("day");
        if (driver) {
            u.license = r.p("license_number");
            u.company = r.p("company_name");
            u.zip = r.p("zipcode");
            u.licenseImage = Profiles.save(store, "licence" + u.id, r, "filename");
        }
        store.users.put(u.id, u);
        PickupServer.log("REGISTER user_id=" + u.id + " username=" + u.username + " city=" + u.city
                + " country=" + u.country + " birth=" + u.birth);
        issueOtp(u);
        return Json.ok("Registered successfully. Please enter the OTP sent to your mobile", "user_id", u.id);
    }

    private void issueOtp(Store.User u) {
        u.otp = store.code(4);
        PickupServer.log("OTP user_id=" + u.id + " username=" + u.username + " otp=" + u.otp);
    }

    Object otp(Req r) {
        Store.User u = store.user(r.p("user_id"));
        if (u == null) return Json.err("Invalid user", "status", "3");
        if (u.verified) return Json.err("Your account is already verified. Please login", "status", "2");
        if (!r.p("otp").equals(u.otp)) return Json.err("Invalid OTP. Please try again", "status", "1");
        u.verified = true;
        u.otp = null;
        return Json.ok("Your account has been verified successfully. Please login");
    }

    Object resendOtp(Req r) {
        Store.User u = store.user(r.p("user_id"));
        if (u == null) return Json.err("Invalid user");
        if (u.verified) return Json.err("Your account is already verified. Please login");
        issueOtp(u);
        return Json.ok("A new OTP has been sent to your mobile");
    }

    Object login(Req r) {
        Store.User u = store.byUsername(r.p("username"));
        if (u == null || !u.password.equals(r.p("password"))) return Json.err("Invalid username or password");
        if (!u.verified) return Json.err("Please verify your account with the OTP sent to your mobile");
        if (!u.type.equals(r.p("logintypeid")))
            return Json.err(r.p("logintypeid").equals(Store.DRIVER) ? "This account is not a driver account"
                    : "This account is not a rider account");
        return Json.ok("Login successfully", "user_id", u.id, "logintypeid", u.type, "firstname", u.first,
                "lastname", u.last, "email", u.email, "mobile", u.mobile, "image", Profiles.url(r, u.image));
    }

    Object forgotPassword(Req r) {
        if (r.p("email").isEmpty()) return Json.err("Please enter your email");
        Store.User u = store.byEmail(r.p("email"));
        if (u == null) return Json.err("No account found with this email");
        u.password = store.password();
        PickupServer.log("PASSWORD email=" + u.email + " password=" + u.password);
        return Json.ok("A new password has been sent to your email");
    }
}
