/*
 * Shows search results for a keyword and category in a pull-to-refresh grid, loading them page by
 * page from two server sources. onCreate reads the search from the intent, resets the list with
 * ajaxSouContentPre and asks ajaxSouContent for the first page. A short or empty page from that
 * source hands paging to ajaxAliSo, and scrolling near the end asks whichever source is in use for
 * its next page. All results go into itemArray, which the adapter shows, while souRequests holds
 * the pending requests so that a reset can drop them. Tapping an item turns its click url into an
 * activity id and asks high for a coupon url to open, and the five sort tabs restart the search
 * with a different sort.
 */
package com.calrito.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.calrito.app.R;
import com.calrito.app.adapter.ItemsAdapter;
import com.calrito.app.base.BaseActivity;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.bean.High;
import com.calrito.app.bean.Item;
import com.calrito.app.bean.itemBody;
import com.calrito.app.utils.HttpMethods;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class SearchExActivity extends BaseActivity implements View.OnClickListener {

    private HeaderGridView refreshView = null;
    private WeakHandler handler = new WeakHandler();
    private Gson gson = new Gson();
    /**
     * Sent with every ajaxAliSo and ajaxHaoQuan request.
     */
    private String who = "calrito";
    /**
     * Page number of the first source. ajaxSouContent increments it before asking, so after a
     * reset to 0 the first request is for page 1.
     */
    private int page = 0;
    /**
     * Page number of the second source, counted the same way. While it is above 0, scrolling pages
     * through ajaxAliSo instead of ajaxSouContent.
     */
    private int pageHaoQuan = 0;
    /**
     * A first-source page with fewer items than this counts as its last page; for example, 30
     * items make ajaxSouContent go on to ajaxAliSo.
     */
    private int pageSize = 41;
    private String keywords = "";
    private String cate = "all";
    /**
     * Item count at which the last scroll-triggered load started, so repeated scroll events at the
     * same count do not ask for the same page again. Every reset sets it back to 0.
     */
    private int totalFlag = 0;
    /**
     * Result requests of the current list. A new search, sort or pull-down unsubscribes them, so a
     * late answer for the old list is dropped.
     */
    private CompositeSubscription souRequests = new CompositeSubscription();
    /**
     * The list the grid shows. Every load appends to it in place and then notifies itemAdpt, and
     * startNative indexes into it.
     */
    private ArrayList<itemBody> itemArray = new ArrayList<>();
    /**
     * Starts with its own empty list; onCreate gives it itemArray before the grid receives the
     * adapter.
     */
    private ItemsAdapter itemAdpt = new ItemsAdapter(new ArrayList<itemBody>(),this);
    private Map<String, String> trackParam;
    /**
     * Sort sent to the first source: null for the default tab, otherwise one of sale, hot, new or
     * price.
     */
    private String sort;

    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.search_title)
    TextView search_title;
    @Bind(R.id.sou_index)
    View sou_index;
    @Bind(R.id.pull_refresh_grid)
    PullToRefreshGridViewEx pullRefreshGrid;
    @Bind(R.id.sou_click)
    View sou_click;
    @Bind(R.id.loading)
    LinearLayout prgBarLayout;
    @Bind(R.id.no_datas)
    LinearLayout no_datas;
    @Bind(R.id.tv_moren)
    TextView tv_moren;
    @Bind(R.id.tv_zhekou)
    TextView tv_zhekou;
    @Bind(R.id.tv_xiaoliang)
    TextView tv_xiaoliang;
    @Bind(R.id.tv_zuixin)
    TextView tv_zuixin;
    @Bind(R.id.tv_jiage)
    TextView tv_jiage;

    @Override
    protected int getLayout() {
        return R.layout.activity_searchex;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BOTH allows pulling down to reload and pulling up; the pull-up handler only closes the
        // refresh indicator.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        // Spacing and the adapter are set on this inner HeaderGridView, not on the pull-to-refresh
        // wrapper.
        refreshView = (HeaderGridView) pullRefreshGrid.getRefreshableView();
        refreshView.setHorizontalSpacing(10);
        refreshView.setVerticalSpacing(10);
        // The search arrives in the bundle extra ex. A missing keywords or cate key keeps the
        // defaults, an empty keyword and all.
        Bundle bundle = getIntent().getBundleExtra("ex");
        keywords = bundle.getString("keywords") == null ? keywords : bundle.getString("keywords");
        // An empty keyword shows a fixed title instead.
        search_title.setText("".equals(keywords) ? "咸鱼App" : keywords);
        cate = bundle.getString("cate") == null ? cate : bundle.getString("cate");
        itemAdpt.setArrayList(itemArray);
        refreshView.setAdapter(itemAdpt);
        // Reset before the first request, because ajaxSouContentPre sets page to 0 and
        // ajaxSouContent increments it to 1.
        ajaxSouContentPre();
        ajaxSouContent();

        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is used as the index into itemArray; negative ids open
                // nothing.
                long itemPosition = parent.getAdapter().getItemId(position);
                if (itemPosition >= 0) {
                    startNative(itemPosition);
                }
            }
        });
        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads once fewer than 10 items remain past the first visible one. Example with
                // 41 items: at firstVisibleItem 32, 41 - 10 = 31 < 32, so the next page is
                // requested and totalFlag becomes 41, and later events at 41 items are skipped
                // until the list grows. A grid with fewer than 10 items never triggers a load.
                if ((totalItemCount - 10 >= 0) && ((totalItemCount - 10) < firstVisibleItem) && totalFlag != totalItemCount) {
                    totalFlag = totalItemCount;
                    // Once the second source has been used, further pages come from it and not
                    // from the first source.
                    if (pageHaoQuan > 0) {
                        ajaxAliSo();
                    } else {
                        ajaxSouContent();
                    }
                }
            }
        });
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The same reset as ajaxSouContentPre, except that the loading, no-data and index
                // views are left as they are.
                souRequests.clear();
                itemArray.clear();
                itemAdpt.notifyDataSetChanged();
                page = 0;
                totalFlag = 0;
                pageHaoQuan = 0;
                ajaxSouContent();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads no data; it closes the indicator after 1000 ms. By then the field
                // may be null if the views have been unbound.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != pullRefreshGrid) {
                            pullRefreshGrid.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
        // Opens SearchActivity on top of this screen to start a new search.
        sou_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchExActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The five sort tabs share the onClick method below.
        tv_moren.setOnClickListener(this);
        tv_zhekou.setOnClickListener(this);
        tv_xiaoliang.setOnClickListener(this);
        tv_zuixin.setOnClickListener(this);
        tv_jiage.setOnClickListener(this);
    }


    /**
     * URL 截取参数部分
     *
     * @param strURL 输入的URL
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        // Leading and trailing spaces are trimmed before the split.
        String s = strURL.trim();
        // Only the text between the first and second ? is kept: "a?b=1&c" gives "b=1&c". With no
        // ?, or with nothing after it, the result is null.
        String[] arrSplit = s.split("[?]");
        if (s.length() > 1 && arrSplit.length > 1 && null != arrSplit[1]) {

            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }

    /**
     * 解析出url参数中的键值对,并存放到map 中去
     *
     * @param URL url地址
     * @return url请求参数部分
     */
    public static Map<String, String> URLParamTurnMap(String URL) {
        // Never returns null; a url without a query gives an empty map.
        Map<String, String> mapRequest = new HashMap<>();

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam != null) {
            //每个键值为一组
            String[] arrSplit = strUrlParam.split("[&]");
            for (String s : arrSplit) {
                // "b=1" maps b to 1, while "k=x=y" keeps only x. A bare "c" maps to an empty
                // string, an empty part is skipped, and a repeated key replaces the earlier value.
                String[] arrSplitEqual = s.split("[=]");

                //解析出键值
                if (arrSplitEqual.length > 1) {
                    //正确解析
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

                } else {
                    if (!"".equals(arrSplitEqual[0])) {
                        //只有参数没有值，值记为空串
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
        }
        return mapRequest;
    }


    private void startNative(long itemPosition) {
        String url = itemArray.get((int) itemPosition).getPc_click_url();
        String tid = itemArray.get((int) itemPosition).getTid();
        // Without a url or a tid nothing is requested; only a toast is shown.
        if (url == null || "".equals(url.trim()) || tid == null || "".equals(tid)) {
            Toast.makeText(SearchExActivity.this, "亲,网络拥堵OX0001...请返回重试!", Toast.LENGTH_LONG).show();
        } else if (url.startsWith("couponid=")) {
            url = url.substring(9);
            high(tid, url);
        } else {
            // Otherwise the activity id is read from the url's query, checking activityId before
            // activity_id, and an empty id is sent when neither is present.
            Map<String, String> map_data = URLParamTurnMap(url.trim());
            if (map_data.containsKey("activityId")) {
                high(tid, map_data.get("activityId"));
            } else if (map_data.containsKey("activity_id")) {
                high(tid, map_data.get("activity_id"));
            } else {
                high(tid, "");
            }
        }
    }

    /**
     * Opens the coupon url returned for tid and activity. A failed request shows a toast.
     */
    private void high(String tid, String activity) {
        HttpMethods.getInstance().high(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SearchExActivity.this, "亲,网络拥堵OX0001...请返回重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String s) {
                High highInfo = gson.fromJson(s, High.class);
                String url = highInfo.getDatas().getCoupon_click_url();
                alibcShowUrl(url);
            }
        }, tid, activity);
    }

    /**
     * Opens AlibcWebActivity with the item's click url and tid; login calls it after a successful
     * login.
     */
    private void startAlibcWebActivity(long itemPosition) {
        Intent intent = new Intent(this, AlibcWebActivity.class);
        intent.putExtra("url", itemArray.get((int) itemPosition).getPc_click_url());
        intent.putExtra("tid", itemArray.get((int) itemPosition).getTid());
        startActivity(intent);
    }

    /**
     * itemPosition indexes itemArray, as in startNative. Both callbacks do nothing when
     * activityIsNull reports true. On success the login session is stored in BaseApplication.user
     * before the web page opens.
     */
    public void login(final long itemPosition) {
        Toast.makeText(this, "首次访问需授权淘宝...", Toast.LENGTH_SHORT).show();
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                if (!activityIsNull()) {
                    BaseApplication.user = alibcLogin.getSession();
                    Toast.makeText(SearchExActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    startAlibcWebActivity(itemPosition);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!activityIsNull()) {
                    Toast.makeText(SearchExActivity.this, "授权失败,请重新授权!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Resets the screen for a new search: shows the loading and index views, hides the no-data
     * view, drops pending requests, empties the list and zeroes page, pageHaoQuan and totalFlag.
     * Call it before ajaxSouContent.
     */
    private void ajaxSouContentPre() {
        if (prgBarLayout.getVisibility() != View.VISIBLE) {
            prgBarLayout.setVisibility(View.VISIBLE);
        }
        if (no_datas.getVisibility() != View.GONE) {
            no_datas.setVisibility(View.GONE);
        }
        souRequests.clear();
        itemArray.clear();
        itemAdpt.notifyDataSetChanged();
        page = 0;
        pageHaoQuan = 0;
        totalFlag = 0;
        if (sou_index.getVisibility() != View.VISIBLE) {
            sou_index.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the first source for the next page with the current sort, keyword and category, and
     * appends the result. An empty page, or one shorter than pageSize, goes on to ajaxAliSo, which
     * then takes over paging. The refresh indicator is closed after each answer.
     */
    private void ajaxSouContent() {
        page++;
        souRequests.add(HttpMethods.getInstance().ajaxSouContent(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The failed page is the next one asked for, and the loading views give way.
                page--;
                prgBarLayout.setVisibility(View.GONE);
                pullRefreshGrid.onRefreshComplete();
                Toast.makeText(SearchExActivity.this, "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String s) {
                Item item = gson.fromJson(s, Item.class);
                ArrayList<itemBody> itms = item.getResult();
                // The loading and no-data views are hidden only when this page has items; an empty
                // page leaves them for ajaxAliSo to settle.
                if (itms.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.GONE) {
                        no_datas.setVisibility(View.GONE);
                    }
                    itemArray.addAll(itms);
                    itemAdpt.notifyDataSetChanged();
                    // For example, a full page of 41 items means more pages may follow, while 20
                    // items start the second source right away.
                    if (itms.size() < pageSize) {
                        ajaxAliSo();
                    }
                } else {
                    ajaxAliSo();
                }
                pullRefreshGrid.onRefreshComplete();
            }
        }, page, sort, keywords, cate));
    }

    /**
     * Asks the second source for page pageHaoQuan + 1 with the keyword and who, and appends the
     * result. An empty answer shows the no-data view only while the list is still empty.
     */
    private void ajaxAliSo() {
        pageHaoQuan++;
        souRequests.add(HttpMethods.getInstance().ajaxAliSo(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                secondSourceFailed();
            }

            @Override
            public void onNext(String s) {
                Item item = gson.fromJson(s, Item.class);
                ArrayList<itemBody> itms = item.getResult();
                if (itms.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.GONE) {
                        no_datas.setVisibility(View.GONE);
                    }
                    itemArray.addAll(itms);
                    itemAdpt.notifyDataSetChanged();
                } else if (itemArray.size() < 1) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.VISIBLE) {
                        no_datas.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, pageHaoQuan, keywords, who));
    }

    /**
     * Handles its answer the same way as ajaxAliSo, sharing pageHaoQuan and souRequests with it.
     */
    private void ajaxHaoQuan() {
        pageHaoQuan++;
        souRequests.add(HttpMethods.getInstance().ajaxHaoQuan(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                secondSourceFailed();
            }

            @Override
            public void onNext(String s) {
                Item item = gson.fromJson(s, Item.class);
                ArrayList<itemBody> itms = item.getResult();
                if (itms.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.GONE) {
                        no_datas.setVisibility(View.GONE);
                    }
                    itemArray.addAll(itms);
                    itemAdpt.notifyDataSetChanged();
                } else if (itemArray.size() < 1) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.VISIBLE) {
                        no_datas.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, pageHaoQuan, keywords, who));
    }

    /**
     * Each tab sets its sort, highlights itself, resets the list and loads page 1 of the first
     * source; tv_moren clears the sort.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_moren:
                sort = null;
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_zhekou:
                sort = "sale";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_xiaoliang:
                sort = "hot";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_zuixin:
                sort = "new";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_jiage:
                sort = "price";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            default:
                break;
        }
    }

    /**
     * Colours the tab that matches sort with xuanzhong and the other four with colorNormal. A sort
     * value outside the five leaves the colours unchanged.
     */
    private void doSetTextCorlos() {
        if (sort == null) {
            setTextCorlos(R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
        } else if ("sale".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal);
        } else if ("hot".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal);
        } else if ("new".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal);
        } else if ("price".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong);
        }
    }

    /**
     * The five colours go to the tabs in the order tv_moren, tv_zhekou, tv_xiaoliang, tv_zuixin,
     * tv_jiage.
     */
    private void setTextCorlos(int colos1, int colos2, int colos3, int colos4, int colos5) {
        tv_moren.setTextColor(getResources().getColor(colos1));
        tv_zhekou.setTextColor(getResources().getColor(colos2));
        tv_xiaoliang.setTextColor(getResources().getColor(colos3));
        tv_zuixin.setTextColor(getResources().getColor(colos4));
        tv_jiage.setTextColor(getResources().getColor(colos5));
    }

    /**
     * A failed ajaxAliSo or ajaxHaoQuan page: the same views as an empty answer, and the failed
     * page is the next one asked for.
     */
    private void secondSourceFailed() {
        pageHaoQuan--;
        // The no-data view replaces only an empty list; items already shown stay visible.
        if (itemArray.size() < 1) {
            prgBarLayout.setVisibility(View.GONE);
            no_datas.setVisibility(View.VISIBLE);
        }
        Toast.makeText(SearchExActivity.this, "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Answers that arrive after the views are unbound are dropped.
        souRequests.unsubscribe();
        super.onDestroy();
    }
}
