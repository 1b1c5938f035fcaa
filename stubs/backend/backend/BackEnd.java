/*
 * Stand-in for the agents' back end (portal-one.example and portal-two.example over http, app.example over
 * https), which can't be had here: the JDK's own HTTP server answering each request the app sends, with its state
 * in memory, seeded from stubs/backend/seed.txt. https takes its key from javax.net.ssl.keyStore (made by the build).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEnd implements HttpHandler {

    static class Agent {
        String password, discount;
        BigDecimal balance;
        JSONArray statement = new JSONArray();
    }

    private static HttpServer http, https;

    private final Map<String, Agent> agents = new HashMap<>();
    private final Map<String, String> batches = new LinkedHashMap<>(); // batch number -> agent who holds it
    private final Map<String, Map<String, String>> clients = new HashMap<>(); // cell number -> client's fields

    // listens on 80 and 443 (once), answering from the seed's state again
    public static synchronized void start() throws Exception {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(80), 0);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            https = secure;
            http.start();
            https.start();
        } else {
            http.removeContext("/");
            https.removeContext("/");
        }
        BackEnd backEnd = new BackEnd();
        for (String line : Files.readAllLines(Paths.get("stubs/backend/seed.txt"))) {
            String[] f = line.split(" ");
            if (f[0].equals("agent")) {
                Agent agent = new Agent();
                agent.password = f[2];
                agent.balance = new BigDecimal(f[3]);
                agent.discount = f[4];
                backEnd.agents.put(f[1], agent);
            } else if (f[0].equals("batch")) {
                backEnd.batches.put(f[1], f[2]);
            }
        }
        http.createContext("/", backEnd);
        https.createContext("/", backEnd);
    }

    // takes the back end off the network, as when it is down; start() brings it back
    public static synchronized void stop() {
        http.stop(0);
        https.stop(0);
        http = null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        // e.g. /app/buyairtime//{user}/{network}/{cellnumber}/{amount}/12345/test/
        String[] p = exchange.getRequestURI().getPath().split("/", -1);
        byte[] body;
        try {
            body = answer(p, exchange).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(String[] p, HttpExchange exchange) throws JSONException {
        switch (p.length > 2 ? p[2] : "") {
            case "buyairtime":
                return buy(p[4], p[5], p[6], p[7]);
            case "statement":
                return agents.containsKey(p[6]) ? agents.get(p[6]).statement : new JSONArray();
            case "viewbatchlist":
                JSONArray held = new JSONArray();
                for (Map.Entry<String, String> batch : batches.entrySet()) {
                    if (batch.getValue().equals(p[6])) {
                        held.put(new JSONObject().put("BatchNumber", batch.getKey()));
                    }
                }
                return held;
            case "allocationkits":
                return allocate(p[4], p[5], p[7]);
            case "account":
                Agent agent = agents.get(p[6]);
                if (agent == null || !agent.password.equals(p[8])) {
                    return new JSONObject().put("Status", "ERROR");
                }
                return status("SUCCESS", null).put("Balance", agent.balance.toPlainString()).put("discount", agent.discount);
            case "register":
                return register(form(exchange));
            default:
                return status("ERROR", "Unknown request");
        }
    }

    private JSONObject buy(String user, String network, String cellnumber, String amount) throws JSONException {
        Agent agent = agents.get(user);
        if (agent == null) {
            return status("ERROR", "Unknown agent " + user);
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return status("ERROR", "Invalid amount " + amount);
        }
        if (value.signum() <= 0 || value.scale() > 2) {
            return status("ERROR", "Invalid amount " + amount);
        }
        if (value.compareTo(agent.balance) > 0) {
            return status("ERROR", "Insufficient balance");
        }
        agent.balance = agent.balance.subtract(value);
        agent.statement.put(new JSONObject().put("Date", LocalDate.now().toString()).put("Network", network)
                .put("CellNumber", cellnumber).put("Amount", value.setScale(2).toPlainString()));
        return status("SUCCESS", network + " airtime of R " + value.setScale(2) + " sent to " + cellnumber);
    }

    private JSONObject allocate(String user, String batch, String batchto) throws JSONException {
        if (!user.equals(batches.get(batch))) {
            return status("ERROR", "Batch " + batch + " is not held by " + user);
        }
        if (!agents.containsKey(batchto)) {
            return status("ERROR", "Unknown agent " + batchto);
        }
        batches.put(batch, batchto);
        return status("SUCCESS", batch + " allocated to " + batchto);
    }

    private JSONObject register(Map<String, String> client) throws JSONException {
        String cellnumber = client.get("cellnumber");
        if (!agents.containsKey(client.get("username"))) {
            return status("ERROR", "Unknown agent " + client.get("username"));
        }
        if (clients.containsKey(cellnumber)) {
            return status("ERROR", "Cell number " + cellnumber + " is already registered");
        }
        clients.put(cellnumber, client);
        return status("SUCCESS", client.get("firstname") + " " + client.get("lastname") + " is registered");
    }

    // the fields of a multipart/form-data body
    private static Map<String, String> form(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int name = part.indexOf("name=\"") + "name=\"".length();
            int value = part.indexOf("\r\n\r\n") + 4;
            if (name >= "name=\"".length() && value >= 4) {
                fields.put(part.substring(name, part.indexOf('"', name)), part.substring(value, part.length() - 2));
            }
        }
        return fields;
    }

    private static JSONObject status(String status, String description) throws JSONException {
        return new JSONObject().put("Status", status).put("Description", description);
    }
}
