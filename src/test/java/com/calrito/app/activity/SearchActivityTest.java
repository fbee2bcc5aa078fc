/*
 * Tests SearchActivity against the backend's goods.json and ali.json: searching, the results grid
 * and its paging, the sort tabs, history kept in SharedPreferences, hot words, suggestions and the
 * coupon links of opened items. Grid counts show which source answered and how many pages arrived,
 * so most checks wait until the count reaches a set number. After each test the static abramApi is
 * cleared and replaced backend files are restored. openItem, grid and count are package-visible so
 * other tests can reuse them.
 */
package com.calrito.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrito.app.R;
import com.calrito.app.TestSupport;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.base.BaseWebActivity;
import com.calrito.app.bean.AbramApi;
import com.calrito.app.fragment.CateFragmentTest;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Prefix of the coupon urls; tests append the tid and, when the click url carries an id,
     * &activityId= and that id.
     */
    private static final String COUPON = "https://coupon.calrito.invalid/get?tid=";

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @After
    public void tearDown() throws Exception {
        // abramApi is static, so a value set by one test would change how items open in the next.
        BaseApplication.abramApi = null;
        TestSupport.restoreBackend();
    }

    @Test
    public void searchShowsBothSourcesAndAnItemOpensItsCoupon() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        ((TextView) a.findViewById(R.id.search_edit)).setText("连衣裙");
        a.findViewById(R.id.sou_click).performClick();
        // Results show only once the backend answer is handled on the main looper, so the views
        // are checked after the grid holds the expected 15 items.
        TestSupport.waitFor(() -> count(a) == 15);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sou_index).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());

        assertEquals(COUPON + "500041&activityId=20041", openItem(a, 0).getStringExtra("url"));

        // The results grid pulls up only: a finger dragging it down starts no refresh.
        PullToRefreshGridViewEx ptr = a.findViewById(R.id.pull_refresh_grid);
        // pullDown drags the grid downward; idling 3 s gives any refresh it started time to show,
        // so isRefreshing stays false only if none began.
        CateFragmentTest.pullDown(ptr);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ptr.isRefreshing());

        a.findViewById(R.id.search_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyIsSavedNewestFirstAtMostTwentyAndDeletable() throws Exception {
        // Builds the JSON array ["k1", …, "k20"]: a full history of twenty words, with k20 the
        // newest.
        StringBuilder saved = new StringBuilder("[\"k1\"");
        for (int i = 2; i <= 20; i++) {
            saved.append(",\"k").append(i).append('"');
        }
        prefs().edit().putString("his_sou_str", saved + "]").commit();
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        ViewGroup his = a.findViewById(R.id.sou_his_tag);
        assertEquals(View.VISIBLE, a.findViewById(R.id.his_sou_layout).getVisibility());
        assertEquals(20, his.getChildCount());
        // Chips are shown newest first, so k20 leads.
        assertEquals("k20", text(his.getChildAt(0)));

        // A tapped chip searches and moves to the end; a new word drops the oldest.
        chip(his, "k5").performClick();
        assertEquals("k5", ((TextView) a.findViewById(R.id.search_edit)).getText().toString());
        ((TextView) a.findViewById(R.id.search_edit)).setText("new");
        a.findViewById(R.id.sou_click).performClick();
        // Tapping k5 moved it to the end and searching new dropped k1, the oldest, to keep twenty:
        // the saved array runs k2, k3, k4, k6 … k20, k5, new, and the chips show new then k5.
        assertEquals(20, his.getChildCount());
        assertEquals("new", text(his.getChildAt(0)));
        assertEquals("k5", text(his.getChildAt(1)));
        String now = prefs().getString("his_sou_str", "");
        assertTrue(now, now.startsWith("[\"k2\",\"k3\",\"k4\",\"k6\"") && now.endsWith("\"k20\",\"k5\",\"new\"]"));

        // A fresh activity reads the saved history back, which shows it was persisted.
        SearchActivity again = Robolectric.setupActivity(SearchActivity.class);
        ViewGroup his2 = again.findViewById(R.id.sou_his_tag);
        assertEquals("new", text(his2.getChildAt(0)));
        again.findViewById(R.id.delete_his_sou).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.his_sou_layout).getVisibility());
        assertEquals(0, his2.getChildCount());
        assertEquals("[]", prefs().getString("his_sou_str", ""));
    }

    @Test
    public void hotWordsAndSuggestionsStartSearches() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        ViewGroup hot = a.findViewById(R.id.sou_dajia_tag);
        // The eight hot words arrive from the backend; chips can be tapped only after that.
        TestSupport.waitFor(() -> hot.getChildCount() == 8);
        ListView words = a.findViewById(R.id.words_list);

        // Text the app sets itself asks for no suggestions.
        chip(hot, "连衣裙").performClick();
        TestSupport.waitFor(() -> count(a) == 15);
        // The sleep and idle let any suggestion request the chip text might have started come
        // back, so an empty, hidden list proves none was made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, words.getAdapter().getCount());
        assertEquals(View.GONE, words.getVisibility());
        assertEquals("连衣裙", text(((ViewGroup) a.findViewById(R.id.sou_his_tag)).getChildAt(0)));

        // Typed text does, with the typed word in grey.
        TextView edit = a.findViewById(R.id.search_edit);
        edit.setText("碎花");
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sou_index).getVisibility());
        TestSupport.waitFor(() -> words.getAdapter().getCount() == 7);
        Spanned first = (Spanned) words.getAdapter().getItem(0);
        assertEquals("连衣裙 碎花", first.toString());
        ForegroundColorSpan[] spans = first.getSpans(0, first.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.GRAY, spans[0].getForegroundColor());
        // The span covers characters 4 to 6: the two typed characters that follow the
        // three-character first word and the space.
        assertEquals(4, first.getSpanStart(spans[0]));
        assertEquals(6, first.getSpanEnd(spans[0]));

        // Choosing a suggestion puts it in the box, hides the list and searches it; 6 is the count
        // the backend gives for that phrase.
        words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
        assertEquals("连衣裙 碎花", edit.getText().toString());
        assertEquals(View.GONE, words.getVisibility());
        TestSupport.waitFor(() -> count(a) == 6);
    }

    @Test
    public void emptyBoxToastsAndShortOrEmptyPagesFallBackToTheSecondSource() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        a.findViewById(R.id.sou_click).performClick();
        assertEquals("请输入关键词后再搜索!", ShadowToast.getTextOfLatestToast());

        // "女": a full first page (41); near its end page 2 (5, short), then the second source (13).
        search(a, "女");
        TestSupport.waitFor(() -> count(a) == 41);
        GridView grid = grid(a);
        // Position 40 is the last of 41, so the grid reaches its end and asks for more; 41 + 5 +
        // 13 = 59 once the short page 2 and the second source have both arrived.
        grid.setSelection(40);
        TestSupport.waitFor(() -> count(a) == 59);

        // Nothing from the first source: the second source alone.
        search(a, "凉鞋");
        TestSupport.waitFor(() -> count(a) == 3);

        // Nothing anywhere: the no-data view.
        search(a, "没有这个");
        TestSupport.waitFor(() -> a.findViewById(R.id.no_datas).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertEquals(0, count(a));
    }

    @Test
    public void sortTabRestartsTheSearchInItsOrderAndRecolours() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        search(a, "连衣裙");
        TestSupport.waitFor(() -> count(a) == 15);
        TextView price = a.findViewById(R.id.tv_jiage);
        price.performClick();
        // A sort tab empties the grid at once, before its sorted pages arrive.
        assertEquals(0, count(a));
        TestSupport.waitFor(() -> count(a) == 15);
        // In price order the first item costs 5.9 and the eighth 19.9.
        assertEquals("5.9", nowprice(a, 0));
        assertEquals("19.9", nowprice(a, 7));
        int selected = a.getResources().getColor(R.color.xuanzhong);
        int normal = a.getResources().getColor(R.color.colorNormal);
        assertEquals(selected, price.getCurrentTextColor());
        assertEquals(normal, ((TextView) a.findViewById(R.id.tv_moren)).getCurrentTextColor());

        // A tab tapped while the last tab's pages are on their way: only its own pages show.
        a.findViewById(R.id.tv_xiaoliang).performClick();
        price.performClick();
        TestSupport.waitFor(() -> count(a) == 15);
        // The sleep and idle give the earlier tab's answer time to arrive; a count still at 15
        // with 5.9 first shows that answer was dropped rather than appended.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, count(a));
        assertEquals("5.9", nowprice(a, 0));
    }

    @Test
    public void failedPagesEndTheLoadingViewWithAToast() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        // With ali.json emptied, a word only the second source holds fails: the no-data view, a
        // hidden loading view and the server-error toast are expected.
        TestSupport.backend().put("ali.json", "{}");
        search(a, "凉鞋");
        TestSupport.waitFor(() -> a.findViewById(R.id.no_datas).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertEquals("服务器异常，请尝试刷新.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With goods.json emptied as well, the first source fails too, and the same toast is
        // expected once loading ends.
        TestSupport.backend().put("goods.json", "{}");
        search(a, "连衣裙");
        TestSupport.waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("服务器异常，请尝试刷新.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponLinkTakesTheActivityIdFromTheClickUrlAndOpensAsGoMyWebSays() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        search(a, "连衣裙");
        TestSupport.waitFor(() -> count(a) == 15);
        // No activity id; "couponid="; activityId.
        assertEquals(COUPON + "500005", openItem(a, 2).getStringExtra("url"));
        assertEquals(COUPON + "500021&activityId=20021", openItem(a, 3).getStringExtra("url"));
        assertEquals(COUPON + "500001&activityId=20001", openItem(a, 4).getStringExtra("url"));

        // Without go_my_web the trade SDK opens it (its stand-in hands it to an outside app).
        BaseApplication.abramApi = new AbramApi();
        Intent trade = openItem(a, 0);
        assertEquals(Intent.ACTION_VIEW, trade.getAction());
        assertEquals(COUPON + "500041&activityId=20041", trade.getDataString());
    }

    /**
     * Clicks the item at position through a view from the adapter and waits for the activity it
     * starts; an intent with a component must target BaseWebActivity, while one without is
     * returned unchecked.
     */
    static Intent openItem(Activity a, int position) throws Exception {
        GridView grid = grid(a);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The lambda cannot assign a local variable, so the popped intent is stored in this
        // one-element array.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        if (next[0].getComponent() != null) {
            assertEquals(BaseWebActivity.class.getName(), next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /**
     * The results grid is the GridView inside the pull-to-refresh wrapper.
     */
    static GridView grid(Activity a) {
        return ((PullToRefreshGridViewEx) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    static int count(Activity a) {
        return grid(a).getAdapter().getCount();
    }

    private static void search(SearchActivity a, String word) {
        ((TextView) a.findViewById(R.id.search_edit)).setText(word);
        a.findViewById(R.id.sou_click).performClick();
    }

    private static String nowprice(SearchActivity a, int position) {
        GridView grid = grid(a);
        return text(grid.getAdapter().getView(position, null, grid).findViewById(R.id.nowprice));
    }

    /**
     * Returns the tag view whose text equals text, and fails the test when none matches.
     */
    private static View chip(ViewGroup tags, String text) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text.equals(text(tags.getChildAt(i)))) {
                return tags.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + text);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE);
    }
}
