// Stand-in for Baidu BOS, the object store (its client, com.baidubce's bce-java-sdk, is served; its
// server is not): PUT stores an object under /v1/<bucket>/<key> and answers its ETag, GET returns it,
// and GET with x-bce-process=image/format,f_<X> converts the stored picture to X for real where the
// JDK's ImageIO can (jpg, png, bmp, gif) and refuses the others in BOS's error shape.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Keeps objects in memory, keyed by the full request path. Any PUT stores the body and answers its
 * MD5 hex ETag, and any other method reads the object back, giving 404 NoSuchKey when it is
 * absent. A query starting x-bce-process=image/format,f_ re-encodes the picture through ImageIO,
 * flattening it onto white for jpg and bmp. An unknown format or an unreadable picture is refused
 * with 400.
 */
public final class Bos {
    private static final List<String> FORMATS = List.of("jpg", "png", "bmp", "gif");
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private Bos() {}

    static void register(HttpServer server) {
        server.createContext("/v1/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] object = StandInServer.body(exchange);
                objects.put(name, object);
                exchange.getResponseHeaders().set("ETag", etag(object));
                StandInServer.send(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            byte[] object = objects.get(name);
            if (object == null) {
                refuse(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            String type = "application/octet-stream";
            String query = exchange.getRequestURI().getQuery();
            String process = "x-bce-process=image/format,f_";
            if (query != null && query.startsWith(process)) {
                String format = query.substring(process.length());
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(object));
                if (!FORMATS.contains(format) || image == null) {
                    refuse(exchange, 400, "InvalidArgument", "Unsupported image format: " + format);
                    return;
                }
                // JPEG and BMP hold no alpha channel: draw the picture onto an opaque one first.
                if (!format.equals("png") && !format.equals("gif")) {
                    BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                    opaque.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
                    image = opaque;
                }
                ByteArrayOutputStream converted = new ByteArrayOutputStream();
                ImageIO.write(image, format, converted);
                object = converted.toByteArray();
                type = "image/" + (format.equals("jpg") ? "jpeg" : format);
            }
            exchange.getResponseHeaders().set("ETag", etag(object));
            StandInServer.send(exchange, 200, type, object);
        });
    }

    private static void refuse(HttpExchange exchange, int status, String code, String message) throws IOException {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        error.put("requestId", UUID.randomUUID().toString());
        StandInServer.send(exchange, status, "application/json; charset=utf-8",
                StandInServer.GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    private static String etag(byte[] object) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(object)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
