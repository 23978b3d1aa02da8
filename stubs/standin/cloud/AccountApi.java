// Stand-in for the account/device cloud server: the account side of the old API (api/v1/...):
// users and members, phone identifier, crypt secret, server time, push registration, WeChat
// binding flags, account cancellation, safety records, app version, privacy agreements.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer.Fail;
import standin.cloud.CloudServer.Req;

final class AccountApi {

    /** Version of the agreement and privacy policy the server holds. */
    static final String POLICY_VERSION = "1.0";

    private final CloudServer server;
    private final Store store;

    AccountApi(CloudServer server) {
        this.server = server;
        this.store = server.store;
        store.files.put("files/policy/agreement.html", page("用户协议"));
        store.files.put("files/policy/privacy.html", page("隐私政策"));

        server.on("api/v1/cellphone_identifier", r -> obj("identifier", r.user.identifier));
        server.on("api/v1/crypt_secret", r -> obj("secret", r.user.cryptSecret));
        server.on("api/v1/server_time", r -> obj("time", System.currentTimeMillis()));
        server.on("v1/appapi/v1/server_time", r -> obj("time", System.currentTimeMillis()));
        server.on("api/v1/user", r -> {
            if (!store.accounts.containsKey(r.need("phone"))) {
                throw new Fail(4021, "用户不存在");
            }
            return null;
        });
        server.on("api/v1/operations/regist_user", r -> {
            String phone = r.need("phone");
            if (store.accounts.containsKey(phone)) {
                throw new Fail(4002, "用户已存在");
            }
            store.createAccount(phone);
            return obj("userid", phone);
        });
        server.on("api/v1/member", this::member);
        server.on("api/v1/member/nickname", r -> {
            if (r.need("userid").equals(r.user.phone)) { // the user, whom api/v1/member lists first
                r.user.nickname = r.need("nickname");
                return null;
            }
            memberOf(r, r.need("userid")).addProperty("nickname", r.need("nickname"));
            return null;
        });
        server.on("api/v1/member/avatar", r -> {
            JsonObject m = store.membersOf(r.user.phone).get(r.need("userid"));
            if ("get".equals(r.verb)) {
                return obj("is_mine_slave", m != null ? 1 : 0);
            }
            byte[] image = r.files.get("avatar");
            if (m == null || image == null) {
                throw new Fail(m == null ? 5006 : 1004, m == null ? "成员不存在" : "缺少参数 avatar");
            }
            m.addProperty("avatar", PassportApi.saveFile(server, store, "avatar/" + r.p("userid") + "_" + System.currentTimeMillis() + ".jpg", image));
            return null;
        });
        server.on("api/v1/member/count", r -> {
            int n = 0;
            for (String userid : store.membersOf(r.user.phone).keySet()) {
                if (!r.on("has_device") || !sharedDevices(r.user.phone, userid).isEmpty()) {
                    n++;
                }
            }
            return obj("count", n);
        });
        server.on("api/v1/mob_event", r -> obj("event_name", "")); // the server runs no event: no name to show
        server.on("api/v1/device/count", r -> obj("count", store.devicesOf(r.user.phone).size()));
        server.on("api/v1/push_info", r -> {
            JsonObject info = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!"access_token".equals(e.getKey()) && !"sign".equals(e.getKey())) {
                    info.addProperty(e.getKey(), e.getValue());
                }
            }
            store.pushInfo.put(r.user.phone, info);
            return null;
        });
        server.on("api/v1/delete_push_info", r -> {
            store.pushInfo.remove(r.user.phone);
            return null;
        });
        server.on("api/v1/push_ack", r -> {
            JsonObject info = store.pushInfo.computeIfAbsent(r.user.phone, k -> new JsonObject());
            info.addProperty("last_ack_devid", r.p("devid"));
            info.addProperty("last_ack_time", r.p("time"));
            return null;
        });
        server.on("api/v1/wx_bind", r -> {
            store.pushInfo.computeIfAbsent(r.user.phone, k -> new JsonObject()).addProperty("wx_appid", r.need("appid"));
            return null;
        });
        server.on("api/v1/wx_notify", r -> {
            JsonObject info = store.pushInfo.computeIfAbsent(r.user.phone, k -> new JsonObject());
            if ("get".equals(r.verb)) {
                if (!info.has("wx_appid")) {
                    throw new Fail(5006, "未绑定微信");
                }
                return obj("status", info.has("wx_notify") ? info.get("wx_notify").getAsInt() : 0);
            }
            info.addProperty("wx_notify", (int) r.num("status", 0));
            return null;
        });
        server.on("api/v1/apply_verification_code", r -> {
            String[] c = store.newCode(r.user.phone, "destroy", 6);
            System.out.println("[cloud stand-in] SMS code for " + r.user.phone + " (destroy): " + c[0]);
            return obj("apply_id", c[1]);
        });
        server.on("api/v1/destroy_apply_new", r -> {
            String[] c = store.codes.get(r.user.phone + "|destroy");
            if (c == null || !c[0].equals(r.p("verification_code"))) {
                throw new Fail(4010, "验证码错误");
            }
            store.codes.remove(r.user.phone + "|destroy");
            if (r.p("sn").isEmpty()) {
                r.user.destroy |= 1 << r.num("destroy_type", 2);
            } else {
                for (Store.Device d : store.devicesOf(r.user.phone)) {
                    if (d.sn.equals(r.p("sn"))) {
                        d.props.addProperty("destroy", 1);
                    }
                }
            }
            return null;
        });
        server.on("api/v1/check_destroy", r -> {
            int status = r.user.destroy >> r.num("destroy_type", 2) & 1;
            if (!r.p("sn").isEmpty()) {
                status = 0;
                for (Store.Device d : store.devicesOf(r.user.phone)) {
                    if (d.sn.equals(r.p("sn")) && d.props.has("destroy")) {
                        status = 1;
                    }
                }
            }
            return obj("status", String.valueOf(status));
        });
        server.on("api/v1/safety/family_record", this::familyRecord);
        server.on("api/v1/safety/family_status", this::familyStatus);
        server.on("api/v1/safety/operations/deal", r -> {
            for (Store.Device d : store.devicesOf(r.user.phone)) {
                for (JsonObject w : d.list("warns")) {
                    if (r.p("uuid").isEmpty() || d.uuid.equals(r.p("uuid"))) {
                        w.addProperty("processed", 1);
                    }
                }
            }
            return null;
        });
        server.open("app/v1/version_check", r -> {
            // 1 = an optional update: the build the maker put up (CloudServer.addApp) is newer than
            // the one asking; else 2 = up to date
            JsonObject app = store.appNewerThan(r.p("app_version"));
            boolean newer = app != null;
            JsonObject o = obj("update_type", newer ? 1 : 2);
            o.addProperty("version", newer ? app.get("version").getAsString() : r.p("app_version"));
            o.addProperty("file_url", newer ? app.get("url").getAsString() : "");
            o.addProperty("title", newer ? "发现新版本 " + app.get("version").getAsString() : "");
            o.addProperty("content", newer ? app.get("content").getAsString() : "");
            return o;
        });
        server.open("privacy/v1/status", r -> {
            String key = "privacy_" + r.p("type") + "_" + r.p("sn");
            JsonObject info = store.pushInfo.computeIfAbsent(r.user != null ? r.user.phone : r.p("userid"), k -> new JsonObject());
            if (!"get".equals(r.verb)) {
                info.addProperty(key, r.p("action"));
                return null;
            }
            JsonObject o = obj("clause", "");
            o.addProperty("agreement_url", server.url() + "/files/policy/agreement.html");
            o.addProperty("policy_url", server.url() + "/files/policy/privacy.html");
            o.addProperty("need_confirm", !info.has(key) || !"agree".equals(info.get(key).getAsString()));
            return o;
        });
        server.open("privacy/v2/status", r -> {
            JsonObject o = obj("privacyPolicyHtmlUrl", server.url() + "/files/policy/privacy.html");
            o.addProperty("privacyPolicyPdfUrl", server.url() + "/files/policy/privacy.html");
            o.addProperty("privacyPolicyVer", POLICY_VERSION);
            o.addProperty("userAgreementHtmlUrl", server.url() + "/files/policy/agreement.html");
            o.addProperty("userAgreementPdfUrl", server.url() + "/files/policy/agreement.html");
            o.addProperty("userAgreementVer", POLICY_VERSION);
            o.addProperty("update_content", "");
            return o;
        });
        // the ads, one entry per device type: {"ads":[{"ads":[ad...],"deviceType":T}...]}
        server.open("api/v1/advertises/ads/list", r -> {
            Map<String, JsonArray> byType = new java.util.LinkedHashMap<>();
            for (JsonObject ad : store.ads) {
                byType.computeIfAbsent(ad.get("deviceType").getAsString(), t -> new JsonArray()).add(ad);
            }
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byType.entrySet()) {
                JsonObject group = obj("deviceType", e.getKey());
                group.add("ads", e.getValue());
                groups.add(group);
            }
            JsonObject o = new JsonObject();
            o.add("ads", groups);
            return o;
        });
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else {
            o.addProperty(key, value == null ? "" : value.toString());
        }
        return o;
    }

    private static byte[] page(String title) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject memberOf(Req r, String userid) throws Fail {
        JsonObject m = store.membersOf(r.user.phone).get(userid);
        if (m == null) {
            throw new Fail(5006, "成员不存在");
        }
        return m;
    }

    /** The owner's devices the member has been added to. */
    private List<Store.Device> sharedDevices(String owner, String userid) {
        List<Store.Device> list = new ArrayList<>();
        for (Store.Device d : store.devicesOf(owner)) {
            if (d.role(owner) == 1 && d.users.containsKey(userid)) {
                list.add(d);
            }
        }
        return list;
    }

    /** GET: the members list; POST: add the account phone as a member; DELETE: remove userid. */
    private JsonObject member(Req r) throws Fail {
        Map<String, JsonObject> members = store.membersOf(r.user.phone);
        if ("post".equals(r.verb)) {
            String phone = r.need("phone");
            Store.Account a = store.accounts.get(phone);
            if (a == null) {
                throw new Fail(4021, "用户不存在");
            }
            if (phone.equals(r.user.phone) || members.containsKey(phone)) {
                throw new Fail(5030, "成员已存在");
            }
            JsonObject m = new JsonObject();
            m.addProperty("userid", phone);
            m.addProperty("phone", phone);
            m.addProperty("nickname", r.p("nickname").isEmpty() ? a.nickname : r.p("nickname"));
            m.addProperty("avatar", a.avatar);
            members.put(phone, m);
            JsonObject o = new JsonObject();
            o.add("member", memberJson(r.user.phone, m));
            return o;
        }
        if ("delete".equals(r.verb)) {
            String userid = r.need("userid");
            if (members.remove(userid) == null) {
                throw new Fail(5006, "成员不存在");
            }
            for (Store.Device d : sharedDevices(r.user.phone, userid)) {
                d.users.remove(userid);
            }
            return null;
        }
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        // the user first, as the pages read it (own avatar at login, "我" in a lock's members)
        JsonObject self = new JsonObject();
        self.addProperty("userid", r.user.phone);
        self.addProperty("phone", r.user.phone);
        self.addProperty("nickname", r.user.nickname);
        self.addProperty("avatar", r.user.avatar);
        all.add(self);
        all.addAll(members.values());
        int offset = (int) r.num("offset", 0);
        int limit = (int) r.num("limit", Integer.MAX_VALUE);
        for (int i = offset; i < all.size() && i < offset + (long) limit; i++) {
            list.add(memberJson(r.user.phone, all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("members", list);
        return o;
    }

    private JsonObject memberJson(String owner, JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("master", owner);
        JsonObject contact = new JsonObject();
        contact.addProperty("phone", m.get("phone").getAsString());
        o.add("contact", contact);
        JsonArray devices = new JsonArray();
        String userid = m.get("userid").getAsString();
        for (Store.Device d : userid.equals(owner) ? store.devicesOf(owner) : sharedDevices(owner, userid)) {
            JsonObject dev = new JsonObject();
            dev.addProperty("uuid", d.uuid);
            dev.addProperty("nickname", d.nickname);
            devices.add(dev);
        }
        o.add("devices", devices);
        return o;
    }

    /** The users' lock records (uploaded history) on their devices, newest first. */
    private JsonObject familyRecord(Req r) {
        List<JsonObject> records = new ArrayList<>();
        for (Store.Device d : store.devicesOf(r.user.phone)) {
            for (JsonObject e : d.list("history")) {
                JsonObject rec = new JsonObject();
                rec.addProperty("uuid", d.uuid);
                rec.addProperty("eventid", e.has("eventid") ? e.get("eventid").getAsInt() : 0);
                rec.addProperty("time", e.has("time") ? e.get("time").getAsLong() : 0);
                rec.addProperty("priority", 0);
                JsonObject detail = new JsonObject();
                detail.addProperty("nickname", d.nickname);
                detail.addProperty("source", e.has("source") ? e.get("source").getAsInt() : 0);
                detail.addProperty("userid", e.has("userid") ? e.get("userid").getAsString() : "");
                rec.add("detail", detail);
                records.add(rec);
            }
            for (JsonObject v : d.list("videos")) { // a camera's visits (CloudServer.cameraRecords): 4201, someone at the door
                JsonObject rec = new JsonObject();
                rec.addProperty("uuid", d.uuid);
                rec.addProperty("eventid", 4201);
                rec.addProperty("time", v.get("video_time").getAsLong());
                rec.addProperty("priority", 0);
                JsonObject detail = new JsonObject();
                detail.addProperty("nickname", d.nickname);
                detail.addProperty("message", v.get("video_title").getAsString());
                detail.add("bucket", v.getAsJsonObject("oss_detail").get("bucket"));
                detail.add("pic_key", v.getAsJsonObject("oss_detail").get("pic_key"));
                detail.addProperty("video_time", v.get("video_time").getAsLong());
                rec.add("detail", detail);
                records.add(rec);
            }
        }
        records.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        int offset = (int) r.num("offset", 0);
        int limit = (int) r.num("limit", Integer.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (int i = offset; i < records.size() && i < offset + (long) limit; i++) {
            out.add(records.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("records", out);
        return o;
    }

    /** Warnings the devices reported: open ones counted. */
    private JsonObject familyStatus(Req r) {
        JsonArray warns = new JsonArray();
        int open = 0;
        for (Store.Device d : store.devicesOf(r.user.phone)) {
            for (JsonObject w : d.list("warns")) {
                JsonObject o = w.deepCopy();
                o.addProperty("uuid", d.uuid);
                o.addProperty("nickname", d.nickname);
                warns.add(o);
                if (!w.has("processed") || w.get("processed").getAsInt() == 0) {
                    open++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("reports", new JsonArray());
        o.addProperty("count", open);
        o.add("warns", warns);
        o.addProperty("event", open);
        o.add("list", warns.deepCopy());
        return o;
    }
}
