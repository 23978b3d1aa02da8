// Stand-in for the push server (the push SDK's host, which can't be had here), in this JVM: the
// push SDK stand-in (PushServiceFactory) connects with its install's device id, and the cloud
// stand-in sends a notification (title, summary, extras) to a device id, which the install
// connected with that id receives at once. A device id no install is connected with gets nothing.
package standin.push;

import java.util.HashMap;
import java.util.Map;

public final class PushServer {

    /** An install connected with its device id: it receives the notifications sent to that id. */
    public interface Device {
        void receive(String title, String summary, Map<String, String> extras);
    }

    private static final Map<String, Device> connected = new HashMap<>();

    private PushServer() {
    }

    /** The install with deviceId connects (again): the notifications sent to that id go to device. */
    public static synchronized void connect(String deviceId, Device device) {
        connected.put(deviceId, device);
    }

    /** The install with deviceId turns its push channel off: nothing more reaches it. */
    public static synchronized void disconnect(String deviceId) {
        connected.remove(deviceId);
    }

    /** Sends a notification to deviceId: the install connected with that id receives it. */
    public static synchronized void send(String deviceId, String title, String summary, Map<String, String> extras) {
        Device device = connected.get(deviceId);
        if (device != null) {
            device.receive(title, summary, new HashMap<>(extras));
        }
    }
}
