package com.calrito.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The network state the screens check: whether there is a connection and whether it goes through
 * a proxy.
 */
public class NetWorkUtils {

    public static boolean NETWORK = false;
    public static boolean ISWIFIPROXY = false;

    /**
     * A proxy is set when the system names a proxy host and port.
     */
    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        ISWIFIPROXY = !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
        return ISWIFIPROXY;
    }

    public static boolean initNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        NETWORK = info != null && info.isConnected();
        return NETWORK;
    }

    /**
     * Opens the system's network settings.
     */
    public static void openSetting_fast(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Cuts list into chunks of size elements, the last one possibly shorter.
     */
    public static List<List<?>> splitList(List<?> list, int size) {
        List<List<?>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }
}
