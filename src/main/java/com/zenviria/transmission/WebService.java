/*
 * Runs a small HTTP server on port 8888 for as long as the service is started. start and stop go
 * through startService and stopService; onCreate starts the NanoHTTPD Server and onDestroy stops
 * it. Server answers the root with an HTML page holding an upload form and the list of received
 * files. It saves multipart uploads into the receive folder and streams a file back for
 * /files/name. FileListFragment uses the same getReceiveDir and listReceivedFiles, so the page and
 * the app show the same folder.
 */
package com.zenviria.transmission;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zenviria.base.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The flash send server: while it runs, a browser on the same network opens
 * http://&lt;wifi-ip&gt;:8888 to upload files to the phone and download the received ones.
 */
public class WebService extends Service {

    /**
     * The port the server listens on; a browser needs it in the address.
     */
    static final int PORT = 8888;

    private Server server;

    public static void start(Context context) {
        // Starting a service that is already running does not create a second instance, so
        // onCreate, and with it the server, runs once per start.
        context.startService(new Intent(context, WebService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WebService.class));
    }

    /** The folder the received files are kept in. */
    static File getReceiveDir(Context context) {
        // App-specific external storage is preferred; when it is unavailable, getExternalFilesDir
        // returns null and internal storage is used.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "FlashSend");
        // The folder is created on every call; if it already exists, mkdirs just returns false.
        dir.mkdirs();
        return dir;
    }

    /** The received files, newest first. */
    static List<File> listReceivedFiles(Context context) {
        // Only regular files are listed, not subfolders; listFiles returns null on an I/O error,
        // which is treated as an empty folder.
        File[] files = getReceiveDir(context).listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorted by modification time, newest first: a file modified at 2000 ms comes before one
        // modified at 1000 ms.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // bound to every address of the phone: the Wi-Fi one for browsers, loopback as well
        server = new Server(getApplicationContext());
        try {
            // Starts listening on a background thread with NanoHTTPD's default socket read
            // timeout; false makes that thread non-daemon.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } catch (IOException e) {
            // If binding fails, for example because the port is taken, the error is only logged
            // and the service keeps running without a server.
            LogUtils.Sming("WebService", e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the listener and closes its open connections.
        server.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so no binder is offered.
        return null;
    }

    private static class Server extends NanoHTTPD {

        private static final String HTML = "text/html; charset=utf-8";
        private final Context context;

        Server(Context context) {
            super(PORT);
            this.context = context;
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            if ("/".equals(uri)) {
                return newFixedLengthResponse(Response.Status.OK, HTML, page());
            }
            // Only POST reaches upload; a GET to /upload falls through to 404.
            if ("/upload".equals(uri) && session.getMethod() == Method.POST) {
                return upload(session);
            }
            if (uri.startsWith("/files/")) {
                // The rest of the path is the file name; NanoHTTPD has already decoded the percent
                // escapes that encode wrote into the links.
                return download(uri.substring("/files/".length()));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }

        /**
         * Built on every request, so newly uploaded files appear when the page is reloaded.
         */
        private String page() {
            StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>文件传输</title></head><body>"
                    + "<h3>上传文件到手机</h3><form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
                    + "<input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"上传\"></form>"
                    + "<h3>已接收的文件</h3><ul>");
            for (File file : listReceivedFiles(context)) {
                // The name is percent-encoded for the link and HTML-escaped for the text, so names
                // with spaces, quotes or angle brackets still link and display as they are.
                sb.append("<li><a href=\"/files/").append(encode(file.getName())).append("\">")
                        .append(TextUtils.htmlEncode(file.getName())).append("</a> ")
                        .append(Formatter.formatFileSize(context, file.length())).append("</li>");
            }
            return sb.append("</ul></body></html>").toString();
        }

        private Response upload(IHTTPSession session) {
            // browsers send the file names in UTF-8 without saying so; NanoHTTPD would read them as ASCII
            Map<String, String> headers = session.getHeaders();
            // The charset is added to the content type, which NanoHTTPD uses to decode the body.
            headers.put("content-type", headers.get("content-type") + "; charset=UTF-8");
            Map<String, String> tmpFiles = new HashMap<>();
            try {
                // parseBody writes each uploaded file to a temporary file and fills tmpFiles with
                // the form key and the temporary path.
                session.parseBody(tmpFiles);
                // NanoHTTPD keys the n-th file of a field file, file1, file2... and its name under the same key
                for (Map.Entry<String, String> tmp : tmpFiles.entrySet()) {
                    List<String> names = session.getParameters().get(tmp.getKey());
                    // getName keeps only the last segment of the submitted name; an entry with no
                    // name parameter gets an empty name and is skipped.
                    String name = names == null ? "" : new File(names.get(0)).getName();
                    if (!name.isEmpty()) {
                        // A file that already has the same name is overwritten.
                        copy(new FileInputStream(tmp.getValue()), new File(getReceiveDir(context), name));
                    }
                }
            } catch (IOException | ResponseException e) {
                // String.valueOf turns a null message into the body text null.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
            }
            // A 303 makes the browser load the page with GET, showing the new list without
            // resubmitting the form on reload.
            Response response = newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, HTML, "");
            response.addHeader("Location", "/");
            return response;
        }

        private Response download(String name) {
            // Only the last path segment of the requested name is used.
            File file = new File(getReceiveDir(context), new File(name).getName());
            try {
                // A missing file makes FileInputStream throw FileNotFoundException, an
                // IOException, which becomes a 404.
                Response response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new FileInputStream(file), file.length());
                // filename* with UTF-8 percent-encoding lets browsers save non-ASCII names
                // correctly.
                response.addHeader("Content-Disposition", "attachment; filename*=UTF-8''" + encode(file.getName()));
                return response;
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
        }

        private static void copy(InputStream in, File to) throws IOException {
            // try-with-resources closes both streams, including the given input, even when a read
            // or write fails.
            try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
                // Copies in 8 KB chunks; n is the number of bytes actually read, so a short last
                // chunk writes only those bytes.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }

        private static String encode(String name) {
            try {
                // URLEncoder follows form encoding and turns spaces into +; replacing those with
                // %20 gives the encoding that paths and filename* expect. Example: a b.txt becomes
                // a%20b.txt.
                return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not reached in practice.
                return name;
            }
        }
    }
}
