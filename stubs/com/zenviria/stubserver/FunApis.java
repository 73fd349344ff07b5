package com.zenviria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

/**
 * Stand-in for the backend's "fun" API tools (newui/laboratory/other/api/*, FunApiClient): this
 * day in history, the Xinhua dictionary, Chinese to pinyin (pinyin4j), pinyin abbreviations and
 * random texts. Answers from fun_data.json beside this class.
 */
public class FunApis {

    /** The server's today, for /api/fun/history/today; a test may set it. */
    public static Supplier<LocalDate> today = LocalDate::now;

    private final JsonObject data;
    private final Random random = new Random();
    private final Map<String, Integer> lastPick = new HashMap<>();

    FunApis() {
        try (Reader reader = new InputStreamReader(FunApis.class.getResourceAsStream("fun_data.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("fun_data.json", e);
        }
    }

    void register(BackendServer server) {
        server.route("GET", "/api/fun/history/today", c -> BackendServer.ok(historyToday()));
        server.route("GET", "/api/fun/history/detail", this::historyDetail);
        server.route("GET", "/api/fun/dictionary", this::dictionary);
        server.route("GET", "/api/fun/pinyin", c -> BackendServer.ok(one("pinyin", pinyin(required(c, "text")))));
        server.route("GET", "/api/fun/abbr", this::abbr);
        server.route("GET", "/api/fun/random", this::randomText);
    }

    private static String required(BackendServer.Call c, String name) {
        String value = c.query(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BackendServer.Failure(400, "请输入要查询的内容");
        }
        return value.trim();
    }

    private static JsonObject one(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    /** "10-01" + 1949 -> "1949年10月1日" */
    private static JsonObject event(JsonObject e, boolean withContent) {
        String[] md = e.get("date").getAsString().split("-");
        JsonObject o = new JsonObject();
        o.addProperty("id", e.get("id").getAsInt());
        o.addProperty("title", e.get("title").getAsString());
        o.addProperty("date", e.get("year").getAsInt() + "年" + Integer.parseInt(md[0]) + "月"
                + Integer.parseInt(md[1]) + "日");
        if (withContent) {
            o.addProperty("content", e.get("content").getAsString());
        }
        return o;
    }

    private List<JsonObject> historyToday() {
        LocalDate day = today.get();
        String md = String.format(Locale.ROOT, "%02d-%02d", day.getMonthValue(), day.getDayOfMonth());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement el : data.getAsJsonArray("history")) {
            JsonObject e = el.getAsJsonObject();
            if (md.equals(e.get("date").getAsString())) {
                list.add(event(e, false));
            }
        }
        return list;
    }

    private String historyDetail(BackendServer.Call c) {
        String id = required(c, "id");
        for (JsonElement el : data.getAsJsonArray("history")) {
            if (el.getAsJsonObject().get("id").getAsString().equals(id)) {
                return BackendServer.ok(event(el.getAsJsonObject(), true));
            }
        }
        throw new BackendServer.Failure(404, "没有找到这条事件");
    }

    private String dictionary(BackendServer.Call c) {
        String word = required(c, "word");
        for (JsonElement el : data.getAsJsonArray("dictionary")) {
            if (el.getAsJsonObject().get("word").getAsString().equals(word)) {
                return BackendServer.ok(el);
            }
        }
        throw new BackendServer.Failure(404, "字典里没有收录“" + word + "”");
    }

    /**
     * Each Chinese character becomes its first reading with a tone mark (syllables apart by a
     * space); other text stays. pinyin4j writes the third tone with a breve (ă): turned into ǎ.
     */
    static String pinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        StringBuilder sb = new StringBuilder();
        boolean lastWasPinyin = false;
        for (char ch : text.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (Exception e) {
                readings = null;
            }
            boolean isPinyin = readings != null && readings.length > 0;
            if (sb.length() > 0 && (isPinyin || lastWasPinyin) && Character.isLetterOrDigit(ch)
                    && Character.isLetterOrDigit(sb.charAt(sb.length() - 1))) {
                sb.append(' ');
            }
            sb.append(isPinyin ? readings[0] : String.valueOf(ch));
            lastWasPinyin = isPinyin;
        }
        String out = sb.toString();
        String breve = "ăĕĭŏŭ", caron = "ǎěǐǒǔ";
        for (int i = 0; i < breve.length(); i++) {
            out = out.replace(breve.charAt(i), caron.charAt(i));
        }
        return out;
    }

    private String abbr(BackendServer.Call c) {
        String abbr = c.query("abbr");
        boolean byAbbr = abbr != null && !abbr.trim().isEmpty();
        String value = byAbbr ? abbr.trim() : required(c, "key");
        JsonArray found = new JsonArray();
        for (JsonElement el : data.getAsJsonArray("abbr")) {
            JsonObject e = el.getAsJsonObject();
            boolean match = byAbbr ? e.get("abbr").getAsString().equalsIgnoreCase(value)
                    : e.get("meaning").getAsString().contains(value);
            if (match) {
                found.add(e);
            }
        }
        if (found.size() == 0) {
            throw new BackendServer.Failure(404, "没有找到“" + value + "”相关的缩写");
        }
        return BackendServer.ok(found);
    }

    /** A random text of the type, never the one this type gave last time. */
    private String randomText(BackendServer.Call c) {
        String type = required(c, "type");
        JsonArray texts = data.getAsJsonObject("random").getAsJsonArray(type);
        if (texts == null) {
            throw new BackendServer.Failure(404, "没有这类文字: " + type);
        }
        int last = lastPick.getOrDefault(type, -1);
        int pick = random.nextInt(texts.size() - (last >= 0 ? 1 : 0));
        if (last >= 0 && pick >= last) {
            pick++;
        }
        lastPick.put(type, pick);
        return BackendServer.ok(one("text", texts.get(pick).getAsString()));
    }
}
