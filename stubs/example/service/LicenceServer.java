/*
 * Stand-in for the licence server behind custom.giinyouran.Consts.URL_AUTH: a loopback HTTP server
 * (the JDK's com.sun.net.httpserver) that always refuses. Every request is answered with the code
 * REFUSED as text; 0, the code that accepts an ID, is never sent. Test sources only.
 */
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LicenceServer {
    public static final int REFUSED = 2;

    private final HttpServer mServer;

    /** Starts on a free loopback port. */
    public LicenceServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                byte[] body = Integer.toString(REFUSED).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/licence";
    }

    public void stop() {
        mServer.stop(0);
    }
}
