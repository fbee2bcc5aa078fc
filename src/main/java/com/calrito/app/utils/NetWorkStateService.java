/*
 * A service that listens for connectivity broadcasts while it is alive. Each broadcast refreshes
 * NetWorkUtils.NETWORK and ISWIFIPROXY, and DialogActivity opens with flag isProxy when a proxy
 * newly appears.
 */
package com.calrito.app.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.calrito.app.activity.DialogActivity;

/**
 * Follows connectivity changes, keeps NetWorkUtils current, and shows the proxy dialog when a
 * proxy appears.
 */
public class NetWorkStateService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The old flag is read before isWifiProxy overwrites it. The dialog therefore shows
            // only on a change from no proxy to proxy, not on every broadcast while one stays set.
            boolean wasProxy = NetWorkUtils.ISWIFIPROXY;
            NetWorkUtils.initNetStatus(context);
            if (NetWorkUtils.isWifiProxy(context) && !wasProxy) {
                Intent dialog = new Intent(context, DialogActivity.class);
                dialog.putExtra("flag", "isProxy");
                // Starting an activity from a service context requires a new task.
                dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialog);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
