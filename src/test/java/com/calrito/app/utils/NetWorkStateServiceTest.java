/*
 * Robolectric test that starts NetWorkStateService, then sends connectivity broadcasts while
 * shadowing the active network and setting the http.proxyHost and http.proxyPort system
 * properties. After each broadcast it checks the static flags NetWorkUtils.NETWORK and ISWIFIPROXY
 * and which activity, if any, the application started. The test depends on its order: a proxy
 * first appears, then stays, then goes away.
 */
package com.calrito.app.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.activity.DialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * The properties and the static flags outlive a test, so they go back to no proxy and network
     * on.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        NetWorkUtils.ISWIFIPROXY = false;
        NetWorkUtils.NETWORK = true;
    }

    /**
     * Each connectivity change updates both flags; a proxy that appears opens DialogActivity with
     * "isProxy", which shows the proxy dialog. A proxy that stays, or none, opens nothing.
     */
    @Test
    public void connectivityChangesUpdateTheStateAndAnAppearingProxyShowsTheProxyDialog() {
        Robolectric.buildService(NetWorkStateService.class).create();
        // Drops any starts recorded while the service was created, so only starts caused by
        // broadcasts are checked.
        shadowOf(app).clearNextStartedActivities();

        // No active network makes NETWORK false.
        connectivity.setActiveNetworkInfo(null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        connectivityChanged();
        assertFalse(NetWorkUtils.NETWORK);
        assertTrue(NetWorkUtils.ISWIFIPROXY);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("isProxy", started.getStringExtra("flag"));
        Robolectric.buildActivity(DialogActivity.class, started).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        // The proxy is unchanged, so this broadcast starts nothing.
        connectivityChanged();
        assertNull(shadowOf(app).getNextStartedActivity());

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only the host is cleared; the port stays 8888, and the proxy still counts as gone.
        System.clearProperty("http.proxyHost");
        connectivityChanged();
        assertTrue(NetWorkUtils.NETWORK);
        assertFalse(NetWorkUtils.ISWIFIPROXY);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to the receiver on the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
