// Stand-in for the operator's payment gate, which can't be had here: a small HTTPS server on this
// machine that answers the app's calls from the terminals, menu, configs and commissions in
// gate-data.json, and records payments, encashments and messages in memory.
package gate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Serves /Phoenix.SysGate/{System,PointInfo,FrontView,PeConfig,CommissionInfo} (JSON) and
 * /paymentsacceptor.kioskgate/gate.asmx (XML: Validate, Pay, PayOnline, FindPayment, Encashment,
 * Info). The key store comes from javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword.
 */
public class PaymentGate {

    /** A payment as the gate recorded it. */
    public static class Paid {
        public int pointId;
        public int receipt;
        public String payElementId;
        public String account;
        public int cash;
        public String payTime;
        public int status;
        public boolean online;
    }

    public final List<Paid> payments = new ArrayList<>();
    public final List<String> encashments = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();
    private final JsonObject data;
    private int onlineCount;
    private HttpsServer server;

    public PaymentGate() {
        InputStream in = PaymentGate.class.getResourceAsStream("gate-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        PaymentGate gate = new PaymentGate();
        gate.start(Integer.parseInt(args[0]));
        System.out.println("Payment gate on https://localhost:" + gate.port());
    }

    /** Starts on the port given, or on a free one for 0. */
    public void start(int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            if (path.startsWith("/Phoenix.SysGate/"))
                reply = sysGate(path.substring("/Phoenix.SysGate/".length()), JsonParser.parseString(body).getAsJsonObject());
            else if (path.equals("/paymentsacceptor.kioskgate/gate.asmx"))
                reply = kioskGate(body);
            else
                reply = failure(404, "Неизвестный вызов " + path);
        } catch (Exception e) {
            reply = failure(400, "Неверный запрос: " + e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String failure(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        return error.toString();
    }

    /** The terminal's point, or null when the serial is unknown or the key word wrong. */
    private JsonObject point(String serial, String keyword) {
        for (JsonElement terminal : data.getAsJsonArray("terminals")) {
            JsonObject t = terminal.getAsJsonObject();
            if (t.get("serial").getAsString().equals(serial) && t.get("keyword").getAsString().equals(keyword))
                return t.getAsJsonObject("point");
        }
        return null;
    }

    private synchronized String sysGate(String call, JsonObject request) {
        JsonObject point = point(string(request, "serial"), string(request, "keyword"));
        if (point == null)
            return failure(1, "Неверный серийный номер или ключевое слово");
        JsonObject reply = new JsonObject();
        switch (call) {
            case "System":
                reply.addProperty("status", "ok");
                return reply.toString();
            case "PointInfo":
                reply.add("data", point);
                return reply.toString();
            case "FrontView":
                JsonObject menu = new JsonObject();
                menu.add("highLevelGroups", data.get("highLevelGroups"));
                reply.add("data", menu);
                return reply.toString();
            case "PeConfig":
                reply.add("data", data.get("configs"));
                return reply.toString();
            case "CommissionInfo":
                reply.add("data", data.get("commissions"));
                return reply.toString();
            default:
                return failure(404, "Неизвестный вызов " + call);
        }
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    private synchronized String kioskGate(String xml) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        String call = parser.getName();
        // The root's attributes, then those of its first child (Pay's Payment).
        Map<String, String> a = new HashMap<>();
        do {
            if (parser.getEventType() == XmlPullParser.START_TAG)
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    a.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        } while (parser.next() != XmlPullParser.END_DOCUMENT);

        JsonObject point = point(a.get("Serial"), a.get("KeyWord"));
        if (point == null)
            return failure(1, "Неверный серийный номер или ключевое слово");
        int pointId = point.get("id").getAsInt();
        switch (call) {
            case "Validate":
                return validate(a.get("PayElementId"), a.get("Account"));
            case "Pay":
                Paid paid = pay(pointId, a);
                if (paid.status != 108)
                    point.addProperty("receipt", Math.max(point.get("receipt").getAsInt(), paid.receipt));
                return "<Pay><Payment Receipt=\"" + paid.receipt + "\" PayStatus=\"" + paid.status + "\" /></Pay>";
            case "PayOnline":
                Paid online = pay(pointId, a);
                online.online = true;
                if (online.status != 0)
                    return "<PayOnline PayStatus=\"" + online.status + "\" Error=\"" + online.status + "\" />";
                int tran = 5000 + ++onlineCount;
                return "<PayOnline ProvTranId=\"" + tran + "\" PayStatus=\"9\" ProvReceipt=\"" + tran
                        + "\" ProvReceiptTime=\"" + a.get("PayTime") + "\" />";
            case "FindPayment":
                return "<FindPayment Message=\"" + escape(find(Integer.parseInt(a.get("PointId")), a.get("PayTime"))) + "\" />";
            case "Encashment":
                int number = Integer.parseInt(a.get("EncashNum"));
                point.addProperty("encasCount", number);
                encashments.add("№" + number + " от " + a.get("Time") + ", сумма " + a.get("Cash"));
                return "<Encashment EncashNum=\"" + number + "\" Status=\"0\" />";
            case "Info":
                JsonObject message = JsonParser.parseString(a.get("Message")).getAsJsonObject();
                String text = "SMS " + string(message, "phone") + ": " + string(message, "message");
                messages.add(text);
                System.out.println(text);
                return "<Info Status=\"0\" Message=\"Сообщение принято\" />";
            default:
                return failure(404, "Неизвестный вызов " + call);
        }
    }

    /** The element's own setting, or id 0's when the element has none. */
    private JsonElement setting(String payElementId, String key) {
        JsonElement fallback = null;
        for (JsonElement c : data.getAsJsonArray("configs")) {
            JsonObject config = c.getAsJsonObject();
            String id = config.get("id").getAsString();
            if (id.equals(payElementId) && config.has(key))
                return config.get(key);
            if (id.equals("0"))
                fallback = config.get(key);
        }
        return fallback;
    }

    private String name(JsonArray groups, String id) {
        for (JsonElement g : groups) {
            JsonObject group = g.getAsJsonObject();
            if (group.get("id").getAsString().equals(id))
                return group.get("ru").getAsString();
            if (group.get("content").isJsonArray()) {
                String name = name(group.getAsJsonArray("content"), id);
                if (name != null)
                    return name;
            }
        }
        return null;
    }

    private boolean accountMatches(String payElementId, String account) {
        return account != null && account.matches(setting(payElementId, "RegExp").getAsString());
    }

    private String validate(String payElementId, String account) {
        String name = name(data.getAsJsonArray("highLevelGroups"), payElementId);
        if (name == null)
            return "<Validate Result=\"false\" Code=\"105\" Message=\"Неизвестная услуга\" />";
        if (!accountMatches(payElementId, account))
            return "<Validate Result=\"false\" Code=\"113\" Message=\"Неверный номер счета\" />";
        return "<Validate Result=\"true\" Code=\"0\" Message=\"" + escape(name + ";" + account)
                + "\" Account=\"" + escape(account) + "\" />";
    }

    private Paid pay(int pointId, Map<String, String> a) {
        Paid paid = new Paid();
        paid.pointId = pointId;
        paid.receipt = Integer.parseInt(a.get("Receipt"));
        paid.payElementId = a.get("PayElementId");
        paid.account = a.get("Account");
        paid.cash = Integer.parseInt(a.get("Cash"));
        paid.payTime = a.get("PayTime");
        double amount = paid.cash / 100.0;
        if (name(data.getAsJsonArray("highLevelGroups"), paid.payElementId) == null)
            paid.status = 105;
        else if (!accountMatches(paid.payElementId, paid.account))
            paid.status = 113;
        else if (amount < setting(paid.payElementId, "minPay").getAsDouble()
                || amount > setting(paid.payElementId, "maxPay").getAsDouble())
            paid.status = 112;
        for (Paid earlier : payments)
            if (earlier.pointId == pointId && earlier.receipt == paid.receipt)
                paid.status = 108;
        if (paid.status != 108)
            payments.add(paid);
        return paid;
    }

    private String find(int pointId, String payTime) {
        for (Paid paid : payments)
            if (paid.pointId == pointId && paid.payTime.equals(payTime))
                return "Платеж №" + paid.receipt + " от " + payTime + " на сумму " + paid.cash / 100.0
                        + (paid.status == 0 ? " принят" : " отклонен, код " + paid.status);
        return "Платеж от " + payTime + " не найден";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
