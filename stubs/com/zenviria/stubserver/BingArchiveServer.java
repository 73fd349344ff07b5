/*
 * Stand-in for the Bing wallpaper archive (www.bing.com: HPImageArchive.aspx and its /th pictures),
 * which can't be had: on loopback, a fixed archive of twelve days with generated pictures.
 */
package com.zenviria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Bing wallpaper archive, which can't be had. The app reaches it through
 * BingWallpaperBean.HOST (system property {@value #BASE_URL_PROPERTY}).
 *
 * <p>GET /HPImageArchive.aspx?format=js&amp;idx=I&amp;n=N answers days I..I+N-1 of the archive
 * (newest first, {@value #DAYS} days from {@link #NEWEST}); GET /th?id=OHR.DayK_ZH-CN_1920x1080.jpg
 * or /th?id=OHR.DayK_ZH-CN_UHD.jpg&amp;w=W&amp;h=H answers a one-colour JPEG of a tenth of the
 * size asked for (192x108 for 1080P).
 *
 * <p>Start: {@code java -cp target/classes:<deps> com.zenviria.stubserver.BingArchiveServer [port]}
 * (default 8081), then run the app with {@code -Dworkshop.bing.base_url=http://127.0.0.1:8081}.
 */
public class BingArchiveServer {

    public static final String BASE_URL_PROPERTY = "workshop.bing.base_url";
    public static final int DAYS = 12;
    public static final LocalDate NEWEST = LocalDate.of(2024, 6, 1);

    private static final Pattern PICTURE = Pattern.compile("OHR\\.Day(\\d+)_ZH-CN_(1920x1080|UHD)\\.jpg");

    private HttpServer server;

    public BingArchiveServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The startdate of day k (0 = newest). */
    public static String startDate(int day) {
        return NEWEST.minusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/HPImageArchive.aspx")) {
            send(exchange, 200, "application/json; charset=utf-8", archive(query).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher picture = PICTURE.matcher(query.getOrDefault("id", ""));
        if (path.equals("/th") && picture.matches() && Integer.parseInt(picture.group(1)) < DAYS) {
            boolean uhd = picture.group(2).equals("UHD");
            int w = uhd ? Integer.parseInt(query.getOrDefault("w", "3840")) : 1920;
            int h = uhd ? Integer.parseInt(query.getOrDefault("h", "2160")) : 1080;
            // Bing's /th sends a photograph at the size asked for; here it is a one-colour picture
            // a tenth as wide and high.
            send(exchange, 200, "image/jpeg", jpeg(Integer.parseInt(picture.group(1)), w / 10, h / 10));
            return;
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject archive(Map<String, String> query) {
        int idx = Integer.parseInt(query.getOrDefault("idx", "0"));
        int n = Integer.parseInt(query.getOrDefault("n", "1"));
        JsonArray images = new JsonArray();
        // Any n is served up to the twelfth day, whereas Bing gives at most eight images per
        // request.
        for (int day = idx; day < Math.min(DAYS, idx + n); day++) {
            JsonObject image = new JsonObject();
            image.addProperty("startdate", startDate(day));
            image.addProperty("url", "/th?id=OHR.Day" + day + "_ZH-CN_1920x1080.jpg&rf=LaDigue_1920x1080.jpg&pid=hp");
            image.addProperty("urlbase", "/th?id=OHR.Day" + day + "_ZH-CN");
            image.addProperty("copyright", "第 " + (day + 1) + " 天的风景 (© 替身图库)");
            image.addProperty("title", "风景 " + (day + 1));
            images.add(image);
        }
        JsonObject answer = new JsonObject();
        answer.add("images", images);
        return answer;
    }

    private static byte[] jpeg(int day, int w, int h) throws IOException {
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(day / (float) DAYS, 0.5f, 0.9f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BingArchiveServer server = new BingArchiveServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Bing archive stand-in on " + server.baseUrl());
    }
}
