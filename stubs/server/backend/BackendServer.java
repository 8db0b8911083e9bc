package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own HTTP backend (not part of the app): one in-process server that answers every
 * endpoint the app calls by path (any host), from in-memory state seeded from stubs/server/seed.json.
 */
public class BackendServer {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    private final Map<String, List<Rec>> tables = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Rec> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new SecureRandom();
    private Rec config = new Rec();
    private long lastId = 9000;
    private HttpServer http;
    private ExecutorService executor;

    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        BackendServer server = new BackendServer();
        try {
            server.load(Path.of("stubs/server/seed.json"));
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::exchange);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- accessors for tests and the start (what a phone or an operator would see) ----

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String captchaText(String deviceId) {
        return captchas.get(deviceId);
    }

    public synchronized Map<String, Object> account(String phone) {
        Rec a = find("accounts", "phone", phone);
        return a == null ? null : new LinkedHashMap<>(a);
    }

    /** A copy of a state table: accounts, contacts, appointments, messages, shares, unions, feedback, appeals,
     *  shootings, uploads, statistics, kioskLogins, newHouses, secondHouses, villages, ... */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Rec r : rows(name)) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** Bytes of an uploaded file, by the URL or path the upload answered. */
    public synchronized byte[] uploaded(String urlOrPath) {
        String path = urlOrPath.replaceFirst("^https?://[^/]+", "");
        return files.get(normalize(path.startsWith("/") ? path : "/" + path));
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) {
        try {
            Req q = read(ex);
            Object answer;
            int code = 200;
            synchronized (this) {
                try {
                    answer = route(q);
                } catch (Fail f) {
                    answer = f.body;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500;
                    answer = new Rec().with("error", e.toString());
                }
            }
            if (answer == null) {
                code = 404;
                answer = new Rec().with("error", "no such endpoint: " + q.path);
            }
            byte[] out;
            String type;
            if (answer instanceof Raw) {
                out = ((Raw) answer).body;
                type = ((Raw) answer).type;
            } else {
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = normalize(ex.getRequestURI().getRawPath());
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = host == null ? url() : "http://" + host;
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                multipart(body, m.group(1), q);
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), q.p);
        }
        return q;
    }

    private static String normalize(String path) {
        String p = path == null ? "/" : path.toLowerCase();
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String boundary, Req q) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                q.files.add(new Part(name, filename, data));
            } else if (name != null) {
                q.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=(?:\"([^\"]*)\"|([^;\\r\\n]*))").matcher(headers);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2).trim()) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- routing ----

    private Object route(Req q) {
        switch (q.path) {
            case "/linker/common/getverifycode": return captcha(q);
            case "/linker/broker/hacker666": return sendSmsCode(q);
            case "/linker/broker/register": return register(q);
            case "/linker/broker/login": return login(q, false);
            case "/linker/broker/agentlogin": return login(q, true);
            case "/linker/broker/forgotpasswd": return forgotPassword(q);
            case "/linker/broker/logout": return logout(q);
            case "/linker/app/getversion": return version(q);
            case "/dct/datacount/insertdatacountforapp.sys": return statistic(q);
            case "/broker/broker/getactivitylist.sys": return personalRedPackets(q);
            case "/company/company/gethbdata/getagentactlistforphone.sys": return companyRedPackets(q);
            case "/machine/getqrcode/checkinfo.sys": return kioskLogin(q);
            case "/qr": return new Raw("image/png", qrPng(q.s("text")));
            case "/linker/person/getcenter": return center(q);
            case "/linker/person/realname": return realName(q);
            case "/linker/person/editrealname": return editRealName(q);
            case "/linker/person/addbrokerinfo": return addBrokerInfo(q);
            case "/linker/person/edittype": return editType(q);
            case "/linker/person/editsex": return editSex(q);
            case "/linker/person/getrecordtable": return recordTable(q);
            case "/linker/broker/modifypasswd": return modifyPassword(q);
            case "/linker/broker/submitappeal": return appeal(q);
            case "/linker/broker/getmsglist": return messages(q);
            case "/linker/broker/setbrokerlocation": return location(q);
            case "/linker/feedback/addfeedback": return feedback(q);
            case "/linker/address/getaddressbook": return addressBook(q);
            case "/linker/address/opercontacts": return saveContact(q);
            case "/linker/address/delcontact": return deleteContact(q);
            case "/linker/area/getopencity": return openCities(q);
            case "/linker/area/getarea": return areas(q);
            case "/linker/index/getcarouselimg": return banners(q);
            case "/linker/newhouse/getnewhouselist": return newHouses(q);
            case "/linker/newhouse/searchnewhouse": return searchNewHouses(q);
            case "/linker/newhouse/getrecommend": return recommend(q);
            case "/linker/secondhouse/getsecondhouselist": return secondHouses(q);
            case "/linker/secondhouse/searchsecondhouse": return searchVillages(q);
            case "/linker/secondhouse/addsecondhouse": return addSecondHouse(q);
            case "/linker/secondhouse/getbrokers": return brokers(q);
            case "/linker/secondhouse/getsharelist": return unions(q);
            case "/linker/secondhouse/shareadd": return addUnion(q);
            case "/linker/secondhouse/sharedel": return deleteUnion(q);
            case "/linker/house/addsharehouse": return share(q);
            case "/linker/house/getshareparam": return shareParams(q);
            case "/linker/signup/book": return book(q);
            case "/linker/signup/booklist": return bookings(q);
            case "/linker/street/applytaketime": return timeSlots(q);
            case "/linker/street/applyshooting": return applyShooting(q);
            case "/linker/street/getapplylist": return shootableHouses(q);
            case "/linker/street/qrcode": return shootQrcode(q);
            case "/linker/common/upload": return upload(q, false);
            case "/linker/common/uploadvideo": return upload(q, true);
            default:
                byte[] stored = files.get(q.path);
                if (stored != null) {
                    return new Raw(contentType(q.path), stored);
                }
                return q.path.startsWith("/files/") && q.path.endsWith(".png")
                        ? new Raw("image/png", placeholderPng(q.path)) : null;
        }
    }

    // ---- accounts, captcha, SMS, sessions ----

    private Raw captcha(Req q) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        captchas.put(q.s("device_id"), text.toString());
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
            for (int i = 0; i < text.length(); i++) {
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                g.drawString(String.valueOf(text.charAt(i)), 8 + i * 22, 28 + random.nextInt(7) - 3);
            }
        } catch (Throwable noFonts) {
            System.err.println("captcha text not drawn: " + noFonts);
        }
        g.dispose();
        return new Raw("image/png", png(img));
    }

    private Rec sendSmsCode(Req q) {
        String mobile = q.s("mobile");
        require(PHONE.matcher(mobile).matches(), 4001, "请输入正确的手机号码");
        String device = q.s("device_id");
        String expected = captchas.get(device);
        if (expected == null || !expected.equalsIgnoreCase(q.s("verify_code"))) {
            captchas.remove(device);
            throw new Fail(4101, "图片验证码错误");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送", null);
    }

    private void checkSmsCode(String mobile, String code) {
        require(code.equals(smsCodes.get(mobile)), 4102, "短信验证码错误");
    }

    private void checkNewPassword(String password, String confirm) {
        require(password.length() >= 6 && password.length() <= 20, 4001, "密码长度为6-20位");
        require(confirm == null || password.equals(confirm), 4001, "两次输入的密码不一致");
    }

    private Rec register(Req q) {
        String mobile = q.s("mobile");
        require(PHONE.matcher(mobile).matches(), 4001, "请输入正确的手机号码");
        require(find("accounts", "phone", mobile) == null, 4201, "该手机号已注册");
        checkSmsCode(mobile, q.s("verify_code"));
        checkNewPassword(q.s("password"), null);
        String id = newId();
        rows("accounts").add(new Rec().with("id", id).with("phone", mobile).with("password", q.s("password"))
                .with("broker_no", "").with("name", "").with("sex", "").with("avatar", "").with("identity", 1)
                .with("store_code", "").with("id_number", "").with("id_image", "").with("realname_status", "0")
                .with("identifier", "agent_" + id).with("enabled", true));
        smsCodes.remove(mobile);
        return ok("注册成功", null);
    }

    private Rec login(Req q, boolean staffNumber) {
        String account = q.s("account");
        require(!account.isEmpty() && !q.s("password").isEmpty(), 4001, "请输入账号和密码");
        Rec a = find("accounts", staffNumber ? "broker_no" : "phone", account);
        require(a != null, 2002, "账号不存在");
        require(a.s("password").equals(q.s("password")), 2001, "账号/密码不正确");
        require(!Boolean.FALSE.equals(a.get("enabled")), 2004, "账号被禁用");
        for (Rec s : sessions.values()) {
            if (s.s("account").equals(a.s("id"))) {
                s.put("state", "replaced");
            }
        }
        String token = hex(16);
        sessions.put(token, new Rec().with("account", a.s("id")).with("state", "active"));
        String identifier = a.s("identifier");
        return ok("登录成功", new Rec().with("token", token).with("user_id", a.s("id"))
                .with("identity", (int) a.l("identity")).with("mobile", a.s("phone")).with("name", a.s("name"))
                .with("UserSig", new Rec().with("TLS.identifier", identifier)
                        .with("TLS.sig", sha256(identifier + "@" + config.s("imKey")).substring(0, 32))));
    }

    /** The account of the request's token; otherwise the session error the app's SessionErrorHandler knows:
     *  1002 no token, 4006 unknown or ended token, 4007 token replaced by a later login of the same account. */
    private Rec user(Req q) {
        String token = q.s("token");
        require(!token.isEmpty() && !token.equals("null"), 1002, "1002");
        Rec s = sessions.get(token);
        Rec a = s == null ? null : find("accounts", "id", s.s("account"));
        require(a != null, 4006, "4006");
        require(!s.s("state").equals("replaced"), 4007, "4007");
        require(!Boolean.FALSE.equals(a.get("enabled")), 2004, "账号被禁用");
        return a;
    }

    private void endSessions(Rec account) {
        sessions.values().removeIf(s -> s.s("account").equals(account.s("id")));
    }

    private Rec forgotPassword(Req q) {
        String mobile = q.s("mobile");
        require(PHONE.matcher(mobile).matches(), 4001, "请输入正确的手机号码");
        Rec a = find("accounts", "phone", mobile);
        require(a != null, 2002, "账号不存在");
        checkSmsCode(mobile, q.s("verify_code"));
        checkNewPassword(q.s("password"), q.s("confirm"));
        a.put("password", q.s("password"));
        smsCodes.remove(mobile);
        endSessions(a);
        return ok("密码重置成功", null);
    }

    private Rec modifyPassword(Req q) {
        Rec me = user(q);
        checkSmsCode(me.s("phone"), q.s("verify_code"));
        checkNewPassword(q.s("password"), q.s("confirm"));
        me.put("password", q.s("password"));
        smsCodes.remove(me.s("phone"));
        endSessions(me);
        return ok("密码修改成功，请重新登录", null);
    }

    private Rec logout(Req q) {
        sessions.remove(q.s("token"));
        return ok("退出成功", null);
    }

    // ---- person ----

    private Rec center(Req q) {
        Rec me = user(q);
        Rec store = find("stores", "code", me.s("store_code"));
        boolean personal = me.l("identity") == 1;
        String card = config.s("cardUrl") + "?user_id=" + me.s("id");
        Rec data = new Rec().with("id", me.s("id")).with("name", me.s("name")).with("sex", me.s("sex"))
                .with("avatar", me.s("avatar").isEmpty() ? null : abs(q, me.s("avatar")))
                .with("area_name", personal || store == null ? "" : store.s("area_name"))
                .with("store_name", personal || store == null ? "" : store.s("name"))
                .with("status", me.s("realname_status")).with("identity", (int) me.l("identity"))
                .with("img", card).with("qrcode", qrUrl(q, card));
        return ok(me.s("realname_status").equals("2") ? "1" : "0", data);
    }

    private Rec realName(Req q) {
        Rec me = user(q);
        return ok("success", new Rec().with("name", me.s("name")).with("id_number", me.s("id_number"))
                .with("id_image", me.s("id_image").isEmpty() ? "" : abs(q, me.s("id_image")))
                .with("status", me.s("realname_status")));
    }

    private void checkIdentity(Req q) {
        require(!q.s("name").isEmpty(), 4001, "请输入真实姓名");
        require(ID_NUMBER.matcher(q.s("id_number")).matches(), 4001, "请输入正确的身份证号码");
        require(!q.s("id_image").isEmpty(), 4001, "请上传身份证照片");
    }

    private Rec editRealName(Req q) {
        Rec me = user(q);
        require(!me.s("realname_status").equals("2"), 4001, "已通过实名认证，不能修改");
        checkIdentity(q);
        me.with("name", q.s("name")).with("id_number", q.s("id_number")).with("id_image", q.s("id_image"))
                .put("realname_status", "1");
        return ok("success", null);
    }

    private Rec addBrokerInfo(Req q) {
        Rec me = user(q);
        checkIdentity(q);
        require(q.s("sex").equals("1") || q.s("sex").equals("2"), 4001, "请选择性别");
        me.with("name", q.s("name")).with("id_number", q.s("id_number")).with("id_image", q.s("id_image"))
                .with("sex", q.s("sex")).with("avatar", q.s("avatar"));
        if (!me.s("realname_status").equals("2")) {
            me.put("realname_status", "1");
        }
        return ok("资料已提交", null);
    }

    private Rec editType(Req q) {
        Rec me = user(q);
        int identity = q.i("identity", 0);
        require(identity >= 1 && identity <= 3, 4001, "请选择身份");
        String brokerNo = q.s("broker_no");
        String storeCode = q.s("store_code");
        require(identity != 2 || !storeCode.isEmpty(), 4001, "请输入门店编码");
        require(identity != 3 || !brokerNo.isEmpty(), 4001, "请输入工号");
        if (!brokerNo.isEmpty()) {
            Rec holder = find("accounts", "broker_no", brokerNo);
            require(holder == null || holder == me, 4401, "此工号已被使用");
        }
        require(storeCode.isEmpty() || find("stores", "code", storeCode) != null, 4001, "门店编码不存在");
        me.with("identity", identity).with("broker_no", identity == 1 ? "" : brokerNo)
                .put("store_code", identity == 1 ? "" : storeCode);
        return ok("设置成功", null);
    }

    private Rec editSex(Req q) {
        Rec me = user(q);
        require(q.s("sex").equals("1") || q.s("sex").equals("2"), 4001, "请选择性别");
        me.put("sex", q.s("sex"));
        return ok("修改成功", null);
    }

    private Rec location(Req q) {
        Rec me = user(q);
        me.with("latitude", q.s("latitude")).put("longitude", q.s("longitude"));
        return ok("success", null);
    }

    private Rec appeal(Req q) {
        Rec me = user(q);
        require(!q.s("user_name").isEmpty(), 4001, "请输入姓名");
        require(PHONE.matcher(q.s("present_number")).matches(), 4001, "请输入正确的手机号码");
        require(ID_NUMBER.matcher(q.s("identity")).matches(), 4001, "请输入正确的身份证号码");
        require(!q.s("job_number").isEmpty(), 4001, "请输入工号");
        require(!q.s("picture").isEmpty(), 4001, "请上传证明照片");
        rows("appeals").add(new Rec().with("id", newId()).with("user_id", me.s("id")).with("user_name", q.s("user_name"))
                .with("present_number", q.s("present_number")).with("identity", q.s("identity"))
                .with("job_number", q.s("job_number")).with("picture", q.s("picture")).with("create_time", now()));
        return ok("申诉已提交，请等待审核", null);
    }

    private Rec feedback(Req q) {
        Rec me = user(q);
        require(!q.s("content").isEmpty(), 4001, "请输入反馈内容");
        rows("feedback").add(new Rec().with("id", newId()).with("user_id", me.s("id")).with("content", q.s("content"))
                .with("image", q.s("image")).with("mobile", q.s("mobile")).with("name", q.s("name"))
                .with("create_time", now()));
        return ok("success", "感谢您的反馈，我们会尽快处理");
    }

    private Rec messages(Req q) {
        Rec me = user(q);
        String type = q.s("type");
        List<Rec> rows = new ArrayList<>();
        for (Rec m : rows("messages")) {
            boolean mine = type.equals("1") ? m.s("user_id").equals(me.s("id"))
                    : m.s("adcode").equals("0") || city(m.s("adcode")).equals(city(q.s("adcode")));
            if (m.s("type").equals(type) && mine) {
                rows.add(new Rec().with("title", m.s("title")).with("summary", m.s("summary"))
                        .with("push_time", m.s("push_time")));
            }
        }
        rows.sort(Comparator.comparing((Rec r) -> r.s("push_time")).reversed());
        return ok("success", page(rows, q.i("page", 1), q.i("pageSize", 10)));
    }

    private void notify(Rec user, String title, String summary) {
        rows("messages").add(new Rec().with("id", newId()).with("type", 1).with("user_id", user.s("id"))
                .with("adcode", "0").with("title", title).with("summary", summary).with("push_time", now()));
    }

    // ---- contacts ----

    private Rec contactRow(Rec c) {
        Rec agent = c.s("group_id").equals("2") ? find("accounts", "phone", c.s("mobile")) : null;
        return new Rec().with("id", c.s("id")).with("group_id", c.s("group_id")).with("name", c.s("name"))
                .with("mobile", c.s("mobile")).with("comment", c.s("comment")).with("address", c.s("address"))
                .with("area", c.s("province") + "-" + c.s("city") + "-" + c.s("district"))
                .with("identifier", agent == null ? null : agent.s("identifier")).with("smscount", 0);
    }

    private Rec addressBook(Req q) {
        Rec me = user(q);
        List<String> peers = Arrays.asList(q.s("identifier_id").split(","));
        List<Rec> rows = new ArrayList<>();
        for (Rec c : rows("contacts")) {
            if (c.s("owner").equals(me.s("id")) && c.s("group_id").equals(q.s("group_id"))) {
                rows.add(0, contactRow(c));
            }
        }
        rows.sort(Comparator.comparing((Rec r) -> r.s("identifier").isEmpty() || !peers.contains(r.s("identifier"))));
        return ok("success", page(rows, q.i("pageIndex", 1), q.i("pageSize", 10)));
    }

    private Rec saveContact(Req q) {
        Rec me = user(q);
        String group = q.s("group_id");
        require(group.equals("1") || group.equals("2"), 4001, "请选择联系人类型");
        require(!q.s("name").isEmpty(), 4001, "请输入姓名");
        require(PHONE.matcher(q.s("mobile")).matches(), 4001, "请输入正确的手机号码");
        String id = q.s("id");
        Rec contact = null;
        if (!id.isEmpty() && !id.equals("0")) {
            contact = find("contacts", "id", id);
            require(contact != null && contact.s("owner").equals(me.s("id")), 4404, "联系人不存在");
        }
        for (Rec c : rows("contacts")) {
            require(c == contact || !c.s("owner").equals(me.s("id")) || !c.s("group_id").equals(group)
                    || !c.s("mobile").equals(q.s("mobile")), 4001, "该联系人已存在");
        }
        if (contact == null) {
            contact = new Rec().with("id", newId()).with("owner", me.s("id"));
            rows("contacts").add(contact);
        }
        contact.with("group_id", group).with("name", q.s("name")).with("mobile", q.s("mobile"))
                .with("comment", q.s("comment")).with("province", q.s("province")).with("city", q.s("city"))
                .with("district", q.s("district")).put("address", q.s("address"));
        return ok("success", contactRow(contact));
    }

    private Rec deleteContact(Req q) {
        Rec me = user(q);
        Rec c = find("contacts", "id", q.s("id"));
        require(c != null && c.s("owner").equals(me.s("id")), 4404, "联系人不存在");
        rows("contacts").remove(c);
        return ok("success", null);
    }

    // ---- cities, areas, banners ----

    private static String city(String adcode) {
        return adcode.length() >= 6 ? adcode.substring(0, 4) + "00" : adcode;
    }

    private String areaName(String adcode) {
        Rec a = find("areas", "adcode", adcode);
        return a == null ? "" : a.s("name");
    }

    private Rec openCity(String adcode) {
        Rec c = find("cities", "adcode", city(adcode));
        require(c != null && c.b("open"), 4301, "该城市暂未开通服务");
        return c;
    }

    private Rec openCities(Req q) {
        user(q);
        List<Rec> rows = new ArrayList<>();
        for (Rec c : rows("cities")) {
            if (c.b("open")) {
                rows.add(new Rec().with("name", c.s("name")).with("adcode", c.s("adcode")));
            }
        }
        return ok("success", rows);
    }

    private Rec areas(Req q) {
        user(q);
        String cityCode = city(q.s("adcode"));
        String isNew = q.s("is_new");
        List<Rec> rows = new ArrayList<>();
        for (Rec a : rows("areas")) {
            boolean used = isNew.isEmpty()
                    || find(isNew.equals("1") ? "newHouses" : "secondHouses", "adcode", a.s("adcode")) != null;
            if (city(a.s("adcode")).equals(cityCode) && used) {
                rows.add(new Rec().with("adcode", a.s("adcode")).with("name", a.s("name")));
            }
        }
        return ok("success", rows);
    }

    private Rec banners(Req q) {
        user(q);
        String userType = q.s("user_type");
        List<Rec> rows = new ArrayList<>();
        for (Rec b : rows("banners")) {
            boolean here = b.s("adcode").equals("0") || b.s("adcode").equals(city(q.s("adcode")));
            boolean audience = b.s("user_type").isEmpty() || b.s("user_type").equals(userType);
            if (here && audience) {
                rows.add(new Rec().with("title", b.s("title")).with("image", abs(q, b.s("image")))
                        .with("url", b.s("url")));
            }
        }
        return ok("success", rows);
    }

    // ---- houses ----

    private Rec house(String hid, boolean isNew) {
        return find(isNew ? "newHouses" : "secondHouses", "hid", hid);
    }

    private Rec redPacket(String hid, boolean isNew, Rec me) {
        long now = System.currentTimeMillis();
        for (Rec p : rows("redPackets")) {
            if (p.s("loupanId").equals(hid) && p.s("isNew").equals(isNew ? "1" : "0") && p.s("state").equals("1")
                    && p.s("agentId").equals(me.s("id")) && p.l("startTime") <= now && now <= p.l("endTime")) {
                return p;
            }
        }
        return null;
    }

    private static boolean inRange(double value, String range) {
        String[] r = range.split("-");
        try {
            return r.length != 2 || value >= Double.parseDouble(r[0]) && value <= Double.parseDouble(r[1]);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static boolean hasRooms(String rooms, String wanted, int orMore) {
        double n = num(wanted);
        for (String r : rooms.split(",")) {
            double have = num(r);
            if (have == n || n >= orMore && have >= orMore) {
                return true;
            }
        }
        return false;
    }

    private Rec newHouseRow(Req q, Rec h, Rec me) {
        Rec hb = redPacket(h.s("hid"), true, me);
        boolean recommended = find("recommends", "key", me.s("id") + ":" + h.s("hid")) != null;
        Rec row = new Rec();
        for (String k : new String[]{"hid", "name", "price", "price_unit", "min_area", "max_area", "huxing", "wuye_type",
                "xiangmu_feature", "zhuangxiu_status", "activity", "youhui_msg", "rebate_msg", "business_zone",
                "custom_title", "custom_content", "xiangmu_intro"}) {
            row.put(k, h.s(k));
        }
        return row.with("cover_path", abs(q, h.s("cover"))).with("country", areaName(h.s("adcode")))
                .with("user_id", me.s("id")).with("agentId", me.s("id")).with("recommend", recommended ? 1 : 0)
                .with("shareURI", config.s("newShareUrl")).with("hbTypeForConnection", "1")
                .with("hasHB", hb == null ? 0 : 1).with("hbType", hb == null ? 0 : hb.s("kind").equals("company") ? 1 : 2)
                .with("activityId", hb == null ? "" : hb.s("activityId"));
    }

    private Rec newHouses(Req q) {
        Rec me = user(q);
        String cityCode = openCity(q.s("adcode")).s("adcode");
        List<Rec> rows = new ArrayList<>();
        for (Rec h : rows("newHouses")) {
            if (city(h.s("adcode")).equals(cityCode)
                    && (q.s("areaId").isEmpty() || h.s("adcode").equals(q.s("areaId")))
                    && (q.s("huxing").isEmpty() || hasRooms(h.s("huxing"), q.s("huxing"), 5))
                    && (q.s("price").isEmpty() || inRange(h.d("price"), q.s("price")))) {
                rows.add(newHouseRow(q, h, me));
            }
        }
        return ok("success", page(rows, q.i("page", 1), q.i("pageNum", 10))).with("errcode", "");
    }

    private Rec searchNewHouses(Req q) {
        Rec me = user(q);
        String cityCode = openCity(q.s("adcode")).s("adcode");
        String keyword = q.s("keyword");
        List<Rec> rows = new ArrayList<>();
        for (Rec h : rows("newHouses")) {
            if (city(h.s("adcode")).equals(cityCode)
                    && (h.s("name").contains(keyword) || h.s("business_zone").contains(keyword))) {
                rows.add(newHouseRow(q, h, me));
            }
        }
        return ok("success", rows);
    }

    private Rec recommend(Req q) {
        Rec me = user(q);
        require(house(q.s("hid"), true) != null, 4404, "楼盘不存在");
        String key = me.s("id") + ":" + q.s("hid");
        Rec r = find("recommends", "key", key);
        if (r == null) {
            rows("recommends").add(new Rec().with("key", key).with("user_id", me.s("id")).with("hid", q.s("hid")));
        } else {
            rows("recommends").remove(r);
        }
        return ok(r == null ? "推荐成功" : "已取消推荐", new Rec().with("hid", q.s("hid")).with("recommend", r == null ? 1 : 0));
    }

    private Rec secondHouseRow(Req q, Rec h, Rec me) {
        Rec hb = redPacket(h.s("hid"), false, me);
        Rec row = new Rec();
        for (String k : new String[]{"hid", "title", "sell_price", "room_count", "hall_count", "build_area", "state",
                "orientation", "house_no", "user_id"}) {
            row.put(k, h.s(k));
        }
        Rec owner = find("accounts", "id", h.s("user_id"));
        return row.with("village_name", h.s("village")).with("house_title", h.s("title"))
                .with("house_description", h.s("description")).with("house_photo", abs(q, h.s("photo")))
                .with("type_img", h.s("type_img").isEmpty() ? "" : abs(q, h.s("type_img")))
                .with("agentId", h.s("user_id")).with("store_code", owner == null ? "" : owner.s("store_code"))
                .with("is_share", find("unions", "hid", h.s("hid")) == null ? "0" : "1")
                .with("shareURI", config.s("secondShareUrl")).with("hbTypeForConnection", "0")
                .with("hasHB", hb == null ? "0" : "1").with("hbType", hb == null ? "0" : hb.s("kind").equals("company") ? "1" : "2")
                .with("activityId", hb == null ? "" : hb.s("activityId")).with("sumMoney", hb == null ? "0" : hb.s("sumMoney"));
    }

    private boolean villageMatches(Rec h, String name) {
        Rec v = find("villages", "name", h.s("village"));
        return h.s("village").equals(name) || v != null && !v.s("alias").isEmpty() && v.s("alias").equals(name);
    }

    private Rec secondHouses(Req q) {
        Rec me = user(q);
        Rec city = openCity(q.s("adcode"));
        List<Rec> rows = new ArrayList<>();
        for (Rec h : city.b("second_open") ? rows("secondHouses") : new ArrayList<Rec>()) {
            if (city(h.s("adcode")).equals(city.s("adcode"))
                    && (q.s("areaId").isEmpty() || h.s("adcode").equals(q.s("areaId")))
                    && (q.s("room_count").isEmpty() || hasRooms(h.s("room_count"), q.s("room_count"), 6))
                    && (q.s("price").isEmpty() || inRange(h.d("sell_price"), q.s("price")))
                    && (q.s("village_name").isEmpty() || villageMatches(h, q.s("village_name")))) {
                rows.add(secondHouseRow(q, h, me));
            }
        }
        return ok("success", page(rows, q.i("page", 1), q.i("pageNum", 10)))
                .with("is_zy", me.s("broker_no").isEmpty() ? 0 : 1).with("is_open", city.b("second_open") ? "1" : "0")
                .with("house_approval", me.s("realname_status").equals("2") ? "1" : "0");
    }

    private Rec searchVillages(Req q) {
        user(q);
        String cityCode = openCity(q.s("adcode")).s("adcode");
        String keyword = q.s("village_name");
        List<Rec> rows = new ArrayList<>();
        for (Rec v : rows("villages")) {
            if (!city(v.s("adcode")).equals(cityCode)
                    || !v.s("name").contains(keyword) && !(v.s("alias").contains(keyword) && !v.s("alias").isEmpty())) {
                continue;
            }
            int count = 0;
            for (Rec h : rows("secondHouses")) {
                count += h.s("village").equals(v.s("name")) ? 1 : 0;
            }
            if (count > 0) {
                rows.add(new Rec().with("village_name", v.s("name")).with("alias", v.s("alias")).with("num", String.valueOf(count)));
            }
        }
        return ok("success", rows);
    }

    private Rec addSecondHouse(Req q) {
        Rec me = user(q);
        String adcode = q.s("adcode");
        openCity(adcode);
        require(!q.s("village_name").isEmpty(), 4001, "请输入小区名称");
        require(!q.s("title").isEmpty(), 4001, "请输入标题");
        require(q.d("sell_price") > 0 && q.d("build_area") > 0, 4001, "请输入正确的总价和面积");
        if (find("villages", "name", q.s("village_name")) == null) {
            rows("villages").add(new Rec().with("name", q.s("village_name")).with("alias", "").with("adcode", adcode));
        }
        Rec h = new Rec().with("hid", newId()).with("title", q.s("title")).with("village", q.s("village_name"))
                .with("adcode", adcode).with("sell_price", number(q.s("sell_price")))
                .with("room_count", q.s("room_count")).with("hall_count", q.s("hall_count"))
                .with("build_area", number(q.s("build_area"))).with("really_area", number(q.s("build_area")))
                .with("house_no", q.s("house_no")).with("orientation", q.s("orientation")).with("photo", "")
                .with("type_img", q.s("type_img")).with("state", "0").with("user_id", me.s("id"))
                .with("description", q.s("comment")).with("detailed_address", q.s("detailed_address"))
                .with("latitude", q.s("latitude")).with("longitude", q.s("longitude"));
        for (String k : new String[]{"kitchen_count", "toilet_count", "floor", "renovation", "housing_year", "is_only",
                "house_title", "province", "city", "area", "map_title"}) {
            h.put(k, q.s(k));
        }
        rows("secondHouses").add(h);
        return ok("success", new Rec().with("hid", h.s("hid")).with("village_name", h.s("village")));
    }

    private Rec brokers(Req q) {
        Rec me = user(q);
        List<Rec> rows = new ArrayList<>();
        for (Rec b : rows("brokers")) {
            if ((q.s("typeId").isEmpty() || b.s("type").equals(q.s("typeId"))) && !b.s("mobile").equals(me.s("phone"))) {
                rows.add(new Rec().with("id", b.s("id")).with("name", b.s("name")).with("mobile", b.s("mobile")));
            }
        }
        return ok("success", rows);
    }

    private Rec ownHouse(Req q, Rec me) {
        Rec h = house(q.s("hid"), false);
        require(h != null, 4404, "房源不存在");
        require(h.s("user_id").equals(me.s("id")), 4001, "只能操作自己的房源");
        return h;
    }

    private Rec unions(Req q) {
        Rec me = user(q);
        ownHouse(q, me);
        List<Rec> rows = new ArrayList<>();
        for (Rec u : rows("unions")) {
            if (u.s("hid").equals(q.s("hid"))) {
                rows.add(new Rec().with("id", u.s("id")).with("agent_id", u.s("agent_id"))
                        .with("agent_name", u.s("agent_name")).with("agent_phone", u.s("agent_phone")));
            }
        }
        require(!rows.isEmpty(), 4404, "暂未添加联卖经纪人");
        return ok("success", rows);
    }

    private Rec addUnion(Req q) {
        Rec me = user(q);
        ownHouse(q, me);
        Rec broker = find("brokers", "id", q.s("agent_id"));
        require(broker != null, 4404, "经纪人不存在");
        for (Rec u : rows("unions")) {
            require(!u.s("hid").equals(q.s("hid")) || !u.s("agent_id").equals(q.s("agent_id")), 4001, "该经纪人已添加");
        }
        rows("unions").add(new Rec().with("id", newId()).with("hid", q.s("hid")).with("user_id", me.s("id"))
                .with("agent_id", broker.s("id")).with("agent_name", broker.s("name")).with("agent_phone", broker.s("mobile")));
        return ok("添加成功", null);
    }

    private Rec deleteUnion(Req q) {
        Rec me = user(q);
        ownHouse(q, me);
        Rec u = find("unions", "id", q.s("id"));
        require(u != null && u.s("hid").equals(q.s("hid")), 4404, "联卖经纪人不存在");
        rows("unions").remove(u);
        return ok("删除成功", null);
    }

    private Rec share(Req q) {
        Rec me = user(q);
        boolean isNew = q.s("isNew").equals("1");
        Rec h = house(q.s("hid"), isNew);
        require(h != null, 4404, "房源不存在");
        rows("shares").add(new Rec().with("id", newId()).with("user_id", me.s("id")).with("hid", h.s("hid"))
                .with("isNew", isNew ? "1" : "0").with("name", isNew ? h.s("name") : h.s("title"))
                .with("adcode", h.s("adcode")).with("create_time", now()));
        return ok("分享成功", null);
    }

    private Rec shareParams(Req q) {
        Rec me = user(q);
        boolean isNew = !q.s("isNew").equals("0");
        require(house(q.s("hid"), isNew) != null, 4404, "房源不存在");
        Rec hb = redPacket(q.s("hid"), isNew, me);
        return ok("success", new Rec().with("user_id", me.s("id")).with("agentId", me.s("id"))
                .with("shareURI", config.s(isNew ? "newShareUrl" : "secondShareUrl"))
                .with("hbTypeForConnection", isNew ? "1" : "0").with("hasHB", hb == null ? "0" : "1")
                .with("hbType", hb == null ? "0" : hb.s("kind").equals("company") ? "1" : "2")
                .with("activityId", hb == null ? "" : hb.s("activityId")).with("sumMoney", hb == null ? "0" : hb.s("sumMoney")));
    }

    private Rec recordTable(Req q) {
        Rec me = user(q);
        String type = q.s("type");
        List<Rec> rows = new ArrayList<>();
        for (Rec s : rows("shares")) {
            boolean kind = type.equals("1") ? s.s("isNew").equals("1") : !type.equals("2") || s.s("isNew").equals("0");
            boolean here = q.s("adcode").isEmpty() || city(s.s("adcode")).equals(city(q.s("adcode")));
            if (s.s("user_id").equals(me.s("id")) && kind && here) {
                rows.add(new Rec().with("hid", s.s("hid")).with("name", s.s("name")).with("isNew", s.s("isNew"))
                        .with("create_time", s.s("create_time")));
            }
        }
        return ok("success", rows);
    }

    // ---- appointments ----

    private Rec book(Req q) {
        Rec me = user(q);
        Rec h = house(q.s("hid"), true);
        require(h != null, 4404, "请选择预约项目");
        require(!q.s("customer").isEmpty(), 4001, "请输入客户姓名");
        require(PHONE.matcher(q.s("referral_ss")).matches(), 4001, "请输入正确的手机号码");
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.s("time"));
        } catch (ParseException e) {
            throw new Fail(4001, "请选择预计到达时间");
        }
        rows("appointments").add(new Rec().with("id", newId()).with("user_id", me.s("id")).with("hid", h.s("hid"))
                .with("project", h.s("name")).with("customer", q.s("customer")).with("referral_ss", q.s("referral_ss"))
                .with("recommend", q.s("recommend")).with("time", q.s("time")).with("create_time", now()).with("state", 2));
        notify(me, "预约已提交", q.s("customer") + "到访" + h.s("name") + "的预约已提交，等待确认");
        return ok("提交成功", null);
    }

    private Rec bookings(Req q) {
        Rec me = user(q);
        List<Rec> rows = new ArrayList<>();
        for (Rec b : rows("appointments")) {
            if (b.s("user_id").equals(me.s("id"))) {
                rows.add(0, new Rec().with("project", b.s("project")).with("customer", b.s("customer"))
                        .with("referral_ss", b.s("referral_ss")).with("time", b.s("time"))
                        .with("create_time", b.s("create_time")).with("state", (int) b.l("state")));
            }
        }
        return ok("success", page(rows, q.i("page", 1), q.i("pageSize", 0)));
    }

    // ---- street shooting ----

    private static LocalDate shootDate(String text) {
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            throw new Fail(4001, "请选择预约日期");
        }
    }

    private int slotsLeft(Rec slot, String cityCode, LocalDate date) {
        if (date.isBefore(LocalDate.now())) {
            return 0;
        }
        int left = (int) slot.l("capacity");
        for (Rec s : rows("shootings")) {
            if (s.s("city").equals(cityCode) && s.s("take_date").equals(date.toString())
                    && s.s("appointment_time").equals(slot.s("time"))) {
                left--;
            }
        }
        return Math.max(left, 0);
    }

    private Rec timeSlots(Req q) {
        user(q);
        String cityCode = openCity(q.s("adcode")).s("adcode");
        LocalDate date = Instant.ofEpochMilli(q.l("date")).atZone(ZoneId.systemDefault()).toLocalDate();
        List<Rec> rows = new ArrayList<>();
        for (Rec slot : rows("timeSlots")) {
            rows.add(new Rec().with("time", slot.s("time")).with("lesscount", slotsLeft(slot, cityCode, date)));
        }
        return ok("success", rows);
    }

    private Rec applyShooting(Req q) {
        Rec me = user(q);
        Rec h = ownHouse(q, me);
        require(!q.s("linkman").isEmpty(), 4001, "请选择联系人");
        require(PHONE.matcher(q.s("linkphone")).matches(), 4001, "联系人手机号码不正确");
        LocalDate date = shootDate(q.s("take_date"));
        Rec slot = find("timeSlots", "time", q.s("appointment_time"));
        require(slot != null, 4001, "请选择预约时间");
        String cityCode = city(h.s("adcode"));
        require(slotsLeft(slot, cityCode, date) > 0, 4405, "该时间段已约满，请选择其他时间");
        rows("shootings").add(new Rec().with("id", newId()).with("user_id", me.s("id")).with("hid", h.s("hid"))
                .with("village_name", q.s("village_name")).with("linkman", q.s("linkman"))
                .with("linkphone", q.s("linkphone")).with("is_key", q.s("is_key"))
                .with("reservation_owner", q.s("reservation_owner")).with("take_date", date.toString())
                .with("appointment_time", slot.s("time")).with("capture_pic", q.s("capture_pic")).with("city", cityCode)
                .with("create_time", now()));
        notify(me, "拍摄申请已提交", h.s("village") + " " + date + " " + slot.s("time") + " 的拍摄申请已提交");
        return ok("success", "拍摄申请提交成功");
    }

    private Rec shootableHouses(Req q) {
        Rec me = user(q);
        List<Rec> rows = new ArrayList<>();
        for (Rec h : rows("secondHouses")) {
            if (h.s("user_id").equals(me.s("id"))) {
                rows.add(new Rec().with("hid", h.s("hid")).with("village_name", h.s("village"))
                        .with("house_no", h.s("house_no")).with("room_count", h.s("room_count"))
                        .with("hall_count", h.s("hall_count")).with("really_area", h.s("really_area"))
                        .with("adcode", h.s("adcode")));
            }
        }
        return ok("success", page(rows, q.i("pageIndex", 1), q.i("pageSize", 10)));
    }

    private Rec shootQrcode(Req q) {
        Rec me = user(q);
        return ok("success", qrUrl(q, config.s("shareShootUrl") + "?user_id=" + me.s("id")));
    }

    // ---- uploads ----

    private Rec upload(Req q, boolean video) {
        Rec me = user(q);
        Part f = q.files.isEmpty() ? null : q.files.get(0);
        require(f != null && f.data.length > 0, 4004, "没有文件上传");
        String name = f.filename.toLowerCase();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        List<String> allowed = video ? Arrays.asList("wav", "mp3", "amr", "aac", "m4a", "mp4")
                : Arrays.asList("jpg", "jpeg", "png", "gif");
        require(allowed.contains(ext), 4003, "非法文件后缀");
        require(!video || house(q.s("hid"), false) != null || house(q.s("hid"), true) != null, 4404, "房源不存在");
        String dir = "Uploads/" + (q.s("type").isEmpty() ? "0" : q.s("type")) + "/" + newId() + "." + ext;
        String full = q.base + "/" + dir;
        files.put(normalize("/" + dir), f.data);
        rows("uploads").add(new Rec().with("id", newId()).with("user_id", me.s("id")).with("type", q.s("type"))
                .with("field", f.name).with("filename", f.filename).with("size", f.data.length).with("path", dir)
                .with("url", full).with("hid", q.s("hid")).with("time_length", q.s("time_length"))
                .with("create_time", now()));
        if (q.s("type").equals("1006")) {
            me.put("avatar", "/" + dir);
        }
        String kind = video ? "video" : "image";
        return ok("上传成功", new Rec().with(kind + "Dir", dir).with(kind + "FullPage", full));
    }

    // ---- services on other hosts: statistics, red packets, kiosk, version ----

    private Rec statistic(Req q) {
        Rec r = new Rec();
        r.putAll(q.p);
        r.put("received", now());
        rows("statistics").add(r);
        return ok("success", null);
    }

    private Rec personalRedPackets(Req q) {
        List<Rec> rows = new ArrayList<>();
        Rec agent = find("accounts", "id", q.s("agentId"));
        for (Rec p : rows("redPackets")) {
            if (!p.s("kind").equals("personal") || !p.s("agentId").equals(q.s("agentId"))) {
                continue;
            }
            boolean isNew = p.s("isNew").equals("1");
            Rec h = house(p.s("loupanId"), isNew);
            String title = h == null ? p.s("activityTitle") : isNew ? h.s("name") : h.s("title");
            String image = h == null ? null : abs(q, isNew ? h.s("cover") : h.s("photo"));
            String disc = h == null ? "" : isNew ? h.s("custom_content") : h.s("title") + " " + h.s("description");
            rows.add(new Rec().with("id", (int) num(p.s("activityId").replaceAll("\\D", "")))
                    .with("activityId", p.s("activityId")).with("activityTitle", p.s("activityTitle"))
                    .with("title", p.s("activityTitle")).with("state", p.s("state")).with("type", p.s("kind"))
                    .with("startTime", p.l("startTime")).with("endTime", p.l("endTime"))
                    .with("sumMoney", (int) p.l("sumMoney")).with("money", (int) p.l("money"))
                    .with("num", (int) p.l("num")).with("aliveNum", (int) p.l("aliveNum"))
                    .with("aliveMoney", (int) p.l("aliveMoney")).with("area", p.s("area"))
                    .with("shareName", title).with("shareDisc", disc).with("shareImg", image)
                    .with("loupanId", p.s("loupanId")).with("isNew", p.s("isNew")).with("isScene", "0")
                    .with("is_zy", agent != null && !agent.s("broker_no").isEmpty() ? "1" : "0")
                    .with("agentId", (int) p.l("agentId")).with("user_type", q.i("user_type", 1)));
        }
        return ok("success", rows);
    }

    private Rec companyRedPackets(Req q) {
        List<Rec> rows = new ArrayList<>();
        for (Rec p : rows("redPackets")) {
            if (p.s("kind").equals("company") && p.s("agentId").equals(q.s("agentId"))) {
                Rec h = house(p.s("loupanId"), p.s("isNew").equals("1"));
                rows.add(new Rec().with("title", p.s("activityTitle")).with("activityId", p.s("activityId"))
                        .with("createTime", time(p.l("createTime"))).with("loupanId", p.s("loupanId"))
                        .with("name", h == null ? "" : h.s("name")).with("cover", h == null ? null : abs(q, h.s("cover")))
                        .with("xiangmu_intro", h == null ? "" : h.s("xiangmu_intro")));
            }
        }
        return ok("success", rows);
    }

    private Rec kioskLogin(Req q) {
        Rec session = sessions.get(q.s("agentId"));
        Rec kiosk = find("kiosks", "qrCodeId", q.s("qrCodeId"));
        Rec r = new Rec();
        if (session == null || !session.s("state").equals("active")) {
            return r.with("state", "0").with("msg", "登录已失效，请重新登录");
        }
        if (kiosk == null) {
            return r.with("state", "0").with("msg", "无效的二维码");
        }
        rows("kioskLogins").add(new Rec().with("qrCodeId", kiosk.s("qrCodeId")).with("user_id", session.s("account"))
                .with("userType", q.s("userType")).with("time", now()));
        return r.with("state", "1").with("msg", "登录成功").with("type", kiosk.s("type"))
                .with("deploymentPointName", kiosk.s("deploymentPointName"));
    }

    private Rec version(Req q) {
        Rec v = find("versions", "type", q.s("type").isEmpty() ? "1" : q.s("type"));
        require(v != null, 4404, "暂无版本信息");
        return ok("success", new Rec().with("type", v.s("type")).with("version", v.s("version"))
                .with("content", v.s("content")).with("url", abs(q, v.s("url"))));
    }

    // ---- images ----

    private String qrUrl(Req q, String text) {
        return q.base + "/qr?text=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text.isEmpty() ? " " : text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return png(img);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] placeholderPng(String path) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (path.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
                : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".wav") ? "audio/wav"
                : "application/octet-stream";
    }

    // ---- state helpers ----

    private void load(Path seed) throws IOException {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(seed)).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonArray()) {
                tables.put(e.getKey(), gson.fromJson(e.getValue(), new TypeToken<List<Rec>>() { }.getType()));
            } else {
                config = gson.fromJson(e.getValue(), Rec.class);
            }
        }
    }

    private List<Rec> rows(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Rec find(String table, String key, String value) {
        for (Rec r : rows(table)) {
            if (r.s(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(++lastId);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String number(String text) {
        double d = num(text);
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String abs(Req q, String path) {
        return path.startsWith("/") ? q.base + path : path;
    }

    private static <T> List<T> page(List<T> rows, int page, int size) {
        if (size <= 0) {
            return rows;
        }
        int from = (Math.max(page, 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static Rec ok(String info, Object data) {
        Rec r = new Rec().with("status", true).with("info", info);
        return data == null ? r : r.with("data", data);
    }

    private static void require(boolean condition, int errcode, String info) {
        if (!condition) {
            throw new Fail(errcode, info);
        }
    }

    static class Rec extends LinkedHashMap<String, Object> {
        Rec with(String key, Object value) {
            put(key, value);
            return this;
        }

        String s(String key) {
            Object v = get(key);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
                return String.valueOf(((Double) v).longValue());
            }
            return v == null ? "" : String.valueOf(v);
        }

        long l(String key) {
            return (long) d(key);
        }

        double d(String key) {
            return num(s(key));
        }

        boolean b(String key) {
            return Boolean.TRUE.equals(get(key)) || s(key).equals("1");
        }
    }

    static class Req {
        String path;
        String base;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int fallback) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        long l(String key) {
            return (long) num(s(key));
        }

        double d(String key) {
            return num(s(key));
        }
    }

    static class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static class Fail extends RuntimeException {
        final Rec body;

        Fail(int errcode, String info) {
            super(info, null, false, false);
            body = new Rec().with("status", false).with("info", info).with("errcode", errcode);
        }
    }
}
