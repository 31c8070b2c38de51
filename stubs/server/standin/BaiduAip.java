// Stand-in for Baidu AIP (host 3, MoveApiConstants.BdUrl, and MoveApiService's absolute
// https://aip.baidubce.com URLs): oauth/2.0/token issues tokens, and every other call refuses a request
// without a token it issued, in the service's error shape (error_code/error_msg). business_license and
// redwine read the picture with Tesseract (the `tesseract` command, chi_sim+eng, as the OCR SDK
// stand-in runs it); no served package identifies wines or translates pictures, so redwine answers the
// label's first line as the wine's name and pictrans answers the sent picture as the translated one;
// none restores stretched pictures either, so stretch_restore answers the sent picture as the restored one.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BaiduAip {
    /** How long the tokens it issues last, in seconds (the service's 30 days). */
    public static volatile long expiresIn = 2592000;
    /** The text fields of each picture translation it was asked for. */
    public static final List<Map<String, String>> translations = Collections.synchronizedList(new ArrayList<>());

    /** Each token it issued, with the time it expires (ms). */
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** The business licence's fields (as the service names them) and the labels printed before them. */
    private static final String[][] LICENCE = {
            {"单位名称", "单位名称", "名称"}, {"类型", "类型"}, {"法人", "法人", "法定代表人"}, {"地址", "地址", "住所"},
            {"有效期", "有效期", "营业期限"}, {"证件编号", "证件编号"}, {"社会信用代码", "统一社会信用代码", "社会信用代码"},
            {"注册资本", "注册资本"}, {"成立日期", "成立日期"}, {"组成形式", "组成形式"}, {"经营范围", "经营范围"},
            {"核准日期", "核准日期"}};
    private static final String[] WINE = {"wineNameCn", "countryCn", "regionCn", "subRegionCn", "wineryCn",
            "classifyByColor", "classifyBySugar", "color", "grapeCn", "tasteTemperature", "description"};

    private BaiduAip() {}

    static void register(HttpServer server) {
        server.createContext("/oauth/2.0/token", exchange -> {
            Map<String, String> request = StandInServer.form(exchange);
            Map<String, Object> answer = new LinkedHashMap<>();
            if (!"client_credentials".equals(request.get("grant_type"))) {
                answer.put("error", "unsupported_grant_type");
                answer.put("error_description", "The authorization grant type is not supported");
                StandInServer.send(exchange, 400, "application/json", StandInServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (request.getOrDefault("client_id", "").isEmpty() || request.getOrDefault("client_secret", "").isEmpty()) {
                answer.put("error", "invalid_client");
                answer.put("error_description", "unknown client id");
                StandInServer.send(exchange, 401, "application/json", StandInServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = "24." + UUID.randomUUID().toString().replace("-", "");
            long lifetime = expiresIn;
            tokens.put(token, System.currentTimeMillis() + lifetime * 1000);
            answer.put("access_token", token);
            answer.put("expires_in", lifetime);
            answer.put("scope", "public brain_all_scope");
            StandInServer.sendJson(exchange, answer);
        });
        server.createContext("/rest/2.0/image-classify/v1/redwine", exchange -> {
            if (!admitted(exchange)) return;
            List<String> lines = read(Base64.getDecoder().decode(StandInServer.form(exchange).getOrDefault("image", "")));
            if (lines == null) {
                refuse(exchange, 216201, "image format error");
                return;
            }
            Map<String, Object> answer = answer();
            if (!lines.isEmpty()) {
                Map<String, String> result = new LinkedHashMap<>();
                for (String field : WINE) result.put(field, "");
                result.put("wineNameCn", lines.get(0));
                answer.put("result", result);
            }
            StandInServer.sendJson(exchange, answer);
        });
        server.createContext("/rest/2.0/ocr/v1/business_license", exchange -> {
            if (!admitted(exchange)) return;
            List<String> lines = read(Base64.getDecoder().decode(StandInServer.form(exchange).getOrDefault("image", "")));
            if (lines == null) {
                refuse(exchange, 216201, "image format error");
                return;
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String[] field : LICENCE) {
                for (int label = 1; label < field.length && !fields.containsKey(field[0]); label++) {
                    Pattern labelled = Pattern.compile("^" + field[label] + "\\s*[:：]?\\s*(.+)$");
                    for (String line : lines) {
                        Matcher matcher = labelled.matcher(line);
                        if (matcher.matches()) {
                            fields.put(field[0], Collections.singletonMap("words", matcher.group(1)));
                            break;
                        }
                    }
                }
            }
            Map<String, Object> answer = answer();
            if (!fields.isEmpty()) {
                answer.put("words_result_num", fields.size());
                answer.put("direction", 0);
                answer.put("words_result", fields);
            }
            StandInServer.sendJson(exchange, answer);
        });
        server.createContext("/rest/2.0/image-process/v1/stretch_restore", exchange -> {
            if (!admitted(exchange)) return;
            String image = StandInServer.form(exchange).getOrDefault("image", "");
            if (image.isEmpty()) {
                refuse(exchange, 216100, "invalid param");
                return;
            }
            Map<String, Object> answer = answer();
            answer.put("image", image);
            StandInServer.sendJson(exchange, answer);
        });
        server.createContext("/file/2.0/mt/pictrans/v1", exchange -> {
            if (!admitted(exchange)) return;
            Map<String, String> fields = new LinkedHashMap<>();
            byte[] image = multipart(exchange, fields);
            if (image == null || !fields.containsKey("from") || !fields.containsKey("to")) {
                refuse(exchange, 69001, "param error");
                return;
            }
            translations.add(fields);
            JsonObject data = new JsonObject();
            data.addProperty("from", fields.get("from"));
            data.addProperty("to", fields.get("to"));
            data.addProperty("pasteImg", Base64.getEncoder().encodeToString(image));
            JsonObject answer = new JsonObject();
            answer.addProperty("error_code", "0");
            answer.addProperty("error_msg", "success");
            answer.add("data", data);
            StandInServer.sendJson(exchange, answer);
        });
    }

    /**
     * Whether the request's access_token (in its query) is one this server issued and is still
     * valid; if not, the request has been refused in the service's error shape. Every AIP call but
     * the token's asks this first.
     */
    static boolean admitted(HttpExchange exchange) throws IOException {
        String token = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("access_token=")) token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
        }
        Long expires = token == null ? null : tokens.get(token);
        if (expires == null) {
            refuse(exchange, 110, "Access token invalid or no longer valid");
        } else if (System.currentTimeMillis() >= expires) {
            refuse(exchange, 111, "Access token expired");
        } else {
            return true;
        }
        return false;
    }

    static void refuse(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> answer = answer();
        answer.put("error_code", code);
        answer.put("error_msg", message);
        StandInServer.sendJson(exchange, answer);
    }

    private static Map<String, Object> answer() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("log_id", System.nanoTime());
        return answer;
    }

    /** Tesseract's non-empty lines of the picture, or null when it can't read it as a picture. */
    static List<String> read(byte[] image) throws IOException {
        Path file = Files.createTempFile("aip", ".img");
        try {
            Files.write(file, image);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) return null;
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                // Tesseract spaces Chinese characters apart; the service does not.
                line = line.trim().replaceAll("(?<=[\\u4e00-\\u9fff]) (?=[\\u4e00-\\u9fff])", "");
                if (!line.isEmpty()) lines.add(line);
            }
            return lines;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** Reads a multipart/form-data body: its text parts into [fields], and returns the image part's bytes. */
    private static byte[] multipart(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        // ISO-8859-1 keeps every byte as one char, so the image's bytes come back unchanged.
        String body = new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1);
        byte[] image = null;
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) continue;
            String value = part.substring(end + 4, part.length() - 2);
            if ("image".equals(name.group(1))) {
                image = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return image;
    }
}
