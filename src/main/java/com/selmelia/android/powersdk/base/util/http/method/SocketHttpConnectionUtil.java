/*
 * Sends GET downloads and JSON POSTs over a raw socket connected to the IP that HttpDNSUtil maps
 * the url's host to, adding TLS for https while still naming the original host. connect writes a
 * hand-built HTTP/1.0 request and returns the open socket. readHead checks the status line and
 * skips the headers, and the caller copies whatever follows until the server closes the
 * connection. Response bodies get no chunked or Content-Length handling; the end of stream marks
 * their end.
 */
package com.selmelia.android.powersdk.base.util.http.method;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.base.util.http.HttpDNSUtil;
import com.selmelia.android.powersdk.component.net.retrofit.PWRSSLSocketClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 走 HTTP DNS 的请求: 连接 HttpDNSUtil 给出的 IP, 以原域名作 Host 发 HTTP/1.0 请求
 */
public class SocketHttpConnectionUtil {

    public static String downLoadFile(String requestURL, String filePath) throws Exception {
        // The file is created before readHead runs, so a non-2xx status throws after an empty
        // target file already exists.
        try (Socket socket = connect(requestURL, "GET", null); OutputStream out = new FileOutputStream(filePath)) {
            HttpURLConnectionUtil.copy(readHead(socket), out);
        }
        return filePath;
    }

    public static String post(String requestURL, JSONObject params) throws Exception {
        // The body is encoded before connecting, so Content-Length counts UTF-8 bytes, not
        // characters; for example, "é" counts as 2.
        byte[] body = (params == null ? "{}" : params.toJSONString()).getBytes(StandardCharsets.UTF_8);
        try (Socket socket = connect(requestURL, "POST", body)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HttpURLConnectionUtil.copy(readHead(socket), out);
            return out.toString("UTF-8");
        }
    }

    private static Socket connect(String requestURL, String method, byte[] body) throws IOException {
        Uri uri = Uri.parse(requestURL);
        boolean https = "https".equalsIgnoreCase(uri.getScheme());
        // An explicit port wins; Uri reports -1 when none is given, which selects 443 for https
        // and 80 otherwise.
        int port = uri.getPort() > 0 ? uri.getPort() : (https ? 443 : 80);
        Socket socket = new Socket();
        // Connects to the mapped IP, not the host name. A host with no pwr.httpdns entry gives a
        // null IP and the address cannot be built, so the url must pass HttpDNSUtil.isOpenHttpDNS
        // first.
        socket.connect(new InetSocketAddress(HttpDNSUtil.getIp(uri.getHost()), port), 15000);
        // The 30 s timeout applies to each read in readHead and in the copy that follows.
        socket.setSoTimeout(30000);
        if (https) {
            // TLS is layered over the already-connected socket and given the domain rather than
            // the IP; autoClose true makes closing the TLS socket also close the plain one.
            socket = PWRSSLSocketClient.getSSLSocketFactory().createSocket(socket, uri.getHost(), port, true);
        }
        String path = uri.getEncodedPath() == null || uri.getEncodedPath().isEmpty() ? "/" : uri.getEncodedPath();
        StringBuilder head = new StringBuilder()
                .append(method).append(' ').append(path).append(uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery())
                .append(" HTTP/1.0\r\nHost: ").append(uri.getHost()).append(uri.getPort() > 0 ? ":" + port : "").append("\r\n");
        // Only POST passes a body, so GET sends no content headers.
        if (body != null) {
            head.append("Content-Type: application/json;charset=UTF-8\r\nContent-Length: ").append(body.length).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        // The extra CRLF is the blank line that ends the headers.
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            out.write(body);
        }
        // The socket is returned still open, with the response unread; the caller closes it.
        out.flush();
        return socket;
    }

    // 读取状态行和响应头, 返回停在响应体开头的输入流; 非 2xx 时抛出异常
    private static InputStream readHead(Socket socket) throws IOException {
        // The same buffered stream is returned, so body bytes already buffered while reading the
        // headers are not lost.
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String status = readLine(in);
        // For example, "HTTP/1.1 204 No Content" gives parts[1] = "204" and passes, while
        // "HTTP/1.0 404 Not Found" throws. An empty line from a closed connection gives a single
        // part and also throws.
        String[] parts = status.split(" ");
        if (parts.length < 2 || !parts[1].startsWith("2")) {
            throw new IOException("HTTP请求失败: " + status);
        }
        // Headers end at the first empty line; an end of stream also returns "" and stops the
        // loop.
        while (!readLine(in).isEmpty()) {
            // 跳过响应头
        }
        return in;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Lines end at \n, with any \r dropped, so both CRLF and bare LF endings work; the bytes
        // are decoded as UTF-8.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
