/*
 * Requests flow from handle, which parses the posted envelope namespace-aware, takes the first
 * element inside Body as the method and each child element's text as a parameter, then passes them
 * to answer; answer's text goes back escaped inside METHODResponse, or any exception goes back as
 * a status-500 fault. The agent and inquiry rows are mutable maps shared across requests, and
 * answer is synchronized over them. AgentRequest turns an open inquiry into inprogress for the
 * calling AgentID, and AgentStatustoComplete or AgentStatustoFailed then moves it to completed or
 * failed. These changes live only in memory, since nothing writes the file back, so a restart
 * reloads the file as it was. select filters rows by column and value pairs, where a null value
 * never matches, and json renders the chosen rows with their keys in the given order.
 */
package org.tempuri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's SOAP service, AdminService.asmx (the real one can't be had here): a small
 * server on the JDK's HttpServer that answers the methods the app calls in SOAP 1.1's .NET form,
 * each reply the METHODResult text, computed from the agents and inquiries of a tab-separated data
 * file that it reads at start and keeps in memory. An unknown method answers a SOAP fault.
 *
 * Start (after the build): java -cp target/classes org.tempuri.AdminService [port] [data file]
 */
public class AdminService implements HttpHandler {
    private static final String PATH = "/Services/AdminService.asmx";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String[] DETAILS = {"Model", "Pincode", "Name", "Cost", "Box", "Battery_Faulty",
            "camera_Notworking", "Earphone", "M_Switch_On", "orignal_Charger", "Mobile_Age", "MobileCondition",
            "Charging", "Powerbutton", "ValidBill", "WifiOrGps"};
    private static final String[] CUSTOMER = {"Email", "Mobile", "Address", "City", "State", "ID", "AgentID",
            "inqno=INQID"};

    private final List<Map<String, String>> agents = new ArrayList<>();
    private final List<Map<String, String>> inquiries = new ArrayList<>();
    private HttpServer server;

    /**
     * Reads the data file: a line "#agent" or "#inquiry" names the columns of the lines of that
     * kind that follow it.
     */
    public AdminService(Path data) throws IOException {
        Map<String, String[]> columns = new HashMap<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (fields[0].startsWith("#")) {
                columns.put(fields[0].substring(1), fields);
            } else if (!line.isEmpty()) {
                String[] names = columns.get(fields[0]);
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i < names.length; i++) {
                    row.put(names[i], i < fields.length ? fields[i] : "");
                }
                ("agent".equals(fields[0]) ? agents : inquiries).add(row);
            }
        }
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdminService service = new AdminService(Paths.get(args.length > 1 ? args[1] : "stubs/data/service.tsv"));
        int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AdminService stand-in listening on http://127.0.0.1:" + port + PATH);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node bodyNode = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(bodyNode);
            String method = call.getLocalName();
            Map<String, String> parameters = new HashMap<>();
            for (Element e = firstElement(call); e != null; e = nextElement(e)) {
                parameters.put(e.getLocalName(), e.getTextContent());
            }
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + escape(answer(method, parameters)) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The METHODResult text of one call. */
    protected synchronized String answer(String method, Map<String, String> p) {
        String agentId = p.get("AgentID");
        switch (method) {
            case "login": {
                List<Map<String, String>> agent = select(agents, "Userid", p.get("Userid"), "Password", p.get("Password"));
                return agent.isEmpty() ? "Invalid user id or password" : json(agent, "ID", "Name", "AgentId", "A_Userid");
            }
            case "GetDeviceID": {
                List<Map<String, String>> agent = select(agents, "ID", p.get("ID"));
                if (agent.isEmpty()) {
                    return "No agent " + p.get("ID");
                }
                agent.get(0).put("DeviceID", p.get("DeviceID"));
                return "Device ID saved";
            }
            case "AgentAvailableInq":
                return json(select(inquiries, "Status", "open"), "ID", "Brand", "Pincode", "Cost", "INQID");
            case "AgentInqDetails":
                return json(select(inquiries, "ID", p.get("ID")), DETAILS);
            case "AgentRequest": {
                List<Map<String, String>> inquiry = select(inquiries, "INQID", p.get("Inqno"));
                if (inquiry.isEmpty()) {
                    return "No inquiry " + p.get("Inqno");
                }
                if (!"open".equals(inquiry.get(0).get("Status"))) {
                    return "Inquiry " + p.get("Inqno") + " is already taken";
                }
                inquiry.get(0).put("Status", "inprogress");
                inquiry.get(0).put("AgentID", agentId);
                return "congratulations";
            }
            case "AgentInProgress":
                return json(select(inquiries, "Status", "inprogress", "AgentID", agentId), "Cost", "Brand", "ID");
            case "AgentInProgressDetails": {
                String[] keys = new String[DETAILS.length + CUSTOMER.length];
                System.arraycopy(DETAILS, 0, keys, 0, DETAILS.length);
                System.arraycopy(CUSTOMER, 0, keys, DETAILS.length, CUSTOMER.length);
                return json(select(inquiries, "ID", p.get("ID")), keys);
            }
            case "AgentStatustoComplete":
            case "AgentStatustoFailed": {
                List<Map<String, String>> inquiry = select(inquiries, "INQID", p.get("InqID"), "AgentID", agentId,
                        "Status", "inprogress");
                if (inquiry.isEmpty()) {
                    return "No inquiry " + p.get("InqID") + " in progress for agent " + agentId;
                }
                String status = method.endsWith("Complete") ? "completed" : "failed";
                inquiry.get(0).put("Status", status);
                if (p.containsKey("Reason")) {
                    inquiry.get(0).put("Reason", p.get("Reason"));
                }
                return "Inquiry " + p.get("InqID") + " " + status;
            }
            case "AgentCompleted":
                return json(select(inquiries, "Status", "completed", "AgentID", agentId), "ID", "Brand", "Cost",
                        "EntryDate", "Name");
            case "AgentFailed":
                return json(select(inquiries, "Status", "failed", "AgentID", agentId), "ID", "Brand", "Cost",
                        "EntryDate", "Reason");
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** The rows whose columns hold the given values, given as column, value, column, value... */
    private static List<Map<String, String>> select(List<Map<String, String>> rows, String... match) {
        List<Map<String, String>> selected = new ArrayList<>();
        for (Map<String, String> row : rows) {
            boolean matches = true;
            for (int i = 0; i < match.length; i += 2) {
                matches &= match[i + 1] != null && match[i + 1].equals(row.get(match[i]));
            }
            if (matches) {
                selected.add(row);
            }
        }
        return selected;
    }

    /** A JSON array of the rows, each an object of the keys; "key=column" takes a key's value from another column. */
    private static String json(List<Map<String, String>> rows, String... keys) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            json.append(json.length() > 1 ? ",{" : "{");
            for (int i = 0; i < keys.length; i++) {
                String[] key = keys[i].split("=");
                String value = row.getOrDefault(key[key.length - 1], "");
                json.append(i > 0 ? "," : "").append(quote(key[0])).append(':').append(quote(value));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element nextElement(Node node) {
        do {
            node = node.getNextSibling();
        } while (node != null && node.getNodeType() != Node.ELEMENT_NODE);
        return (Element) node;
    }
}
