package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company's gateway (login gateway, user centre and the meeting QR login), which can't be
 * had here: a JDK HTTP server on 127.0.0.1 (ephemeral port) answering from its own small tables.
 * Answers are the envelope {code, msg, data}: login-gateway paths answer code 0 on success, user-centre
 * paths (uc/..., qr/login) code 200; errors carry another code and the reason in msg. A request whose
 * Authorization token is unknown or expired gets HTTP 401 (the "token no longer valid" answer).
 * POST fields may come form-encoded or as a JSON body. The paths are listed in the README's Stand-ins.
 */
public class GatewayServer {

    private static final int LANDING_OK = 0, LANDING_FAIL = 1, UC_OK = 200, UC_FAIL = 500;
    private static final long TOKEN_TTL = 2 * 3600 * 1000L, TICK_WINDOW = 300;

    // appId -> login config
    private static final Map<String, JSONObject> APPS = new HashMap<>();
    // account -> {password, userName, phone, email, idcard, ukey}; loginType names the field a login gives
    private static final Map<String, JSONObject> USERS = new HashMap<>();
    // "g|c" -> {operateJson, paramJson}
    private static final Map<String, JSONObject> ROOMS = new HashMap<>();
    // file name -> content served under download/
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final JSONArray TEMPLATES = new JSONArray();

    // token -> {account, expires}
    private static final Map<String, JSONObject> TOKENS = new ConcurrentHashMap<>();
    /** phone -> the last SMS code sent to it (the code a user reads on the phone). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();

    /** The headers of the last request (to look at what the app's interceptors sent). */
    public static volatile Headers lastHeaders;

    private static String baseUrl;

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:34567/ */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    /** Runs on its own, for runs that share it: java -cp target/classes:fastjson.jar standin.GatewayServer PORT */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** As start(), on the given port (0: any free one). */
    public static synchronized String start(int port) throws IOException {
        if (baseUrl != null) {
            return baseUrl;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", GatewayServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        fillTables();
        System.out.println("[gateway] stand-in gateway at " + baseUrl);
        return baseUrl;
    }

    private static void fillTables() {
        JSONObject wxb = new JSONObject();
        wxb.put("appUrl", baseUrl + "download/wxb.apk");
        wxb.put("wxbApk", "wxb.apk");
        wxb.put("wxbMinVersion", "3");
        wxb.put("wxbMode", "plugin");
        JSONObject config = new JSONObject();
        config.put("registerUrl", baseUrl + "register");
        config.put("wxbConfig", wxb);
        APPS.put("gongtt", config);
        FILES.put("wxb.apk", "PK stand-in wxb package".getBytes(StandardCharsets.UTF_8));

        USERS.put("zhangsan", JSON.parseObject("{password:'123456',userName:'张三',phone:'13800000001',"
                + "email:'zhangsan@example.com',idcard:'110101199001011234',ukey:'UK0001'}"));
        USERS.put("lisi", JSON.parseObject("{password:'lisi2024',userName:'李四',phone:'13800000002',"
                + "email:'lisi@example.com',idcard:'110101199202022345',ukey:'UK0002'}"));
        USERS.put("wangwu", JSON.parseObject("{password:'wangwu01',userName:'王五',phone:'13800000003',"
                + "email:'',idcard:'',ukey:''}"));
        USERS.put("zhaoliu", JSON.parseObject("{password:'zhaoliu01',userName:'赵六',phone:'',"
                + "email:'zhaoliu@example.com',idcard:'',ukey:''}"));

        ROOMS.put("1001|a1b2", JSON.parseObject("{operateJson:{wxbProtocol:'RUN'},"
                + "paramJson:{ServerIP:'127.0.0.1',MeetId:'1001',MeetName:'项目周会'}}"));
        ROOMS.put("1002|c3d4", JSON.parseObject("{operateJson:{wxbProtocol:'UND'},"
                + "paramJson:{ServerIP:'127.0.0.1',MeetId:'1002',MeetName:'新员工培训'}}"));

        String[][] modules = {
                {"public-carousel-c", "[{title:'欢迎使用工通',imageUrl:'" + baseUrl + "download/banner.png',linkUrl:''}]"},
                {"public-head-1", "{title:'工通',subTitle:'首页'}"},
                {"public-quickentry", "[{name:'会议',icon:'',route:''},{name:'通讯录',icon:'',route:''}]"},
                {"public-mix-tab-list", "[{tabName:'要闻',list:[{title:'年度会议通知',time:'2026-12-01'}]}]"},
                {"public-image-text-list", "[{title:'新版本上线',imageUrl:'',content:'更快更稳定',time:'2026-12-10'}]"},
                {"public-scroll-text-remark-list", "[{text:'系统维护通知',remark:'12-20'}]"},
                {"public-text-list", "[{title:'放假安排',time:'2026-12-15'}]"},
                {"public-fold-line", "{title:'访问量',xAxis:['周一','周二','周三'],values:[12,30,21]}"},
                {"public-image-text-remark-list", "[{title:'服务中心',imageUrl:'',remark:'7x24小时'}]"},
                {"public-unknown-module", "{}"},
                {"", "{}"}};
        for (String[] module : modules) {
            JSONObject item = new JSONObject();
            item.put("moduleCode", module[0]);
            item.put("moduleData", JSON.parse(module[1]));
            TEMPLATES.add(item);
        }
        FILES.put("banner.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    private static void handle(HttpExchange exchange) throws IOException {
        lastHeaders = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = readParams(exchange);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject user = null;
            if (auth != null && !auth.isEmpty()) {
                user = userOf(auth);
                if (user == null) {
                    send(exchange, 401, envelope(401, "登录已失效,请重新登录", null));
                    return;
                }
            }
            if (path.startsWith("/download/")) {
                byte[] file = FILES.get(path.substring("/download/".length()));
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    exchange.getResponseBody().write(file);
                }
                exchange.close();
                return;
            }
            send(exchange, 200, answer(path, params, auth, user));
        } catch (Exception e) {
            send(exchange, 500, envelope(UC_FAIL, "服务异常: " + e, null));
        }
    }

    private static JSONObject answer(String path, Map<String, String> params, String token, JSONObject user) throws Exception {
        switch (path) {
            case "/login/config": {
                JSONObject config = APPS.get(params.get("appId"));
                return config == null ? envelope(LANDING_FAIL, "未知的应用", null) : envelope(LANDING_OK, "", config);
            }
            case "/login": {
                // loginType (account unless given) names the user's field that "account" holds; sms: the phone,
                // with the SMS code last sent to it as the password
                String type = params.getOrDefault("loginType", "account"), password = params.get("password");
                boolean sms = "sms".equals(type);
                String name = userName(sms ? "phone" : type, params.get("account"));
                JSONObject account = USERS.get(name);
                String expected = account == null ? null
                        : sms ? SMS_CODES.get(account.getString("phone")) : account.getString("password");
                if (expected == null || !expected.equals(password)) {
                    return envelope(LANDING_FAIL, sms ? "验证码错误" : "账号或密码错误", null);
                }
                if (sms) {
                    SMS_CODES.remove(account.getString("phone"));
                }
                String newToken = UUID.randomUUID().toString().replace("-", "");
                JSONObject session = new JSONObject();
                session.put("account", name);
                session.put("expires", System.currentTimeMillis() + TOKEN_TTL);
                TOKENS.put(newToken, session);
                JSONObject data = new JSONObject();
                data.put("mobileCookie", newToken);
                data.put("account", name);
                data.put("userName", account.getString("userName"));
                data.put("phone", account.getString("phone"));
                return envelope(LANDING_OK, "登录成功", data);
            }
            case "/logout":
                if (user == null) {
                    return envelope(LANDING_FAIL, "未登录", null);
                }
                TOKENS.remove(token);
                return envelope(LANDING_OK, "已退出登录", null);
            case "/uc/sms/send": {
                String phone = params.get("phone");
                if (phone == null || phone.isEmpty()) {
                    return envelope(UC_FAIL, "请输入手机号", null);
                }
                if (userName("phone", phone) == null) {
                    return envelope(UC_FAIL, "手机号未注册", null);
                }
                String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
                SMS_CODES.put(phone, code);
                System.out.println("[gateway] SMS to " + phone + ": " + code);
                return envelope(UC_OK, "验证码已发送", null);
            }
            case "/uc/password/check":
                if (user == null) {
                    return envelope(UC_FAIL, "未登录", null);
                }
                return user.getString("password").equals(params.get("password"))
                        ? envelope(UC_OK, "", null) : envelope(UC_FAIL, "密码错误", null);
            case "/uc/account/cancel": {
                // proof: the SMS code sent to the account's phone, or its password; the account is then removed
                if (user == null) {
                    return envelope(UC_FAIL, "未登录", null);
                }
                String code = params.get("code");
                boolean proved = code != null ? code.equals(SMS_CODES.get(user.getString("phone")))
                        : user.getString("password").equals(params.get("password"));
                if (!proved) {
                    return envelope(UC_FAIL, code != null ? "验证码错误" : "密码错误", null);
                }
                SMS_CODES.remove(user.getString("phone"));
                USERS.values().remove(user);
                return envelope(UC_OK, "账号已注销", null);
            }
            case "/uc/password/reset": {
                // forgotten password: the SMS code last sent to the phone proves it; the password is then replaced
                String phone = params.get("phone"), password = params.get("password");
                JSONObject account = USERS.get(userName("phone", phone));
                if (account == null) {
                    return envelope(UC_FAIL, "手机号未注册", null);
                }
                String code = SMS_CODES.get(phone);
                if (code == null || !code.equals(params.get("code"))) {
                    return envelope(UC_FAIL, "验证码错误", null);
                }
                if (password == null || password.isEmpty()) {
                    return envelope(UC_FAIL, "请输入新密码", null);
                }
                SMS_CODES.remove(phone);
                account.put("password", password);
                return envelope(UC_OK, "密码已重置", null);
            }
            case "/uc/template/list":
                return envelope(UC_OK, "", TEMPLATES);
            case "/qr/login":
                return qrLogin(params, user);
            default:
                return envelope(UC_FAIL, "没有此接口: " + path, null);
        }
    }

    // verify = md5(g#tick#appId#truePelbezo.QRCode), tick within the window, a logged-in user, a known room
    private static JSONObject qrLogin(Map<String, String> params, JSONObject user) throws Exception {
        if (user == null) {
            return envelope(UC_FAIL, "用户未登录", null);
        }
        String g = params.get("g"), tick = params.get("tick"), appId = params.get("f");
        if (!APPS.containsKey(appId) || tick == null) {
            return envelope(UC_FAIL, "二维码参数错误", null);
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(tick)) > TICK_WINDOW) {
            return envelope(UC_FAIL, "二维码请求已过期", null);
        }
        if (!md5(g + "#" + tick + "#" + appId + "#truePelbezo.QRCode").equals(params.get("verify"))) {
            return envelope(UC_FAIL, "二维码校验失败", null);
        }
        JSONObject room = ROOMS.get(g + "|" + params.get("c"));
        if (room == null) {
            return envelope(UC_FAIL, "会议不存在", null);
        }
        JSONObject data = (JSONObject) room.clone();
        JSONObject paramJson = (JSONObject) room.getJSONObject("paramJson").clone();
        paramJson.put("NickName", user.getString("userName"));
        data.put("paramJson", paramJson);
        return envelope(UC_OK, "", data);
    }

    // the account name of the user whose field (account, phone, email, idcard, ukey) holds this value, else null
    private static String userName(String field, String value) {
        if ("account".equals(field)) {
            return value;
        }
        for (Map.Entry<String, JSONObject> user : USERS.entrySet()) {
            if (value != null && !value.isEmpty() && value.equals(user.getValue().getString(field))) {
                return user.getKey();
            }
        }
        return null;
    }

    private static JSONObject userOf(String token) {
        JSONObject session = TOKENS.get(token);
        if (session == null || session.getLongValue("expires") < System.currentTimeMillis()) {
            TOKENS.remove(token);
            return null;
        }
        return USERS.get(session.getString("account"));
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString("UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !text.isEmpty()) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(text).entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else {
            parseForm(text, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        return envelope;
    }

    private static void send(HttpExchange exchange, int status, JSONObject envelope) throws IOException {
        byte[] bytes = JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8);
        System.out.println("[gateway] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + status + " " + envelope.get("code") + " " + envelope.get("msg"));
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
