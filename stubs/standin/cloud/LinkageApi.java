// Stand-in for the account/device cloud server: the linkage service. v1/abilities lists the
// user's devices with what each can trigger (notify) or be read or told to do (read, write), by
// kind; v1/scenarios keeps the user's scenes (POST a new one, PUT/DELETE v1/scenarios/ID).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer.Fail;
import standin.cloud.CloudServer.Req;

final class LinkageApi {

    private final Store store;

    LinkageApi(CloudServer server) {
        this.store = server.store;
        server.on("v1/abilities", r -> {
            JsonArray equipments = new JsonArray();
            for (Store.Device d : store.devicesOf(r.user.phone)) {
                JsonObject e = AccountApi.obj("uuid", d.uuid);
                e.addProperty("model", d.model);
                e.addProperty("name", d.nickname.isEmpty() ? d.model : d.nickname);
                e.add("ability", ability(d.kind));
                equipments.add(e);
            }
            JsonObject o = new JsonObject();
            o.add("equipments", equipments);
            return o;
        });
        server.on("v1/scenarios", r -> {
            List<JsonObject> scenes = store.scenes.computeIfAbsent(r.user.phone, k -> new ArrayList<>());
            if ("post".equals(r.verb)) {
                JsonObject scene = scene(r);
                scene.addProperty("id", store.nextScene++);
                scenes.add(scene);
                return AccountApi.obj("id", scene.get("id").getAsInt());
            }
            JsonObject o = new JsonObject();
            o.add("scenarios", Store.array(scenes));
            return o;
        });
        server.on("v1/scenarios/*", r -> {
            List<JsonObject> scenes = store.scenes.computeIfAbsent(r.user.phone, k -> new ArrayList<>());
            for (int i = 0; i < scenes.size(); i++) {
                if (scenes.get(i).get("id").getAsString().equals(r.tail)) {
                    if ("put".equals(r.verb)) {
                        JsonObject scene = scene(r);
                        scene.add("id", scenes.get(i).get("id"));
                        scenes.set(i, scene);
                    } else if ("delete".equals(r.verb)) {
                        scenes.remove(i);
                    }
                    return null;
                }
            }
            throw new Fail(5006, "场景不存在");
        });
    }

    /** The scene of a POST/PUT body, without the request's own fields. */
    private static JsonObject scene(Req r) throws Fail {
        if (r.body == null || !r.body.has("rules") || !r.body.has("actions")) {
            throw new Fail(1004, "缺少参数 rules/actions");
        }
        JsonObject scene = r.body.deepCopy();
        scene.remove("access_token");
        scene.remove("sign");
        return scene;
    }

    private static JsonObject ability(String kind) {
        JsonObject a = new JsonObject();
        JsonArray notify = new JsonArray();
        if ("lock".equals(kind)) {
            notify.add(item("norbetro.lock.openByFp", "指纹开锁"));
            notify.add(item("norbetro.lock.openByPwd", "密码开锁"));
            notify.add(item("norbetro.lock.openByBle", "蓝牙开锁"));
        } else if ("sensor".equals(kind)) {
            notify.add(item("norbetro.dds.open", "门磁打开"));
            notify.add(item("norbetro.dds.close", "门磁关闭"));
        }
        a.add("notify", notify);
        a.add("read", new JsonArray());
        a.add("write", new JsonArray());
        return a;
    }

    private static JsonObject item(String identifier, String description) {
        JsonObject o = AccountApi.obj("identifier", identifier);
        o.addProperty("description", description);
        o.addProperty("type", "notify");
        o.add("inputs", new JsonArray());
        return o;
    }
}
