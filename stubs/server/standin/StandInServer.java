/*
 * Stand-in for the app's server (not the real service; the README names it). A plain JDK HttpServer that takes the
 * app's POSTs on any path: it gunzips the body (Content-Encoding: gzip), reads the XML root element and answers
 * <stp> with the account's settings, users and forms, <ord> with the user's order changes and <srm> with the user's
 * messages (queueing each message the app sends for its recipients). Everything else (<tsk>, <ctk>, <lio>, <brk>,
 * <lnch>, <bin>, <pos> ...) is kept in data/received/ and answered OK, and so is a push registration (a POST to
 * /.../users/{uid}/push/{android|error}/{id}, which reaches it through the hosts file beside it). A GET of
 * /ota/videos/freemium.xml (the marketing screen's video list) gets videos.xml. On the https port (443) it answers
 * as push.example with the self-signed certificate in push.example.p12 beside it. Its data are the files in its
 * data folder, copied from seed/ when they are missing. Smtp, below, stands in for the mail server: it keeps each
 * mail it takes in data/mail/.
 *
 * Run: java stubs/server/standin/StandInServer.java [port [dataDir [pushPort [smtpPort [httpsPort]]]]]
 *      (port 8765, data stubs/server/data, push port 80, SMTP port 2525 and https port 443 only when given)
 * Tests: StandInServer s = StandInServer.start(port, dir); ... s.stop();  Smtp m = Smtp.start(port, dir); ... m.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    /** The folder holding seed/ and data/; the working directory is the project's. */
    public static final File HOME = new File(System.getProperty("standin.home", "stubs/server"));

    private final File dataDir;
    private final List<HttpServer> http = new ArrayList<HttpServer>();
    private int receivedCount;

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port, new File(args.length > 1 ? args[1] : HOME + "/data"));
        System.out.println("Stand-in server at http://localhost:" + server.getPort() + "/mcomet, data in " + server.dataDir);
        if (args.length > 2) {
            server.listen(Integer.parseInt(args[2]));
            System.out.println("Push registrations on port " + args[2]);
        }
        if (args.length > 3) {
            Smtp.start(Integer.parseInt(args[3]), new File(server.dataDir, "mail"));
            System.out.println("Mail stand-in on port " + args[3]);
        }
        if (args.length > 4) {
            server.listenSecure(Integer.parseInt(args[4]));
            System.out.println("https (push.example) on port " + args[4]);
        }
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, new File(HOME, "data"));
    }

    /** Starts on port (0 picks a free one) with its files in dataDir, copied from seed/ when it has none. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer server = new StandInServer(dataDir);
        File received = new File(dataDir, "received");
        received.mkdirs();
        for (File f : new File(HOME, "seed").listFiles()) {
            if (!new File(dataDir, f.getName()).exists()) {
                Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath());
            }
        }
        server.receivedCount = received.list().length;
        server.listen(port);
        return server;
    }

    /** Answers on one more port too. */
    public void listen(int port) throws IOException {
        serve(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Answers https on one more port too, as push.example (push.example.p12, password standin). */
    public void listenSecure(int port) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "push.example.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer added = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        added.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(added);
    }

    private void serve(HttpServer added) {
        added.createContext("/", this::handle);
        added.start();
        http.add(added);
    }

    public int getPort() {
        return http.get(0).getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public void stop() {
        for (HttpServer h : http) {
            h.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String text = new String(body, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<([A-Za-z0-9_]+)").matcher(text);
            String root = m.find() ? m.group(1) : "";
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " <" + root + "> " + body.length + " bytes");
            Matcher push = Pattern.compile("/users/(\\d+)/push/(.*)").matcher(exchange.getRequestURI().getPath());
            synchronized (this) {
                if (root.length() == 0 && push.find()) {
                    keep("push", push.group(1), ".txt", push.group(2).getBytes(StandardCharsets.UTF_8));
                    reply = "OK".getBytes(StandardCharsets.UTF_8);
                } else if (exchange.getRequestURI().getPath().equals("/ota/videos/freemium.xml")) {
                    reply = Files.readAllBytes(new File(dataDir, "videos.xml").toPath());
                } else {
                    reply = answer(root, text, body).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private String answer(String root, String text, byte[] body) throws Exception {
        if (root.equals("stp")) {
            return setup(parse(text).getDocumentElement());
        } else if (root.equals("ord")) {
            return orders(parse(text).getDocumentElement());
        } else if (root.equals("srm")) {
            return messages(parse(text).getDocumentElement(), text);
        }
        // A <bin> body is XML, then "***", then the raw image bytes.
        keep(root, userId(text), root.equals("bin") ? ".bin" : ".xml", body);
        return "OK";
    }

    // ---- setup ----

    private String setup(Element request) throws Exception {
        Element user = findUser(child(request, "uif"));
        if (user == null) {
            return "<err>Unknown account or user</err>";
        }
        Element account = (Element) user.getParentNode();
        Element stp = load("setup-" + account.getAttribute("anm") + ".xml");
        Element p = child(stp, "p");
        StringBuilder out = new StringBuilder("<stp><p>");
        out.append("<uid>").append(user.getAttribute("uid")).append("</uid>");
        out.append("<anm>").append(account.getAttribute("anm")).append("</anm>");
        out.append("<unm>").append(user.getAttribute("unm")).append("</unm>");
        for (Element e : children(p)) {
            write(e, out);
        }
        out.append("</p>");
        Element ws = child(stp, "ws");
        if (ws != null && !String.valueOf(text(request, "wmo")).equals(String.valueOf(text(p, "wmo")))) {
            write(ws, out);
        }
        out.append("<su>");
        for (Element u : children(account)) {
            if (u != user) {
                out.append("<u><i>").append(u.getAttribute("uid")).append("</i><n>").append(escape(u.getAttribute("name"))).append("</n></u>");
            }
        }
        out.append("</su>");
        Element tfs = child(stp, "tfs");
        if (tfs != null && !String.valueOf(text(request, "tmo")).equals(String.valueOf(text(p, "tmo")))) {
            write(tfs, out);
        }
        return out.append("</stp>").toString();
    }

    /** The user named by a <uif>: by uid, else by phone number, else by account and user number. */
    private Element findUser(Element uif) throws Exception {
        String uid = text(uif, "uid"), ptn = text(uif, "ptn"), anm = text(uif, "anm"), unm = text(uif, "unm");
        for (Element account : children(load("accounts.xml"))) {
            for (Element u : children(account)) {
                if ((uid != null && uid.equals(u.getAttribute("uid")))
                        || (uid == null && ptn != null && ptn.length() > 0 && ptn.equals(u.getAttribute("ptn")))
                        || (ptn == null && account.getAttribute("anm").equals(anm) && u.hasAttribute("unm") && u.getAttribute("unm").equals(unm))) {
                    return u;
                }
            }
        }
        return null;
    }

    // ---- orders ----

    private String orders(Element request) throws Exception {
        Element user = findUser(child(request, "uif"));
        if (user == null) {
            return "<err>Unknown user</err>";
        }
        // What the app holds: "recordId=sequence,..."
        Map<String, String> held = new HashMap<String, String>();
        String o = text(request, "o");
        if (o != null && o.length() > 0) {
            for (String pair : o.split(",")) {
                held.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Map<String, String> deletes = new HashMap<String, String>(held);
        StringBuilder updates = new StringBuilder(), adds = new StringBuilder();
        for (Element order : children(load("orders.xml"))) {
            if (!order.getAttribute("user").equals(user.getAttribute("uid"))) {
                continue;
            }
            String ri = text(order, "ri"), sq = text(order, "sq");
            deletes.remove(ri);
            if (!held.containsKey(ri)) {
                adds.append("<o>");
                for (Element e : children(order)) {
                    write(e, adds);
                }
                adds.append("</o>");
            } else if (sq != null && !sq.equals(held.get(ri))) {
                updates.append(updates.length() > 0 ? "," : "").append(ri).append('=').append(sq);
            }
        }
        StringBuilder out = new StringBuilder("<ord>");
        if (!deletes.isEmpty()) {
            out.append("<d>").append(String.join(",", deletes.keySet())).append("</d>");
        }
        if (updates.length() > 0) {
            out.append("<u>").append(updates).append("</u>");
        }
        if (adds.length() > 0) {
            out.append("<a>").append(adds).append("</a>");
        }
        return out.append("</ord>").toString();
    }

    // ---- messages ----

    private String messages(Element request, String text) throws Exception {
        Element user = findUser(child(request, "uif"));
        if (user == null) {
            return "<err>Unknown user</err>";
        }
        String uid = user.getAttribute("uid");
        Element store = load("messages.xml");
        Document doc = store.getOwnerDocument();
        int next = Integer.parseInt(store.getAttribute("next"));
        boolean changed = false;
        for (Element msg : children(request)) {
            if (!msg.getTagName().equals("msg") || text(msg, "s") == null) {
                continue; // read receipts are only kept
            }
            // A message sent to users is queued for each of them, from this user.
            for (String to : text(msg, "si").split(",")) {
                if (to.trim().length() == 0) {
                    continue;
                }
                Element queued = doc.createElement("msg");
                queued.setAttribute("to", to.trim());
                add(queued, "id", String.valueOf(next++));
                add(queued, "si", uid);
                add(queued, "st", text(msg, "st"));
                add(queued, "s", text(msg, "s"));
                add(queued, "m", text(msg, "m"));
                store.appendChild(queued);
                changed = true;
            }
        }
        String deleted = text(request, "d");
        if (deleted != null) {
            List<String> ids = java.util.Arrays.asList(deleted.split(","));
            for (Element msg : children(store)) {
                if (msg.getAttribute("to").equals(uid) && ids.contains(text(msg, "id"))) {
                    store.removeChild(msg);
                    changed = true;
                }
            }
        }
        if (changed || child(request, "msg") != null) {
            keep("srm", user.getAttribute("uid"), ".xml", text.getBytes(StandardCharsets.UTF_8));
        }
        if (changed) {
            store.setAttribute("next", String.valueOf(next));
            save("messages.xml", store, "messages queued for users (attribute to), with the reply's children: id, si sender ids, st time, s subject, m body. next is the next message id.");
        }
        String since = text(request, "id");
        long after = since == null ? 0 : Long.parseLong(since);
        StringBuilder msgs = new StringBuilder();
        int count = 0;
        for (Element msg : children(store)) {
            if (msg.getAttribute("to").equals(uid) && Long.parseLong(text(msg, "id")) > after) {
                msgs.append("<msg>");
                for (Element e : children(msg)) {
                    write(e, msgs);
                }
                msgs.append("</msg>");
                count++;
            }
        }
        return "<srm><c>" + count + "</c>" + msgs + "</srm>";
    }

    // ---- what the app sends ----

    private static String userId(String text) {
        Matcher m = Pattern.compile("<uid>(\\d+)</uid>").matcher(text);
        return m.find() ? m.group(1) : "0";
    }

    /** Keeps a body as received/NUMBER-ROOT-USER.EXT. */
    private void keep(String root, String uid, String ext, byte[] body) throws IOException {
        String name = String.format("%05d-%s-%s%s", ++receivedCount, root.length() > 0 ? root : "unknown", uid, ext);
        FileOutputStream out = new FileOutputStream(new File(dataDir, "received/" + name));
        out.write(body);
        out.close();
    }

    // ---- XML helpers ----

    private static Document parse(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private Element load(String file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, file)).getDocumentElement();
    }

    private void save(String file, Element root, String what) throws IOException {
        StringBuilder out = new StringBuilder("<!-- Stand-in server data (not the app's real server): ").append(what).append(" -->\n");
        out.append('<').append(root.getTagName());
        NamedNodeMap attrs = root.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            out.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue())).append('"');
        }
        out.append(">\n");
        for (Element e : children(root)) {
            write(e, out);
            out.append('\n');
        }
        out.append("</").append(root.getTagName()).append(">\n");
        Files.write(new File(dataDir, file).toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String tag) {
        for (Element e : children(parent)) {
            if (e.getTagName().equals(tag)) {
                return e;
            }
        }
        return null;
    }

    private static String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? null : e.getTextContent();
    }

    private static void add(Element parent, String tag, String text) {
        Element e = parent.getOwnerDocument().createElement(tag);
        e.setTextContent(text == null ? "" : text);
        parent.appendChild(e);
    }

    /** Writes an element compactly: no comments and no whitespace-only text between tags. */
    private static void write(Element e, StringBuilder out) {
        out.append('<').append(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            out.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(escape(attrs.item(i).getNodeValue())).append('"');
        }
        out.append('>');
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                write((Element) n, out);
            } else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) {
                out.append(escape(n.getNodeValue()));
            }
        }
        out.append("</").append(e.getTagName()).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Stand-in for the mail server (not a real one): a small SMTP server that takes every mail, accepting any login,
     * and keeps each as dir/NUMBER.eml (headers, body and attachments as the app sent them).
     */
    public static class Smtp implements Runnable {
        private final ServerSocket socket;
        private final File dir;

        private Smtp(ServerSocket socket, File dir) {
            this.socket = socket;
            this.dir = dir;
        }

        public static Smtp start(int port, File dir) throws IOException {
            dir.mkdirs();
            Smtp smtp = new Smtp(new ServerSocket(port, 5, InetAddress.getLoopbackAddress()), dir);
            Thread thread = new Thread(smtp, "SMTP stand-in");
            thread.setDaemon(true);
            thread.start();
            return smtp;
        }

        public void stop() throws IOException {
            socket.close();
        }

        public void run() {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    session(new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1)),
                            new PrintStream(client.getOutputStream(), true, "ISO-8859-1"));
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void session(BufferedReader in, PrintStream out) throws IOException {
            out.print("220 localhost stand-in SMTP\r\n");
            StringBuilder envelope = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                String command = line.toUpperCase();
                // EHLO leaves the envelope as it is here, unlike SMTP, where a later EHLO clears
                // it just as RSET does.
                if (command.startsWith("EHLO")) {
                    out.print("250-localhost\r\n250 AUTH PLAIN LOGIN\r\n");
                } else if (command.startsWith("AUTH LOGIN")) {
                    out.print("334 VXNlcm5hbWU6\r\n");
                    in.readLine();
                    out.print("334 UGFzc3dvcmQ6\r\n");
                    in.readLine();
                    out.print("235 OK\r\n");
                } else if (command.startsWith("AUTH")) {
                    if (command.trim().equals("AUTH PLAIN")) {
                        out.print("334 \r\n");
                        in.readLine();
                    }
                    out.print("235 OK\r\n");
                } else if (command.startsWith("MAIL FROM:") || command.startsWith("RCPT TO:")) {
                    envelope.append("X-Envelope: ").append(line).append("\r\n");
                    out.print("250 OK\r\n");
                } else if (command.equals("DATA")) {
                    out.print("354 End with <CRLF>.<CRLF>\r\n");
                    StringBuilder mail = new StringBuilder(envelope);
                    for (String data; (data = in.readLine()) != null && !data.equals("."); ) {
                        mail.append(data.startsWith(".") ? data.substring(1) : data).append("\r\n");
                    }
                    synchronized (Smtp.class) {
                        File file = new File(dir, String.format("%05d.eml", dir.list().length + 1));
                        Files.write(file.toPath(), mail.toString().getBytes(StandardCharsets.ISO_8859_1));
                        System.out.println("Mail kept in " + file);
                    }
                    envelope.setLength(0);
                    out.print("250 OK\r\n");
                } else if (command.equals("QUIT")) {
                    out.print("221 Bye\r\n");
                    return;
                } else if (command.startsWith("HELO") || command.equals("RSET") || command.equals("NOOP")) {
                    envelope.setLength(0);
                    out.print("250 OK\r\n");
                } else {
                    out.print("502 Not implemented\r\n");
                }
            }
        }
    }
}
