// Stand-in for the app's own server (host 1, MoveApiConstants.newUrl): the legal documents' URLs and
// pages, the version config with an APK to download, and feedback, which it keeps.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the app's own endpoints: register adds one context per path and builds URLs from base, so
 * base needs a trailing slash. The protocol config lists the four DOCUMENTS with URLs that
 * /agreement/ serves as title-only pages (404 otherwise). The version config answers only
 * configKey version_message_info, embedding the current version as a JSON string, and /download/
 * serves a one-entry zip for that version alone. Feedback with non-blank content is kept in
 * feedbacks, and every JSON answer uses result's code/message/data shape.
 */
public final class AppServer {
    /** The version that the version config offers. */
    public static volatile String version = "1.1.0";
    /** Each feedback the server took, as the JSON it got. */
    public static final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private static final String[][] DOCUMENTS = {
            {"1", "隐私政策"}, {"2", "用户协议"}, {"7", "第三方SDK目录"}, {"8", "收集个人信息明示清单"}};

    private AppServer() {}

    static void register(HttpServer server, String base) {
        server.createContext("/ntyyap/agmbrv/protocol/config/getConfig.json", exchange -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] document : DOCUMENTS) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("protocolType", Integer.parseInt(document[0]));
                entry.put("protocolUrl", base + "agreement/" + document[0] + ".html");
                list.add(entry);
            }
            StandInServer.sendJson(exchange, result(200, "ok", list));
        });
        server.createContext("/agreement/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/agreement/".length());
            for (String[] document : DOCUMENTS) {
                if (name.equals(document[0] + ".html")) {
                    String page = "<html><head><meta charset=\"utf-8\"><title>" + document[1] + "</title></head><body><h1>"
                            + document[1] + "</h1></body></html>";
                    StandInServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        });
        server.createContext("/ntyyap/agmbrv/configInfo/list.json", exchange -> {
            JsonObject request = StandInServer.json(exchange);
            if (!request.has("configKey") || !"version_message_info".equals(request.get("configKey").getAsString())) {
                StandInServer.sendJson(exchange, result(200, "ok", null));
                return;
            }
            JsonObject value = new JsonObject();
            value.addProperty("versionId", version);
            value.addProperty("versionBody", "1. 修复已知问题\n2. 优化扫描体验");
            value.addProperty("downloadUrl", base + "download/move_" + version + ".apk");
            value.addProperty("mustUpdate", false);
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("status", 1);
            config.put("configValue", value.toString());
            StandInServer.sendJson(exchange, result(200, "ok", config));
        });
        // Only the offered version's package is kept; any other is not found.
        server.createContext("/download/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/download/move_" + version + ".apk")) {
                StandInServer.send(exchange, 200, "application/vnd.android.package-archive", apk());
            } else {
                StandInServer.send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/ntyyap/agmbrv/feedback/add.json", exchange -> {
            JsonObject feedback = StandInServer.json(exchange);
            if (!feedback.has("content") || feedback.get("content").getAsString().isBlank()) {
                StandInServer.sendJson(exchange, result(400, "反馈内容不能为空", null));
                return;
            }
            feedbacks.add(feedback);
            StandInServer.sendJson(exchange, result(200, "ok", "提交成功，感谢您的反馈"));
        });
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }

    /** A small package: an archive holding a manifest that names the offered version. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.dormevo.scan.move\" versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
