/*
 * Exercises MainActivity: the bottom buttons and the pager, the top search and cart buttons, the
 * two-press back exit and the red-packet popup driven by the backend's init.json. INIT is read
 * once from the classpath copy of init.json; redPacket swaps its isopen and ispopevery pair, and
 * restoreSettings puts the original back after every test. Starting activities and showing popups
 * wait on backend answers handled on the main looper, so the helpers sleep and idle, or wait with
 * TestSupport.waitFor.
 */
package com.calrito.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.base.BaseWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Unmodified settings; redPacket's replace changes anything only if this text holds the exact
     * pair "isopen":true,"ispopevery":false.
     */
    private static final String INIT = read("/backend/init.json");

    @After
    public void restoreSettings() {
        TestSupport.backend().put("init.json", INIT);
    }

    private static String read(String resource) {
        InputStream in = MainActivityTest.class.getResourceAsStream(resource);
        // The \A delimiter matches only at the start of input, so next returns the whole resource
        // as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Intent next(MainActivity main) throws Exception {
        // A start may come only after a backend answer, so it waits until one is queued, then pops
        // it so the following call sees the next one.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pagesFollowTheBottomButtonsAndTheTopButtonsOpenSearchAndCart() throws Exception {
        TestSupport.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_jiu).performClick();
        idle();
        // rb_jiu and rb_me are expected to select pages 1 and 2.
        assertEquals(1, main.viewpager.getCurrentItem());
        main.findViewById(R.id.rb_me).performClick();
        idle();
        assertEquals(2, main.viewpager.getCurrentItem());
        // Search is a button, not a page: it opens the search screen and keeps the tab checked.
        main.findViewById(R.id.rb_sou).performClick();
        idle();
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());
        // A page turned by the app checks its button.
        main.viewpager.setCurrentItem(0, false);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());

        main.findViewById(R.id.main_sou).performClick();
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());
        // The cart button is expected to fire an ACTION_VIEW intent on the cart url, not an
        // activity of this app.
        main.findViewById(R.id.cart).performClick();
        Intent cart = next(main);
        assertEquals(Intent.ACTION_VIEW, cart.getAction());
        assertEquals("stub-trade://cart", cart.getDataString());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsExits() {
        TestSupport.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first press only shows the toast; a second one soon after is expected to finish the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出『咸鱼App』", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static PopupWindow redPacket(String hongbao) throws Exception {
        // Passing the pair INIT already holds leaves the settings as they are; the result is the
        // application's latest popup, or null when none has been shown.
        TestSupport.backend().put("init.json", INIT.replace(
                "\"isopen\":true,\"ispopevery\":false", hongbao));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The answer sets abramApi; the popup waits for the main thread to be idle.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String todayMark() {
        // Today's local midnight in milliseconds, as a string: the form the app is expected to
        // save under isTodayFirst.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return String.valueOf(c.getTimeInMillis());
    }

    private static String savedMark() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE)
                .getString("isTodayFirst", "");
    }

    @Test
    public void redPacketPopsOnceADayAndItsImageOpensItsEntry() throws Exception {
        PopupWindow popup = redPacket("\"isopen\":true,\"ispopevery\":false");
        assertTrue(popup.isShowing());
        MainActivity main = (MainActivity) popup.getContentView().getContext();
        popup.getContentView().findViewById(R.id.hongbao_tag).performClick();
        assertFalse(popup.isShowing());
        assertEquals(todayMark(), savedMark());
        Intent entry = next(main);
        assertEquals(BaseWebActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("https://hongbao.calrito.invalid/today", entry.getStringExtra("url"));

        // Marked today: the next start shows none.
        assertFalse(redPacket("\"isopen\":true,\"ispopevery\":false").isShowing());
    }

    @Test
    public void redPacketRules() throws Exception {
        // With isopen false no popup appears at all, even though ispopevery is true.
        assertNull(redPacket("\"isopen\":false,\"ispopevery\":true"));
        // Marked on an earlier day: shown again, and its close button marks today.
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
                .putString("isTodayFirst", String.valueOf(Long.parseLong(todayMark()) - 86400000L)).commit();
        PopupWindow popup = redPacket("\"isopen\":true,\"ispopevery\":false");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.hongbao_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals(todayMark(), savedMark());
        // ispopevery pops even when today is marked.
        assertTrue(redPacket("\"isopen\":true,\"ispopevery\":true").isShowing());
    }
}
