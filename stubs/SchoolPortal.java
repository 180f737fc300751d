/*
 * STAND-IN: a small working replacement of the school portal (www.schoolportal.example), which can't be had here.
 * It serves HTTPS on 127.0.0.1 with its own certificate for that host (portal.p12), which it makes the JVM's
 * HTTPS clients trust, and sets the JVM's https.proxyHost/https.proxyPort to a tunnel to itself, so the app's
 * https:// URLs reach it unchanged. It loads the school's items from an XML data file (escola.xml here) and
 * does the portal's work on them in memory: the lists of a family's phone, the agenda search, registrations,
 * read marks, answers and messages to the tutor.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class SchoolPortal {
    private final Document db;
    private final HttpsServer server;
    private final ServerSocket proxy;

    public SchoolPortal(String dataFile) throws Exception {
        db = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile));
        char[] password = "portal".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(new File(dataFile).getParentFile(), "portal.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread tunnels = new Thread(this::tunnel);
        tunnels.setDaemon(true);
        tunnels.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** The proxy: answers each CONNECT and then passes the bytes both ways between the client and the server. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Socket portal = new Socket("127.0.0.1", server.getAddress().getPort());
                InputStream in = client.getInputStream();
                for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) { // the request's head ends with an empty line
                    last = last << 8 | b;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(client, portal);
                pipe(portal, client);
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException closed) {
                // the other side has gone
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    /** The text of field {@code tag} of the item {@code id} of a section (dispositius are kept by phone), or null. */
    public synchronized String get(String section, String id, String tag) {
        Element item = item(section, id, null);
        return item == null ? null : text(item, tag);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery(), "ISO-8859-1");
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post) {
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), "UTF-8"));
        }
        String tel = q.get("tel"), answer = "OK", type = "text/plain";
        switch (ex.getRequestURI().getPath()) {
            case "/app_escoles/xml_notificacionsHTML.php":
                answer = list("notificacions", q, "");
                type = "text/xml";
                break;
            case "/app_centre/xml_enviats.php":
                answer = list("enviats", q, "");
                type = "text/xml";
                break;
            case "/app_centre/xml_agenda.php":
                answer = list("calendari", q, q.getOrDefault("txt_search", ""));
                type = "text/xml";
                break;
            case "/app_escoles/register.php":
                Element device = item("dispositius", q.get("telefon"), null);
                if (device == null) {
                    device = add("dispositius", "dispositiu", q.get("telefon"));
                }
                for (Map.Entry<String, String> p : q.entrySet()) {
                    set(device, p.getKey(), p.getValue());
                }
                break;
            case "/app_escoles/llegit.php":
                Element notice = item("notificacions", q.get("id"), tel);
                set(notice, "llegit", "1");
                set(notice, "vist", "1");
                break;
            case "/app_escoles/resposta.php":
                set(item("notificacions", q.get("id"), tel), "resposta", q.get("resposta"));
                break;
            case "/app_centre/push.php":
                if (!post) {
                    answer = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"tel\" value=\"" + tel
                            + "\"><textarea name=\"desc\"></textarea><input type=\"submit\"></form></body></html>";
                    type = "text/html";
                    break;
                }
                int id = 0;
                for (Element e : items("enviats")) {
                    id = Math.max(id, Integer.parseInt(text(e, "id")));
                }
                Element message = add("enviats", "comunicat", String.valueOf(id + 1));
                set(message, "tel", tel);
                set(message, "data", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date()));
                set(message, "desc", q.get("desc"));
                set(message, "remitent", tel);
                set(message, "llegit", "0");
                set(message, "resposta", "");
                set(message, "img", "");
                break;
            default:
                answer = null;
        }
        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> params(String raw, String charset) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
                }
            }
        }
        return params;
    }

    /** The section's items of the asked school and phone, those whose titol or desc holds {@code search} in any case. */
    private String list(String section, Map<String, String> q, String search) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><llista>");
        String needle = search.toLowerCase(Locale.ROOT);
        if (db.getDocumentElement().getAttribute("usu_pk").equals(q.get("usu_pk"))) {
            for (Element e : items(section)) {
                String text = (text(e, "titol") + " " + text(e, "desc")).toLowerCase(Locale.ROOT);
                if (text(e, "tel").equals(q.get("tel")) && text.contains(needle)) {
                    out.append(xml(e));
                }
            }
        }
        return out.append("</llista>").toString();
    }

    private List<Element> items(String section) {
        List<Element> items = new ArrayList<>();
        for (Node n = db.getElementsByTagName(section).item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                items.add((Element) n);
            }
        }
        return items;
    }

    private Element item(String section, String id, String tel) {
        for (Element e : items(section)) {
            if (text(e, "id").equals(id) && (tel == null || text(e, "tel").equals(tel))) {
                return e;
            }
        }
        return null;
    }

    private Element add(String section, String tag, String id) {
        Element e = db.createElement(tag);
        db.getElementsByTagName(section).item(0).appendChild(e);
        set(e, "id", id);
        return e;
    }

    private static String text(Element e, String tag) {
        Node n = e.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private void set(Element e, String tag, String value) {
        Node n = e.getElementsByTagName(tag).item(0);
        if (n == null) {
            n = e.appendChild(db.createElement(tag));
        }
        n.setTextContent(value);
    }

    private static String xml(Element e) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        } catch (Exception err) {
            throw new IllegalStateException(err);
        }
    }
}
