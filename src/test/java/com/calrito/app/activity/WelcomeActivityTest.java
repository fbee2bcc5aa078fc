/*
 * Checks WelcomeActivity's handover to MainActivity under Robolectric's paused main looper, moving
 * the clock with idleFor to test the timed start. The network state comes from the static flags
 * NetWorkUtils.NETWORK and ISWIFIPROXY. One test flips them and restores them in finally, because
 * every test in the JVM reads them. dialogTitle reads the title of the newest dialog and fails if
 * that dialog is not showing.
 */
package com.calrito.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.utils.NetWorkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void handsOverToMainActivityWhosePagerHoldsThreePages() {
        WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
        // Three seconds of looper time let the delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from that same intent shows the handover gives a working screen
        // whose pager has three pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(3, main.viewpager.getAdapter().getCount());
    }

    @Test
    public void withNetworkMainActivityStartsAfterThreeSecondsOrAtOnceOnTheButtonAndOnlyOnce() {
        WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
        // With a network no dialog is shown, and 2900 ms is not yet enough for the timed start.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The button starts MainActivity at once and finishes the splash.
        splash.btn.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Idling past the three seconds afterwards starts nothing more, so the timer does not
        // start a second copy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A proxy (even with a network) shows "网络异常", no network "无网络"; neither leaves for
     * MainActivity, and "设置网络" opens the network settings. "退出" is never pressed: it ends the JVM.
     */
    @Test
    public void proxyOrNoNetworkBlocksWithADialogWhoseSettingsButtonOpensTheNetworkSettings() {
        try {
            NetWorkUtils.ISWIFIPROXY = true;
            WelcomeActivity proxied = Robolectric.setupActivity(WelcomeActivity.class);
            // The proxy check comes first and gives its own title even though a network is
            // present.
            assertEquals("网络异常", dialogTitle());

            NetWorkUtils.ISWIFIPROXY = false;
            NetWorkUtils.NETWORK = false;
            WelcomeActivity offline = Robolectric.setupActivity(WelcomeActivity.class);
            assertEquals("无网络", dialogTitle());

            // Five seconds pass and neither splash has started any screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(proxied).getNextStartedActivity());
            assertNull(shadowOf(offline).getNextStartedActivity());

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button of the latest dialog, the offline one, has just been clicked;
            // idle lets its work run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The settings screen is started, but the splash is not finished.
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
            assertFalse(offline.isFinishing());
        } finally {
            // Puts back the defaults the other tests assume: no proxy, network up.
            NetWorkUtils.ISWIFIPROXY = false;
            NetWorkUtils.NETWORK = true;
        }
    }

    /**
     * Fails the test unless the latest dialog is showing, then returns the text of its alertTitle
     * view.
     */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }
}
