/*
 * Reads the Wi-Fi state and this device's IPv4 address, and derives hub addresses from it.
 * getIpAddress turns the WifiManager int into dotted text; getHubId keeps its last part, and
 * getIpForHubId swaps that part for another id. Failures come back as the text "error" rather than
 * as an exception. The skipped-network-check flag lives in the default shared preferences.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

/**
 * This device's Wi-Fi state and address. A hub id is the last part of the host's address on the
 * local /24 network.
 */
public class HubId {

    public static String getIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // For example, the int 0x0101A8C0 has low byte 0xC0, so it reads 192.168.1.1.
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // Zero means no address is assigned, as when Wi-Fi is not connected.
            if (ip == 0) {
                return "error";
            }
            // The address is stored with its first part in the lowest byte
            return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
        } catch (Exception e) {
            // Any other failure, such as a null WifiManager, also yields "error".
            return "error";
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkCheckSkipped(Context context) {
        // Defaults to false when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("network_check_skipped", false);
    }

    public static void setNetworkCheckSkipped(Context context, boolean skipped) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("network_check_skipped", skipped).apply();
    }

    public static String getIpForHubId(Context context, int hubId) {
        String ip = getIpAddress(context);
        return ip.substring(0, ip.lastIndexOf(".") + 1) + hubId;
    }

    public static String getHubId(Context context) {
        String ip = getIpAddress(context);
        return ip.substring(ip.lastIndexOf(".") + 1);
    }
}
