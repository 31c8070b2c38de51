// Stand-in for JisuAPI (hosts 2 and 5, MoveApiConstants.BaseJiSuUrl): today in history, answered from
// the events in todayhistory.txt beside this file, and the horoscope, which it works out from the sign
// and the date, so that the same sign and date give the same answer and different signs differ.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class JisuApi {
    /** The signs in JisuAPI's numbering: astroid 1 is 白羊座. */
    static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    private static final String[] COLORS = {"红色", "橙色", "金色", "黄色", "绿色", "青色", "蓝色",
            "紫色", "白色", "银色", "粉色", "咖啡色", "米色", "灰色"};
    /** The day's summary by its rating, 0 to 5. */
    private static final String[] DAY = {"运势低迷，诸事不顺，宜静不宜动。", "运势偏弱，做事容易受阻，凡事多留余地。",
            "运势平平，按部就班即可，不宜冒进。", "运势尚可，能够稳步推进手头的计划。",
            "运势不错，做事得心应手，容易得到他人的支持。", "运势极佳，灵感与机会接连出现，适合大展身手。"};
    private static final String[] TIPS = {"生活方面宜早睡早起，保持规律的作息。", "与朋友多交流，能够带来新的想法。",
            "有空出门走走，有利于放松心情。", "理财上量入为出，避免冲动消费。", "工作中注意细节，重要文件多检查一遍。",
            "适合整理房间，清理不需要的杂物。", "与家人相处融洽，不妨一起吃顿饭。", "学习效率很高，可以多安排阅读。"};
    /** For each text of a week, month or year: what a low, middling and high level reads. */
    private static final Map<String, String[]> TEXTS = new LinkedHashMap<>();

    static {
        TEXTS.put("summary", new String[]{"整体运势起伏较大，遇事多思考，稳住节奏。", "整体运势平稳，踏实做好分内之事即可。",
                "整体运势上扬，计划推进顺利，贵人相助。"});
        TEXTS.put("job", new String[]{"求职进展缓慢，宜先充实自己，完善简历。", "求职机会一般，多投简历，保持耐心。",
                "求职运佳，面试表现出色，容易得到满意的机会。"});
        TEXTS.put("love", new String[]{"感情上容易因小事起争执，多些耐心与体谅。", "感情平稳，单身者可多参加聚会，有伴者宜多陪伴对方。",
                "桃花运旺，单身者有机会结识心仪的对象，有伴者感情升温。"});
        TEXTS.put("money", new String[]{"财运偏弱，避免大额投资与借贷。", "收入稳定，量入为出即可。",
                "财运亨通，正财稳定，偏财也有小收获。"});
        TEXTS.put("career", new String[]{"工作压力较大，容易出现失误，重要事务宜反复确认。", "工作按部就班，稳扎稳打会有成果。",
                "事业顺利，能力得到上司认可，适合争取新项目。"});
        TEXTS.put("health", new String[]{"注意休息，换季时谨防感冒，少熬夜。", "健康状况平稳，保持适量运动。",
                "精力充沛，状态良好，适合开始锻炼计划。"});
    }

    private static final Map<String, List<Map<String, String>>> EVENTS = events();

    private JisuApi() {}

    static void register(HttpServer server) {
        server.createContext("/todayhistory/query", exchange -> {
            Map<String, String> form = StandInServer.form(exchange);
            StandInServer.sendJson(exchange, answer(EVENTS.getOrDefault(form.get("month") + "/" + form.get("day"), List.of())));
        });
        server.createContext("/astro/fortune", exchange -> {
            String astroid = StandInServer.form(exchange).getOrDefault("astroid", "");
            if (!astroid.matches("[1-9]|1[0-2]")) {
                Map<String, Object> refused = answer(null);
                refused.put("status", 201);
                refused.put("msg", "星座ID错误");
                StandInServer.sendJson(exchange, refused);
                return;
            }
            StandInServer.sendJson(exchange, answer(fortune(Integer.parseInt(astroid), LocalDate.now())));
        });
    }

    /** The events of a day (month and day 1-based), as todayhistory/query answers them. */
    public static List<Map<String, String>> history(int month, int day) {
        return EVENTS.getOrDefault(month + "/" + day, List.of());
    }

    /** The fortune of sign astroid (1 to 12) on date, as astro/fortune answers it. */
    public static Map<String, Object> fortune(int astroid, LocalDate date) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("astroid", astroid);
        result.put("astroname", SIGNS[astroid - 1]);
        result.put("today", day(astroid, date));
        result.put("tomorrow", day(astroid, date.plusDays(1)));
        LocalDate monday = date.with(DayOfWeek.MONDAY);
        result.put("week", period(astroid, monday.toEpochDay(), "本周", monday + "~" + monday.plusDays(6)));
        result.put("month", period(astroid, 100_000 + date.getYear() * 12L + date.getMonthValue(), "本月",
                date.toString().substring(0, 7)));
        result.put("year", period(astroid, 200_000 + date.getYear(), "今年", String.valueOf(date.getYear())));
        return result;
    }

    private static Map<String, Object> day(int astroid, LocalDate date) {
        Random random = new Random(astroid * 1_000_003L + date.toEpochDay());
        Map<String, Object> day = new LinkedHashMap<>();
        day.put("date", date.toString());
        int summary = random.nextInt(6);
        day.put("presummary", SIGNS[astroid - 1] + "今日" + DAY[summary] + TIPS[random.nextInt(TIPS.length)]);
        // The helpful sign is another sign, a step from this one that the date picks: signs differ on one day.
        day.put("star", SIGNS[(astroid - 1 + 1 + (int) Math.floorMod(date.toEpochDay(), 11L)) % 12]);
        day.put("color", COLORS[random.nextInt(COLORS.length)]);
        day.put("number", random.nextInt(9) + 1);
        day.put("summary", summary);
        for (String rating : new String[]{"love", "money", "career", "health"}) {
            day.put(rating, random.nextInt(6));
        }
        return day;
    }

    private static Map<String, Object> period(int astroid, long period, String name, String date) {
        Random random = new Random(astroid * 1_000_003L + period * 7);
        Map<String, Object> texts = new LinkedHashMap<>();
        texts.put("date", date);
        for (Map.Entry<String, String[]> text : TEXTS.entrySet()) {
            texts.put(text.getKey(), name + text.getValue()[random.nextInt(3)] + TIPS[random.nextInt(TIPS.length)]);
        }
        return texts;
    }

    private static Map<String, Object> answer(Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("msg", "ok");
        answer.put("result", result);
        return answer;
    }

    /** todayhistory.txt: one event a line, "month/day year title", by day and then by year. */
    private static Map<String, List<Map<String, String>>> events() {
        Map<String, List<Map<String, String>>> events = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                JisuApi.class.getResourceAsStream("todayhistory.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.split(" ", 3);
                if (parts.length < 3) continue;
                String[] date = parts[0].split("/");
                Map<String, String> event = new LinkedHashMap<>();
                event.put("title", parts[2]);
                event.put("year", parts[1]);
                event.put("month", date[0]);
                event.put("day", date[1]);
                event.put("content", parts[1] + "年" + date[0] + "月" + date[1] + "日，" + parts[2] + "。");
                events.computeIfAbsent(parts[0], day -> new ArrayList<>()).add(event);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return events;
    }
}
