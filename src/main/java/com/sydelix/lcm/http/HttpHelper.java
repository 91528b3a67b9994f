/*
 * Runs GET requests, JSON POST requests and single-file multipart POST requests over
 * HttpURLConnection. Each public method builds the URL and the body pieces and calls execute.
 * execute starts a new thread, builds the body, sends it and posts exactly one callback back
 * through the main looper. The request method follows the body: no body means GET, and any body
 * means POST with the given Content-Type.
 */
package com.sydelix.lcm.http;

import android.os.Handler;
import android.os.Looper;

import com.sydelix.lcm.http.exception.HttpError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HTTP requests. Each runs on a thread of its own; its callback runs on the UI thread.
 */
public class HttpHelper {
    /**
     * The same boundary appears in the Content-Type header and in the body that multipart writes,
     * so the two always match.
     */
    private static final String BOUNDARY = "----LcmFormBoundary4c1f2a";
    private static final int TIMEOUT = 15000;
    /**
     * Created lazily under the class lock by obtain; the helper holds no other state.
     */
    private static HttpHelper instance;

    private HttpHelper() {
    }

    public static synchronized HttpHelper obtain() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /** GET; params, if any, are added to the query. */
    public void get(String url, Map<String, String> params, IHttpCallBack callBack) {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // The first parameter adds '?' only if the URL has none yet. Example: url
                    // "a?x=1" with key k and value "v w" gives "a?x=1&k=v+w".
                    fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&')
                            .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                // Only an UnsupportedEncodingException can land here, and Java always supports
                // UTF-8.
                throw new IllegalStateException(e);
            }
        }
        execute(fullUrl.toString(), null, null, null, null, callBack);
    }

    /** POST of a JSON body. */
    public void post(String url, JSONObject body, IHttpCallBack callBack) {
        // The body is turned into a string at once on the caller's thread, so it must not be null.
        execute(url, "application/json; charset=UTF-8", body.toString(), null, null, callBack);
    }

    /** POST of a file as the multipart form field fieldName. */
    public void upload(String url, String filePath, String fieldName, IHttpCallBack callBack) {
        execute(url, "multipart/form-data; boundary=" + BOUNDARY, null, filePath, fieldName, callBack);
    }

    private void execute(final String url, final String contentType, final String text,
                         final String filePath, final String fieldName, final IHttpCallBack callBack) {
        // Each request gets a fresh thread; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                HttpError error = null;
                try {
                    // A text body wins over a file. With neither, the body is null and send makes
                    // a GET.
                    byte[] body = text != null ? text.getBytes("UTF-8")
                            : filePath != null ? multipart(filePath, fieldName) : null;
                    response = send(url, contentType, body);
                } catch (HttpError e) {
                    error = e;
                } catch (IOException e) {
                    // Network and file errors reach the callback as an HttpError carrying the
                    // exception's text.
                    error = new HttpError(e.toString());
                }
                final String result = response;
                final HttpError failure = error;
                // Exactly one of onFailure and onSuccess runs, always on the main thread; callBack
                // must not be null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callBack.onFailure(failure);
                        } else {
                            callBack.onSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String send(String url, String contentType, byte[] body) throws IOException, HttpError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Fixed-length mode sends a Content-Length header and streams the body without
                // buffering it again.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status of 400 or above fails without the response body being read.
            if (code >= 400) {
                throw new HttpError("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                // The answer is decoded as UTF-8 whatever charset the server names.
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Disconnect runs even when writing, reading or the status check throws.
            connection.disconnect();
        }
    }

    private static byte[] multipart(String filePath, String fieldName) throws IOException {
        File file = new File(filePath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            out.write(readAll(in));
        } finally {
            in.close();
        }
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        // The whole file is held in memory together with its part header and its closing boundary.
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
