package pickupserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Profiles {
    private final Store store;
    private int uploads;

    Profiles(Store store) { this.store = store; }

    static String save(Store store, String prefix, Req r, String part) {
        byte[] data = r.files.get(part);
        if (data == null || data.length == 0) return "";
        String fn = r.fileNames.get(part).toLowerCase();
        String ext = fn.matches(".*\\.(jpe?g|png|gif|webp)") ? fn.substring(fn.lastIndexOf('.') + 1) : "jpg";
        String name = prefix + "." + ext;
        store.files.put(name, data);
        return name;
    }

    static String url(Req r, String file) { return file.isEmpty() ? "" : r.base + "uploads/" + file; }

    private Map<String, Object> profile(Req r, Store.User u) {
        return Json.obj("imageurl", url(r, u.image),
                "userprofile", Json.obj("user_id", u.id, "first_name", u.first, "last_name", u.last,
                        "mobile", u.mobile, "emergency_contact", u.emergency),
                "user", Json.obj("id", u.id, "username", u.username, "user_type_id", u.type, "email", u.email,
                        "password", u.password));
    }

    Object show(Req r) {
        Store.User u = store.user(r.arg(0));
        return u == null ? Json.err("Invalid user") : Json.ok("Profile details", "data", profile(r, u));
    }

    Object update(Req r) {
        Store.User u = store.user(r.arg(0));
        if (u == null) return Json.err("Invalid user");
        if (r.p("firstname").isEmpty()) return Json.err("Please enter first name");
        u.first = r.p("firstname");
        u.last = r.p("lastname");
        String image = save(store, "profile" + u.id + "_" + (++uploads), r, "filename");
        if (!image.isEmpty()) u.image = image;
        return Json.ok("Profile updated successfully", "data", profile(r, u));
    }

    Object emergencyContact(Req r) {
        Store.User u = store.user(r.arg(0));
        if (u == null) return Json.err("Invalid user");
        String contact = r.p("user_profile[emergency_contact]");
        if (contact.isEmpty()) return Json.err("Please choose an emergency contact");
        u.emergency = contact;
        return Json.ok("Emergency contact saved successfully", "data", Json.obj("emergency_contact", contact));
    }

    Object file(Req r) {
        byte[] data = store.files.get(r.arg(0));
        if (data == null) return new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
        String ext = r.arg(0).substring(r.arg(0).lastIndexOf('.') + 1);
        return new Res(200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
    }

    Object map(Req r) throws Exception {
        Store.Booking b = store.bookings.get(Store.toInt(r.arg(0)));
        if (b == null || !b.status.equals(Store.END))
            return new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
        List<double[]> pts = new ArrayList<>(b.track);
        if (pts.size() < 2) {
            pts.clear();
            pts.add(new double[]{b.plat, b.plng});
            pts.add(new double[]{b.dlat, b.dlng});
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (double[] p : pts) {
            minLat = Math.min(minLat, p[0]); maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]); maxLng = Math.max(maxLng, p[1]);
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
        int size = 300, pad = 30;
        int[] xs = new int[pts.size()], ys = new int[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            xs[i] = pad + (int) ((pts.get(i)[1] - minLng) / span * (size - 2 * pad));
            ys[i] = size - pad - (int) ((pts.get(i)[0] - minLat) / span * (size - 2 * pad));
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF2E6));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(0x1565C0));
        g.setStroke(new BasicStroke(4));
        g.drawPolyline(xs, ys, xs.length);
        g.setColor(new Color(0x2E7D32));
        g.fillOval(xs[0] - 7, ys[0] - 7, 14, 14);
        g.setColor(new Color(0xC62828));
        g.fillOval(xs[xs.length - 1] - 7, ys[ys.length - 1] - 7, 14, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Res(200, "image/png", out.toByteArray());
    }
}
