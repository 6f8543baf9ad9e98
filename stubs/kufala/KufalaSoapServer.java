/*
 * Stand-in for KUFALA's SOAP service, which can't be had here: answers the plug-in's SubmitOrder
 * requests (POST /kufala) on loopback. Arguments: [port [username [password]]].
 */
package kufala;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class KufalaSoapServer implements HttpHandler {
    private final String username;
    private final String password;
    private final Set<String> orderNumbers = new HashSet<String>();
    private int nextOrderId = 1;
    private HttpServer server;

    public KufalaSoapServer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        KufalaSoapServer kufala = new KufalaSoapServer(args.length > 1 ? args[1] : "shop", args.length > 2 ? args[2] : "changeme");
        int port = kufala.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("KUFALA stand-in listening on http://localhost:" + port + "/kufala");
    }

    /** Starts listening on the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/kufala", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Document request;
        try {
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
        } catch (Exception e) {
            answer(exchange, 500, "Request is not XML: " + e.getMessage());
            return;
        }
        String orderNumber = text(request, "OrderNumber");
        String error = null;
        if (!username.equals(text(request, "Username")) || !password.equals(text(request, "Password"))) {
            error = "Invalid username or password";
        } else if (orderNumber.isEmpty()) {
            error = "No order number";
        } else if (request.getElementsByTagName("Item").getLength() == 0) {
            error = "No items";
        } else if (!orderNumbers.add(orderNumber)) {
            error = "Order number already submitted";
        }
        String result = error == null ? "<KufalaOrderID>" + nextOrderId++ + "</KufalaOrderID>"
                : "<ErrorMessage>" + error + "</ErrorMessage>";
        answer(exchange, 200, "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>\n"
                + "<SubmitOrderResponse><SubmitOrderResult>" + result + "</SubmitOrderResult></SubmitOrderResponse>\n"
                + "</soap12:Body></soap12:Envelope>");
    }

    private static String text(Document request, String tag) {
        return request.getElementsByTagName(tag).getLength() == 0 ? "" : request.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
