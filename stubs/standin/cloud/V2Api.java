// Stand-in for the account/device cloud server: the v2 (SaaS) JSON API (BaseEntity replies):
// user device list, device info/status/settings/name, unbind, products, push registration and the test push,
// feedback, policy status and cancellation, and the v2 Bluetooth registration (device_regist,
// ble_data_process, user_bind, ble keys, bind finish).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer.Fail;
import standin.cloud.CloudServer.Req;

final class V2Api {

    private final CloudServer server;
    private final Store store;
    private final List<JsonObject> feedback = new ArrayList<>();
    /** The maker's products of the later generation: product id, model, name. */
    private static final String[][] PRODUCTS = {{"0x0006", "XNLL902", "智能门锁F1"}, {"0x0007", "KP-02", "密码键盘"}, {"0x0008", "DC-CW02", "智能网关"}};

    V2Api(CloudServer server) {
        this.server = server;
        this.store = server.store;

        server.on("v2/userdevice/user_device_list", r -> {
            List<Store.Device> devices = store.devicesOf(r.user.phone);
            int size = (int) Math.max(1, r.num("pageSize", devices.size() + 1L));
            int from = (int) Math.max(0, (r.num("pageNo", 1) - 1) * size);
            JsonArray data = new JsonArray();
            for (int i = from; i < devices.size() && i < from + (long) size; i++) {
                data.add(common(devices.get(i), r.user.phone));
            }
            return data(data);
        });
        server.on("v2/device/device_info", r -> data(common(dev(r), r.user.phone)));
        server.on("v2/userdevice/device_unbind", r -> {
            Store.Device d = dev(r);
            if (d.role(r.user.phone) == 1) {
                store.devices.remove(d.uuid);
            } else {
                d.users.remove(r.user.phone);
            }
            return data(null);
        });
        server.on("v2/device/update_device_name", r -> {
            dev(r).nickname = r.need("nickName");
            return data(null);
        });
        server.on("v2/device/device_set", r -> {
            Store.Device d = dev(r);
            d.props.addProperty(r.need("setPropertyName"), r.p("setPropertyValue"));
            JsonObject result = new JsonObject();
            result.addProperty("sent", "true");
            JsonObject data = new JsonObject();
            data.add("result", result);
            return data(data);
        });
        server.on("v2/device/get_device_status", r -> {
            Store.Device d = dev(r);
            JsonArray states = new JsonArray();
            for (String pid : pids(r.p("propList"), d)) {
                JsonObject s = new JsonObject();
                s.addProperty("pid", pid);
                s.addProperty("value", d.props.has(pid) ? d.props.get(pid).getAsString() : "");
                states.add(s);
            }
            JsonObject inner = new JsonObject();
            inner.add("deviceStates", states);
            JsonObject o = new JsonObject();
            o.add("deviceStates", inner);
            return o;
        });
        server.on("v2/device/wake_up", r -> {
            Store.Device d = dev(r);
            d.props.addProperty("wakeup", "1");
            JsonObject s = new JsonObject();
            s.addProperty("pid", "wakeup");
            s.addProperty("value", "1");
            JsonArray list = new JsonArray();
            list.add(s);
            JsonObject info = new JsonObject();
            info.add("wakeupStatus", list);
            JsonObject o = new JsonObject();
            o.add("stateInfo", info);
            return o;
        });
        server.open("v2/product/product_list", r -> {
            // the maker's products of the later generation, by the product id their locks advertise ("0x" and 4 hex digits)
            JsonArray list = new JsonArray();
            for (String[] product : PRODUCTS) {
                JsonObject p = new JsonObject();
                p.addProperty("deviceProductId", product[0]);
                p.addProperty("model", product[1]);
                p.addProperty("productName", product[2]);
                p.addProperty("largeIcon", PassportApi.saveFile(server, store, "product/" + product[1] + ".png", CloudServer.solidPng(48, 48, 0x808890))); // a plain grey picture
                list.add(p);
            }
            JsonObject o = new JsonObject();
            o.add("productInfoList", list);
            return o;
        });
        server.on("v2/app/push_info", r -> {
            JsonObject info = store.pushInfo.computeIfAbsent(r.user.phone, k -> new JsonObject());
            for (String k : new String[]{"osid", "aliDeviceid", "aliAppid", "pushuserid"}) {
                info.addProperty(k, r.p(k));
            }
            return data(null);
        });
        server.on("v2/app/del_push_info", r -> {
            store.pushInfo.remove(r.p("pushuserid").isEmpty() ? r.user.phone : r.p("pushuserid"));
            return data(null);
        });
        server.on("v2/app/send_msg", r -> {
            if (!store.pushInfo.containsKey(r.user.phone)) {
                throw new Fail(5006, "未注册推送");
            }
            // the test push: a plain notification to the asking user's app
            server.push(r.user.phone, "测试推送", r.p("pushMessage"), new java.util.HashMap<>());
            return data(null);
        });
        server.open("v2/app/version_check", r -> {
            // 1 when the build the maker put up (CloudServer.addApp) is newer than the one asking
            JsonObject app = store.appNewerThan(r.p("appVersion"));
            boolean newer = app != null;
            JsonObject data = new JsonObject();
            data.addProperty("needUpdate", newer ? 1 : 0);
            data.addProperty("version", newer ? app.get("version").getAsString() : r.p("appVersion"));
            data.addProperty("content", newer ? app.get("content").getAsString() : "");
            data.addProperty("fileUrl", newer ? app.get("url").getAsString() : "");
            return data(data);
        });
        server.on("v2/feedback/file", r -> {
            byte[] file = r.files.get("file");
            if (file == null) {
                throw new Fail(1004, "缺少参数 file");
            }
            String id = store.hex(16);
            PassportApi.saveFile(server, store, "feedback/" + id, file);
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            return data(data);
        });
        server.on("v2/feedback/problem", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("userid", r.user.phone);
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!"access_token".equals(e.getKey())) {
                    f.addProperty(e.getKey(), e.getValue());
                }
            }
            f.addProperty("id", feedback.size() + 1);
            feedback.add(f);
            System.out.println("[cloud stand-in] feedback from " + r.user.phone + " (category " + r.p("category") + "): " + r.p("content"));
            JsonObject data = new JsonObject();
            data.addProperty("id", feedback.size());
            return data(data);
        });
        server.open("v2/policy/policy_public/status", r -> {
            JsonObject data = new JsonObject();
            data.add("policyResult", policy("agreement"));
            data.add("actionResult", policy("privacy"));
            return data(data);
        });
        server.on("v2/policy/policy/apply_verification_code", r -> {
            String[] c = store.newCode(r.user.phone, "destroy", 6);
            System.out.println("[cloud stand-in] SMS code for " + r.user.phone + " (destroy): " + c[0]);
            JsonObject data = new JsonObject();
            data.addProperty("applyId", c[1]);
            return data(data);
        });
        server.on("v2/policy/policy/destroy_apply", r -> {
            String[] c = store.codes.get(r.user.phone + "|destroy");
            if (c == null || !c[1].equals(r.p("applyId")) || !c[0].equals(r.p("verificationCode"))) {
                throw new Fail(4010, "验证码错误");
            }
            store.codes.remove(r.user.phone + "|destroy");
            if ("3".equals(r.p("destroyType"))) {
                for (Store.Device d : store.devicesOf(r.user.phone)) {
                    if (d.sn.equals(r.p("sn"))) {
                        d.props.addProperty("destroy", 1);
                    }
                }
            } else {
                r.user.destroy |= 1 << r.num("destroyType", 2);
            }
            return data(null);
        });
        server.on("v2/policy/policy/check_destroy", r -> {
            int status = r.user.destroy >> r.num("destroyType", 2) & 1;
            if (!r.p("sn").isEmpty()) {
                status = 0;
                for (Store.Device d : store.devicesOf(r.user.phone)) {
                    if (d.sn.equals(r.p("sn")) && d.props.has("destroy")) {
                        status = 1;
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("isApplying", status);
            return data(data);
        });

        // ---- Bluetooth registration of a v2 lock
        server.on("v2/device/get_time", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("time", System.currentTimeMillis());
            return data(data);
        });
        server.on("v2/userdevice/device_regist", r -> {
            Store.Device d = store.bySn("v2", r.need("sn"));
            if (d != null && d.owner() != null && !d.owner().equals(r.user.phone)) {
                throw new Fail(5041, "设备已被绑定");
            }
            if (d == null) {
                d = store.newDevice("v2");
                d.sn = r.p("sn");
            }
            d.mac = r.p("mac");
            d.model = r.p("model");
            d.props.addProperty("did", r.p("did"));
            d.props.addProperty("registrant", r.user.phone);
            return data(frame(d, "uuid", standin.lock.StandInV2Lock.uuidFrame(r.p("did"), d.uuid)));
        });
        server.on("v2/device/ble/ble_data_process", r -> {
            // the lock's answer to the registration frame: the uuid it took, of a device this user registered
            String[] taken = standin.lock.StandInV2Lock.uuidTaken(Base64.getDecoder().decode(r.need("raw")));
            Store.Device d = taken == null ? null : store.devices.get(taken[1]);
            if (d == null || !d.props.has("registrant") || !taken[0].equals(d.props.get("did").getAsString())
                    || !r.user.phone.equals(d.props.get("registrant").getAsString())) {
                throw new Fail(5003, "设备未注册");
            }
            JsonObject data = new JsonObject();
            data.addProperty("uuid", d.uuid);
            return data(data);
        });
        server.on("v2/userdevice/user_bind", r -> {
            Store.Device d = store.devices.get(r.need("uuid"));
            if (d == null) {
                throw new Fail(4015, "设备不存在");
            }
            if (d.owner() != null && !d.owner().equals(r.user.phone)) {
                throw new Fail(5041, "设备已被绑定");
            }
            store.addUser(d, r.user.phone, 1);
            d.state = 1;
            return data(null);
        });
        for (String p : new String[]{"v2/device/ble/get_ble_key", "v2/device/ble/reset_ble_key"}) {
            boolean reset = p.endsWith("reset_ble_key");
            server.on(p, r -> {
                Store.Device d = dev(r);
                JsonObject u = d.users.get(r.user.phone);
                if (reset || !u.has("ble_key")) {
                    u.addProperty("ble_key", store.hex(32));
                    u.addProperty("ble_key_id", d.nextId++);
                }
                JsonObject data = frame(d, "ble_key", standin.lock.StandInV2Lock.keyFrame(u.get("ble_key_id").getAsInt(), u.get("ble_key").getAsString()));
                data.addProperty("bleKey", u.get("ble_key").getAsString());
                data.addProperty("bleKeyId", u.get("ble_key_id").getAsInt());
                return data(data);
            });
        }
        server.on("v2/userdevice/device_bind_finish", r -> {
            Store.Device d = dev(r);
            d.state = 2;
            JsonObject data = new JsonObject();
            data.addProperty("uuid", d.uuid);
            data.addProperty("mac", d.mac);
            return data(data);
        });
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private Store.Device dev(Req r) throws Fail {
        Store.Device d = store.devices.get(r.need("uuid"));
        if (d == null) {
            throw new Fail(4015, "设备不存在");
        }
        if (!d.users.containsKey(r.user.phone)) {
            throw new Fail(4011, "没有权限");
        }
        return d;
    }

    /** The properties asked for (propList as a JSON array or comma list), or all the device has. */
    private static List<String> pids(String propList, Store.Device d) {
        List<String> pids = new ArrayList<>();
        for (String s : propList.replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!s.isEmpty()) {
                pids.add(s);
            }
        }
        if (pids.isEmpty()) {
            pids.addAll(d.props.keySet());
        }
        return pids;
    }

    /** A command for the lock in the reply's data: cmdId, rawType and rawData (the lock's frame, Base64), for the phone to pass on. */
    private JsonObject frame(Store.Device d, String type, byte[] raw) {
        JsonObject data = new JsonObject();
        data.addProperty("uuid", d.uuid);
        data.addProperty("cmdId", String.valueOf(d.nextId++));
        data.addProperty("rawType", type);
        data.addProperty("rawData", Base64.getEncoder().encodeToString(raw));
        return data;
    }

    private JsonObject policy(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("version", AccountApi.POLICY_VERSION);
        o.addProperty("htmlUrl", server.url() + "/files/policy/" + name + ".html");
        o.addProperty("fileUrl", server.url() + "/files/policy/" + name + ".html");
        o.addProperty("updateContentAndroid", "");
        return o;
    }

    /** A device as the v2 list reads it (CommonDevice). */
    private JsonObject common(Store.Device d, String viewer) {
        JsonObject u = d.users.get(viewer);
        JsonObject o = new JsonObject();
        o.addProperty("id", new ArrayList<>(store.devices.keySet()).indexOf(d.uuid) + 1);
        o.addProperty("uuid", d.uuid);
        o.addProperty("sn", d.sn);
        o.addProperty("mac", d.mac);
        o.addProperty("model", d.model);
        o.addProperty("nickname", d.nickname);
        o.addProperty("master", d.owner() == null ? "" : d.owner());
        o.addProperty("userid", viewer);
        int role = u == null ? 0 : u.get("role").getAsInt();
        o.addProperty("role", role);
        o.addProperty("roleType", role == 1 ? "master" : "member");
        o.addProperty("bindTime", u == null ? 0 : u.get("bind_time").getAsLong());
        o.addProperty("time", String.valueOf(d.time));
        o.addProperty("oldDeviceType", !"v2".equals(d.kind));
        o.addProperty("autoUpdate", d.props.has("ota_auto_upgrade_on") && d.props.get("ota_auto_upgrade_on").getAsString().contains("1"));
        o.addProperty("licon", "");
        return o;
    }
}
