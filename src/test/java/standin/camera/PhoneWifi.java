package standin.camera;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi on Robolectric's WifiManager shadow, for the start and tests: the networks on
 * the air (its scan results, 2.4 GHz, secured) and joining one as the user does in the system's
 * Wi-Fi settings (its connection info, and its DHCP gateway: a camera's hotspot serves at the
 * stand-in camera's address, on this machine); going out of a network's range (leaving home). Joining
 * and leaving broadcast the network state change, as Android does.
 */
public final class PhoneWifi {

    /** The networks on the air: name → gateway address. */
    private static final Map<String, InetAddress> AIR = new LinkedHashMap<>();

    /** The networks on the air that the phone is out of the range of. */
    private static final Set<String> AWAY = new HashSet<>();

    private PhoneWifi() {
    }

    /** A network (a home router, a camera's hotspot) comes on the air, served at gateway. */
    public static void onAir(String ssid, InetAddress gateway) {
        AIR.put(ssid, gateway);
        AWAY.remove(ssid);
        scan();
    }

    /** The phone's scan results: the networks on the air in its range. */
    private static void scan() {
        List<ScanResult> results = new ArrayList<>();
        for (String name : AIR.keySet()) {
            if (AWAY.contains(name)) {
                continue;
            }
            ScanResult result = new ScanResult();
            result.SSID = name;
            result.BSSID = bssid(name);
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            result.frequency = 2437;
            result.level = -50;
            results.add(result);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** The phone joins that network (back in its range if it had gone away); false when it isn't on the air. */
    public static boolean join(String ssid) {
        if (!AIR.containsKey(ssid)) {
            return false;
        }
        AWAY.remove(ssid);
        scan();
        byte[] gateway = AIR.get(ssid).getAddress();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // getSSID gives it in double quotes, as Android does
        shadowOf(info).setBSSID(bssid(ssid));
        shadowOf(info).setNetworkId(new ArrayList<>(AIR.keySet()).indexOf(ssid));
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // as Android packs an IPv4 address into an int: the first byte lowest
        dhcp.gateway = (gateway[0] & 0xFF) | (gateway[1] & 0xFF) << 8 | (gateway[2] & 0xFF) << 16 | (gateway[3] & 0xFF) << 24;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        changed(NetworkInfo.DetailedState.CONNECTED, info);
        return true;
    }

    /** The phone goes out of that network's range (leaves home): it is off the scan results and, if joined, dropped. */
    public static void leave(String ssid) {
        AWAY.add(ssid);
        scan();
        if (wifi().getConnectionInfo() != null && ("\"" + ssid + "\"").equals(wifi().getConnectionInfo().getSSID())) {
            WifiInfo none = ShadowWifiInfo.newInstance();
            shadowOf(wifi()).setConnectionInfo(none);
            changed(NetworkInfo.DetailedState.DISCONNECTED, none);
        }
    }

    /** A network's access point address: by its place on the air. */
    private static String bssid(String ssid) {
        return String.format("02:00:00:00:00:%02x", new ArrayList<>(AIR.keySet()).indexOf(ssid) + 1);
    }

    /** What Android broadcasts when the phone's Wi-Fi connection changes (WifiManager.NETWORK_STATE_CHANGED_ACTION). */
    private static void changed(NetworkInfo.DetailedState state, WifiInfo info) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        if (state == NetworkInfo.DetailedState.CONNECTED) {
            intent.putExtra(WifiManager.EXTRA_BSSID, info.getBSSID());
            intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        }
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }
}
