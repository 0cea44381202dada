/*
 * Stand-in for OkGo 3's POST request (not served by any registry here): a real HTTP POST with
 * java.net on a worker thread, retried on I/O errors, answered on the main thread. A status other
 * than 2xx is an error, as in OkGo.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PostRequest<T> {
    private final String url;
    private int retryCount;
    private String json = "";

    public PostRequest(String url) {
        this.url = url;
    }

    /**
     * The tag is ignored here, whereas OkGo keeps it on the request so that the request can later
     * be cancelled by tag.
     */
    public PostRequest<T> tag(Object tag) {
        return this;
    }

    /**
     * The mode is ignored here and nothing is ever cached, whereas OkGo reads and writes its cache
     * according to the mode.
     */
    public PostRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    public PostRequest<T> retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(final StringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<String> response;
                try {
                    response = new Response<>(send(), null);
                } catch (IOException e) {
                    response = new Response<>(null, e);
                }
                final Response<String> answer = response;
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer.getException() == null) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onError(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private String send() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                if (attempt >= retryCount) {
                    throw e;
                }
            }
        }
    }
}
