/*
 * Tests the me page of MainActivity: sign-in and sign-out through the AlibcLogin session, the
 * avatar drawn by Glide, and the grids and banners built from the server's user.json. Each test
 * starts with no session. tearDown clears the session again, sets AlibcTradeSDK back to state 2,
 * and stops the loopback avatar server if session created one. The helpers entry and started read
 * the fields main and content, so openMeTab, or the test itself, must fill them first.
 */
package com.calrito.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.activity.AlibcProxyActivity;
import com.calrito.app.activity.MainActivity;
import com.calrito.app.activity.SearchActivity;
import com.calrito.app.activity.SearchExActivity;
import com.calrito.app.base.BaseWebActivity;
import com.calrito.server.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuserFragmentTest {

    private MainActivity main;
    private LinearLayout content;
    private TextView name;
    private HttpServer avatars;

    @Before
    public void setUp() {
        // A session left behind by another test would show a signed-in header.
        AlibcLogin.getInstance().setSession(null);
    }

    @After
    public void tearDown() {
        AlibcLogin.getInstance().setSession(null);
        // Other tests expect the SDK ready at state 2, which
        // signedInUserShowsOnceTheTradeSdkIsReady lowers to 0.
        AlibcTradeSDK.initState.state = 2;
        if (avatars != null) {
            avatars.stop(0);
        }
    }

    /** Starts the main screen, opens its me tab (page 3) and waits for the given number of rows. */
    private void openMeTab(int rows) throws Exception {
        // Called only for what TestSupport.backend() sets up; the returned server is not kept.
        TestSupport.backend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        // rb_me selects pager index 2.
        assertEquals(2, main.viewpager.getCurrentItem());
        content = (LinearLayout) main.findViewById(R.id.user_content);
        name = (TextView) main.findViewById(R.id.login_name);
        // rows counts every child of user_content, grids and banners together; for example, 4
        // means two grids, each followed by its banner.
        TestSupport.waitFor(() -> content.getChildCount() == rows);
    }

    private View entry(int row, int position) {
        // The entry view is built straight from the adapter, so a click reaches only the listeners
        // that getView sets on it.
        GridView grid = (GridView) content.getChildAt(row);
        return grid.getAdapter().getView(position, null, grid);
    }

    private Intent started(Class<?> screen) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the one-slot array keeps it
        // instead of reading it a second time.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // A null class skips the check, for intents that name no screen, such as the cart's
        // stub-trade url.
        if (screen != null) {
            assertEquals(screen.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** A session whose avatar, a square picture, is served on loopback. */
    private Session session() throws Exception {
        // A 40x40 opaque square, PNG encoded, so roundness can later be read from the alpha of its
        // corner pixel.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back for the avatar url.
        avatars = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        avatars.createContext("/a.png", ex -> {
            // Every request gets the same bytes, with a content length that matches them.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        avatars.start();
        Session s = new Session();
        s.nick = "小鱼";
        s.avatarUrl = "http://127.0.0.1:" + avatars.getAddress().getPort() + "/a.png";
        s.openId = "open-1";
        return s;
    }

    /**
     * Returns a bitmap only once Glide has set a GlideBitmapDrawable; any other drawable, or none,
     * gives null, and the tests poll on that.
     */
    private static Bitmap avatar(ImageView icon) {
        Drawable d = icon.getDrawable();
        return d != null && d.getCurrent() instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d.getCurrent()).getBitmap() : null;
    }

    @Test
    public void meTabSignsInAndOutAndShowsTheServersGrids() throws Exception {
        openMeTab(4);
        View header = main.findViewById(R.id.tb_login);
        ImageView icon = (ImageView) main.findViewById(R.id.login_icon);

        // Without a session the header tap fails to sign in, and the name keeps the sign-in
        // prompt.
        header.performClick();
        assertEquals("登录失败 ", ShadowToast.getTextOfLatestToast());
        assertEquals("淘宝登录", name.getText().toString());

        // With a session the tap signs in and shows the nick; the avatar arrives later from the
        // loopback server.
        AlibcLogin.getInstance().setSession(session());
        header.performClick();
        assertEquals("登录成功 ", ShadowToast.getTextOfLatestToast());
        assertEquals("小鱼", name.getText().toString());
        TestSupport.waitFor(() -> avatar(icon) != null);

        // 12 entries in pages of 8, each page followed by its banner.
        assertEquals(8, ((GridView) content.getChildAt(0)).getAdapter().getCount());
        assertEquals(4, ((GridView) content.getChildAt(2)).getAdapter().getCount());
        assertEquals(R.id.user_image, ((LinearLayout) content.getChildAt(1)).getChildAt(0).getId());
        // While signed in, entry 1 of the first grid reads 退出登录.
        assertEquals("退出登录", ((TextView) entry(0, 1).findViewById(R.id.text)).getText().toString());

        // Signing out restores the prompt, puts a plain BitmapDrawable back in the icon, and
        // leaves a session whose nick is null.
        entry(0, 1).performClick();
        assertEquals("登出成功 ", ShadowToast.getTextOfLatestToast());
        assertEquals("淘宝登录", name.getText().toString());
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        assertNull(AlibcLogin.getInstance().getSession().nick);
    }

    /**
     * Real pixels need the native graphics sandbox. A second sandbox cannot bind the backend's port,
     * so this one leaves the backend alone; the sign-in header needs none.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signedInAvatarIsDrawnRound() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sign-in header sits on the main screen, so no tab switch or wait for rows is needed.
        ImageView icon = (ImageView) main.findViewById(R.id.login_icon);
        AlibcLogin.getInstance().setSession(session());
        main.findViewById(R.id.tb_login).performClick();
        TestSupport.waitFor(() -> avatar(icon) != null);
        Bitmap b = avatar(icon);
        // getPixel returns ARGB, so >>> 24 takes the alpha: 0 in the corner and 0xff in the centre
        // means the square was clipped to a circle.
        assertEquals(0, b.getPixel(0, 0) >>> 24);
        assertEquals(0xff, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24);
    }

    @Test
    public void entriesAreRoutedByTheirUrl() throws Exception {
        openMeTab(4);
        entry(0, 2).performClick(); // tb_cart
        // The cart entry starts an intent that only carries a data url, so no class is checked.
        assertEquals("stub-trade://cart", started(null).getDataString());
        entry(0, 3).performClick(); // tb_order
        assertEquals("order", started(AlibcProxyActivity.class).getStringExtra("action"));
        entry(0, 4).performClick(); // cha
        started(SearchActivity.class);
        entry(0, 5).performClick(); // cate_word: the title is the keyword, cate is left to SearchExActivity
        Bundle ex = started(SearchExActivity.class).getBundleExtra("ex");
        assertEquals("连衣裙", ex.getString("keywords"));
        assertNull(ex.getString("cate"));
        entry(0, 6).performClick(); // msg=
        assertEquals("客服时间 9:00-18:00", ShadowToast.getTextOfLatestToast());
        entry(0, 7).performClick();
        assertEquals("https://help.calrito.invalid/faq", started(BaseWebActivity.class).getStringExtra("url"));
        entry(2, 0).performClick(); // a // link gets https
        assertEquals("https://help.calrito.invalid/about", started(BaseWebActivity.class).getStringExtra("url"));
        // Child 1 is the banner after the first grid, and its click opens its own url.
        content.getChildAt(1).performClick(); // the first page's banner
        assertEquals("https://act.calrito.invalid/vip", started(BaseWebActivity.class).getStringExtra("url"));
        entry(2, 3).performClick(); // fankui, unknown
        assertEquals("攻城狮正在加速开发中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserShowsOnceTheTradeSdkIsReady() throws Exception {
        AlibcLogin.getInstance().setSession(session());
        // At state 0 the header stays on the prompt for two seconds of looper time despite the
        // session; once the state is 2, the nick appears within two more seconds without another
        // tap.
        AlibcTradeSDK.initState.state = 0;
        openMeTab(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("淘宝登录", name.getText().toString());
        AlibcTradeSDK.initState.state = 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("小鱼", name.getText().toString());
    }

    @Test
    public void closedBannersLeaveOnlyTheGrids() throws Exception {
        BackendServer backend = TestSupport.backend();
        String user;
        try (Scanner in = new Scanner(BackendServer.class.getResourceAsStream("/backend/user.json"), "UTF-8")) {
            // With \A as the delimiter, next() returns the whole resource as one token.
            user = in.useDelimiter("\\A").next();
        }
        // Setting isopen to false for cate_header_hengfu drops the banners, so only the two grids
        // remain as rows.
        backend.put("user.json", user.replace("\"cate_header_hengfu\":{\"isopen\":true", "\"cate_header_hengfu\":{\"isopen\":false"));
        try {
            openMeTab(2);
            assertTrue(content.getChildAt(1) instanceof GridView);
        } finally {
            // The original user.json goes back even if an assertion fails, because the backend is
            // shared by the other tests.
            backend.put("user.json", user);
        }
    }
}
