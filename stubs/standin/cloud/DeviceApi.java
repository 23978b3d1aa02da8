// Stand-in for the account/device cloud server: the device side of the old API. Locks
// (api/lock/v1, appapi/v1, v1/...), gateways (api/gateway/v1), door sensors (api/dds/v1), door
// cameras (api/ddm/v1) and smart keys (api/blekey/v1): registration, binding, gateway Wi-Fi
// setup (net_access, net_state), device lists and info, settings, users of a device, Bluetooth
// keys, passwords, fingerprints, cards, voice messages, open-door history, videos and faces, and the
// firmware the maker put up (CloudServer.addFirmware), offered to older locks, cameras and keys of its model.
// Hardware that registers itself with the server (a gateway, a camera after its Wi-Fi setup) does
// so through CloudServer.deviceOnline; a camera uploads its recordings through CloudServer.cameraRecords;
// a lock takes the voice messages waiting for it through CloudServer.lockTakesVoices.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudServer.Fail;
import standin.cloud.CloudServer.Req;

final class DeviceApi {

    /** IV of the secrets sent AES-CBC encrypted (the app's DING_CBC_IV). */
    private static final String CBC_IV = com.valtetro.ydservice.constants.DingConstants.DING_CBC_IV;
    /** Parameters that are not device settings. */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(
            "access_token", "AccessToken", "sign", "timestamp", "from", "uuid", "client_id", "detail"));
    private static final int VOICE_QUOTA = 10;

    private final CloudServer server;
    private final Store store;

    DeviceApi(CloudServer server) {
        this.server = server;
        this.store = server.store;

        // ---- lists and common device calls
        server.on("api/v1/device", this::deviceList);
        server.on("api/v1/device/member", this::masterMembers);
        server.on("api/v1/device/member/*", this::masterMembers);
        server.on("api/v1/device/warranty", r -> info(dev(r), r));
        server.on("api/v1/device/address", this::settings);
        server.on("api/v1/device/rank", r -> {
            for (Store.Device d : store.devicesOf(r.user.phone)) {
                if (d.sn.equals(r.need("sn"))) {
                    d.props.addProperty("rank", r.params.toString());
                }
            }
            JsonObject o = AccountApi.obj("show_questionnaire", false);
            o.addProperty("url", "");
            return o;
        });
        server.on("api/v1/device/unevaluated", r -> {
            JsonArray list = new JsonArray();
            for (Store.Device d : store.devicesOf(r.user.phone)) {
                if (d.role(r.user.phone) == 1 && !d.props.has("rank")) {
                    list.add(AccountApi.obj("sn", d.sn));
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });
        server.on("v1/user_device_list", r -> deviceList(r));
        server.on("v1/check_target_user_exist", r -> {
            dev(r);
            return null;
        });

        // ---- locks
        for (String p : new String[]{"api/lock/v1/gatewayless_lock", "appapi/v1/device/gatewayless_lock"}) {
            server.on(p, r -> registerLock(r, register(r, "lock")));
        }
        // the sales channel of a lock's advertising data, by its sn: the maker's own (d9 d9 0a)
        server.on("api/v1/device/channel", r -> {
            r.need("sn");
            JsonObject o = new JsonObject();
            o.add("channel", AccountApi.obj("code", "d9d90a"));
            return o;
        });
        server.on("api/lock/v1/gatewayless_lock/register_check", r -> registerCheck(r, "lock"));
        server.on("api/lock/v1/operations/register_check", r -> registerCheck(r, "lock"));
        server.on("api/lock/v1/operations/register", r -> subDevice(r, "lock"));
        for (String p : new String[]{"api/lock/v1/gatewayless_lock/register_state", "api/lock/v1/register_state",
                "appapi/v1/device/gatewayless_lock/register_state"}) {
            server.on(p, r -> {
                // reported while binding, before the lock is the user's: refused only when another user owns it
                Store.Device d = device(r.need("uuid"));
                if (d.owner() != null && !d.users.containsKey(r.user.phone)) {
                    throw new Fail(5041, "设备已被绑定", AccountApi.obj("username", d.owner()));
                }
                d.props.addProperty("register_state", r.p("state"));
                return null;
            });
        }
        for (String p : new String[]{"api/lock/v1/user_device", "api/lock/v1/gatewayless_lock/user_lock",
                "api/lock/v1/ble/user_lock", "v1/gatewaylessbleapi/bind_user_device", "api/gateway/v1/user_device",
                "api/dds/v1/user_device", "api/blekey/v1/user_device", "api/keypad/v1/user_device"}) {
            server.on(p, this::bind);
        }
        for (String p : new String[]{"api/lock/v1/operations/register_finish", "v1/register_finish",
                "api/gateway/v1/operations/register_finish", "api/blekey/v1/operations/register_finish",
                "api/keypad/v1/operations/register_finish"}) {
            server.on(p, this::finish);
        }
        for (String p : new String[]{"api/lock/v1/operations/unbind_device", "api/gateway/v1/operations/unbind_device",
                "api/dds/v1/operations/unbind_device", "api/blekey/v1/unbind_device", "api/keypad/v1/operations/unbind_device"}) {
            server.on(p, this::unbind);
        }
        for (String p : new String[]{"api/lock/v1/info", "api/gateway/v1/info", "api/dds/v1/info", "api/blekey/v1/info",
                "api/keypad/v1/info"}) {
            server.on(p, r -> info(dev(r), r));
        }
        for (String p : new String[]{"api/lock/v1/nickname", "api/gateway/v1/nickname", "api/dds/v1/nickname",
                "api/blekey/v1/nickname", "api/ddm/v1/set_device_name"}) {
            server.on(p, r -> {
                Store.Device d = dev(r);
                d.nickname = r.need("nickname");
                return null;
            });
        }
        // the mechanical-key alarm of the user setting it: on (1) or off (2), and the phones it calls
        server.on("api/lock/v1/notify", r -> {
            JsonObject alarm = AccountApi.obj("is_on", (int) r.num("is_on", 2));
            alarm.add("list", parseArray(r.need("phones")));
            user(dev(r), r.user.phone).add("machine_key", alarm);
            return null;
        });
        for (String p : new String[]{"api/lock/v1/geo_info", "api/lock/v1/lock/geo_autounlock",
                "api/lock/v1/versions", "api/lock/v1/battery", "appapi/v1/device/battery", "api/lock/v1/reset",
                "api/lock/v1/activate", "api/lock/v1/auto_unlock", "api/lock/v1/time_zone", "api/lock/v1/timezone_dst",
                "api/lock/v1/status_sync", "api/blekey/v1/versions", "api/dds/v1/remind_time",
                "api/dds/v1/at_home", "api/dds/v1/geo", "api/lock/v1/keys/operations/sync",
                "api/keypad/v1/versions", "api/keypad/v1/battery"}) {
            server.on(p, this::settings);
        }
        // a camera's settings, kept under the names get_device_info answers (hardware_config): the push delay
        // sent as push_app_time is its app_push_time, the report delay (report_time) its phone_push_time
        server.on("api/ddm/v1/update_device_config", r -> {
            settings(r);
            JsonObject props = dev(r).props;
            for (String[] name : new String[][]{{"push_app_time", "app_push_time"}, {"report_time", "phone_push_time"}}) {
                if (props.has(name[0])) {
                    props.add(name[1], props.remove(name[0]));
                }
            }
            return null;
        });
        // the server's lock themes (GET, by the lock's sn; state 4: the one the lock shows) and the choice (PUT)
        server.on("api/v1/appapi/theme", r -> {
            Store.Device d = store.bySn("lock", r.need("sn"));
            if (d == null || !d.users.containsKey(r.user.phone)) {
                throw new Fail(4015, "设备不存在");
            }
            if ("put".equals(r.verb)) {
                d.props.addProperty("theme", (int) r.num("id", 1));
                return null;
            }
            int current = d.props.has("theme") ? d.props.get("theme").getAsInt() : 1;
            JsonArray themes = new JsonArray();
            String[] names = {"经典", "简约", "星空"};
            for (int i = 1; i <= names.length; i++) {
                JsonObject t = AccountApi.obj("id", i);
                t.addProperty("name", names[i - 1]);
                t.addProperty("filePath", server.url() + "/files/themes/" + i + ".png");
                t.addProperty("state", i == current ? 4 : 1);
                themes.add(t);
            }
            JsonObject o = new JsonObject();
            o.add("themes", themes);
            return o;
        });
        // the electronic back lock (enable 1/0), shown again from the lock's lockStatus.backlock,
        // and whether members see the open-door records (is_on 1/0)
        server.on("api/lock/v1/enable_ele_rsvlock", r -> {
            owned(r).props.addProperty("backlock", (int) r.num("enable", 0));
            return null;
        });
        server.on("api/lock/v1/his_open", r -> {
            owned(r).props.addProperty("his_open", (int) r.num("is_on", 0));
            return null;
        });
        // the lock's free trial, as the operator set it (CloudServer.lockOnTrial: 2 on trial), else 0
        server.on("api/lock/v1/tryout_status", r -> AccountApi.obj("status", dev(r).props.has("tryout") ? dev(r).props.get("tryout").getAsInt() : 0));
        server.on("api/lock/v1/tryout_status/*", r -> {
            Store.Device d = null;
            for (Store.Device x : store.devicesOf(r.user.phone)) {
                if (x.sn.equals(r.tail)) {
                    d = x;
                }
            }
            if (d == null) {
                throw new Fail(4015, "设备不存在");
            }
            return AccountApi.obj("status", d.props.has("tryout") ? d.props.get("tryout").getAsInt() : 0);
        });
        server.on("api/lock/v1/activated_status", r -> AccountApi.obj("status", dev(r).props.has("activate") ? 1 : 0));
        // an update when the maker put up a firmware for the lock's model newer than its app version
        server.on("api/lock/v1/ota_info", r -> {
            Store.Device d = dev(r);
            JsonObject f = store.firmware.get(d.model);
            boolean newer = f != null && newer(f.get("version").getAsString(), version(d, "app_version"));
            JsonObject o = AccountApi.obj("need_ota", newer ? 1 : 0);
            o.add("ota", versions(d));
            if (newer) {
                o.add("file_info", f);
            }
            return o;
        });

        // ---- users of a device
        for (String p : new String[]{"api/lock/v1/auth", "api/lock/v1/auth/*", "api/dds/v1/auth", "api/ddm/v1/device_user_list"}) {
            server.on(p, r -> users(dev(r)));
        }
        for (String p : new String[]{"api/lock/v1/auth/operations/add", "api/dds/v1/auth/operations/add", "api/ddm/v1/user_device"}) {
            server.on(p, r -> {
                addUser(owned(r), r.p("target_userid").isEmpty() ? r.need("userid") : r.p("target_userid"), r);
                return null;
            });
        }
        server.on("api/ddm/v1/multi_authorize_users", r -> {
            Store.Device d = owned(r);
            for (String userid : r.need("authorize_userids").replaceAll("[\\[\\]\" ]", "").split(",")) {
                addUser(d, userid, r);
            }
            return null;
        });
        for (String p : new String[]{"api/lock/v1/auth/operations/delete", "api/dds/v1/auth/operations/delete",
                "api/ddm/v1/unbind_user_device"}) {
            server.on(p, this::removeUser);
        }
        for (String p : new String[]{"api/lock/v1/auth/operations/accept", "api/dds/v1/auth/operations/accept", "api/ddm/v1/accepted_user"}) {
            server.on(p, r -> {
                user(dev(r), r.user.phone).addProperty("accepted", 2);
                return null;
            });
        }
        for (String p : new String[]{"api/lock/v1/auth/operations/refuse", "api/dds/v1/auth/operations/refuse", "api/ddm/v1/auth/operations/refuse"}) {
            server.on(p, r -> {
                Store.Device d = dev(r);
                if (d.role(r.user.phone) == 1) {
                    throw new Fail(5005, "主人不能拒绝");
                }
                d.users.remove(r.user.phone);
                return null;
            });
        }
        for (String p : new String[]{"api/lock/v1/auth/notify"}) {
            server.on(p, r -> {
                JsonObject settings = user(dev(r), r.user.phone).getAsJsonObject("settings");
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (!COMMON.contains(e.getKey())) {
                        settings.addProperty(e.getKey(), e.getValue());
                    }
                }
                return null;
            });
        }
        // a camera member's reminders (接收猫眼提醒), set by the owner: on (1) or off (2), kept as that member's notify
        server.on("api/ddm/v1/set_user_notify", r -> {
            JsonObject notify = AccountApi.obj("is_on", (int) r.num("is_on", 1));
            notify.addProperty("way", (int) r.num("way", 1));
            user(owned(r), r.need("target_userid")).getAsJsonObject("settings").add("notify", notify);
            return null;
        });

        // ---- Bluetooth keys and secrets
        server.on("api/lock/v1/ble/token", r -> bleToken(r, r.user.cryptSecret, false));
        server.on("api/lock/v1/ble/operations/reset_token", r -> bleToken(r, r.user.cryptSecret, true));
        server.on("appapi/v1/ble/token", r -> bleToken(r, r.token.substring(0, 16), false));
        server.on("appapi/v1/ble/operations/reset_token", r -> bleToken(r, r.token.substring(0, 16), true));
        server.on("api/lock/v1/ble/operations/reset_tokens", r -> {
            for (Store.Device d : store.devicesOf(r.user.phone)) {
                user(d, r.user.phone).remove("ble_token");
            }
            if (!r.p("cell_identifier").isEmpty()) {
                r.user.identifier = r.p("cell_identifier");
            }
            return null;
        });
        server.on("api/lock/v1/ble/trans_secret", r -> AccountApi.obj("secret", encrypt(transSecret(dev(r)), r.user.cryptSecret)));
        server.on("api/lock/v1/trans_secret", r -> AccountApi.obj("secret", encrypt(transSecret(dev(r)), r.user.cryptSecret)));
        server.on("appapi/v1/ble/trans_secret", r -> AccountApi.obj("secret", encrypt(transSecret(dev(r)), r.token.substring(0, 16))));
        for (String p : new String[]{"api/lock/v1/ble/used_state", "appapi/v1/ble/used_state"}) {
            server.on(p, r -> {
                user(dev(r), r.user.phone).addProperty("used", 1);
                return null;
            });
        }
        server.on("appapi/v1/ble/dark_bind_state", r -> {
            Store.Device d = store.devices.get(r.need("uuid"));
            JsonObject u = d == null ? null : d.users.get(r.user.phone);
            JsonObject o = AccountApi.obj("bind", u != null);
            o.addProperty("auth_token", u != null && u.has("ble_token") ? u.get("ble_token").getAsString() : "");
            o.addProperty("time", u != null ? 24 * 3600 : 0);
            return o;
        });
        server.on("appapi/v1/ble/user", r -> {
            Store.Device d = owned(r);
            String slave = r.need("slave_name");
            JsonObject u = addUser(d, slave, r);
            u.getAsJsonObject("settings").addProperty("nickname", r.p("slave_nickname"));
            u.add("permission", r.p("permission").startsWith("{") ? JsonParser.parseString(r.p("permission")) : new JsonObject());
            u.addProperty("ble_id", d.nextId++);
            d.props.addProperty("ble_synchronize_time", System.currentTimeMillis());
            return null;
        });
        server.on("appapi/v1/relation/list", r -> {
            Store.Device d = dev(r);
            JsonArray users = new JsonArray();
            for (JsonObject u : d.users.values()) {
                if (u.get("role").getAsInt() != 1) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userid", u.get("userid").getAsString());
                    o.addProperty("nickname", nickname(u));
                    o.addProperty("id", u.has("ble_id") ? u.get("ble_id").getAsInt() : 0);
                    o.add("permission", u.has("permission") ? u.get("permission") : new JsonObject());
                    users.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("ble_synchronize_time", d.props.has("ble_synchronize_time") ? d.props.get("ble_synchronize_time").getAsLong() : 0);
            o.add("users", users);
            return o;
        });
        server.on("appapi/v1/relation/operations/unbind_slave", this::removeUser);
        server.on("api/lock/v1/ble/list", r -> {
            Store.Device d = dev(r);
            JsonArray bles = new JsonArray();
            for (JsonObject u : d.users.values()) {
                if (u.has("ble_id")) {
                    JsonObject b = new JsonObject();
                    b.addProperty("id", u.get("ble_id").getAsInt());
                    b.addProperty("uuid", d.uuid);
                    b.addProperty("userid", u.get("userid").getAsString());
                    b.addProperty("is_default", u.get("role").getAsInt() == 1 ? 1 : 0);
                    b.addProperty("used", u.has("used") ? 1 : 0);
                    b.add("permission", u.has("permission") ? u.get("permission") : new JsonObject());
                    bles.add(b);
                }
            }
            JsonObject o = new JsonObject();
            o.add("bles", bles);
            return o;
        });
        server.on("v1/gatewaylessbleapi/synchronize_ble_ids", r -> {
            Store.Device d = owned(r);
            Set<String> ids = new HashSet<>(Arrays.asList(r.p("BLEIDs").replaceAll("[\\[\\] ]", "").split(",")));
            d.users.values().removeIf(u -> u.has("ble_id") && !ids.contains(u.get("ble_id").getAsString()));
            return null;
        });
        server.on("v1/user_device_info", r -> {
            Store.Device d = dev(r);
            JsonObject hw = hardware(d);
            JsonObject deviceinfo = new JsonObject();
            deviceinfo.add("hardwareInfo", hw);
            JsonObject o = new JsonObject();
            o.addProperty("deviceinfo", deviceinfo.toString());
            o.add("hardware_info", hw);
            return o;
        });

        // ---- passwords, fingerprints, cards
        server.on("api/lock/v1/pwd", r -> passwords(dev(r)));
        server.on("v1/fetch_passwords", r -> passwords(dev(r)));
        server.on("api/lock/v1/pwd/operations/add", r -> AccountApi.obj("serviceid", addPwd(r, r.p("name"))));
        server.on("v1/add_password_without_center", r -> AccountApi.obj("serviceid", addPwd(r, r.p("name"))));
        server.on("api/lock/v1/pwd/operations/send_sms", r -> { // a password on the lock and in the cloud already: texted only
            System.out.println("[cloud stand-in] SMS to " + r.need("phone") + ": temporary password "
                    + decrypt(r.need("password"), r.user.cryptSecret) + " for " + r.p("uuid"));
            return null;
        });
        for (String p : new String[]{"api/lock/v1/pwd/operations/check", "api/lock/v1/pwd/operations/add_check"}) {
            server.on(p, r -> {
                Store.Device d = dev(r);
                JsonObject pwd = item(d, "pwd", "id", r.need("serviceid"));
                int stage = pwd.has("operation_stage") ? pwd.get("operation_stage").getAsInt() : 3;
                if (gateway(r, d) != null && stage != 3) { // the gateway hasn't passed it on (1) or the lock refused it (2)
                    throw stage == 2 ? new Fail(5104, "门锁未接受该密码") : new Fail(5103, "密码下发中");
                }
                return AccountApi.obj("passwordid", r.p("serviceid"));
            });
        }
        server.on("api/lock/v1/pwd/operations/delete", r -> {
            Store.Device d = dev(r);
            JsonObject pwd = d.find("pwd", "id", r.need("passwordid"));
            if (pwd != null && gateway(r, d) != null) { // the gateway passes it on: gone once the lock no longer holds it
                standin.lock.StandInLock lock = joined(d);
                if (lock == null) {
                    pwd.addProperty("operation", 2);
                    pwd.addProperty("operation_stage", 1); // being deleted
                    return AccountApi.obj("serviceid", r.p("passwordid"));
                }
                lock.removePassword(pwd.get("id").getAsInt());
            }
            d.list("pwd").remove(pwd);
            return AccountApi.obj("serviceid", r.p("passwordid"));
        });
        server.on("v1/delete_password", r -> {
            Store.Device d = dev(r);
            d.list("pwd").remove(item(d, "pwd", "id", r.need("id")));
            return null;
        });
        server.on("api/lock/v1/pwd/operations/update", r -> {
            JsonObject pwd = item(dev(r), "pwd", "id", r.need("passwordid"));
            if (r.p("permission").startsWith("{")) {
                pwd.add("permission", JsonParser.parseString(r.p("permission")));
            }
            pwd.addProperty("operation", 2);
            Store.Device d = dev(r);
            if (gateway(r, d) != null && !r.p("password").isEmpty()) { // a new value (the owner's): the gateway passes it on
                pwd.addProperty("operation", 1);
                handOver(r, d, pwd);
            }
            return null;
        });
        server.on("api/lock/v1/pwd/nickname", r -> {
            item(dev(r), "pwd", "id", r.need("passwordid")).addProperty("name", r.need("nickname"));
            return null;
        });
        for (String p : new String[]{"api/lock/v1/pwd/operations/synchronize", "appapi/v1/password/operations/synchronize"}) {
            server.on(p, r -> sync(r, "passwords", "pwd"));
        }
        server.on("api/lock/v1/fp", r -> {
            Store.Device d = dev(r);
            JsonObject o = new JsonObject();
            o.add("fingerPrints", Store.array(d.list("fp")));
            o.add("fingerprints", Store.array(d.list("fp"))); // as the later SDK reads it
            if (d.props.has("fp_time")) { // no time before the first synchronisation of the lock's list
                o.addProperty("syncTime", d.props.get("fp_time").getAsLong());
            }
            return o;
        });
        server.on("api/lock/v1/fp/operations/synchronize", r -> sync(r, "fps", "fp"));
        server.on("api/lock/v1/fp/operations/delete", r -> {
            Store.Device d = dev(r);
            d.list("fp").remove(item(d, "fp", "id", r.need("fp_id")));
            return null;
        });
        server.on("api/lock/v1/fp/nickname", r -> {
            item(dev(r), "fp", "id", r.need("fp_id")).addProperty("name", r.need("nickname"));
            return null;
        });
        server.on("api/lock/v1/fp/in_danger", r -> {
            JsonObject fp = item(dev(r), "fp", "id", r.need("fp_id"));
            fp.addProperty("is_danger", (int) r.num("is_danger", 0));
            if (!r.p("nickname").isEmpty()) {
                fp.addProperty("name", r.p("nickname"));
            }
            if (r.params.containsKey("alarm_call")) {
                fp.addProperty("alarm_call", r.p("alarm_call"));
            }
            return null;
        });
        server.on("api/lock/v1/card", r -> {
            JsonObject o = new JsonObject();
            o.add("nfcCardList", Store.array(dev(r).list("card")));
            return o;
        });
        server.on("api/lock/v1/card/operations/synchronize", r -> sync(r, "cards", "card"));
        server.on("api/lock/v1/card/nickname", r -> {
            item(dev(r), "card", "id", r.need("card_id")).addProperty("name", r.need("nickname"));
            return null;
        });

        // ---- voice messages
        server.on("api/lock/v1/voice", r -> {
            JsonObject o = new JsonObject();
            o.add("voices", Store.array(page(dev(r).list("voice"), r)));
            return o;
        });
        server.on("api/lock/v1/voice/voice_left", r -> {
            JsonObject o = AccountApi.obj("used", dev(r).list("voice").size());
            o.addProperty("total", VOICE_QUOTA);
            return o;
        });
        server.on("api/lock/v1/voice/operations/upload", r -> {
            Store.Device d = dev(r);
            byte[] file = r.files.get("file");
            if (file == null) {
                throw new Fail(1004, "缺少参数 file");
            }
            if (d.list("voice").size() >= VOICE_QUOTA) {
                throw new Fail(5107, "留言已满");
            }
            JsonObject v = new JsonObject();
            String id = String.valueOf(d.nextId++);
            v.addProperty("file_id", id);
            v.addProperty("url", PassportApi.saveFile(server, store, "voice/" + d.uuid + "_" + id, file));
            v.addProperty("nickname", r.p("nickname"));
            v.addProperty("ctime", System.currentTimeMillis());
            v.addProperty("state", 1); // waiting for the lock to take it (CloudServer.lockTakesVoices): the row shows "设置中"
            v.addProperty("operation_stage", 0);
            JsonArray to = new JsonArray(); // the app sends the members' user ids; the list gives each one's listen state
            for (JsonElement userid : r.p("to").startsWith("[") ? JsonParser.parseString(r.p("to")).getAsJsonArray() : new JsonArray()) {
                JsonObject member = AccountApi.obj("userid", userid.getAsString());
                member.addProperty("is_played", 0);
                member.addProperty("count", 0);
                to.add(member);
            }
            v.add("to", to);
            JsonObject validate = new JsonObject();
            validate.addProperty("begin", r.num("begin", 0));
            validate.addProperty("end", r.num("end", 0));
            v.add("validate_time", validate);
            d.list("voice").add(v);
            return null;
        });
        server.on("api/lock/v1/voice/operations/delete", r -> {
            Store.Device d = dev(r);
            d.list("voice").remove(item(d, "voice", "file_id", r.need("file_id")));
            return null;
        });

        // ---- open-door history
        for (String p : new String[]{"api/lock/v1/history/operations/synchronization_begin",
                "appapi/v1/history/operations/synchronization_begin", "api/lock/v1/history/latest_time"}) {
            server.on(p, r -> {
                long time = 0;
                for (JsonObject e : dev(r).list("history")) {
                    time = Math.max(time, e.has("time") ? e.get("time").getAsLong() : 0);
                }
                return AccountApi.obj("time", time);
            });
        }
        for (String p : new String[]{"api/lock/v1/history/operations/synchronize", "appapi/v1/history/operations/synchronize",
                "api/lock/v1/history/operations/upload"}) {
            server.on(p, r -> {
                Store.Device d = dev(r);
                Set<String> known = new HashSet<>();
                for (JsonObject e : d.list("history")) {
                    known.add(e.toString());
                }
                for (JsonElement e : parseArray(r.need("events"))) {
                    if (e.isJsonObject() && known.add(e.toString())) {
                        d.list("history").add(e.getAsJsonObject());
                    }
                }
                return null;
            });
        }
        for (String p : new String[]{"api/lock/v1/history/operations/synchronization_end",
                "appapi/v1/history/operations/synchronization_end", "api/lock/v1/history/operations/upload_complete"}) {
            server.on(p, r -> {
                dev(r).props.addProperty("history_time", System.currentTimeMillis());
                return null;
            });
        }
        server.on("v1/get_lock_envents", r -> {
            Store.Device d = dev(r);
            long end = r.num("end", Long.MAX_VALUE);
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject e : d.list("history")) {
                if (!e.has("time") || e.get("time").getAsLong() <= end) {
                    events.add(e);
                }
            }
            events.sort((a, b) -> Long.compare(time(b), time(a)));
            int offset = (int) r.num("offset", 0);
            int count = (int) r.num("count", Integer.MAX_VALUE);
            JsonObject o = new JsonObject();
            o.add("lock_events", Store.array(events.subList(Math.min(offset, events.size()), (int) Math.min(events.size(), (long) offset + count))));
            return o;
        });

        // ---- gateways and door sensors
        server.on("api/gateway/v1/operations/register_check", r -> registerCheck(r, "gateway"));
        server.on("api/gateway/v1/net_access", r -> {
            // the Wi-Fi the app is about to give the gateway over BLE, and where it should go online
            String id = store.hex(16);
            store.codes.put(r.need("sn") + "|net", new String[]{id, r.need("ssid")});
            JsonObject o = AccountApi.obj("serviceid", id);
            o.addProperty("master_server", server.url().substring("http://".length()));
            return o;
        });
        server.on("api/gateway/v1/net_state", r -> {
            String[] net = store.codes.get(r.need("sn") + "|net");
            if (net == null || !net[0].equals(r.p("serviceid"))) {
                throw new Fail(5003, "设备未注册");
            }
            if (store.bySn("gateway", r.p("sn")) == null) {
                throw new Fail(5006, "网关未上线");
            }
            return null;
        });
        server.on("api/dds/v1/operations/register", r -> subDevice(r, "sensor"));
        server.on("api/dds/v1/operations/register_check", r -> {
            Store.Device d = dev(r);
            Store.Device sensor = null;
            for (Store.Device x : store.devices.values()) {
                if (x.parent.equals(d.uuid) && r.need("serviceid").equals(x.props.has("serviceid") ? x.props.get("serviceid").getAsString() : "")) {
                    sensor = x;
                }
            }
            if (sensor == null) {
                throw new Fail(5003, "设备未注册");
            }
            return AccountApi.obj("uuid", sensor.uuid);
        });
        server.on("api/dds/v1/operations/register_finish", r -> {
            Store.Device d = dev(r);
            if (!r.p("nickname").isEmpty() && d.nickname.isEmpty()) { // a sensor that joined another gateway keeps its name
                d.nickname = r.p("nickname");
            }
            if (!r.p("pos").isEmpty()) {
                d.props.addProperty("dev_pos", r.p("pos"));
            }
            return finish(r);
        });
        server.on("api/dds/v1/history", r -> {
            JsonObject o = new JsonObject();
            o.add("events", Store.array(page(dev(r).list("events"), r)));
            return o;
        });

        // ---- door cameras
        server.on("api/ddm/v1/get_regist_id", r -> {
            String id = store.hex(16);
            store.registIds.put(id, r.user.phone);
            return AccountApi.obj("regist_id", id);
        });
        for (String p : new String[]{"api/ddm/v1/check_register", "api/ddm/v1/check_set_wifi"}) {
            server.on(p, r -> {
                String id = r.need("regist_id");
                if (!r.user.phone.equals(store.registIds.get(id))) {
                    throw new Fail(4011, "没有权限");
                }
                for (Store.Device d : store.devices.values()) {
                    if (id.equals(d.props.has("regist_id") ? d.props.get("regist_id").getAsString() : null)) {
                        return AccountApi.obj("uuid", d.uuid);
                    }
                }
                throw new Fail(5003, "设备未注册");
            });
        }
        server.on("api/ddm/v1/register", r -> {
            Store.Device d = device(r.need("uuid"));
            String owner = d.owner();
            if (owner != null && !owner.equals(r.user.phone)) {
                throw new Fail(5041, "设备已被绑定", AccountApi.obj("username", owner));
            }
            boolean first = !d.props.has("bound_before");
            d.props.addProperty("bound_before", true);
            if (d.nickname.isEmpty()) {
                d.nickname = d.sn; // a new camera is named by its sn until the user renames it
            }
            store.addUser(d, r.user.phone, 1);
            d.state = 2;
            return AccountApi.obj("is_first_bind", first);
        });
        server.on("api/ddm/v1/get_device_info", r -> info(dev(r), r));
        server.on("api/ddm/v1/get_device_pd", r -> {
            Store.Device d = dev(r);
            if (!d.props.has("password")) {
                d.props.addProperty("password", store.hex(8));
            }
            return AccountApi.obj("password", d.props.get("password").getAsString());
        });
        // 3 while the camera installs a firmware (CloudServer.cameraUpgrades), then it runs that version;
        // 2 when the maker put up a firmware for its model newer than its version; else 1, the newest
        server.on("api/ddm/v1/check_ota", r -> {
            Store.Device d = dev(r);
            boolean installing = d.props.has("upgrade_checks") && d.props.get("upgrade_checks").getAsInt() > 0;
            if (installing) {
                d.props.addProperty("upgrade_checks", d.props.get("upgrade_checks").getAsInt() - 1);
            } else if (d.props.has("upgrade_checks")) {
                d.props.add("app_version", d.props.remove("upgrade_to"));
                d.props.remove("upgrade_checks");
            }
            JsonObject f = store.firmware.get(d.model);
            boolean newer = f != null && newer(f.get("version").getAsString(), version(d, "app_version"));
            JsonObject o = AccountApi.obj("version", version(d, "app_version"));
            o.addProperty("status", installing ? "3" : newer ? "2" : "1");
            JsonObject ota = new JsonObject();
            ota.addProperty("show_version", installing ? version(d, "upgrade_to") : newer ? f.get("version").getAsString() : version(d, "app_version"));
            o.add("ota", ota);
            return o;
        });
        // the camera's link to the server, from when it last checked in (never: worst)
        server.on("api/ddm/v1/check_device_network", r -> {
            Store.Device d = dev(r);
            long age = d.props.has("last_seen") ? System.currentTimeMillis() - d.props.get("last_seen").getAsLong() : Long.MAX_VALUE;
            String result = age < 5 * 60_000L ? "best" : age < 30 * 60_000L ? "good" : age < 2 * 3600_000L ? "normal" : "worst";
            return AccountApi.obj("result", result);
        });
        server.on("api/ddm/v1/get_yun_token", r -> {
            dev(r);
            // under "data", where YdOss reads the token
            JsonObject o = AccountApi.obj("AccessKeyId", "STS." + store.hex(16));
            o.addProperty("AccessKeySecret", store.hex(30));
            o.addProperty("SecurityToken", store.hex(64));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            o.addProperty("Expiration", utc.format(new Date(System.currentTimeMillis() + 3600_000L)));
            // named by host, as the OSS SDK takes an https endpoint (the app prefixes https://) only by name
            o.addProperty("endpoind", server.url().replace("http://127.0.0.1", "localhost"));
            JsonObject data = new JsonObject();
            data.add("data", o);
            return data;
        });
        server.on("api/ddm/v1/disconnect_device", r -> {
            dev(r).props.addProperty("uploading", false);
            return null;
        });
        // a recording (CloudServer.cameraRecords): video_time taken at (ms), video_date_time its length (s),
        // expried_time (ms), is_read 1 unread / 2 seen
        server.on("api/ddm/v1/unread_video_count", r -> {
            int n = 0;
            for (JsonObject v : dev(r).list("videos")) {
                if ("1".equals(v.get("is_read").getAsString())) {
                    n++;
                }
            }
            return AccountApi.obj("count", n);
        });
        // the recording taken at video_time: 1 not uploaded (yet), 2 there, 3 expired
        server.on("api/ddm/v1/check_vidoe_is_update", r -> {
            JsonObject v = dev(r).find("videos", "video_time", r.p("video_time"));
            boolean expired = v != null && v.get("expried_time").getAsLong() < System.currentTimeMillis();
            JsonObject o = AccountApi.obj("is_update", v == null ? 1 : expired ? 3 : 2);
            if (v != null) {
                o.add("video", v);
                o.addProperty("expire_time", v.get("expried_time").getAsLong());
            }
            o.addProperty("is_video", v == null ? 0 : 1);
            return o;
        });
        // newest first, taken between start_time and end_time (ms) when given; page_start counts pages from 1
        // (video_time_sort_type 1: oldest first)
        for (String p : new String[]{"api/ddm/v1/get_device_videos", "api/ddm/v1/get_device_videos_sort"}) {
            server.on(p, r -> {
                List<JsonObject> videos = videos(dev(r), r);
                if (r.num("video_time_sort_type", 0) == 1) {
                    java.util.Collections.reverse(videos);
                }
                int size = (int) Math.max(r.num("page_size", 10), 1);
                int from = (int) Math.min(videos.size(), Math.max(r.num("page_start", 1) - 1, 0) * size);
                JsonObject o = new JsonObject();
                o.add("videos", Store.array(videos.subList(from, Math.min(videos.size(), from + size))));
                return o;
            });
        }
        server.on("api/ddm/v1/get_have_video_day", r -> {
            Set<String> days = new java.util.TreeSet<>();
            for (JsonObject v : videos(dev(r), r)) {
                days.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(v.get("video_time").getAsLong())));
            }
            JsonArray a = new JsonArray();
            days.forEach(a::add);
            JsonObject o = new JsonObject();
            o.add("days", a);
            return o;
        });
        server.on("api/ddm/v1/video_read", r -> {
            Store.Device d = dev(r);
            for (String id : r.need("video_ids").replaceAll("[\\[\\]\" ]", "").split(",")) {
                item(d, "videos", "video_id", id).addProperty("is_read", "2");
            }
            return null;
        });
        server.on("api/ddm/v1/del_one_video", r -> {
            Store.Device d = dev(r);
            d.list("videos").remove(item(d, "videos", "video_id", r.need("video_id")));
            return null;
        });
        server.on("api/ddm/v1/del_videos", r -> {
            Store.Device d = dev(r);
            Set<String> ids = new HashSet<>(Arrays.asList(r.need("video_ids").replaceAll("[\\[\\]\" ]", "").split(",")));
            d.list("videos").removeIf(v -> ids.contains(v.get("video_id").getAsString()));
            return null;
        });
        server.on("api/ddm/v1/face/get_person_list", r -> {
            JsonObject o = new JsonObject();
            o.add("persons", Store.array(dev(r).list("persons")));
            return o;
        });
        server.on("api/ddm/v1/face/person_count", r -> AccountApi.obj("count", dev(r).list("persons").size()));
        server.on("api/ddm/v1/face/relation_list", r -> {
            JsonArray a = new JsonArray();
            String[] names = {"家人", "朋友", "同事", "其他"};
            for (int i = 0; i < names.length; i++) {
                JsonObject o = AccountApi.obj("relation_id", i + 1);
                o.addProperty("relation_name", names[i]);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("relations", a);
            return o;
        });
        server.on("api/ddm/v1/face/person_regist", r -> {
            Store.Device d = dev(r);
            JsonObject person = AccountApi.obj("person_id", String.valueOf(d.nextId++));
            editPerson(person, r);
            person.addProperty("icon", r.need("face_key")); // the face named is the person's picture
            d.list("persons").add(person);
            named(d, r);
            return AccountApi.obj("person_id", person.get("person_id").getAsString());
        });
        server.on("api/ddm/v1/face/edit_person", r -> {
            editPerson(item(dev(r), "persons", "person_id", r.need("person_id")), r);
            return null;
        });
        server.on("api/ddm/v1/face/add_person_face", r -> {
            Store.Device d = dev(r);
            JsonObject person = item(d, "persons", "person_id", r.need("person_id"));
            person.addProperty("faces", (person.has("faces") ? person.get("faces").getAsInt() : 0) + 1);
            named(d, r);
            return null;
        });
        server.on("api/ddm/v1/face/del_person", r -> {
            Store.Device d = dev(r);
            d.list("persons").remove(item(d, "persons", "person_id", r.need("person_id")));
            return null;
        });

        // ---- smart keys
        // a key registers under a lock (the reply's uuid is the key's; a key someone else added
        // answers 15102 with their username), is bound to the user for the challenge it told
        // (bind_user: the key_buf for the key, and the lock_buf, a BLE key of its own, for the lock),
        // and belongs to the member once the lock took it (register_finish)
        for (String p : new String[]{"api/blekey/v1/register", "api/blekey/v1/operations/register"}) {
            server.on(p, r -> {
                Store.Device lock = dev(r);
                Store.Device known = store.bySn("blekey", r.need("sn"));
                if (known != null && known.owner() != null && !known.owner().equals(r.user.phone)) {
                    throw new Fail(15102, "钥匙已被添加", AccountApi.obj("username", known.owner()));
                }
                Store.Device key = register(r, "blekey");
                key.parent = lock.uuid;
                if (key.nickname.isEmpty()) {
                    key.nickname = key.sn; // a new key is named by its sn until the user renames it
                }
                return AccountApi.obj("uuid", key.uuid);
            });
        }
        server.on("api/blekey/v1/bind_user", r -> {
            Store.Device lock = dev(r);
            Store.Device key = device(r.need("key_uuid"));
            if (!lock.uuid.equals(key.parent)) {
                throw new Fail(4015, "钥匙未注册到该门锁");
            }
            byte[] challenge = hexBytes(r.need("challenge_code"));
            int id = lock.nextId++;
            String token = store.hex(32), secret = store.hex(16);
            key.props.addProperty("ble_id", id);
            byte[] lockBuf = standin.lock.StandInLock.bleKeyService(lock.uuid, lock.props.get("trans_secret").getAsString(), id, token, secret, false);
            JsonObject o = new JsonObject();
            o.add("lock_buf", AccountApi.obj("totalData", Base64.getEncoder().encodeToString(lockBuf)));
            o.add("key_buf", AccountApi.obj("totalData",
                    Base64.getEncoder().encodeToString(standin.lock.StandInKey.keyBuf(challenge, lock.uuid))));
            return o;
        });
        server.on("api/blekey/v1/register_finish", r -> {
            Store.Device key = device(r.need("key_uuid"));
            store.addUser(key, r.p("userid").isEmpty() ? r.user.phone : r.p("userid"), 1);
            key.state = 2;
            return null;
        });
        // an update (1; else 2) when the maker put up a firmware for the key's model newer than its app version,
        // its file by the path given (ota_file), and the start of the key's update for the challenge the key told
        // (ota_status: a frame the phone passes on to the key)
        server.on("api/blekey/v1/ota_info", r -> {
            Store.Device d = dev(r);
            JsonObject f = store.firmware.get(d.model);
            boolean newer = f != null && newer(f.get("version").getAsString(), version(d, "app_version"));
            JsonObject o = AccountApi.obj("need_ota", newer ? 1 : 2);
            o.addProperty("version", newer ? f.get("version").getAsString() : version(d, "app_version"));
            o.addProperty("path", newer ? f.get("path").getAsString() : "");
            return o;
        });
        server.on("api/blekey/v1/ota_file", r -> {
            if (!store.files.containsKey("files/" + r.need("path") + ".zip")) {
                throw new Fail(4015, "文件不存在");
            }
            return AccountApi.obj("path", r.need("path"));
        });
        server.on("api/blekey/v1/ota_status", r -> {
            Store.Device d = dev(r);
            if (!store.firmware.containsKey(d.model)) {
                throw new Fail(4015, "没有可升级的固件");
            }
            byte[] start = standin.lock.StandInKey.otaBuf(hexBytes(r.need("challenge_code")));
            return AccountApi.obj("data", Base64.getEncoder().encodeToString(start));
        });
    }

    static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---------------------------------------------------------------- devices

    private Store.Device device(String uuid) throws Fail {
        Store.Device d = store.devices.get(uuid);
        if (d == null) {
            throw new Fail(4015, "设备不存在");
        }
        return d;
    }

    /** The device of the request's uuid (or lock_uuid); the user must be one of its users. */
    private Store.Device dev(Req r) throws Fail {
        String uuid = r.p("uuid").isEmpty() ? r.p("lock_uuid") : r.p("uuid");
        if (uuid.isEmpty()) {
            throw new Fail(1004, "缺少参数 uuid");
        }
        Store.Device d = device(uuid);
        if (!d.users.containsKey(r.user.phone)) {
            throw new Fail(4011, "没有权限");
        }
        return d;
    }

    /** As dev, for what only the owner may do. */
    private Store.Device owned(Req r) throws Fail {
        Store.Device d = dev(r);
        if (d.role(r.user.phone) != 1) {
            throw new Fail(5007, "权限不足");
        }
        return d;
    }

    private static JsonObject user(Store.Device d, String userid) throws Fail {
        JsonObject u = d.users.get(userid);
        if (u == null) {
            throw new Fail(5006, "用户不存在");
        }
        return u;
    }

    /** Registers (or finds) the device kind with the request's sn; refused when another user owns it. */
    private Store.Device register(Req r, String kind) throws Fail {
        String sn = r.need("sn");
        Store.Device d = store.bySn(kind, sn);
        if (d != null) {
            String owner = d.owner();
            if (owner != null && !owner.equals(r.user.phone)) {
                throw new Fail(5041, "设备已被绑定", AccountApi.obj("username", owner));
            }
        } else {
            d = store.newDevice(kind);
            d.sn = sn;
        }
        if (!r.p("mac").isEmpty()) {
            d.mac = r.p("mac");
        }
        if (!r.p("model").isEmpty()) {
            d.model = r.p("model");
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().endsWith("_version") || e.getKey().equals("factory_state") || e.getKey().equals("has_super")) {
                d.props.addProperty(e.getKey(), e.getValue());
            }
        }
        return d;
    }

    private JsonObject registerLock(Req r, Store.Device d) {
        if (!d.props.has("trans_secret")) {
            // a lock registering: the phone writes trans_secret_key to it and signs with trans_secret,
            // so the lock has to hold the same secret under both names
            String secret = store.hex(16);
            d.props.addProperty("trans_secret", secret);
            d.props.addProperty("trans_secret_key", secret);
        }
        JsonObject o = AccountApi.obj("uuid", d.uuid);
        o.addProperty("trans_secret", d.props.get("trans_secret").getAsString());
        o.addProperty("trans_secret_key", d.props.get("trans_secret_key").getAsString());
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }

    private String transSecret(Store.Device d) {
        if (!d.props.has("trans_secret")) {
            d.props.addProperty("trans_secret", store.hex(16));
            d.props.addProperty("trans_secret_key", store.hex(16));
        }
        return d.props.get("trans_secret").getAsString();
    }

    /** Whether a device (by sn, or uuid) may be bound: 5041 with the owner when someone else owns it. */
    private JsonObject registerCheck(Req r, String kind) throws Fail {
        Store.Device d = r.p("sn").isEmpty() ? store.devices.get(r.p("uuid")) : store.bySn(kind, r.p("sn"));
        if (d == null) {
            if ("gateway".equals(kind)) {
                throw new Fail(5003, "设备未注册");
            }
            return null;
        }
        String owner = d.owner();
        if (owner != null && !owner.equals(r.user.phone)) {
            JsonObject extra = AccountApi.obj("username", owner);
            extra.addProperty("phone", owner);
            extra.addProperty("uuid", d.uuid);
            throw new Fail("gateway".equals(kind) ? 15102 : 5041, "设备已被绑定", extra);
        }
        JsonObject o = AccountApi.obj("uuid", d.uuid);
        o.addProperty("phone", owner == null ? "" : owner);
        o.addProperty("has_super", d.props.has("has_super") ? (int) Double.parseDouble(d.props.get("has_super").getAsString()) : 0);
        return o;
    }

    /** A device joining through the gateway of uuid (the join itself is taken as done here). */
    private JsonObject subDevice(Req r, String kind) throws Fail {
        Store.Device center = owned(r);
        Store.Device d = r.p("sn").isEmpty() ? pairing(kind) : store.bySn(kind, r.p("sn"));
        if (d == null) {
            d = store.newDevice(kind);
            d.sn = r.p("sn");
        }
        d.parent = center.uuid;
        if (!r.p("model").isEmpty()) {
            d.model = r.p("model");
        }
        if (d.sn.isEmpty()) {
            d.sn = store.hex(12);
        }
        for (String k : new String[]{"install_code", "zigbee_addr"}) {
            if (!r.p(k).isEmpty()) {
                d.props.addProperty(k, r.p(k)); // what the gateway lets the device join with
            }
        }
        String serviceid = String.valueOf(center.nextId++);
        d.props.addProperty("serviceid", serviceid);
        JsonObject o = AccountApi.obj("serviceid", "lock".equals(kind) ? d.sn : serviceid);
        o.addProperty("username", r.user.phone);
        o.addProperty("uuid", d.uuid);
        return o;
    }

    /** The device of that kind in pairing mode (CloudServer.sensorPairs), which joins the gateway; else a new one. */
    private Store.Device pairing(String kind) {
        for (Store.Device d : store.devices.values()) {
            if (d.kind.equals(kind) && d.props.remove("pairing") != null) {
                return d;
            }
        }
        return store.newDevice(kind);
    }

    private JsonObject bind(Req r) throws Fail {
        Store.Device d = device(r.p("uuid").isEmpty() ? r.need("bleuuid") : r.p("uuid"));
        String owner = d.owner();
        if (owner != null && !owner.equals(r.user.phone)) {
            throw new Fail(5041, "设备已被绑定", AccountApi.obj("username", owner));
        }
        store.addUser(d, r.user.phone, 1);
        d.state = Math.max(d.state, 1);
        return null;
    }

    private JsonObject finish(Req r) throws Fail {
        Store.Device d = device(r.need("uuid"));
        if (d.owner() == null) {
            store.addUser(d, r.user.phone, 1);
        } else if (d.role(r.user.phone) != 1) {
            throw new Fail(5041, "设备已被绑定", AccountApi.obj("username", d.owner()));
        }
        d.state = 2;
        return null;
    }

    /** The owner unbinding removes the device (and what hangs on it); a member only leaves it. */
    private JsonObject unbind(Req r) throws Fail {
        Store.Device d = dev(r);
        if (d.role(r.user.phone) == 1) {
            store.devices.remove(d.uuid);
            store.devices.values().removeIf(x -> x.parent.equals(d.uuid));
        } else {
            d.users.remove(r.user.phone);
        }
        return null;
    }

    private JsonObject settings(Req r) throws Fail {
        Store.Device d = dev(r);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                d.props.addProperty(e.getKey(), e.getValue());
            }
        }
        if (r.path.endsWith("dds/v1/at_home")) { // the phone found the sensor's home Wi-Fi, or lost it (1 at home, 2 away)
            System.out.println("[cloud stand-in] sensor " + d.sn + " at_home: " + r.p("at_home"));
        }
        if (r.path.endsWith("/reset")) {
            d.list("pwd").clear();
            d.list("fp").clear();
            d.list("card").clear();
        }
        return null;
    }

    private JsonObject addUser(Store.Device d, String userid, Req r) throws Fail {
        if (!store.accounts.containsKey(userid)) {
            throw new Fail(4021, "用户不存在");
        }
        if (d.role(userid) == 1) {
            throw new Fail(5030, "已是设备主人");
        }
        JsonObject u = store.addUser(d, userid, 2);
        JsonObject permission = new JsonObject();
        permission.addProperty("status", 1);
        for (String k : new String[]{"pwd", "fp", "ble"}) {
            JsonObject on = new JsonObject();
            on.addProperty("is_on", r.params.containsKey(k + "_on") ? (r.on(k + "_on") ? 1 : 0) : 1);
            permission.add(k, on);
        }
        u.getAsJsonObject("settings").add("permission", permission);
        return u;
    }

    private JsonObject removeUser(Req r) throws Fail {
        Store.Device d = dev(r);
        String userid = r.need("userid");
        if (!userid.equals(r.user.phone) && d.role(r.user.phone) != 1) {
            throw new Fail(5007, "权限不足");
        }
        if (d.role(userid) == 1) {
            return unbind(r);
        }
        if (d.users.remove(userid) == null) {
            throw new Fail(5006, "用户不存在");
        }
        return null;
    }

    // ---------------------------------------------------------------- keys

    /** The user's Bluetooth key of the lock, its token and AES secret encrypted with key. */
    private JsonObject bleToken(Req r, String key, boolean reset) throws Fail {
        Store.Device d = dev(r);
        JsonObject u = user(d, r.user.phone);
        if (reset || !u.has("ble_token")) {
            u.addProperty("ble_token", store.hex(32));
            u.addProperty("aes_secret", store.hex(16));
            u.addProperty("ble_id", d.nextId++);
        }
        JsonObject token = new JsonObject();
        token.addProperty("id", u.get("ble_id").getAsInt());
        token.addProperty("uuid", d.uuid);
        token.addProperty("token", encrypt(u.get("ble_token").getAsString(), key));
        token.addProperty("secret", encrypt(u.get("aes_secret").getAsString(), key));
        token.addProperty("is_default", u.get("role").getAsInt() == 1 ? 1 : 0);
        // 2: the lock doesn't hold the key yet (the SDK delivers it over BLE); 1 after used_state
        token.addProperty("used", u.has("used") ? 1 : 2);
        token.addProperty("mtime", System.currentTimeMillis());
        // the key's permission as the owner set it for a member; 1 (always) otherwise
        JsonElement permission = u.get("permission");
        token.add("permission", permission != null && permission.isJsonObject() && permission.getAsJsonObject().has("status")
                ? permission : AccountApi.obj("status", 1));
        JsonObject o = new JsonObject();
        o.add("token", token);
        if (reset && ("DSL-C05".equals(d.model) && !newer("2.4.0.0", version(d, "app_version")) || standin.lock.StandInLock.PROTOCOL2_MODELS.contains(d.model))
                && d.props.has("trans_secret")) {
            // a lock of the new protocol (or of protocol 2, ID²) takes the new key as the cloud signed it for the lock: the phone passes it on
            byte[] buf = standin.lock.StandInLock.bleKeyService(d.uuid, d.props.get("trans_secret").getAsString(),
                    u.get("ble_id").getAsInt(), u.get("ble_token").getAsString(), u.get("aes_secret").getAsString(), u.get("role").getAsInt() == 1);
            o.add("buf", AccountApi.obj("totalData", Base64.getEncoder().encodeToString(buf)));
        }
        return o;
    }

    /** Base64 of AES/CBC/PKCS5Padding(text) with key and the app's CBC IV. */
    static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(CBC_IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of encrypt's Base64 (AES/CBC/PKCS5Padding with key and the app's CBC IV). */
    static String decrypt(String base64, String key) throws Fail {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(CBC_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(1004, "密码无法解密");
        }
    }

    // ---------------------------------------------------------------- lists

    private JsonObject item(Store.Device d, String list, String key, String value) throws Fail {
        JsonObject o = d.find(list, key, value);
        if (o == null) {
            throw new Fail(5006, "记录不存在");
        }
        return o;
    }

    private String addPwd(Req r, String name) throws Fail {
        Store.Device d = dev(r);
        JsonObject p = new JsonObject();
        // through a gateway the cloud numbers the password for the lock: the owner's (default) one is the lock's 999
        p.addProperty("id", gateway(r, d) != null && r.num("is_default", 0) == 1 ? 999 : d.nextId++);
        p.addProperty("name", name);
        String owner = r.p("phone").isEmpty() ? r.p("phonenumber") : r.p("phone");
        p.addProperty("userid", r.p("userid").isEmpty() ? (owner.isEmpty() ? r.user.phone : owner) : r.p("userid"));
        p.addProperty("is_default", (int) r.num("is_default", 0));
        p.addProperty("status", 1);
        p.addProperty("time", System.currentTimeMillis());
        p.addProperty("pwd_state", 0);
        p.addProperty("operation", 1);
        p.addProperty("operation_stage", 1);
        p.addProperty("notify", (int) r.num("notify", 0));
        JsonObject permission = r.p("permission").startsWith("{") ? JsonParser.parseString(r.p("permission")).getAsJsonObject() : new JsonObject();
        if (r.params.containsKey("permission_end")) {
            permission.addProperty("status", 1);
            permission.addProperty("begin", System.currentTimeMillis());
            permission.addProperty("end", r.num("permission_end", 0));
        }
        p.add("permission", permission);
        if (!r.p("period_info").isEmpty()) {
            p.addProperty("period_info", r.p("period_info"));
        }
        d.list("pwd").add(p);
        if (gateway(r, d) != null) {
            handOver(r, d, p);
        }
        return p.get("id").getAsString();
    }

    /** The account's gateway the lock d sits under, or null (no gateway: the app reaches the lock over BLE itself). */
    private Store.Device gateway(Req r, Store.Device d) {
        Store.Device g = store.devices.get(d.parent);
        return g != null && "gateway".equals(g.kind) && g.users.containsKey(r.user.phone) ? g : null;
    }

    /** The stand-in lock on the air that joined its gateway as d (the gateway reaches it by what it joined with), or null. */
    private static standin.lock.StandInLock joined(Store.Device d) {
        standin.lock.StandInLock lock = standin.lock.StandInLock.find(d.uuid);
        if (lock != null) {
            return lock;
        }
        for (standin.lock.StandInLock each : standin.lock.StandInLock.all()) {
            if (each.sn.equals(d.sn)) {
                return each;
            }
        }
        return null;
    }

    /**
     * The gateway passes the request's password (AES-CBC with the user's crypt secret, as the app sends it) on to the lock
     * over Zigbee: stage 3, valid (pwd_state 2), once the lock took it, 2 when it refused it; with no such lock in reach
     * it stays at 1 (being added).
     */
    private void handOver(Req r, Store.Device d, JsonObject p) throws Fail {
        standin.lock.StandInLock lock = joined(d);
        if (lock == null) {
            p.addProperty("operation_stage", 1);
            return;
        }
        boolean took = lock.takePassword(p.get("id").getAsInt(), decrypt(r.need("password"), r.user.cryptSecret),
                p.has("is_default") ? p.get("is_default").getAsInt() : 0);
        p.addProperty("operation_stage", took ? 3 : 2);
        if (took) {
            p.addProperty("pwd_state", 2);
        }
    }

    /** Passwords keyed by their id, as the lock clients read them. */
    private static JsonObject passwords(Store.Device d) {
        JsonObject map = new JsonObject();
        for (JsonObject p : d.list("pwd")) {
            map.add(p.get("id").getAsString(), p);
        }
        JsonObject o = new JsonObject();
        o.add("passwords", map);
        return o;
    }

    /** The lock's list as the app read it from the lock: replaces the server's list. */
    private JsonObject sync(Req r, String param, String list) throws Fail {
        Store.Device d = dev(r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : parseArray(r.need(param))) {
            if (e.isJsonObject()) {
                items.add(e.getAsJsonObject());
            }
        }
        for (JsonObject o : items) {
            // what the cloud holds for the same fingerprint id (its fp_state, which the phone doesn't send) stays; other
            // lists are replaced whole
            for (JsonObject held : d.list(list)) {
                if (list.equals("fp") && o.has("id") && o.get("id").equals(held.get("id"))) {
                    held.entrySet().stream().filter(e -> !o.has(e.getKey())).forEach(e -> o.add(e.getKey(), e.getValue()));
                }
            }
            if (list.equals("fp") && !o.has("fp_state") && o.has("is_danger") && o.get("is_danger").getAsInt() == 1) {
                o.addProperty("fp_state", 2); // a new duress fingerprint, enrolled on the lock: in use
            }
        }
        d.list(list).clear();
        d.list(list).addAll(items);
        for (JsonObject o : items) {
            if (o.has("id")) {
                d.nextId = Math.max(d.nextId, o.get("id").getAsInt() + 1);
            }
        }
        d.props.addProperty(list + "_time", r.num("time", System.currentTimeMillis()));
        return null;
    }

    private static JsonArray parseArray(String text) throws Fail {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw new Fail(1004, "参数格式错误");
        }
    }

    private static List<JsonObject> page(List<JsonObject> list, Req r) {
        int offset = (int) Math.max(r.num("offset", r.num("page_start", 0)), 0);
        int limit = (int) r.num("limit", r.num("page_size", Integer.MAX_VALUE));
        return list.subList(Math.min(offset, list.size()), (int) Math.min(list.size(), (long) offset + limit));
    }

    /** The face of the recording taken at video_time now belongs to a named person (is_detect_face 2). */
    private static void named(Store.Device d, Req r) {
        JsonObject v = d.find("videos", "video_time", r.p("video_time"));
        if (v != null) {
            v.addProperty("is_detect_face", 2);
        }
    }

    /** The camera's recordings, newest first, taken between start_time and end_time (ms) when given. */
    private static List<JsonObject> videos(Store.Device d, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : d.list("videos")) {
            long t = v.get("video_time").getAsLong();
            if (t >= r.num("start_time", 0) && t <= r.num("end_time", Long.MAX_VALUE)) {
                out.add(v);
            }
        }
        out.sort((a, b) -> Long.compare(b.get("video_time").getAsLong(), a.get("video_time").getAsLong()));
        return out;
    }

    private static long time(JsonObject e) {
        return e.has("time") ? e.get("time").getAsLong() : 0;
    }

    private static void editPerson(JsonObject person, Req r) {
        for (String k : new String[]{"person_name", "bucket", "region", "is_open_push", "icon"}) {
            if (r.params.containsKey(k)) {
                person.addProperty(k, r.p(k));
            }
        }
        if (r.params.containsKey("relation_id")) {
            String[] names = {"", "家人", "朋友", "同事", "其他"};
            int id = (int) r.num("relation_id", 4);
            person.addProperty("relation_name", names[id >= 1 && id <= 4 ? id : 4]);
        }
    }

    // ---------------------------------------------------------------- replies

    /** The device's users, each with its permission and keys as the member pages read them. */
    private JsonObject users(Store.Device d) {
        JsonArray users = new JsonArray();
        for (JsonObject u : d.users.values()) {
            String userid = u.get("userid").getAsString();
            Store.Account a = store.accounts.get(userid);
            JsonObject o = u.deepCopy();
            o.remove("ble_token");
            o.remove("aes_secret");
            o.remove("machine_key");
            o.getAsJsonObject("settings").add("permission", permission(d, u));
            o.addProperty("userName", nickname(u));
            o.addProperty("nickname", nickname(u));
            o.addProperty("avatar", a == null ? "" : a.avatar);
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        return o;
    }

    /**
     * A user's permission on the device: status (1 always, or as the owner set it) and, per way of
     * opening (fp, pwd, card, ble, ble_key, machine_key), is_on (as set, else whether the user has
     * one) and the list of the user's keys of that kind; machine_key: the user's mechanical-key alarm
     * (is_on, the phones it calls) as set.
     */
    private JsonObject permission(Store.Device d, JsonObject u) {
        String userid = u.get("userid").getAsString();
        JsonObject settings = u.getAsJsonObject("settings");
        JsonElement set = u.has("permission") ? u.get("permission") : settings.get("permission");
        JsonObject stored = set != null && set.isJsonObject() ? set.getAsJsonObject() : new JsonObject();
        JsonObject p = stored.deepCopy();
        if (!p.has("status")) {
            p.addProperty("status", 1);
        }
        JsonObject ble = keys(new ArrayList<>(), userid);
        if (u.has("ble_id")) {
            JsonObject key = AccountApi.obj("id", u.get("ble_id").getAsInt());
            key.addProperty("name", nickname(u));
            key.addProperty("userid", userid);
            ble.getAsJsonArray("list").add(key);
        }
        List<JsonObject> bleKeys = new ArrayList<>();
        for (Store.Device k : store.devices.values()) {
            if ("blekey".equals(k.kind) && k.parent.equals(d.uuid) && userid.equals(k.owner())) {
                // its id is that of the BLE key the lock holds for it (bind_user), when it has one
                JsonObject key = AccountApi.obj("id", k.props.has("ble_id") ? k.props.get("ble_id").getAsInt() : bleKeys.size() + 1);
                key.addProperty("uuid", k.uuid);
                key.addProperty("name", k.nickname);
                key.addProperty("nickname", k.nickname);
                key.addProperty("model", k.model);
                key.addProperty("power", k.props.has("battery") ? k.props.get("battery").getAsString() : "100");
                key.add("hardware_info", hardware(k));
                bleKeys.add(key);
            }
        }
        JsonObject[] kinds = {keys(d.list("fp"), userid), keys(d.list("pwd"), userid), keys(d.list("card"), userid), ble,
                AccountApi.obj("is_on", bleKeys.isEmpty() ? 0 : 1),
                u.has("machine_key") ? u.getAsJsonObject("machine_key").deepCopy() : keys(new ArrayList<>(), userid)};
        kinds[4].add("list", Store.array(bleKeys));
        String[] names = {"fp", "pwd", "card", "ble", "ble_key", "machine_key"};
        for (int i = 0; i < names.length; i++) {
            JsonElement was = stored.get(names[i]);
            if (was != null && was.isJsonObject() && was.getAsJsonObject().has("is_on")) {
                kinds[i].add("is_on", was.getAsJsonObject().get("is_on"));
            } else if ("ble".equals(names[i]) && u.get("role").getAsInt() == 1) {
                kinds[i].addProperty("is_on", 1); // the owner's phone always opens the lock
            }
            p.add(names[i], kinds[i]);
        }
        return p;
    }

    /** {is_on, list}: the entries of list that belong to userid, with the fields the key lists read. */
    private static JsonObject keys(List<JsonObject> list, String userid) {
        JsonArray out = new JsonArray();
        for (JsonObject e : list) {
            if (e.has("userid") && e.get("userid").getAsString().equals(userid)) {
                JsonObject k = new JsonObject();
                for (String f : new String[]{"id", "name", "operation", "operation_stage", "pwd_state", "fp_state", "is_danger", "time",
                        "cid", "notify", "userid"}) {
                    if (e.has(f)) {
                        k.add(f, e.get(f));
                    }
                }
                out.add(k);
            }
        }
        JsonObject o = AccountApi.obj("is_on", out.size() > 0 ? 1 : 0);
        o.add("list", out);
        return o;
    }

    private String nickname(JsonObject u) {
        JsonObject settings = u.getAsJsonObject("settings");
        if (settings != null && settings.has("nickname") && !settings.get("nickname").getAsString().isEmpty()) {
            return settings.get("nickname").getAsString();
        }
        Store.Account a = store.accounts.get(u.get("userid").getAsString());
        return a == null ? u.get("userid").getAsString() : a.nickname;
    }

    /** api/v1/device/member: the owner's members with (hasDevice 1) or without (2) the device. */
    private JsonObject masterMembers(Req r) throws Fail {
        Store.Device d = r.p("uuid").isEmpty() ? null : dev(r);
        int hasDevice = (int) r.num("hasDevice", 0);
        JsonArray list = new JsonArray();
        for (JsonObject m : store.membersOf(r.user.phone).values()) {
            boolean on = d != null && d.users.containsKey(m.get("userid").getAsString());
            if (hasDevice == 0 || (hasDevice == 1) == on) {
                JsonObject o = m.deepCopy();
                JsonObject settings = on ? d.users.get(m.get("userid").getAsString()).getAsJsonObject("settings").deepCopy() : new JsonObject();
                if (on) {
                    settings.add("permission", permission(d, d.users.get(m.get("userid").getAsString())));
                }
                o.add("settings", settings);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("members", list);
        return o;
    }

    private static String version(Store.Device d, String key) {
        return d.props.has(key) ? d.props.get(key).getAsString() : "";
    }

    /** Whether dotted version a is above b (numeric parts compared in turn). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static JsonObject versions(Store.Device d) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.props.entrySet()) {
            if (e.getKey().endsWith("_version")) {
                v.add(e.getKey(), e.getValue());
            }
        }
        v.addProperty("show_version", version(d, "app_version"));
        return v;
    }

    private static JsonObject hardware(Store.Device d) {
        JsonObject hw = new JsonObject();
        hw.addProperty("sn", d.sn);
        hw.addProperty("mac", d.mac);
        hw.addProperty("model", d.model);
        hw.addProperty("uid", d.uuid);
        hw.addProperty("lock_body_sn", version(d, "lock_body_sn"));
        hw.add("versions", versions(d));
        return hw;
    }

    /** The device as the app's models read it, for the user viewer. */
    private JsonObject json(Store.Device d, String viewer) {
        JsonObject o = new JsonObject();
        JsonObject u = d.users.get(viewer);
        String owner = d.owner();
        o.addProperty("uuid", d.uuid);
        o.addProperty("sn", d.sn);
        o.addProperty("model", d.model);
        o.addProperty("nickname", d.nickname);
        o.addProperty("name", d.nickname);
        o.addProperty("master", owner == null ? "" : owner);
        o.addProperty("userid", viewer);
        o.addProperty("role", u == null ? 0 : u.get("role").getAsInt());
        o.addProperty("accepted", u == null ? 0 : u.get("accepted").getAsInt());
        o.addProperty("time", d.time);
        o.addProperty("ctime", d.time);
        o.addProperty("bind_time", u == null ? 0 : u.get("bind_time").getAsLong());
        o.addProperty("onoff_line", 1);
        o.addProperty("power", d.props.has("battery") ? (int) Double.parseDouble(d.props.get("battery").getAsString()) : 100);
        o.addProperty("parent", d.parent.isEmpty() ? "GOD" : d.parent); // no gateway: "GOD", as the app reads it
        o.addProperty("at_home", d.props.has("at_home") ? (int) Double.parseDouble(d.props.get("at_home").getAsString()) : 0);
        // the warranty: from the binding, one year, in epoch milliseconds
        o.addProperty("begin", String.valueOf(d.time));
        o.addProperty("end", String.valueOf(d.time + 365L * 24 * 3600 * 1000));
        o.addProperty("interval", "1");
        JsonObject settings = new JsonObject();
        settings.addProperty("nickname", d.nickname);
        settings.addProperty("bind_time", u == null ? 0 : u.get("bind_time").getAsLong());
        JsonObject hw = hardware(d);
        switch (d.kind) {
            case "camera":
                o.addProperty("hardware_info", hw.toString());
                o.addProperty("geo", "");
                o.addProperty("inet", d.props.has("inet") ? d.props.get("inet").getAsString() : ""); // the Wi-Fi it joined
                o.addProperty("device_type", d.model);
                JsonObject config = new JsonObject();
                for (Map.Entry<String, JsonElement> e : d.props.entrySet()) {
                    if (e.getKey().startsWith("is_") || e.getKey().endsWith("_time") || e.getKey().endsWith("_sensitivity")
                            || e.getKey().startsWith("open_")) {
                        config.add(e.getKey(), e.getValue());
                    }
                }
                o.add("hardware_config", config);
                break;
            case "sensor":
                o.add("hardware_info", hw);
                o.addProperty("dev_pos", d.props.has("dev_pos") ? (int) Double.parseDouble(d.props.get("dev_pos").getAsString()) : 0);
                // its home Wi-Fi as last set (api/dds/v1/geo), whose router the app looks for in the phone's scans
                if (d.props.has("mac")) {
                    JsonObject inet = AccountApi.obj("mac", d.props.get("mac").getAsString());
                    inet.addProperty("ssid", d.props.has("ssid") ? d.props.get("ssid").getAsString() : "");
                    o.add("inet", inet);
                }
                // its home location as last set (api/dds/v1/geo: lon, lat, address)
                if (d.props.has("lon")) {
                    JsonObject geo = AccountApi.obj("address", d.props.has("address") ? d.props.get("address").getAsString() : "");
                    geo.addProperty("lon", Double.parseDouble(d.props.get("lon").getAsString()));
                    geo.addProperty("lat", Double.parseDouble(d.props.get("lat").getAsString()));
                    o.add("geo", geo);
                }
                // the defend periods as last saved (api/dds/v1/remind_time); a new sensor has the all-day default (begin = end)
                o.add("remind_time", JsonParser.parseString(d.props.has("remind_time") ? d.props.get("remind_time").getAsString()
                        : "[{\"begin_h\":0,\"begin_m\":0,\"end_h\":0,\"end_m\":0,\"hint_way\":1,\"warn_at_home\":0}]"));
                JsonObject permission = new JsonObject();
                permission.addProperty("status", 1);
                settings.add("permission", permission);
                break;
            default:
                o.add("hardware_info", hw);
                o.add("hardwareInfo", hw);
                o.addProperty("related_device_count", related(d));
                JsonObject lockStatus = new JsonObject();
                if (d.props.has("backlock")) {
                    lockStatus.add("backlock", d.props.get("backlock"));
                }
                o.add("lockStatus", lockStatus);
                break;
        }
        o.add("settings", settings);
        return o;
    }

    private int related(Store.Device d) {
        int n = 0;
        for (Store.Device x : store.devices.values()) {
            if (x.parent.equals(d.uuid)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject info(Store.Device d, Req r) {
        JsonObject info = json(d, r.user.phone);
        if ("camera".equals(d.kind)) {
            info.add("hardware_info", hardware(d)); // get_device_info: DDMDevice reads an object, the device list a text
        }
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("device", info);
        return o;
    }

    /** api/v1/device: the user's devices by kind, with their online states. */
    private JsonObject deviceList(Req r) {
        JsonArray locks = new JsonArray();
        JsonArray centers = new JsonArray();
        JsonArray sensors = new JsonArray();
        JsonArray cameras = new JsonArray();
        JsonArray states = new JsonArray();
        for (Store.Device d : store.devicesOf(r.user.phone)) {
            JsonObject o = json(d, r.user.phone);
            switch (d.kind) {
                case "lock":
                    locks.add(o);
                    break;
                case "gateway":
                    centers.add(o);
                    break;
                case "sensor":
                    sensors.add(o);
                    break;
                case "camera":
                    cameras.add(o);
                    break;
                default:
                    continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("uuid", d.uuid);
            s.addProperty("onoff_line", 1);
            s.add("power", o.get("power"));
            s.addProperty("parent", d.parent);
            s.add("locker_status", new JsonObject());
            states.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("locks", locks);
        o.add("centers", centers);
        o.add("states", states);
        o.add("sensors", sensors);
        o.add("cat_cameras", cameras);
        return o;
    }
}
