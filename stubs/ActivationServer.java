// Stand-in for the activation server, which cannot be reached here. It stands in for a licence
// server, so it always refuses: it never answers 2xx and never makes an activated key.
// JDK only. Start it with: java stubs/ActivationServer.java PORT
// It listens on 127.0.0.1 and serves POST /api/v1/activatedKeys: a body without a licenseKey
// gets 400, any other request 403, each with a JSON body {"errorMsg": "..."} that says why.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class ActivationServer
{
    // a JSON member "licenseKey" with a nonempty string value, as WebActivator sends it
    private static final Pattern LicenseKeyMember = Pattern.compile("\"licenseKey\"\\s*:\\s*\"[^\"]");

    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/activatedKeys", ActivationServer::refuse);
        server.start();
        System.out.println("stand-in activation server listening on http://127.0.0.1:" + port + "/api/v1/activatedKeys");
    }

    private static void refuse(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 403;
        String message = "activation refused: this stand-in activation server activates no key";
        if (exchange.getRequestMethod().equals("POST") && !LicenseKeyMember.matcher(body).find())
        {
            status = 400;
            message = "the request has no licenseKey";
        }
        byte[] response = ("{\"errorMsg\": \"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(response);
        }
    }
}
