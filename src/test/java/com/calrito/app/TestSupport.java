package com.calrito.app;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.calrito.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once, at the address of the app's api_base_url setting, and
 * waits for network answers, which arrive on the main looper.
 */
public final class TestSupport {

    private static BackendServer server;

    public static synchronized BackendServer backend() {
        if (server == null) {
            Context app = RuntimeEnvironment.getApplication();
            server = BackendServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        }
        return server;
    }

    /** Puts back the data files that a test replaced with put. */
    public static void restoreBackend() throws Exception {
        for (String f : new String[]{"goods.json", "ali.json"}) {
            backend().put(f, new String(Files.readAllBytes(Paths.get("stubs/resources/backend/" + f)), StandardCharsets.UTF_8));
        }
    }

    /**
     * Idles the main looper until condition holds; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }

    private TestSupport() {
    }
}
