package standin.camera;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi on Robolectric's WifiManager shadow, for the start and tests: the networks on
 * the air (its scan results, 2.4 GHz, secured) and joining one as the user does in the system's
 * Wi-Fi settings (its connection info, and its DHCP gateway: a camera's hotspot serves at the
 * stand-in camera's address, on this machine).
 */
public final class PhoneWifi {

    /** The networks on the air: name → gateway address. */
    private static final Map<String, InetAddress> AIR = new LinkedHashMap<>();

    private PhoneWifi() {
    }

    /** A network (a home router, a camera's hotspot) comes on the air, served at gateway. */
    public static void onAir(String ssid, InetAddress gateway) {
        AIR.put(ssid, gateway);
        List<ScanResult> results = new ArrayList<>();
        for (String name : AIR.keySet()) {
            ScanResult result = new ScanResult();
            result.SSID = name;
            result.BSSID = String.format("02:00:00:00:00:%02x", results.size() + 1);
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            result.frequency = 2437;
            result.level = -50;
            results.add(result);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** The phone joins that network; false when it isn't on the air. */
    public static boolean join(String ssid) {
        if (!AIR.containsKey(ssid)) {
            return false;
        }
        byte[] gateway = AIR.get(ssid).getAddress();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // getSSID gives it in double quotes, as Android does
        shadowOf(info).setNetworkId(new ArrayList<>(AIR.keySet()).indexOf(ssid));
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // as Android packs an IPv4 address into an int: the first byte lowest
        dhcp.gateway = (gateway[0] & 0xFF) | (gateway[1] & 0xFF) << 8 | (gateway[2] & 0xFF) << 16 | (gateway[3] & 0xFF) << 24;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        return true;
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }
}
