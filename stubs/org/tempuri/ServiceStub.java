// Stand-in for the app's .asmx SOAP web service (namespace http://tempuri.org/), which can't be
// had here: a small HTTP server on loopback that answers the service's methods, in SOAP 1.1 or
// 1.2 as asked, from the data file beside it (data.json), and serves the news pictures from
// the placeholder beside it (news.png). Changes live in memory until it stops. The same answers
// come over HTTPS, through a tunnel that it opens for each CONNECT (the https.proxyHost setting),
// with a certificate for the app's hosts that it makes with the JDK's keytool.
// Start alone: java -cp <classes and android-all> org.tempuri.ServiceStub [port] [data file]
package org.tempuri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServiceStub {
    public static final String DATA_FILE = "stubs/org/tempuri/data.json";
    /** Update1's spinner order: status n is STATUS[n - 1]. */
    static final String[] STATUS = {"进行中", "已完成", "一次退回补充侦查", "二次退回补充侦查"};

    static final char[] PASSWORD = "stand-in".toCharArray();
    private static File keyFile;

    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final JSONObject data;
    private final File picture;

    private ServiceStub(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        picture = new File(dataFile.getParentFile(), "news.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX", "SunJSSE");
        keys.init(keys(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(context));
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::tunnel);
    }

    /** The key store with the stand-in's key and certificate, made once with the JDK's keytool. */
    private static synchronized KeyStore keys() throws Exception {
        if (keyFile == null) {
            File file = new File(System.getProperty("java.io.tmpdir"), "service-stand-in-" + UUID.randomUUID() + ".p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-alias", "service", "-keyalg", "EC",
                    "-validity", "3650", "-dname", "CN=service.example",
                    "-ext", "SAN=dns:service.example,dns:api.example,dns:app.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            file.deleteOnExit();
            keyFile = file;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** Sockets that trust the stand-in's certificate, for HTTPS clients in this JVM. */
    public static SSLSocketFactory trustingSockets() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(keys());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public static ServiceStub start(int port, String dataFile) throws Exception {
        return new ServiceStub(port, new File(dataFile));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port for the https.proxyPort setting. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        ServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("service stand-in on 127.0.0.1:" + stub.port() + ", HTTPS tunnel on 127.0.0.1:"
                + stub.tunnelPort() + ", certificate in " + keyFile + " (password stand-in)");
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request's head, up to its empty line, then passes bytes both ways. */
    private void connect(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            for (int ends = 0; ends < 2; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                ends = b == '\n' ? ends + 1 : b == '\r' ? ends : 0;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pass(in, to));
            up.start();
            pass(to.getInputStream(), from);
            up.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void pass(InputStream in, Socket out) {
        try {
            in.transferTo(out.getOutputStream());
            out.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/img/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
            } else if (exchange.getRequestMethod().equals("POST") && path.endsWith(".asmx")) {
                soap(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        String envelope = root.getNamespaceURI();
        boolean soap12 = envelope.equals("http://www.w3.org/2003/05/soap-envelope");
        Element call = firstElement(firstElement(root));
        Map<String, String> params = new HashMap<>();
        for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                params.put(child.getLocalName(), child.getTextContent());
            }
        }
        String method = call.getLocalName();
        String contentType = soap12
                ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
        String body;
        int status = 200;
        try {
            JSONObject answer = answer(method, params);
            if (answer == null) {
                throw new IllegalArgumentException("unknown method " + method);
            }
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + escape(answer.toString()) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = soap12
                    ? "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                      + "<soap:Text xml:lang=\"en\">" + escape(e.getMessage()) + "</soap:Text></soap:Reason></soap:Fault>"
                    : "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.getMessage())
                      + "</faultstring></soap:Fault>";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envelope
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        send(exchange, status, contentType, xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON text of one call, or null for an unknown method. */
    synchronized JSONObject answer(String method, Map<String, String> p) throws Exception {
        String loginname = p.get("loginname");
        if (loginname != null && !method.equals("Login") && find("accounts", "loginname", loginname) == null) {
            return failure("用户不存在：" + loginname);
        }
        switch (method) {
            case "Login":
                return login(loginname, p.get("password"));
            case "GetChatList": {
                JSONArray users = new JSONArray();
                for (JSONObject account : all("accounts")) {
                    if (!account.getString("loginname").equals(loginname)) {
                        users.put(new JSONObject().put("loginname", account.getString("loginname"))
                                .put("realname", account.getString("name")).put("avatar", account.getString("avatar")));
                    }
                }
                return success("userslist", page(users, p));
            }
            case "PublicInfoType":
                return success("type", data.getJSONArray("types"));
            case "PublicInfoList": {
                String type = p.getOrDefault("type", "0");
                JSONArray news = new JSONArray();
                for (JSONObject item : all("news")) {
                    if (type.equals("0") || item.getString("type").equals(type)) {
                        news.put(new JSONObject(item.toString())
                                .put("type", find("types", "num", item.getString("type")).getString("value")));
                    }
                }
                return success("publicinfolist", page(news, p));
            }
            case "CaseList":
                return success("caselist", page(data.getJSONArray("cases"), p));
            case "GetUsersList": {
                JSONArray persons = new JSONArray();
                for (JSONObject person : all("persons")) {
                    if (String.valueOf(person.getInt("type")).equals(p.get("type"))) {
                        persons.put(person);
                    }
                }
                return success("userslist", page(persons, p));
            }
            case "CaseInfo":
                return byId("cases", "caseid", p.get("caseid"), "caseinfo", "案件不存在：");
            case "UserInfo":
                return byId("persons", "userid", p.get("userid"), "userinfo", "人员不存在：");
            case "HelpInfo":
                return byId("helps", "helpid", p.get("helpid"), "helpinfo", "帮教档案不存在：");
            case "SetCaseStatus": {
                JSONObject found = find("cases", "caseid", p.get("caseid"));
                int status = Integer.parseInt(p.get("status"));
                if (found == null) {
                    return failure("案件不存在：" + p.get("caseid"));
                }
                if (status < 1 || status > STATUS.length) {
                    return failure("状态无效：" + status);
                }
                found.put("status", STATUS[status - 1]);
                return new JSONObject().put("result", true)
                        .put("errmsg", "案件" + found.getString("num") + "的状态已改为" + STATUS[status - 1]);
            }
            case "GetHelpUsersList": {
                JSONArray users = new JSONArray();
                for (JSONObject help : all("helps")) {
                    JSONObject person = find("persons", "userid", help.getString("userid"));
                    JSONObject found = find("cases", "caseid", help.getString("caseid"));
                    users.put(new JSONObject().put("usercaseid", help.getString("usercaseid"))
                            .put("helpid", help.getString("helpid")).put("helpstatus", help.getString("status"))
                            .put("realname", person.getString("realname")).put("birthday", person.getString("birthday"))
                            .put("sex", person.getString("sex")).put("idcard", person.getString("idcard"))
                            .put("caseid", found.getString("caseid")).put("casetitle", found.getString("title"))
                            .put("casestatus", found.getString("status")).put("casecontent", found.getString("content")));
                }
                return success("userslist", page(users, p));
            }
            case "GetHelpFileList": {
                JSONArray files = new JSONArray();
                for (JSONObject file : all("helpfiles")) {
                    if (file.getString("helpid").equals(p.get("helpid"))) {
                        JSONObject help = find("helps", "helpid", file.getString("helpid"));
                        JSONObject person = find("persons", "userid", help.getString("userid"));
                        files.put(new JSONObject(file.toString()).put("helptitle", help.getString("helptitle"))
                                .put("realname", person.getString("realname")).put("idcard", person.getString("idcard")));
                    }
                }
                return success("helpfilelist", page(files, p));
            }
            case "SaveHelpFile": {
                JSONObject plan = new JSONObject(p.get("data"));
                if (find("helps", "helpid", plan.optString("helpid")) == null) {
                    return failure("帮教档案不存在：" + plan.optString("helpid"));
                }
                int last = 0;
                for (JSONObject file : all("helpfiles")) {
                    last = Math.max(last, Integer.parseInt(file.getString("helpfileid")));
                }
                String id = String.valueOf(last + 1);
                JSONArray files = data.getJSONArray("helpfiles");
                files.put(new JSONObject().put("helpfileid", id).put("helpid", plan.getString("helpid"))
                        .put("helpfiletitle", plan.getString("helpfiletitle")).put("content", plan.getString("content"))
                        .put("status", plan.optString("status", "进行中"))
                        .put("createdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                return new JSONObject().put("result", true).put("errmsg", "帮教计划已保存")
                        .put("data", new JSONObject().put("helpfileid", id));
            }
            default:
                return null;
        }
    }

    private JSONObject login(String loginname, String password) throws Exception {
        if (loginname == null || loginname.isEmpty() || password == null || password.isEmpty()) {
            return failure("用户名和密码不能为空");
        }
        JSONObject account = find("accounts", "loginname", loginname);
        if (account == null || !account.getString("password").equals(password)) {
            return failure("用户名或密码错误");
        }
        JSONObject userinfo = new JSONObject(account.toString());
        userinfo.remove("password");
        return new JSONObject().put("result", true).put("data", new JSONObject().put("userinfo", userinfo)
                .put("token", UUID.randomUUID().toString()));
    }

    private JSONObject byId(String table, String key, String id, String name, String unknown) throws Exception {
        JSONObject found = find(table, key, id);
        return found == null ? failure(unknown + id) : success(name, found);
    }

    private JSONObject find(String table, String key, String value) throws Exception {
        for (JSONObject row : all(table)) {
            if (row.getString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private Iterable<JSONObject> all(String table) throws Exception {
        JSONArray rows = data.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    /** Rows startindex to endindex, counted from 1, of those there are. */
    private static JSONArray page(JSONArray rows, Map<String, String> p) throws Exception {
        int start = Integer.parseInt(p.getOrDefault("startindex", "1"));
        int end = Math.min(Integer.parseInt(p.getOrDefault("endindex", String.valueOf(rows.length()))), rows.length());
        JSONArray page = new JSONArray();
        for (int i = Math.max(start, 1); i <= end; i++) {
            page.put(rows.get(i - 1));
        }
        return page;
    }

    private static JSONObject success(String name, Object value) throws Exception {
        return new JSONObject().put("result", true).put("data", new JSONObject().put(name, value));
    }

    private static JSONObject failure(String errmsg) throws Exception {
        return new JSONObject().put("result", false).put("errmsg", errmsg);
    }

    private static Element firstElement(Element parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getLocalName());
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
