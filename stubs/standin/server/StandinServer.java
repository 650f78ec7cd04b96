/*
 * Stand-in for the app's server (the account, device, verification-code, Strava-link and version
 * service NetWorkManager talks to), which can't be had here. A small HTTP server on the loopback
 * address that keeps its own state and answers from it: accounts with their user details and bound
 * devices, the device models it knows, the verification codes it issues, the Strava link state, and
 * the latest firmware, UI and app versions with their files to download. Answers are JSON bodies
 * {"retCode":0,"message":...,"data":...}; retCode is not 0 when the request is refused.
 */
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each request goes through handle, which merges the query string and the form body into one
 * parameter map, where a body value overrides a query value of the same name. Paths under files/
 * serve the bytes stored by putFirmware, putUi or putApp, paths under web/ go to the Strava page,
 * and any other path goes to answer, with an unknown path getting an empty 404. The user/info call
 * finds its account through a session sn from openSession or user/login, while the other account
 * calls take a userId parameter. All state sits in memory and is guarded by locking on the server
 * object.
 */
public final class StandinServer implements HttpHandler {

    /** An account and what the server keeps for it. */
    public static final class Account {
        public final int userId;
        public String mobileNo, email, password;
        public final List<String> interests = new ArrayList<>();
        public final List<Device> devices = new ArrayList<>();
        public boolean stravaLinked;

        Account(int userId) {
            this.userId = userId;
        }
    }

    /** A band bound to an account. */
    public static final class Device {
        public final String sn, mac, name, code, wxqrcode;

        Device(String sn, String mac, String name, String code, String wxqrcode) {
            this.sn = sn;
            this.mac = mac;
            this.name = name;
            this.code = code;
            this.wxqrcode = wxqrcode;
        }
    }

    private static final class Release {
        final String version, file;

        Release(String version, String file) {
            this.version = version;
            this.file = file;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> models = new LinkedHashMap<>();
    private final Map<String, Release> firmwares = new HashMap<>();
    private final Map<String, Release> uis = new HashMap<>();
    private final Map<String, Release> apps = new HashMap<>();
    private final Map<String, Integer> appCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUserId = 1000, nextSn = 1;

    private StandinServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on a free loopback port. */
    public static StandinServer start() throws IOException {
        return new StandinServer();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    /** Adds an account that logs in with its mobile number or email and the password. */
    public synchronized Account addAccount(String mobileNo, String email, String password) {
        Account a = new Account(nextUserId++);
        a.mobileNo = mobileNo == null ? "" : mobileNo;
        a.email = email == null ? "" : email;
        a.password = password;
        accounts.add(a);
        return a;
    }

    public synchronized Account account(int userId) {
        for (Account a : accounts) {
            if (a.userId == userId) return a;
        }
        return null;
    }

    /** Binds a band to an account, as the app's bind does; null when the account has it already. */
    public synchronized Device addDevice(Account a, String mac, String name, String code) {
        if (findByMac(a, mac) != null) return null;
        String sn = "SN" + (nextSn++);
        Device d = new Device(sn, mac, name, code, "wx-" + sn + "-" + newToken(4));
        a.devices.add(d);
        return d;
    }

    /** A band model (bluetooth name and model code) listed under a sort in the user details. */
    public synchronized void addModel(String sort, String bloothname, String code, String suportwechatversion) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("bloothname", bloothname);
        m.put("code", code);
        m.put("suportwechatversion", suportwechatversion);
        models.computeIfAbsent(sort, k -> new ArrayList<>()).add(m);
    }

    /** Latest firmware of a band code; version is four digits, the first being the firmware code. */
    public synchronized void putFirmware(String packtype, String version, byte[] file) {
        firmwares.put(packtype + "/" + version.charAt(0), new Release(version, addFile(packtype + "_" + version + ".bin", file)));
    }

    public synchronized void putUi(String packtype, String version, byte[] file) {
        uis.put(packtype, new Release(version, addFile(packtype + "_ui_" + version + ".bin", file)));
    }

    public synchronized void putApp(String packageName, int versionCode, String versionName, byte[] file) {
        apps.put(packageName, new Release(versionName, addFile(packageName + "_" + versionCode + ".apk", file)));
        appCodes.put(packageName, versionCode);
    }

    /** Signs an account in as the app's login does, giving the session sn the app keeps. */
    public synchronized String openSession(Account a) {
        String sn = newToken(16);
        sessions.put(sn, a.userId);
        return sn;
    }

    /** The last verification code sent to an account (what its phone or mailbox received). */
    public synchronized String lastCode(String account) {
        return sentCodes.get(account);
    }

    private String addFile(String name, byte[] content) {
        files.put(name, content);
        return name;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (path.startsWith("files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(6));
                }
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else if (path.startsWith("web/")) {
                String page = strava(path.substring(4), p);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? "" : page).getBytes(StandardCharsets.UTF_8));
            } else {
                Object[] r = answer(path, p);
                if (r == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("retCode", r[0]);
                body.put("message", r[1]);
                body.put("data", r[2]);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "success", data};
    }

    private static Object[] fail(int code, String message) {
        return new Object[]{code, message, ""};
    }

    /** retCode, message, data of an API call, or null for an unknown path. */
    private synchronized Object[] answer(String path, Map<String, String> p) {
        Account a = "user/login".equals(path) || "user/info".equals(path) ? null : account(toInt(p.get("userId")));
        switch (path) {
            case "user/login": {
                String login = p.getOrDefault("account", "");
                for (Account acc : accounts) {
                    if (!login.isEmpty() && (login.equals(acc.mobileNo) || login.equals(acc.email))) {
                        if (!acc.password.equals(p.get("password"))) break;
                        String sn = openSession(acc);
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("userId", acc.userId);
                        d.put("sn", sn);
                        return ok(d);
                    }
                }
                return fail(1, "wrong account or password");
            }
            case "user/info": {
                Integer id = sessions.get(p.get("curSn"));
                if (id == null) return fail(401, "not logged in");
                return ok(details(account(id)));
            }
            case "user/update":
                if (a == null) return fail(2, "no such user");
                if (p.containsKey("mobileNo")) a.mobileNo = p.get("mobileNo");
                if (p.containsKey("email")) a.email = p.get("email");
                return ok("");
            case "code/send": {
                String account = p.getOrDefault("account", "");
                if (account.isEmpty()) return fail(3, "no account");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account + "/" + p.get("type"), code);
                sentCodes.put(account, code);
                System.out.println("standin server: code " + code + " sent by " + p.get("channel") + " to " + account);
                return ok("");
            }
            case "code/verify": {
                String key = p.get("account") + "/" + p.get("type");
                String code = codes.get(key);
                if (code == null || !code.equals(p.get("code"))) return fail(4, "wrong verification code");
                codes.remove(key);
                return ok("");
            }
            case "device/bind": {
                if (a == null) return fail(2, "no such user");
                List<Map<String, String>> added = new ArrayList<>();
                Device d = addDevice(a, p.get("mac"), p.get("name"), p.get("code"));
                if (d != null) added.add(device(d));
                return ok(added);
            }
            case "device/unbind":
                if (a == null) return fail(2, "no such user");
                for (Device d : a.devices) {
                    if (d.sn.equals(p.get("sn"))) {
                        a.devices.remove(d);
                        return ok("");
                    }
                }
                return fail(5, "device not bound");
            case "device/wechat": {
                if (a == null) return fail(2, "no such user");
                Device d = findByMac(a, p.get("mac"));
                if (d == null) return fail(5, "device not bound");
                Map<String, String> data = new LinkedHashMap<>();
                data.put("wxqrcode", d.wxqrcode);
                return ok(data);
            }
            case "strava/status":
                if (a == null) return fail(2, "no such user");
                return ok(a.stravaLinked ? "1" : "0");
            case "strava/unlink":
                if (a == null) return fail(2, "no such user");
                a.stravaLinked = false;
                return ok("");
            case "version/firmware": {
                Release r = firmwares.get(p.get("packtype") + "/" + p.get("firmwareCode"));
                Map<String, String> data = new LinkedHashMap<>();
                data.put("version", r == null ? "" : r.version);
                data.put("pack_path", r == null ? "" : url(r.file));
                return ok(data);
            }
            case "version/ui": {
                Release r = uis.get(p.get("packtype"));
                Map<String, String> data = new LinkedHashMap<>();
                data.put("uiversion", r == null ? "" : r.version);
                data.put("uiurl", r == null ? "" : url(r.file));
                return ok(data);
            }
            case "version/app": {
                Release r = apps.get(p.get("appPackName"));
                if (r == null) return fail(6, "no version");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("versionCode", appCodes.get(p.get("appPackName")));
                data.put("versionName", r.version);
                data.put("url", url(r.file));
                return ok(data);
            }
        }
        return null;
    }

    /** The Strava linking page: the user confirms, and the account is linked. */
    private synchronized String strava(String path, Map<String, String> p) {
        Account a = account(toInt(p.get("userId")));
        if (a == null) return null;
        if ("strava/link".equals(path)) {
            return "<html><body><h3>Strava</h3><p>Allow syncing of your activities to Strava?</p>"
                    + "<form method=\"post\" action=\"/web/strava/authorize\"><input type=\"hidden\" name=\"userId\" value=\""
                    + a.userId + "\"/><input type=\"submit\" value=\"Authorize\"/></form></body></html>";
        }
        if ("strava/authorize".equals(path)) {
            a.stravaLinked = true;
            return "<html><body><p>Linked with Strava. You can go back to the app.</p></body></html>";
        }
        return null;
    }

    private Map<String, Object> details(Account a) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userId", String.valueOf(a.userId));
        d.put("mobileNo", a.mobileNo);
        if (!a.email.isEmpty()) {
            // an account without an email gets no email field, as the phone-only accounts do
            d.put("email", a.email);
        }
        List<Map<String, Object>> sorts = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : models.entrySet()) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("name", e.getKey());
            s.put("list", e.getValue());
            sorts.add(s);
        }
        d.put("list", sorts);
        List<Map<String, String>> devices = new ArrayList<>();
        for (Device dev : a.devices) devices.add(device(dev));
        d.put("deviceList", devices);
        d.put("interestList", a.interests);
        return d;
    }

    private static Map<String, String> device(Device dev) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sn", dev.sn);
        m.put("androidonlymark", dev.mac);
        m.put("name", dev.name);
        m.put("code", dev.code);
        m.put("wxqrcode", dev.wxqrcode);
        return m;
    }

    private static Device findByMac(Account a, String mac) {
        for (Device d : a.devices) {
            if (d.mac.equals(mac)) return d;
        }
        return null;
    }

    private String url(String file) {
        return baseUrl() + "files/" + file;
    }

    private String newToken(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
