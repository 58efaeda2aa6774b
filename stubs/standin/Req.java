// Stand-in for the SDK's server (the real one, a game server with sign-in and billing, cannot be
// had here): one request as the endpoints read it, and the small helpers they share.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** A request: method, path, query, headers and body, with readers for its JSON and form fields. */
final class Req {
    final HttpExchange exchange;
    final String method;
    final String path;
    final String query;
    final String body;
    private JsonObject json;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The token of an "Authorization: Bearer …" header, or null. */
    String bearer() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String token = auth.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /** The body as a JSON object; a blank body reads as {}. */
    JsonObject json() {
        if (json == null) {
            try {
                JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                if (!parsed.isJsonObject()) {
                    throw new Fail("参数格式错误");
                }
                json = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                throw e instanceof Fail ? e : new Fail("参数格式错误");
            }
        }
        return json;
    }

    /** A body field as the client's string concatenation spells it: null when absent. */
    String field(String key) {
        return text(json(), key);
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    String need(String key) {
        String value = field(key);
        if (value == null || value.isEmpty()) {
            throw new Fail("缺少参数" + key);
        }
        return value;
    }

    /** The millisecond time field as a 64-bit integer. */
    long time() {
        try {
            return Long.parseLong(field("time"));
        } catch (NumberFormatException e) {
            throw new Fail("time参数错误");
        }
    }

    /** Fails unless sign = md5(fields… + secret) for one of the secrets (case-insensitive hex). */
    void checkSign(String[] secrets, Object... fields) {
        StringBuilder joined = new StringBuilder();
        for (Object field : fields) {
            joined.append(field);
        }
        String sign = field("sign");
        for (String secret : secrets) {
            if (sign != null && md5(joined + secret).equalsIgnoreCase(sign)) {
                return;
            }
        }
        throw new Fail("签名错误");
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail("参数格式错误");
        }
        return fields;
    }

    static String md5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small PNG: a 12×12 pattern of the name's md5 bits (stands in for QR codes and avatars). */
    static byte[] png(String name) throws IOException {
        String bits = md5(name) + md5(name + "#");
        int cell = 10, size = 14 * cell;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int cx = x / cell - 1, cy = y / cell - 1;
                boolean dark = cx >= 0 && cy >= 0 && cx < 12 && cy < 12
                        && ((Character.digit(bits.charAt((cy * 12 + cx) / 4), 16) >> ((cy * 12 + cx) % 4)) & 1) == 1;
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
