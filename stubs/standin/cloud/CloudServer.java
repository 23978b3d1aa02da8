// Stand-in for the account/device cloud server (can't be had here): a small HTTP server (the JDK's
// com.sun.net.httpserver) on a loopback port. It answers the app's old form-signed API
// ({"ErrNo":0,"ErrMsg":"",...} replies, sign checked as HttpManager computes it), the passport
// calls (login1/login2, registration, SMS codes), the linkage scenes and device abilities
// (v1/scenarios, v1/abilities) and the v2 JSON API (BaseEntity replies, access_token checked,
// HTTP 401 when it is not valid). Accounts, devices, members, passwords, fingerprints, cards,
// keys, scenes and records live in memory (Store); every reply is computed from the requests
// received. It sends no SMS: the code it "sends" is printed to stdout, its
// delivery, and kept for lastSmsCode(phone).
// Unknown paths get an error reply and are printed to stdout.
// Started by StartSupport.prepare() and by tests (CloudServer.shared()), or alone:
//   java -cp target/classes:$(cat target/cp-main.txt) standin.cloud.CloudServer PORT
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class CloudServer {

    /** The old API's sign secret, shared with the app (HttpManager signs with it). */
    static final String SIGN_SECRET = com.valtetro.ydservice.http.HttpManager.SIGN_SECRET;

    /** errNo of a successful v2 reply (NewPrivacyManager checks for it). */
    static final int V2_OK = 1000;

    /** One handler per path: returns the reply's payload, or throws Fail for an error reply. */
    interface Handler {
        JsonObject handle(Req r) throws Fail;
    }

    /** An error reply: ErrNo/errNo code, the message, and fields to send with it. */
    static final class Fail extends Exception {
        final int code;
        final JsonObject extra;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, JsonObject extra) {
            super(msg);
            this.code = code;
            this.extra = extra;
        }
    }

    /** One request: verb, path (no leading/trailing "/"), parameters of query and body, files. */
    static final class Req {
        String verb;
        String rawPath;
        String path;
        String tail = "";
        boolean v2;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String token;
        Store.Account user;
        /** A JSON body as sent (the linkage scenes), or null. */
        JsonObject body;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String need(String key) throws Fail {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                throw new Fail(1004, "缺少参数 " + key);
            }
            return v;
        }

        long num(String key, long def) {
            try {
                return Long.parseLong(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean on(String key) {
            String v = p(key);
            return "1".equals(v) || "true".equalsIgnoreCase(v);
        }
    }

    private static CloudServer sShared;

    private final HttpServer http;
    final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    /** The server of this JVM (class loader), started on a free loopback port at the first call. */
    public static synchronized CloudServer shared() {
        if (sShared == null) {
            try {
                sShared = new CloudServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sShared;
    }

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        new PassportApi(this);
        new AccountApi(this);
        new DeviceApi(this);
        new V2Api(this);
        new LinkageApi(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("cloud stand-in on " + server.url());
    }

    /** The base address, e.g. http://127.0.0.1:41234 (no trailing "/"). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code the server "sent" to phone (registration, password reset, SMS login), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastCodes.get(phone);
        }
    }

    /** Creates the account phone/password (as a finished registration would). */
    public void register(String phone, String password) {
        synchronized (store) {
            store.createAccount(phone).password = password;
        }
    }

    /** Logs phone in as login2 does and returns the reply (the app's UserInfoBean JSON). */
    public String login(String phone) {
        synchronized (store) {
            Store.Account a = store.accounts.get(phone);
            if (a == null) {
                throw new IllegalArgumentException("no account " + phone);
            }
            return PassportApi.userJson(this, a, store.newSession(a)).toString();
        }
    }

    /**
     * A device registering itself with the server, as the hardware does once it is online (a
     * gateway, a camera after its Wi-Fi setup with registId): kind lock, gateway, sensor, camera
     * or blekey. Returns its uuid.
     */
    public String deviceOnline(String kind, String sn, String mac, String model, String registId) {
        synchronized (store) {
            Store.Device d = store.bySn(kind, sn);
            if (d == null) {
                d = store.newDevice(kind);
                d.sn = sn;
                if ("camera".equals(kind)) { // a new camera's settings (hardware_config): on 1 / off 2, delays in s, sensitivity 1 high
                    for (String k : new String[]{"is_open_push", "is_report_open", "is_open_device_warn", "open_body_detection",
                            "open_gestures_recognition", "pir_sensitivity"}) {
                        d.props.addProperty(k, 1);
                    }
                    d.props.addProperty("is_open_face_detect", 2);
                    d.props.addProperty("is_open_near_light", 2);
                    d.props.addProperty("app_push_time", 15);
                    d.props.addProperty("phone_push_time", 45);
                }
            }
            d.mac = mac == null ? "" : mac;
            d.model = model == null ? "" : model;
            if (registId != null) {
                d.props.addProperty("regist_id", registId);
            }
            d.props.addProperty("last_seen", System.currentTimeMillis());
            return d.uuid;
        }
    }

    /**
     * A lock bound to phone's account as a finished binding leaves it: sn, mac as the lock reports
     * it (reversed hex, no colons), model and app version. Returns {uuid, trans secret}.
     */
    public String[] bindLock(String phone, String sn, String mac, String model, String appVersion) {
        synchronized (store) {
            Store.Device d = store.devices.get(deviceOnline("lock", sn, mac, model, null));
            d.nickname = "LOCK1";
            d.props.addProperty("app_version", appVersion);
            d.props.addProperty("trans_secret", store.hex(16));
            d.props.addProperty("trans_secret_key", store.hex(16));
            store.addUser(d, phone, 1);
            d.state = 2;
            return new String[]{d.uuid, d.props.get("trans_secret").getAsString()};
        }
    }

    /** As bindLock, the lock under that name. */
    public String[] bindLock(String phone, String sn, String mac, String model, String appVersion, String nickname) {
        synchronized (store) {
            String[] lock = bindLock(phone, sn, mac, model, appVersion);
            store.devices.get(lock[0]).nickname = nickname;
            return lock;
        }
    }

    /** A camera (by sn) online on the Wi-Fi network ssid at address ip, which get_device_info answers as its inet (a JSON text). */
    public void cameraJoined(String sn, String ssid, String ip) {
        synchronized (store) {
            JsonObject inet = new JsonObject();
            inet.addProperty("ssid", ssid);
            inet.addProperty("ip", ip);
            store.bySn("camera", sn).props.addProperty("inet", inet.toString());
        }
    }

    /**
     * A gateway, camera or sensor (kind) bound to phone's account as a finished binding leaves it; a
     * sensor under the gateway parent's uuid. Returns its uuid.
     */
    public String bindDevice(String phone, String kind, String sn, String model, String nickname, String parent) {
        synchronized (store) {
            Store.Device d = store.devices.get(deviceOnline(kind, sn, store.hex(12).toUpperCase(), model, null));
            d.nickname = nickname;
            if (parent != null) {
                d.parent = parent;
                d.props.addProperty("serviceid", String.valueOf(store.devices.get(parent).nextId++));
            }
            d.props.addProperty("app_version", "1.0.0");
            if (kind.equals("lock")) { // a lock's binding also sends the BLE version it tells
                d.props.addProperty("ble_version", "1.0.0");
            }
            store.addUser(d, phone, 1);
            d.state = 2;
            return d.uuid;
        }
    }

    /**
     * An entry of a lock's list (fp, pwd or card) as a finished add leaves it: id, name, and the
     * member it belongs to (userid; "" for one the lock holds without a member, a history entry);
     * a password with its permission (status 1: always).
     */
    public void addLockEntry(String uuid, String list, int id, String userid, String name) {
        synchronized (store) {
            JsonObject e = new JsonObject();
            e.addProperty("id", id);
            e.addProperty("name", name);
            e.addProperty("userid", userid);
            e.addProperty("time", System.currentTimeMillis() / 1000);
            if (list.equals("pwd")) {
                e.add("permission", AccountApi.obj("status", 1));
            }
            store.devices.get(uuid).list(list).add(e);
        }
    }

    /**
     * A duress fingerprint of the lock's list as a finished add leaves it (enrolled on the lock with
     * its duress flag: is_danger 1, fp_state 2 in use, no alarm numbers yet): id, name and the member it belongs to.
     */
    public void addDuressFp(String uuid, int id, String userid, String name) {
        synchronized (store) {
            addLockEntry(uuid, "fp", id, userid, name);
            List<JsonObject> fps = store.devices.get(uuid).list("fp");
            fps.get(fps.size() - 1).addProperty("is_danger", 1);
            fps.get(fps.size() - 1).addProperty("fp_state", 2);
            fps.get(fps.size() - 1).addProperty("alarm_call", "");
        }
    }

    /**
     * A lock (by sn) checking in with the server, as it does every few minutes over its own link:
     * it takes the voice messages waiting for it (state 1, "设置中"), which are then on the lock
     * (state 2, operation_stage 3: set). Returns how many it took.
     */
    public int lockTakesVoices(String sn) {
        synchronized (store) {
            int taken = 0;
            for (JsonObject v : store.bySn("lock", sn).list("voice")) {
                if (v.get("state").getAsInt() == 1) {
                    v.addProperty("state", 2);
                    v.addProperty("operation_stage", 3);
                    taken++;
                }
            }
            return taken;
        }
    }

    /** The operator lends the lock (by sn) on a free trial: its tryout status becomes 2. */
    public void lockOnTrial(String sn) {
        synchronized (store) {
            store.bySn("lock", sn).props.addProperty("tryout", 2);
        }
    }

    /**
     * An ad the server puts up for a device type ("" for all), as its operator would: the image is
     * served under /files/ads/, a tap opens url; it runs from now for a year. Returns its id.
     */
    public int addAd(String deviceType, byte[] image, String url) {
        synchronized (store) {
            int id = store.ads.size() + 1;
            store.files.put("files/ads/" + id + ".png", image);
            JsonObject ad = new JsonObject();
            ad.addProperty("id", id);
            ad.addProperty("file_path", url() + "/files/ads/" + id + ".png");
            ad.addProperty("url", url);
            ad.addProperty("unix_effect_time", System.currentTimeMillis() / 1000 - 60);
            ad.addProperty("unix_expire_time", System.currentTimeMillis() / 1000 + 365 * 86400L);
            ad.addProperty("deviceType", deviceType);
            store.ads.add(ad);
            return id;
        }
    }

    /**
     * A firmware the maker puts up for model, as its OTA file (a zip; a button key's: its image) with what it
     * changes: a lock of that model with an older app version is then offered it (api/lock/v1/ota_info) and
     * downloads it from /files/ota/; a camera of that model is offered it by api/ddm/v1/check_ota; a key,
     * by api/blekey/v1/ota_info, and gets it from api/blekey/v1/ota_file.
     */
    public void addFirmware(String model, String version, String description, byte[] zip) {
        synchronized (store) {
            String path = "ota/" + model + "_" + version;
            store.files.put("files/" + path + ".zip", zip);
            JsonObject f = new JsonObject();
            f.addProperty("version", version);
            f.addProperty("path", path);
            f.addProperty("url", url() + "/files/" + path + ".zip");
            JsonObject change = new JsonObject();
            change.addProperty("description", description);
            f.add("change_info", change);
            store.firmware.put(model, f);
        }
    }

    /**
     * A lock firmware's OTA file in the plainest form the app reads: a zip of MI_META.txt, the list of the
     * images it holds (one: the app image, OTA type 1, for locks of model with an app below version), and
     * that image (the model and version in text).
     */
    public static byte[] lockFirmware(String model, String version) {
        JsonObject image = new JsonObject();
        image.addProperty("model", model);
        image.addProperty("version", version);
        image.addProperty("ota_type", 1);
        image.addProperty("filename", "app_" + version + ".bin");
        image.addProperty("maxapp_version", version);
        com.google.gson.JsonArray meta = new com.google.gson.JsonArray();
        meta.add(image);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("MI_META.txt"));
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new java.util.zip.ZipEntry("app_" + version + ".bin"));
            out.write((model + " app " + version).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return zip.toByteArray();
    }

    /**
     * A build of the app for Android the maker puts up (the APK's bytes), with what it changes: an older
     * app asking (app/v1/version_check, v2/app/version_check) is offered it and downloads it from /files/app/.
     */
    public void addApp(String version, String content, byte[] apk) {
        synchronized (store) {
            String path = "files/app/valtetro_" + version + ".apk";
            store.files.put(path, apk);
            JsonObject a = new JsonObject();
            a.addProperty("version", version);
            a.addProperty("url", url() + "/" + path);
            a.addProperty("content", content);
            store.app = a;
        }
    }

    /**
     * A camera (by sn) uploading a recording, as the hardware does when someone comes to the door:
     * taken now, seconds long, unread, kept for 7 days; its picture (also as the face it caught, a
     * face no one has named yet: is_detect_face 3) and a placeholder clip (an MP4 header, no frames)
     * are stored under /files/ddm/, the stand-in's object store (OSS bucket "files"). Returns its video_id.
     */
    public String cameraRecords(String sn, int seconds, String title, byte[] picture) {
        synchronized (store) {
            Store.Device d = store.bySn("camera", sn);
            long now = System.currentTimeMillis();
            String id = store.hex(16);
            String key = "ddm/" + d.uuid + "/" + id;
            store.files.put("files/" + key + ".jpg", picture);
            store.files.put("files/" + key + "_face.jpg", picture);
            store.files.put("files/" + key + ".mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
                    0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            JsonObject oss = new JsonObject();
            oss.addProperty("bucket", "files");
            oss.addProperty("region", "");
            oss.addProperty("video_key", key + ".mp4");
            oss.addProperty("pic_key", key + ".jpg");
            oss.addProperty("face_key", key + "_face.jpg");
            JsonObject v = new JsonObject();
            v.addProperty("id", id);
            v.addProperty("video_id", id);
            v.addProperty("uuid", d.uuid);
            v.addProperty("video_time", String.valueOf(now));
            v.addProperty("video_date_time", String.valueOf(seconds));
            v.addProperty("expried_time", String.valueOf(now + 7 * 86400_000L));
            v.addProperty("is_read", "1");
            v.addProperty("push_type", 0);
            v.addProperty("video_title", title);
            v.addProperty("is_detect_face", 3);
            v.add("oss_detail", oss);
            v.addProperty("pic_url", url() + "/files/" + key + ".jpg");
            v.addProperty("video_url", url() + "/files/" + key + ".mp4");
            d.list("videos").add(v);
            // the cloud tells the camera's users, with where the picture is (the push's legacy Detail)
            JsonObject detail = new JsonObject();
            detail.addProperty("DeviceID", d.uuid);
            detail.addProperty("Time", String.valueOf(now / 1000));
            detail.addProperty("video_time", String.valueOf(now));
            detail.addProperty("bucket", "files");
            detail.addProperty("pic_key", key + ".jpg");
            for (String phone : d.users.keySet()) {
                push(phone, d.nickname, title, java.util.Collections.singletonMap("Detail", detail.toString()));
            }
            return id;
        }
    }

    /**
     * A door sensor (by sn) opening or closing, as its gateway reports it to the server: kept as the
     * sensor's event with its time (eventid 1 opened, 2 closed), newest first (api/dds/v1/history).
     */
    public void sensorReports(String sn, boolean opened) {
        synchronized (store) {
            JsonObject e = new JsonObject();
            e.addProperty("eventid", opened ? 1 : 2);
            e.addProperty("time", System.currentTimeMillis());
            store.bySn("sensor", sn).list("events").add(0, e);
        }
    }

    /**
     * A door sensor (by sn) put in pairing mode (its button held): the next gateway opened for a sensor
     * to join (api/dds/v1/operations/register with no sn) takes it in, and it leaves its old gateway.
     */
    public void sensorPairs(String sn) {
        synchronized (store) {
            store.bySn("sensor", sn).props.addProperty("pairing", true);
        }
    }

    /**
     * The cloud's push to a user: a notification (title, summary, extras) through the push server to
     * the push device id the user's app registered (v2/app/push_info or api/v1/push_info); none when
     * it registered none.
     */
    void push(String phone, String title, String summary, Map<String, String> extras) {
        JsonObject info = store.pushInfo.get(phone);
        String deviceId = info == null ? "" : info.has("aliDeviceid") ? info.get("aliDeviceid").getAsString()
                : info.has("ali_deviceid") ? info.get("ali_deviceid").getAsString() : "";
        System.out.println("[cloud stand-in] push to " + phone + (deviceId.isEmpty() ? " (no push device id)" : " (" + deviceId + ")")
                + ": " + title + " / " + summary);
        if (!deviceId.isEmpty()) {
            standin.push.PushServer.send(deviceId, title, summary, extras);
        }
    }

    /**
     * A camera (by sn) installing the firmware put up for its model (addFirmware), as it does on the
     * app's upgrade command (which reaches it over its P2P link): api/ddm/v1/check_ota answers 3
     * (upgrading) to the next checks checks, then the camera runs that version.
     */
    public void cameraUpgrades(String sn, int checks) {
        synchronized (store) {
            Store.Device d = store.bySn("camera", sn);
            d.props.add("upgrade_to", store.firmware.get(d.model).get("version"));
            d.props.addProperty("upgrade_checks", checks);
        }
    }

    // ---------------------------------------------------------------- routes

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** A route that needs no logged-in user. */
    void open(String path, Handler h) {
        routes.put(path, h);
        open.add(path);
    }

    private String find(Req r) {
        if (routes.containsKey(r.path)) {
            return r.path;
        }
        String p = r.path;
        int cut;
        while ((cut = p.lastIndexOf('/')) > 0) {
            r.tail = r.path.substring(cut + 1);
            p = p.substring(0, cut);
            if (routes.containsKey(p + "/*")) {
                return p + "/*";
            }
        }
        r.tail = "";
        return null;
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        int status = 200;
        JsonObject out;
        try {
            parse(ex, r);
            if (r.path.startsWith("files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(r.path);
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            out = dispatch(r);
            if (r.path.endsWith("blekey/v1/ota_file")) { // the firmware file the reply names, as its bytes
                byte[] file;
                synchronized (store) {
                    file = store.files.get("files/" + out.get("path").getAsString() + ".zip");
                }
                send(ex, 200, file, "application/octet-stream");
                return;
            }
        } catch (Fail f) {
            out = error(r, f);
            if (f.code == 401 && r.v2) {
                status = 401;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = error(r, new Fail(500, "服务器内部错误: " + e));
        }
        send(ex, status, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private JsonObject dispatch(Req r) throws Fail {
        String route = find(r);
        if (route == null) {
            System.out.println("[cloud stand-in] unknown path: " + r.verb + " /" + r.path + " " + r.params.keySet());
            throw new Fail(404, "接口不存在: /" + r.path);
        }
        if (!r.v2) {
            checkSign(r);
        }
        JsonObject payload;
        synchronized (store) {
            r.user = store.sessionUser(r.token);
            if (r.user == null && !open.contains(route)) {
                throw r.v2 ? new Fail(401, "登录过期") : new Fail(4007, "登录已失效，请重新登录");
            }
            payload = routes.get(route).handle(r);
        }
        JsonObject out = new JsonObject();
        if (r.v2) {
            out.addProperty("success", true);
            out.addProperty("errNo", V2_OK);
            out.addProperty("errMsg", "");
        } else {
            out.addProperty("ErrNo", 0);
            out.addProperty("ErrMsg", "");
        }
        if (payload != null) {
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static JsonObject error(Req r, Fail f) {
        JsonObject out = new JsonObject();
        if (r.v2) {
            out.addProperty("success", false);
            out.addProperty("errNo", f.code);
            out.addProperty("errMsg", f.getMessage());
        } else {
            out.addProperty("ErrNo", f.code);
            out.addProperty("ErrMsg", f.getMessage());
        }
        if (f.extra != null) {
            for (Map.Entry<String, JsonElement> e : f.extra.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(HttpExchange ex, Req r) throws IOException {
        r.verb = ex.getRequestMethod().toLowerCase();
        r.rawPath = ex.getRequestURI().getRawPath();
        String path = URLDecoder.decode(r.rawPath, "UTF-8");
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        r.path = path;
        r.v2 = path.startsWith("v2/");
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.body = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                    JsonElement v = e.getValue();
                    r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                form(text, r.params);
            }
        }
        String token = r.params.get("access_token");
        if (token == null) {
            token = r.params.get("AccessToken");
        }
        if (token == null) {
            token = ex.getRequestHeaders().getFirst("x-access-token");
        }
        r.token = token;
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- sign

    /**
     * The old API's sign, as the app computes it: MD5 of URLEncode(verb + path + the parameters
     * "k=v" sorted by key and joined with "&" + secret); a file parameter counts as "k=FILE".
     */
    static String sign(String verb, String path, Map<String, String> params, Set<String> files) {
        List<String[]> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                pairs.add(new String[]{e.getKey(), e.getValue()});
            }
        }
        for (String f : files) {
            pairs.add(new String[]{f, "FILE"});
        }
        pairs.sort((a, b) -> a[0].compareTo(b[0]));
        StringBuilder sb = new StringBuilder(verb).append(path);
        for (int i = 0; i < pairs.size(); i++) {
            sb.append(i > 0 ? "&" : "").append(pairs.get(i)[0]).append('=').append(pairs.get(i)[1]);
        }
        sb.append(SIGN_SECRET);
        try {
            return md5(URLEncoder.encode(sb.toString(), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkSign(Req r) throws Fail {
        String given = r.params.get("sign");
        if (given == null || given.isEmpty()) {
            throw new Fail(4001, "缺少签名");
        }
        // a JSON body (a linkage scene) is signed by its access_token alone, as LinkageURL signs it
        Map<String, String> signed = new LinkedHashMap<>(r.params);
        if (r.body != null) {
            signed.keySet().removeIf(k -> r.body.has(k) && !"access_token".equals(k) && !"sign".equals(k));
        }
        if (!given.equalsIgnoreCase(sign(r.verb, r.rawPath, signed, r.files.keySet()))) {
            throw new Fail(4001, "签名错误");
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain placeholder picture: a PNG of that size in one colour. */
    public static byte[] solidPng(int width, int height, int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
