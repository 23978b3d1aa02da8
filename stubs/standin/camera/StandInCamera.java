/*
 * Stand-in for a door camera in Wi-Fi setup mode (hardware that can't be had here), written from
 * what the app's camera Wi-Fi setup (ConfigWifiActivity with com.norbetro.valtetro.tcp.TcpClient)
 * sends and parses. The camera opens its own hotspot (its name "Valtetro-C1-" and the end of its
 * MAC) and serves the setup port 22270 at its address, here on this machine's loopback. It takes
 * one setup packet: a 16-byte big-endian head (body length, command 180, setup type, result) and
 * the body (command, security, network name 32 bytes, password 64 bytes, registration id 32 bytes,
 * zero-padded), and answers a 16-byte head of the same command and type whose result is 0 when it
 * took the network and the registration id, else 1. Then it leaves its hotspot and joins that
 * network: when the name and password are those of a network in its reach, it registers itself
 * with the cloud (CloudServer.deviceOnline, with the registration id) and tells it the network and
 * its address there (CloudServer.cameraJoined), as the hardware does once online; with a wrong
 * password it can't join and opens its hotspot again.
 */
package standin.camera;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import standin.cloud.CloudServer;

public final class StandInCamera {

    /** The setup port a camera serves on its hotspot. */
    public static final int SETUP_PORT = 22270;
    static final int SETUP_COMMAND = 180;

    public final String sn;
    public final String mac;
    public final String model;
    /** The name of its hotspot. */
    public final String ssid;
    private final CloudServer cloud;
    /** The Wi-Fi networks in its reach: name → password ("" for an open one). */
    private final Map<String, String> reach = new TreeMap<>();
    private volatile ServerSocket hotspot;
    /** The network it joined, or null while in setup mode. */
    private volatile String joined;

    private StandInCamera(CloudServer cloud, String sn, String mac, String model) {
        this.cloud = cloud;
        this.sn = sn;
        this.mac = mac;
        this.model = model;
        this.ssid = "Valtetro-C1-" + mac.replace(":", "").substring(8).toUpperCase();
    }

    /**
     * A camera in setup mode (new, or after its reset button) with its hotspot open, the network
     * ssid with password in its reach.
     */
    public static StandInCamera installNew(CloudServer cloud, String sn, String mac, String model,
            String homeSsid, String homePassword) {
        StandInCamera camera = new StandInCamera(cloud, sn, mac, model);
        camera.reach.put(homeSsid, homePassword);
        camera.openHotspot();
        return camera;
    }

    /** The address its hotspot serves at (a joined phone's gateway): on this machine's loopback, 127.0 and its MAC's last two bytes. */
    public InetAddress address() {
        String[] b = mac.split(":");
        try {
            return InetAddress.getByAddress(new byte[]{127, 0, (byte) Integer.parseInt(b[4], 16), (byte) Integer.parseInt(b[5], 16)});
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean hotspotOpen() {
        return hotspot != null;
    }

    /** The network it joined, or null. */
    public String joined() {
        return joined;
    }

    /** Switches the camera off. */
    public synchronized void close() {
        if (hotspot != null) {
            try {
                hotspot.close();
            } catch (IOException ignored) {
            }
            hotspot = null;
        }
    }

    private synchronized void openHotspot() {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(address(), SETUP_PORT));
            hotspot = server;
            Thread thread = new Thread(() -> serve(server), "camera " + sn + " hotspot");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            throw new IllegalStateException("camera setup port " + SETUP_PORT + " taken", e);
        }
    }

    private void serve(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket phone = server.accept()) {
                String[] network = setup(phone);
                if (network != null) {
                    close(); // it leaves setup mode to join the network
                    join(network[0], network[1], network[2]);
                    return;
                }
            } catch (IOException e) {
                // the phone went away, or the hotspot closed
            }
        }
    }

    /** Reads one setup packet and answers it; the network name, password and registration id it took, or null. */
    private String[] setup(Socket phone) throws IOException {
        DataInputStream in = new DataInputStream(phone.getInputStream());
        int length = in.readInt();
        int command = in.readInt();
        int type = in.readInt();
        in.readInt(); // result: 0 from the phone
        byte[] body = new byte[Math.max(0, Math.min(length, 4096))];
        in.readFully(body);
        String[] network = null;
        if (command == SETUP_COMMAND && body.length >= 4 + 32 + 64 + 32
                && ((body[0] & 0xFF) << 8 | (body[1] & 0xFF)) == SETUP_COMMAND) {
            String name = text(body, 4, 32);
            String password = text(body, 36, 64);
            String registId = text(body, 100, 32);
            if (!name.isEmpty() && !registId.isEmpty()) {
                network = new String[]{name, password, registId};
            }
        }
        OutputStream out = phone.getOutputStream();
        out.write(ByteBuffer.allocate(16).putInt(0).putInt(command).putInt(type).putInt(network != null ? 0 : 1).array());
        out.flush();
        System.out.println("[camera stand-in] " + sn + " setup for " + (network == null ? "(refused)" : network[0]));
        return network;
    }

    /** Joins the network when its password is right and registers with the cloud; otherwise back to setup mode. */
    private void join(String name, String password, String registId) {
        try {
            Thread.sleep(1000); // joining the network
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (password.equals(reach.get(name))) {
            joined = name;
            cloud.deviceOnline("camera", sn, mac.replace(":", "").toUpperCase(), model, registId);
            cloud.cameraJoined(sn, name, address().getHostAddress());
            System.out.println("[camera stand-in] " + sn + " joined " + name + " and registered");
        } else {
            System.out.println("[camera stand-in] " + sn + " can't join " + name + ": back in setup mode");
            openHotspot();
        }
    }

    private static String text(byte[] body, int from, int length) {
        int end = from;
        while (end < from + length && body[end] != 0) {
            end++;
        }
        return new String(body, from, end - from, StandardCharsets.UTF_8);
    }
}
