package pickupserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final List<String> args;
    final String base;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    Req(List<String> args, String base) {
        this.args = new ArrayList<>(args);
        this.base = base;
    }

    String arg(int i) { return args.get(i); }

    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    void parse(String query, List<String> contentTypes, byte[] body) {
        String type = contentTypes == null ? "" : String.join(";", contentTypes);
        Charset cs = null;
        Matcher m = Pattern.compile("(?i)charset=\"?([^;\"\\s]+)").matcher(type);
        if (m.find()) cs = Charset.forName(m.group(1));
        if (query != null) form(query, null);
        m = Pattern.compile("(?i)boundary=\"?([^;\"]+)").matcher(type);
        if (type.toLowerCase().contains("multipart/form-data") && m.find()) multipart(body, m.group(1).trim());
        else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), cs);
    }

    private void form(String s, Charset cs) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            params.put(decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : decode(kv.substring(i + 1), cs));
        }
    }

    private static String decode(String s, Charset cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        if (cs != null) return new String(out.toByteArray(), cs);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(out.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    private void multipart(byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2, next = s.indexOf("\r\n" + delim, start);
            int split = s.indexOf("\r\n\r\n", start);
            if (start < 2 || next < 0 || split < 0 || split > next) break;
            String head = s.substring(start, split);
            byte[] content = s.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (!file.find()) params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                else if (!files.containsKey(name.group(1))) {
                    files.put(name.group(1), content);
                    fileNames.put(name.group(1), file.group(1));
                }
            }
            pos = next + 2;
        }
    }
}
