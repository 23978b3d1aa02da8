// Stand-in for the account/device cloud server: its in-memory state (accounts, sessions, SMS codes,
// devices with their users, settings and lists, members, uploaded files).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class Account {
        final String phone;
        String password;
        String nickname;
        String avatar = "";
        String cryptSecret;
        String identifier;
        /** login1's challenge (plain text) and verify_pw1's random text. */
        String plainText;
        String random;
        /** change_pw1's secret, prefix and code. */
        String[] change;
        /** Bit 1 << destroy type set once that cancellation is applied for (1: the service, 2: the account). */
        int destroy;
        final long created = System.currentTimeMillis();

        Account(String phone) {
            this.phone = phone;
            this.nickname = phone;
        }
    }

    /** A device: kind lock, gateway, sensor, camera, blekey or v2 (SaaS). */
    static final class Device {
        final String uuid;
        final String kind;
        String sn = "";
        String mac = "";
        String model = "";
        String nickname = "";
        String parent = "";
        /** Registration state: 0 registered, 1 bound, 2 finished. */
        int state;
        final long time = System.currentTimeMillis();
        /** userid -> {userid, role (1 owner, 2 member), accepted, settings{...}, bind_time}. */
        final Map<String, JsonObject> users = new LinkedHashMap<>();
        /** Settings and versions the app sent (settings paths, versions, battery ...). */
        final JsonObject props = new JsonObject();
        /** Named lists: pwd, fp, card, voice, history, events, persons, videos, keys. */
        final Map<String, List<JsonObject>> lists = new HashMap<>();
        int nextId = 1;

        Device(String uuid, String kind) {
            this.uuid = uuid;
            this.kind = kind;
        }

        String owner() {
            for (JsonObject u : users.values()) {
                if (u.get("role").getAsInt() == 1) {
                    return u.get("userid").getAsString();
                }
            }
            return null;
        }

        int role(String userid) {
            JsonObject u = users.get(userid);
            return u == null ? 0 : u.get("role").getAsInt();
        }

        List<JsonObject> list(String name) {
            return lists.computeIfAbsent(name, k -> new ArrayList<>());
        }

        JsonObject find(String list, String key, String value) {
            for (JsonObject o : list(list)) {
                JsonElement e = o.get(key);
                if (e != null && e.getAsString().equals(value)) {
                    return o;
                }
            }
            return null;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    /** phone|purpose -> {code, secret prefix}. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** owner phone -> (member userid -> {userid, nickname, avatar, phone}). */
    final Map<String, Map<String, JsonObject>> members = new HashMap<>();
    /** Camera registration ids handed out (get_regist_id) -> the user who asked. */
    final Map<String, String> registIds = new HashMap<>();
    /** Uploaded files served under /files/... */
    final Map<String, byte[]> files = new HashMap<>();
    /** Linkage scenes, per user: the scene as the app sent it, with its id. */
    final Map<String, List<JsonObject>> scenes = new HashMap<>();
    int nextScene = 1;
    /** Ads, each {id, file_path, url, unix_effect_time, unix_expire_time, deviceType}. */
    final List<JsonObject> ads = new ArrayList<>();
    /** Lock firmware the maker put up, per model: {version, path, url, change_info{description}}. */
    final Map<String, JsonObject> firmware = new HashMap<>();
    /** The app build for Android the maker put up: {version, url, content}; null: none yet. */
    JsonObject app;

    /** The app build put up, when it is newer than version (the asking app's); else null. */
    JsonObject appNewerThan(String version) {
        return app != null && DeviceApi.newer(app.get("version").getAsString(), version) ? app : null;
    }
    /** Push registrations and acknowledgements, per user. */
    final Map<String, JsonObject> pushInfo = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    String hex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Account createAccount(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account(phone);
            a.cryptSecret = hex(16);
            a.identifier = hex(16);
            accounts.put(phone, a);
        }
        return a;
    }

    String newSession(Account a) {
        String token = hex(32);
        sessions.put(token, a.phone);
        return token;
    }

    Account sessionUser(String token) {
        String phone = token == null ? null : sessions.get(token);
        return phone == null ? null : accounts.get(phone);
    }

    /** Keeps a new SMS code of length n for phone and purpose; returns {code, prefix}. */
    String[] newCode(String phone, String purpose, int n) {
        String[] c = {digits(n), hex(16 - n)};
        codes.put(phone + "|" + purpose, c);
        lastCodes.put(phone, c[0]);
        return c;
    }

    Device newDevice(String kind) {
        Device d = new Device(hex(32), kind);
        devices.put(d.uuid, d);
        return d;
    }

    Device bySn(String kind, String sn) {
        for (Device d : devices.values()) {
            if (d.kind.equals(kind) && !sn.isEmpty() && d.sn.equals(sn)) {
                return d;
            }
        }
        return null;
    }

    List<Device> devicesOf(String userid) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.users.containsKey(userid)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Puts userid on the device with role (1 owner, 2 member), as its list of users reads it. */
    JsonObject addUser(Device d, String userid, int role) {
        JsonObject u = d.users.get(userid);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("userid", userid);
            u.add("settings", new JsonObject());
            u.addProperty("bind_time", System.currentTimeMillis());
            d.users.put(userid, u);
        }
        u.addProperty("role", role);
        // 2: accepted (the owner always); 1: a member's invitation not yet accepted
        u.addProperty("accepted", role == 1 || (u.has("accepted") && u.get("accepted").getAsInt() == 2) ? 2 : 1);
        return u;
    }

    Map<String, JsonObject> membersOf(String owner) {
        return members.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
