// Stands in for xUtils' HttpUtils (xUtils is served by no registry): real HTTP over HttpURLConnection, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.connectTimeout = connTimeout;
        this.readTimeout = connTimeout;
    }

    /** How many requests of all HttpUtils run at once. */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            synchronized (EXECUTOR) {
                if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                } else {
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        return download(url, target, autoResume, false, callBack);
    }

    /**
     * Downloads url into the file target. autoResume: an existing partial file is continued with a
     * Range request (a server answering 200 instead rewrites it whole; 416 fails, the file may be
     * complete already). autoRename: the file takes the name the server's Content-Disposition gives.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>(callBack);
        start(handler);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) dir.mkdirs();
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    conn = open(url, "GET", null);
                    if (existing > 0) conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    int code = conn.getResponseCode();
                    if (code == 416) {
                        fail(handler, new HttpException(code, "maybe the file has downloaded completely"), "maybe the file has downloaded completely");
                        return;
                    }
                    if (code >= 300) {
                        String msg = conn.getResponseMessage();
                        fail(handler, new HttpException(code, msg), msg);
                        return;
                    }
                    boolean append = existing > 0 && code == 206;
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : (append ? existing + length : length);
                    long current = append ? existing : 0;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buf = new byte[8192];
                        long last = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (handler.isCancelled()) {
                                cancelled(handler);
                                return;
                            }
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - last >= callBack.getRate()) {
                                last = now;
                                loading(handler, total, current, false);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    loading(handler, total < 0 ? current : total, current, false);
                    if (autoRename) {
                        String name = fileName(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) file = renamed;
                        }
                    }
                    success(handler, new ResponseInfo<File>(file, code, conn.getResponseMessage(), total, conn.getContentType()));
                } catch (IOException e) {
                    if (handler.isCancelled()) cancelled(handler);
                    else fail(handler, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) conn.disconnect();
                    handler.setFinished();
                }
            }
        });
        return handler;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /**
     * Sends a request and hands its body as a String to callBack. Body parameters go form-encoded,
     * or as multipart/form-data when there are files among them.
     */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>(callBack);
        start(handler);
        EXECUTOR.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // In this stub each GET goes to the network, unlike xUtils, which by default
                    // answers a repeated GET from its in-memory response cache for a short time.
                    conn = open(url + query(url, params), method.name(), params);
                    if (params != null && method != HttpRequest.HttpMethod.GET && method != HttpRequest.HttpMethod.HEAD) {
                        writeBody(conn, params, handler);
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String body = in == null ? "" : readAll(in, conn.getContentLength(), handler);
                    if (handler.isCancelled()) {
                        cancelled(handler);
                        return;
                    }
                    if (code >= 300) {
                        fail(handler, new HttpException(code, conn.getResponseMessage()), body);
                        return;
                    }
                    success(handler, new ResponseInfo<T>((T) body, code, conn.getResponseMessage(), conn.getContentLength(), conn.getContentType()));
                } catch (IOException e) {
                    if (handler.isCancelled()) cancelled(handler);
                    else fail(handler, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) conn.disconnect();
                    handler.setFinished();
                }
            }
        });
        return handler;
    }

    // ----------------------------------------------------------------- plumbing

    private HttpURLConnection open(String url, String method, RequestParams params) throws IOException {
        // This stub opens every request with HttpURLConnection, whereas xUtils sends its requests
        // through Apache's DefaultHttpClient.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod(method);
        if (params != null) {
            for (String[] h : params.getHeaders()) conn.setRequestProperty(h[0], h[1]);
        }
        return conn;
    }

    private static String query(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams().isEmpty()) return "";
        StringBuilder sb = new StringBuilder(url.contains("?") ? "&" : "?");
        encode(sb, params.getQueryStringParams());
        return sb.toString();
    }

    private static void encode(StringBuilder sb, List<String[]> pairs) throws IOException {
        for (int i = 0; i < pairs.size(); i++) {
            if (i > 0) sb.append('&');
            String[] p = pairs.get(i);
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
        }
    }

    private <T> void writeBody(HttpURLConnection conn, RequestParams params, HttpHandler<T> handler) throws IOException {
        conn.setDoOutput(true);
        if (params.getBodyContent() != null) {
            byte[] bytes = params.getBodyContent().getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", params.getBodyContentType() != null ? params.getBodyContentType() : "text/plain; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            return;
        }
        if (params.getFileParams().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            encode(sb, params.getBodyParams());
            byte[] bytes = sb.toString().getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            return;
        }
        String boundary = "----boundary" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (String[] p : params.getBodyParams()) {
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            head.write((p[1] == null ? "" : p[1]).getBytes("UTF-8"));
            head.write("\r\n".getBytes("UTF-8"));
        }
        long total = head.size();
        for (Object[] f : params.getFileParams()) total += ((File) f[1]).length() + 200;
        conn.setChunkedStreamingMode(8192);
        OutputStream out = conn.getOutputStream();
        out.write(head.toByteArray());
        long current = head.size();
        for (Object[] f : params.getFileParams()) {
            File file = (File) f[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    loading(handler, total, current, true);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private <T> String readAll(InputStream in, long total, HttpHandler<T> handler) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1 && !handler.isCancelled()) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static String fileName(String disposition) {
        if (disposition == null) return null;
        int i = disposition.indexOf("filename=");
        if (i < 0) return null;
        String name = disposition.substring(i + 9).trim();
        int semi = name.indexOf(';');
        if (semi >= 0) name = name.substring(0, semi);
        name = name.replace("\"", "").trim();
        name = new File(name).getName();
        return name.length() == 0 ? null : name;
    }

    private static <T> void start(final HttpHandler<T> handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) handler.getRequestCallBack().onStart();
            }
        });
    }

    private static <T> void loading(final HttpHandler<T> handler, final long total, final long current, final boolean upload) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) handler.getRequestCallBack().onLoading(total, current, upload);
            }
        });
    }

    private static <T> void success(final HttpHandler<T> handler, final ResponseInfo<T> info) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) handler.getRequestCallBack().onSuccess(info);
            }
        });
    }

    private static <T> void fail(final HttpHandler<T> handler, final HttpException e, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) handler.getRequestCallBack().onFailure(e, msg);
            }
        });
    }

    private static <T> void cancelled(final HttpHandler<T> handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.getRequestCallBack().onCancelled();
            }
        });
    }
}
