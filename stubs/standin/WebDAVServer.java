// Stand-in for the meeting's WebDAV data server ("NetDisk", can't be had): the room server names it
// to the clients (GetServerInfoResPDU.NetDiskParam, GetWebDAVServerResPDU: "sid=1&url=http://...").
// Plain HTTP on 127.0.0.1: PUT stores the body under the path, GET gives it back, in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebDAVServer {
    /** Stored files by path ("/name.jpg"). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer m_Server;

    public WebDAVServer() throws IOException {
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_Server.createContext("/", this::handle);
        m_Server.start();
    }

    /** The parameter the room hands out. */
    public String getNetDiskParam() {
        return "sid=1&url=http://127.0.0.1:" + m_Server.getAddress().getPort() + "/";
    }

    public void stop() {
        m_Server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = new byte[0];
        int code = 404;
        if ("PUT".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                files.put(path, in.readAllBytes());
            }
            System.out.println("WebDAVServer: PUT http://127.0.0.1:" + m_Server.getAddress().getPort() + path + ", "
                    + files.get(path).length + " bytes");
            code = 201;
        } else if ("GET".equals(ex.getRequestMethod()) && files.containsKey(path)) {
            body = files.get(path);
            code = 200;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
