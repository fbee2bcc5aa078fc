/*
 * Tests BaseApplication start-up: the NetWorkUtils flags it sets, the service it starts, the trade
 * SDK state, and the default uncaught handler it installs. Robolectric already runs onCreate once
 * before each test. The second test changes connectivity, the proxy properties and the SDK state,
 * calls onCreate again, and restores every global it touched in finally.
 */
package com.calrito.app.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.calrito.app.utils.NetWorkStateService;
import com.calrito.app.utils.NetWorkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startReadsTheNetworkAndStartsTheNetworkWatch() {
        // Nothing here calls onCreate, so these values come from Robolectric's own start of the
        // application.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(NetWorkUtils.NETWORK);
        assertFalse(NetWorkUtils.ISWIFIPROXY);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetWorkStateService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * A start with no network and a proxy: both are read, the trade SDK comes ready, and an uncaught
     * exception is written under files/crash and handed on to the handler that was there before.
     */
    @Test
    public void startReadsTheCurrentStateAndItsCrashHandlerLogsThenHandsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The old default handler is kept for restoring. A recording handler is installed before
        // onCreate so that the handler the app installs has it to hand on to.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            // No active network info makes NETWORK read false, and the http.proxy system
            // properties make ISWIFIPROXY read true.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "8888");
            // State 0 before and 2 after shows that onCreate brought the SDK to ready.
            AlibcTradeSDK.initState.state = 0;
            app.onCreate();

            assertFalse(NetWorkUtils.NETWORK);
            assertTrue(NetWorkUtils.ISWIFIPROXY);
            assertEquals(2, AlibcTradeSDK.initState.state);

            RuntimeException crash = new RuntimeException("boom");
            // The handler is invoked directly rather than by a dying thread; exactly one log file
            // and one hand-on are expected.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertEquals(crash, handedOn.get(0));
            File[] logs = new File(app.getFilesDir(), "crash").listFiles();
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("boom"));
        } finally {
            // These globals are shared by every test in the JVM, so they go back to the values the
            // other tests expect.
            Thread.setDefaultUncaughtExceptionHandler(before);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            NetWorkUtils.ISWIFIPROXY = false;
            NetWorkUtils.NETWORK = true;
        }
    }
}
