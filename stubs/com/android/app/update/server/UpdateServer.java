/*
 * Stand-in for the update server at UpdateManager's HOST_URL (the maker's server can't be had
 * here): a small HTTP server on loopback that offers one apk. Requests and answers are encrypted
 * with SecretUtil, as the app's are. Reports (upDatalogateData) are written to android.util.Log
 * under the tag "UpdateServer".
 */
package com.android.app.update.server;

import android.util.Log;

import com.android.app.update.utils.DeviceUtil;
import com.android.app.update.utils.SecretUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    private final HttpServer server;
    private final File apk;
    private final String packageName;
    private final String channel;
    private final int versionCode;
    private final int type;
    private final String description;

    /**
     * Serves on 127.0.0.1:port: the API at /upapi/ and the apk at /apk/.
     *
     * @param type 1 optional, 2 forced
     */
    public UpdateServer(int port, File apk, String packageName, String channel, int versionCode, int type,
                        String description) throws IOException {
        this.apk = apk;
        this.packageName = packageName;
        this.channel = channel;
        this.versionCode = versionCode;
        this.type = type;
        this.description = description;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upapi/", exchange -> {
            try {
                reply(exchange, SecretUtil.encrypt(answer(exchange)).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.createContext("/apk/", exchange -> reply(exchange, Files.readAllBytes(apk.toPath())));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(HttpExchange exchange) throws Exception {
        JSONObject answer = new JSONObject().put("CODE", 1);
        try {
            JSONObject request = new JSONObject(SecretUtil.decrypt(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // an app this server does not serve is an error, as an unknown action is
            if (!packageName.equals(request.getString("package"))) {
                return answer.toString();
            }
            if ("getupdata".equals(request.getString("action"))) {
                JSONObject data = new JSONObject().put("type", 0);
                if (request.getInt("appversioncode") < versionCode) {
                    String address = "http://127.0.0.1:" + server.getAddress().getPort();
                    data.put("type", type).put("package", packageName).put("channel", channel)
                            .put("downurl", address + "/apk/" + apk.getName()).put("description", description)
                            .put("fileSize", apk.length()).put("fileMD5", DeviceUtil.getFileMD5(apk));
                }
                answer.put("CODE", 0).put("DATA", data);
            } else if ("upDatalogateData".equals(request.getString("action"))) {
                Log.i("UpdateServer", "report type " + request.getInt("type") + " result " + request.getInt("result"));
                answer.put("CODE", 0);
            }
        } catch (Exception e) {
            Log.i("UpdateServer", "unreadable request: " + e);
        }
        return answer.toString();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
