/*
 * Network transfers over HttpURLConnection: a GET streamed into a file, and a JSON POST whose
 * response body is returned as UTF-8 text. Both get their connection from open, which sets 15 s
 * connect and 30 s read timeouts, and both disconnect in finally. copy is also used by
 * SocketHttpConnectionUtil.
 */
package com.selmelia.android.powersdk.base.util.http.method;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 用 HttpURLConnection 下载文件和提交 JSON
 */
public class HttpURLConnectionUtil {

    public static String downLoadFile(String requestURL, String filePath) throws Exception {
        HttpURLConnection connection = open(requestURL, "GET");
        // Resources open in order, so if getInputStream throws on an error status, the target file
        // is never created.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
            copy(in, out);
        } finally {
            connection.disconnect();
        }
        return filePath;
    }

    public static String post(String requestURL, JSONObject params) throws Exception {
        HttpURLConnection connection = open(requestURL, "POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                // A null params is sent as "{}". The output stream is closed before the response
                // is read, which completes the request body.
                out.write((params == null ? "{}" : params.toJSONString()).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            // Decoded as UTF-8 regardless of any charset the server declares.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String requestURL, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until end of stream and closes neither stream; closing is left to
        // the caller.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
