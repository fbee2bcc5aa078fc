/*
 * Shows one category's product grid, with a header above it that the server describes. The
 * arguments bundle supplies "cate", an optional "sort" and an optional "isLoad". init wires item
 * clicks, scroll paging and pull-to-refresh. It then loads page 1 at once, or leaves the load in
 * doincontext until setUserVisibleHint runs it. getFirstRequestDatas loads page 1, parses the
 * header into cateHeaderBean while no header exists, and builds the header and CateAdapter through
 * showFirstView. Later pages come from getRequestDatas and are appended to mapArrayList. Header
 * taps go through startActiveFromCommonbean, sort labels reload in a new order, and product taps
 * fetch a coupon link through high.
 */
package com.calrito.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.calrito.app.R;
import com.calrito.app.activity.AlibcProxyActivity;
import com.calrito.app.activity.AlibcWebActivity;
import com.calrito.app.activity.MainActivity;
import com.calrito.app.activity.SearchActivity;
import com.calrito.app.activity.SearchExActivity;
import com.calrito.app.adapter.CateAdapter;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.base.BaseFragment;
import com.calrito.app.base.BaseWebActivity;
import com.calrito.app.bean.CateHeaderBean;
import com.calrito.app.bean.CommonBean;
import com.calrito.app.bean.High;
import com.calrito.app.utils.HttpMethods;
import com.calrito.app.utils.image.GlideImageLoader;
import com.calrito.app.view.CustomGridView;
import com.youth.banner.Banner;
import com.youth.banner.WeakHandler;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AccordionTransformer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Runs the delayed page-1 loads, the delayed sort reloads and the one-second pull-up reset.
     */
    public WeakHandler handler = new WeakHandler();

    @Bind(R.id.pull_refresh_grid)
    PullToRefreshGridViewEx pullRefreshGrid;
    @Bind(R.id.loading)
    LinearLayout prgBarLayout;

    /**
     * Page of the last request. getFirstRequestDatas sets it to 1. getRequestDatas raises it
     * before each request and lowers it again when the request fails, so the next scroll asks for
     * that page again. sortClickRefresh sets it to 0 so its request asks for page 1.
     */
    public int page;
    /**
     * getFirstRequestDatas sets this. Once it is true, setUserVisibleHint no longer starts the
     * deferred first load.
     */
    public boolean isFirstShow = false;
    /**
     * Item count at which the last next-page request fired. The same count never requests twice.
     * Refreshes, sort changes and failed requests reset it to 0 so the trigger can fire again.
     */
    private int totalFlag = 0;
    /**
     * Holds the grid rows, one map per product as built by toItems. Item clicks index into it by
     * the adapter's item id. A page-1 load replaces the list, while later pages are added to it.
     */
    private ArrayList<Map<String, Object>> mapArrayList = new ArrayList<>();
    /**
     * Built from the first page-1 response that has rows. While it is null, every page-1 response
     * also parses the header data.
     */
    private View mHeader = null;
    /**
     * Holds the header sections filled by toCateHeaderBean. getCateHeaderView hides each section
     * whose field is null.
     */
    CateHeaderBean cateHeaderBean = new CateHeaderBean();
    private HeaderGridView refreshView = null;
    private CateAdapter cateAdpt;
    public String sort;//排序类型
    /**
     * content_header_sort is the sort bar's slot inside the header, and top_header_sort is a slot
     * in the fragment's root layout. onScroll moves cate_header_sort between the two.
     */
    private LinearLayout content_header_sort = null, top_header_sort = null;
    private View cate_header_sort = null;
    private Map<String, String> trackParam;
    private TextView tv_moren, tv_zhekou, tv_jiage, tv_xiaoliang, tv_zuixin;
    private Gson gson = new Gson();

    @Override
    protected int getLayout() {
        return R.layout.fragment_cate_layout;
    }

    /**
     * Sets up the grid to pull both ways, with 10 pixels of spacing between cells, and attaches
     * the click, scroll and refresh listeners. It then reads the sort argument. If "isLoad" is
     * true it posts the first load right away; otherwise it stores doincontext so that
     * setUserVisibleHint can start the load later.
     */
    @Override
    protected void init(View view) {
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView = (HeaderGridView) pullRefreshGrid.getRefreshableView();
        refreshView.setHorizontalSpacing(10);
        refreshView.setVerticalSpacing(10);
        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id, not the raw position, indexes mapArrayList. A negative id
                // is ignored.
                long position_p = parent.getAdapter().getItemId(position);
                if (position_p >= 0) {
                    startNative(position_p);
                }
            }
        });
        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when there are at least 10 items and fewer than 10 lie beyond the first
                // visible one. Example: with 40 items and the first visible item at 31, 40 - 10 =
                // 30 < 31, so the next page is requested and totalFlag becomes 40. Further scroll
                // events with 40 items are then ignored.
                if (totalItemCount - 10 >= 0 && (totalItemCount - 10 < firstVisibleItem) && totalFlag != totalItemCount) {
                    totalFlag = totalItemCount;
                    // The "cate" argument must exist, so the fragment has to be created through
                    // newInstance.
                    String cate = getArguments().getString("cate");
                    getRequestDatas(cate);
                }
                if (mHeader != null) {
                    // isfirst is true only on the first scroll event after the header exists, when
                    // the three sort views have not been looked up yet.
                    boolean isfirst = false;
                    if (content_header_sort == null) {
                        isfirst = true;
                    }
                    if (content_header_sort == null) {
                        content_header_sort = (LinearLayout) mHeader.findViewById(R.id.content_header_sort);
                    }
                    if (top_header_sort == null) {
                        top_header_sort = (LinearLayout) mRootView.findViewById(R.id.top_header_sort);
                    }
                    if (cate_header_sort == null) {
                        cate_header_sort = mHeader.findViewById(R.id.cate_header_sort);
                    }
                    if (isfirst) {
                        // Both holders get the bar's unconstrained height, so moving the bar between
                        // them does not change the layout height.
                        cate_header_sort.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int height = cate_header_sort.getMeasuredHeight();
                        ViewGroup.LayoutParams c_params = content_header_sort.getLayoutParams();
                        c_params.height = height;
                        content_header_sort.setLayoutParams(c_params);
                        ViewGroup.LayoutParams t_params = top_header_sort.getLayoutParams();
                        t_params.height = height;
                        top_header_sort.setLayoutParams(t_params);
                    }
                    // The slot's offset inside the header is compared with how far the header
                    // holder has scrolled up. Example: a slot at 300 with the holder's top at -320
                    // gives 300 <= 320, so the bar moves to the top slot. With the top at -200,
                    // the bar goes back into the header.
                    int content_header_sort_h = content_header_sort.getTop();
                    View first = refreshView.getFullWidthFixedViewLayout();
                    if(first != null){
                        // Pin the sort bar to the top once the header scrolls past it, and put it back otherwise
                        if (!(cate_header_sort.getParent() == top_header_sort) && (content_header_sort_h <= Math.abs(first.getTop()))) {
                            content_header_sort.removeView(cate_header_sort);
                            top_header_sort.addView(cate_header_sort);
                        }
                        if (!(cate_header_sort.getParent() == content_header_sort) && (content_header_sort_h > Math.abs(first.getTop()))) {
                            top_header_sort.removeView(cate_header_sort);
                            content_header_sort.addView(cate_header_sort);
                        }
                    }
                    // Once the first visible item is past 0, the bar is pinned whatever the offset
                    // check above decided.
                    if (!(cate_header_sort.getParent() == top_header_sort) && firstVisibleItem > 0) {
                        content_header_sort.removeView(cate_header_sort);
                        top_header_sort.addView(cate_header_sort);
                    }
                }
            }
        });
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down clears the rows and the paging trigger, then reloads page 1.
                // getFirstRequestDatas ends the indicator.
                mapArrayList.clear();
                if (cateAdpt != null) {
                    cateAdpt.notifyDataSetChanged();
                }
                totalFlag = 0;
                handlerPostDelayedGetFirstRequestDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads nothing, because onScroll drives paging; the indicator is just
                // closed after one second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshGrid.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        // A page created with a "sort" argument starts in that order.
        sort = getArguments().getString("sort");
        // getBoolean gives false when "isLoad" is absent. So instances made without it wait until
        // they become visible before loading.
        boolean isLoad = getArguments().getBoolean("isLoad");
        if (isLoad) {
            handlerPostDelayedGetFirstRequestDatas(0);
        } else {
            doincontext = new doInContext() {
                @Override
                void doInContext(long delayMillis) {
                    handlerPostDelayedGetFirstRequestDatas(delayMillis);
                }
            };
        }
    }

    /**
     * Holds a deferred first load. init sets doincontext only when "isLoad" is false.
     */
    abstract class doInContext {
        abstract void doInContext(long delayMillis);
    }

    public doInContext doincontext;

    /**
     * Returns the text between the first and second '?' of the trimmed URL, or null when there is
     * no such text. Example: "a?x=1&y" gives "x=1&y", while "a?" splits into one piece and gives
     * null.
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String s = strURL.trim();
        String[] arrSplit = s.split("[?]");
        if (s.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }

    /**
     * Splits the query on '&' and then on '='. A piece without '=' maps to an empty value and an
     * empty piece is skipped. Only the text between the first and second '=' becomes the value,
     * later keys overwrite earlier ones, and nothing is decoded. Example: "u?x=1&y&x=2" gives
     * {x=2, y=""}.
     */
    public static Map<String, String> URLParamTurnMap(String URL) {

        Map<String, String> mapRequest = new HashMap<>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam != null) {
            String[] arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = strSplit.split("[=]");
                if (arrSplitEqual.length > 1) {
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                    if (!"".equals(arrSplitEqual[0])) {
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
        }
        return mapRequest;
    }

    /**
     * Asks the server for a coupon link for this item and opens it natively. A failed request
     * shows a toast.
     */
    private void high(String tid, String activity) {
        HttpMethods.getInstance().high(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (!fragmentIsNull()) {
                    Toast.makeText(getActivity(), "亲,网络拥堵(错误代码CF504)", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(String s) {
                High highInfo = gson.fromJson(s, High.class);
                String url = highInfo.getDatas().getCoupon_click_url();
                alibcShowUrl(url, OpenType.Native);
            }
        }, tid, activity);
    }

    //高拥参数
    private void startNative(long position_p) {
        String url = (String) mapArrayList.get((int) position_p).get("pc_click_url");
        String tid = (String) mapArrayList.get((int) position_p).get("tid");
        if (url == null || "".equals(url.trim()) || tid == null || "".equals(tid)) {
            Toast.makeText(getActivity(), "亲,网络拥堵(错误代码CF504)", Toast.LENGTH_LONG).show();
        } else {
            if (url.startsWith("couponid=")) {
                // "couponid=" is 9 characters long, so what remains is the id itself.
                url = url.substring(9);
                high(tid, url);
            } else {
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
    }

    /**
     * Opens the row's pc_click_url and tid in AlibcWebActivity. login calls it after a successful
     * sign-in.
     */
    private void startAlibcWebActivity(long position_p) {
        Intent intent = new Intent(getActivity(), AlibcWebActivity.class);
        intent.putExtra("url", (String) mapArrayList.get((int) position_p).get("pc_click_url"));
        intent.putExtra("tid", (String) mapArrayList.get((int) position_p).get("tid"));
        startActivity(intent);
    }

    /**
     * Shows the AlibcLogin sign-in. On success it stores the session in BaseApplication.user and
     * opens the row at position_p; on failure it only shows a toast. Both callbacks do nothing
     * once fragmentIsNull reports true.
     */
    public void login(final long position_p) {
        Toast.makeText(getActivity(), "首次访问需授权淘宝...", Toast.LENGTH_SHORT).show();
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                if (!fragmentIsNull()) {
                    BaseApplication.user = alibcLogin.getSession();
                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                    startAlibcWebActivity(position_p);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!fragmentIsNull()) {
                    Toast.makeText(getActivity(), "授权失败,请重新授权!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets no "isLoad", so the first load waits until the page becomes visible.
     */
    public static CateFragment newInstance(String cate) {
        CateFragment cf = new CateFragment();
        Bundle bd = new Bundle();
        bd.putString("cate", cate);
        cf.setArguments(bd);
        return cf;
    }

    public static CateFragment newInstance(String cate, boolean isLoadDatas) {
        CateFragment cf = new CateFragment();
        Bundle bd = new Bundle();
        bd.putBoolean("isLoad", isLoadDatas);
        bd.putString("cate", cate);
        cf.setArguments(bd);
        return cf;
    }

    /**
     * The bundle must hold "cate" and may hold "sort", which init reads as the starting order.
     */
    public static CateFragment newInstance(Bundle bd) {
        CateFragment cf = new CateFragment();
        cf.setArguments(bd);
        return cf;
    }

    /**
     * Writes "isLoad" into the caller's own bundle before attaching it.
     */
    public static CateFragment newInstance(Bundle bd, boolean isLoadDatas) {
        CateFragment cf = new CateFragment();
        bd.putBoolean("isLoad", isLoadDatas);
        cf.setArguments(bd);
        return cf;
    }

    /**
     * Starts the deferred first load the first time the page is shown. It runs only when init has
     * stored doincontext and no first load has run yet. If the hint arrives before init,
     * doincontext is still null and nothing loads at that point.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isFirstShow) {
            if (doincontext != null) {
                doincontext.doInContext(0);
            }
        }
    }

    @SuppressLint("LongLogTag")
    protected void handlerPostDelayedGetFirstRequestDatas(long delayMillis) {
        // The category is read now, and the request runs on handler after delayMillis.
        final String cate = getArguments().getString("cate");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFirstRequestDatas(cate);
            }
        }, delayMillis);
    }

    /**
     * Clears the rows and sets page to 0. getRequestDatas adds one before it asks, so the request
     * is for page 1 in the new order. Unlike getFirstRequestDatas, it keeps the header and the
     * current adapter, which receives the new rows through setMapArrayList.
     */
    protected void sortClickRefresh(long delayMillis) {
        page = 0;
        mapArrayList.clear();
        if (cateAdpt != null) {
            cateAdpt.notifyDataSetChanged();
        }
        final String cate = getArguments().getString("cate");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRequestDatas(cate);
            }
        }, delayMillis);
    }

    /**
     * Highlights the label of the current sort: null marks tv_moren, "sale" tv_zhekou, "hot"
     * tv_xiaoliang, "new" tv_zuixin and "price" tv_jiage. Any other value leaves the colours as
     * they are.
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
     * Takes colour resource ids in the order moren, zhekou, xiaoliang, zuixin, jiage. clickInit
     * must have found the labels first.
     */
    private void setTextCorlos(int colos1, int colos2, int colos3, int colos4, int colos5) {
        tv_moren.setTextColor(getResources().getColor(colos1));
        tv_zhekou.setTextColor(getResources().getColor(colos2));
        tv_xiaoliang.setTextColor(getResources().getColor(colos3));
        tv_zuixin.setTextColor(getResources().getColor(colos4));
        tv_jiage.setTextColor(getResources().getColor(colos5));
    }

    /**
     * Loads page 1. The header is parsed only while mHeader is null. A failed request hides the
     * progress layout, ends the pull-down indicator and shows a toast.
     */
    protected void getFirstRequestDatas(final String cate) {
        // isFirstShow is set before the request, so setUserVisibleHint never starts a second load,
        // even if this one fails.
        isFirstShow = true;
        page = 1;
        HttpMethods.getInstance().getCate(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (fragmentIsNull()) {
                    return;
                }
                prgBarLayout.setVisibility(View.GONE);
                pullRefreshGrid.onRefreshComplete();
                Toast.makeText(getActivity(), "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String s) {
                // While the header is unbuilt, a body that is not a JSON object counts as a
                // failure. Once mHeader exists, a bad body only yields no rows.
                boolean isjson = true;
                if (mHeader == null) {
                    isjson = toCateHeaderBean(s);
                }
                if (isjson) {
                    // Replaces the list rather than clearing it, and showFirstView hands the new
                    // list to a new CateAdapter. With zero rows showFirstView is skipped, so no
                    // header is built and the next page-1 response parses the header again.
                    mapArrayList = toItems(s);
                    if (mapArrayList.size() > 0) {
                        showFirstView(mapArrayList);
                    }
                    prgBarLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getActivity(), "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
                }
                // Ends the pull-down indicator started by onPullDownToRefresh, whatever the answer.
                pullRefreshGrid.onRefreshComplete();
            }
        }, page, cate, sort);
    }

    protected void getRequestDatas(final String cate) {
        // page is raised before the call so that the request carries the new number.
        page += 1;
        HttpMethods.getInstance().getCate(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                page -= 1;
                // Resetting totalFlag lets the next scroll event ask for the same page again.
                totalFlag = 0;
            }

            @Override
            public void onNext(String s) {
                ArrayList<Map<String, Object>> itms = toItems(s);
                // An empty or unparsable page adds nothing and keeps totalFlag. No further page is
                // requested until the item count changes or a refresh resets the flag.
                if (itms.size() > 0) {
                    mapArrayList.addAll(itms);
                    if (cateAdpt != null) {
                        cateAdpt.setMapArrayList(mapArrayList);
                        cateAdpt.notifyDataSetChanged();
                    }
                }
            }
        }, page, cate, sort);
    }

    /**
     * Reads the section's "isopen" flag. When it is true, each "datas" entry becomes a CommonBean
     * built from its url, title and picurl. A missing key stops the parse and returns the beans
     * read so far, so a closed or broken section gives an empty or partial list.
     */
    private List<CommonBean> toCommonBeanList(JSONObject obj) {
        List<CommonBean> list = new ArrayList<>();
        try {
            boolean isopen = obj.getBoolean("isopen");
            if (isopen) {
                JSONArray cate_header_banner_arry = obj.getJSONArray("datas");
                for (int i = 0; i < cate_header_banner_arry.length(); i++) {
                    JSONObject item = cate_header_banner_arry.getJSONObject(i);
                    list.add(new CommonBean(item.getString("url"), item.getString("title"), item.getString("picurl")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads items.datas into one map per product; startNative later reads pc_click_url and tid
     * from these maps. volume and coupon_price are read as ints and the two prices as doubles. A
     * missing key or a wrong type ends the loop and keeps only the earlier rows. A body that does
     * not parse gives an empty list.
     */
    private ArrayList<Map<String, Object>> toItems(String string) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(string).getJSONObject("items").getJSONArray("datas");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonObject1 = items.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                map.put("img_url", jsonObject1.getString("img_url"));
                map.put("title", jsonObject1.getString("title"));
                map.put("pc_click_url", jsonObject1.getString("pc_click_url"));
                map.put("volume", jsonObject1.getInt("volume"));
                map.put("coupon_price", jsonObject1.getInt("coupon_price"));
                map.put("yprice", jsonObject1.getDouble("yprice"));
                map.put("nowprice", jsonObject1.getDouble("nowprice"));
                map.put("type", jsonObject1.getString("type"));
                map.put("tid", jsonObject1.getString("tid"));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns false only when the body is not a JSON object. Each of the six sections is read on
     * its own, so a missing section leaves its field as it was and does not stop the others. A
     * section is stored only when it has at least one entry.
     */
    private boolean toCateHeaderBean(String string) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(string);
        } catch (JSONException e) {
            return false;
        }
        try {
            JSONObject cate_header_banner = jsonObject.getJSONObject("cate_header_banner");
            List<CommonBean> banner = toCommonBeanList(cate_header_banner);
            if (banner.size() > 0) {
                cateHeaderBean.setCate_header_banner(banner);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject cate_header_circle = jsonObject.getJSONObject("cate_header_circle");
            List<CommonBean> circle = toCommonBeanList(cate_header_circle);
            if (circle.size() > 0) {
                cateHeaderBean.setCate_header_circle(circle);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject cate_header_unrule = jsonObject.getJSONObject("cate_header_unrule");
            List<CommonBean> unrule = toCommonBeanList(cate_header_unrule);
            if (unrule.size() > 0) {
                cateHeaderBean.setCate_header_unrule(unrule);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject cate_header_hengfu = jsonObject.getJSONObject("cate_header_hengfu");
            List<CommonBean> hengfu = toCommonBeanList(cate_header_hengfu);
            if (hengfu.size() > 0) {
                cateHeaderBean.setCate_header_hengfu(hengfu);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject cate_header_list = jsonObject.getJSONObject("cate_header_list");
            List<CommonBean> list = toCommonBeanList(cate_header_list);
            if (list.size() > 0) {
                cateHeaderBean.setCate_header_list(list);
            }
        } catch (JSONException e) {
        }
        try {
            JSONObject cate_header_sort = jsonObject.getJSONObject("cate_header_sort");
            List<CommonBean> sort = toCommonBeanList(cate_header_sort);
            if (sort.size() > 0) {
                cateHeaderBean.setCate_header_sort(sort);
            }
        } catch (JSONException e) {
        }
        return true;
    }

    /**
     * Inflates the header, then hides each section whose bean field is null and fills the others
     * through fillDatas. Every declared field of CateHeaderBean therefore needs a view with the
     * same id name in cate_header. Click wiring comes last, after the sections are filled.
     */
    public View getCateHeaderView() throws IllegalAccessException {
        Activity act = getActivity();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.cate_header, null);
        Field[] fFields = CateHeaderBean.class.getDeclaredFields();
        // Each bean field name doubles as the id of its header section
        for (Field fField : fFields) {
            fField.setAccessible(true);
            Object value = fField.get(cateHeaderBean);
            String field = fField.getName();
            if (value == null) {
                int i = act.getResources().getIdentifier(field, "id", act.getPackageName());
                header.findViewById(i).setVisibility(View.GONE);
            } else {
                int i = act.getResources().getIdentifier(field, "id", act.getPackageName());
                View view = header.findViewById(i);
                fillDatas(view, field);
                view.setVisibility(View.VISIBLE);
            }
        }
        clickInit(header);
        return header;
    }

    /**
     * Both the circle and list sections become 4-column grids. The sort section needs no data,
     * because clickInit wires its labels.
     */
    private void fillDatas(View view, String tagFlag) {
        if (tagFlag.equals("cate_header_banner")) {//轮播
            lunbo((Banner) view);
        } else if (tagFlag.equals("cate_header_circle")) {//宫格按钮
            List<CommonBean> list = cateHeaderBean.getCate_header_circle();
            gridList(view, 4, list);
        } else if (tagFlag.equals("cate_header_unrule")) {//四区布局
            unrule(view);
        } else if (tagFlag.equals("cate_header_hengfu")) {//横幅通栏
            hengfu(view);
        } else if (tagFlag.equals("cate_header_list")) {
            List<CommonBean> list = cateHeaderBean.getCate_header_list();
            gridList(view, 4, list);
        } else if (tagFlag.equals("cate_header_sort")) {
        }
    }

    /**
     * Routes a header entry by its url. URLs starting with "http" or "//" (the latter get "https:"
     * added) open in BaseWebActivity. The exception is a URL ending in "?native_fg" or
     * "&native_fg": that marker is stripped and alibcShowUrl opens the URL natively. Any other
     * value is a keyword: "cate_word" forms search, "wode" switches to MainActivity's tab 2, "cha"
     * opens search, "tb_cart" opens the cart. The prefixes msg=, alibcproxy=, alibcproxypid= and
     * alibcweb= pass on the rest, and anything else shows a toast.
     */
    private void startActiveFromCommonbean(CommonBean bean) {

        String url = bean.getUrl();
        boolean ishttp = url.startsWith("http") || url.startsWith("//");
        if (ishttp) {
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            if ((url.endsWith("?native_fg") || url.endsWith("&native_fg"))) {
                if (url.endsWith("?native_fg")) {
                    url = url.replace("?native_fg", "");
                } else if (url.endsWith("&native_fg")) {
                    url = url.replace("&native_fg", "");
                }
                url = url.trim();
                alibcShowUrl(url, OpenType.Native);
            } else {
                Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else {
            if (url.trim().startsWith("cate_word")) {
                if ("cate_word".equals(url.trim())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cate", getArguments().getString("cate"));
                    bundle.putString("keywords", bean.getTitle());
                    Intent intent = new Intent(getActivity(), SearchExActivity.class);
                    intent.putExtra("ex", bundle);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    // "cate_word" is 9 characters long, so substring(10) also skips one separator;
                    // "cate_word=123" searches category "123" with the entry's title.
                    bundle.putString("cate", url.substring(10));
                    bundle.putString("keywords", bean.getTitle());
                    Intent intent = new Intent(getActivity(), SearchExActivity.class);
                    intent.putExtra("ex", bundle);
                    startActivity(intent);
                }
            } else if ("wode".equals(url.trim())) {
                // Requires the host activity to be MainActivity.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.nowPosition = 2;
                mainActivity.viewpager.setCurrentItem(2, false);
            } else if ("cha".equals(url.trim())) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            } else if ("tb_cart".equals(url.trim())) {
                Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
                intent.putExtra("action", "cart");
                startActivity(intent);
            } else if (url.trim().startsWith("msg=")) {
                url = url.substring(4);
                Toast.makeText(getActivity(), url, Toast.LENGTH_LONG).show();
            } else if (url.trim().startsWith("alibcproxy=")) {
                url = url.substring(11);
                Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
                intent.putExtra("action", "url");
                intent.putExtra("url", url);
                intent.putExtra("title", bean.getTitle());
                startActivity(intent);
            } else if (url.trim().startsWith("alibcproxypid=")) {
                url = url.substring(14);
                Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
                intent.putExtra("action", "urlpid");
                intent.putExtra("url", url);
                intent.putExtra("title", bean.getTitle());
                startActivity(intent);
            } else if (url.trim().startsWith("alibcweb=")) {
                url = url.substring(9);
                Intent intent = new Intent(getActivity(), AlibcWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "攻城狮正在加速开发中...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a grid with one cell per bean. The SimpleAdapter gets empty from/to arrays, so it
     * binds nothing itself and dataList only sets the item count. getView sets the title, loads
     * picurl with Glide and makes a tap route the bean through startActiveFromCommonbean.
     */
    private void gridList(View view, int column, final List<CommonBean> list) {
        CustomGridView grid = (CustomGridView) view;
        grid.setNumColumns(column);
        ArrayList<Map<String, Object>> dataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", list.get(i).getTitle());
            dataList.add(map);
        }
        String[] from = new String[]{};
        int[] to = new int[]{};
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), dataList, R.layout.item_pic, from, to) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final CommonBean conn = list.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActiveFromCommonbean(conn);
                    }
                });
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(list.get(position).getTitle());
                Glide.with(getActivity()).load(list.get(position).getPicurl()).into(img);
                return view;
            }
        };
        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows only the first entry; toCateHeaderBean stores the list only when it is not empty.
     */
    private void hengfu(View view) {
        ImageView heng = (ImageView) view.findViewById(R.id.hengfu);
        List<CommonBean> hengfu_list = cateHeaderBean.getCate_header_hengfu();
        Glide.with(this).load(hengfu_list.get(0).getPicurl()).into(heng);
    }

    private void unrule(View view) {
        List<ImageView> list = new ArrayList<>();
        list.add((ImageView) view.findViewById(R.id.unrule_z1));
        list.add((ImageView) view.findViewById(R.id.unrule_ys));
        list.add((ImageView) view.findViewById(R.id.unrule_yx1));
        list.add((ImageView) view.findViewById(R.id.unrule_yx2));
        List<CommonBean> header_list = cateHeaderBean.getCate_header_unrule();
        // Fills up to four image slots in order. With fewer entries, the first missing index ends
        // the loop and the remaining slots stay empty.
        for (int i = 0; i < 4; i++) {
            try {
                Glide.with(this).load(header_list.get(i).getPicurl()).into(list.get(i));
            } catch (Exception e) {
                break;
            }
        }
    }

    private int dpToPx(int dps) {
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }

    /**
     * Runs the carousel over the banner section's picurls, switching every 4000 ms with the
     * accordion transition. A tap routes the entry at the tapped position.
     */
    private void lunbo(Banner banner) {
        List<String> urls = new ArrayList<>();
        for (CommonBean item : cateHeaderBean.getCate_header_banner()) {
            urls.add(item.getPicurl());
        }
        banner.setImages(urls);
        banner.setImageLoader(new GlideImageLoader());
        banner.setDelayTime(4000);//设置轮播时间
        banner.setPageTransformer(true, new AccordionTransformer());//自定义动画
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                startActiveFromCommonbean(cateHeaderBean.getCate_header_banner().get(position));
            }
        });
        banner.start();
    }

    /**
     * The first call builds the header and adds it before setting the adapter. Later calls, such
     * as a pull-down refresh, only swap in a new CateAdapter over the new rows and keep the header
     * from the first response.
     */
    public void showFirstView(ArrayList<Map<String, Object>> items) {
        if (mHeader == null) {
            try {
                mHeader = getCateHeaderView();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            refreshView.addHeaderView(mHeader);
            cateAdpt = new CateAdapter(items, getActivity());
            refreshView.setAdapter(cateAdpt);
        } else {
            cateAdpt = new CateAdapter(items, getActivity());
            refreshView.setAdapter(cateAdpt);
        }
    }

    /**
     * Connects the header's image sections and five sort labels to onClick. The labels are kept in
     * fields because doSetTextCorlos recolours them after each sort change.
     */
    private void clickInit(View view) {
        final ImageView hengfu = (ImageView) view.findViewById(R.id.hengfu);
        ImageView unrule_z1 = (ImageView) view.findViewById(R.id.unrule_z1);
        ImageView unrule_ys = (ImageView) view.findViewById(R.id.unrule_ys);
        ImageView unrule_yx1 = (ImageView) view.findViewById(R.id.unrule_yx1);
        ImageView unrule_yx2 = (ImageView) view.findViewById(R.id.unrule_yx2);
        tv_moren = (TextView) view.findViewById(R.id.tv_moren);
        tv_zhekou = (TextView) view.findViewById(R.id.tv_zhekou);
        tv_xiaoliang = (TextView) view.findViewById(R.id.tv_xiaoliang);
        tv_zuixin = (TextView) view.findViewById(R.id.tv_zuixin);
        tv_jiage = (TextView) view.findViewById(R.id.tv_jiage);
        hengfu.setOnClickListener(this);
        unrule_z1.setOnClickListener(this);
        unrule_ys.setOnClickListener(this);
        unrule_yx1.setOnClickListener(this);
        unrule_yx2.setOnClickListener(this);
        tv_moren.setOnClickListener(this);
        tv_zhekou.setOnClickListener(this);
        tv_xiaoliang.setOnClickListener(this);
        tv_zuixin.setOnClickListener(this);
        tv_jiage.setOnClickListener(this);
        // A page created with a sort lights that sort's label.
        doSetTextCorlos();
    }

    @Override
    public void onClick(View v) {
        // A sort label sets sort, clears the paging trigger, reloads page 1 after 100 ms and
        // highlights itself. An image section routes its bean: hengfu gets entry 0, and unrule z1,
        // ys, yx1 and yx2 get entries 0 to 3.
        switch (v.getId()) {
            case R.id.tv_moren:
                sort = null;
                totalFlag = 0;
                sortClickRefresh(100);
                doSetTextCorlos();
                break;
            case R.id.tv_zhekou:
                sort = "sale";
                totalFlag = 0;
                sortClickRefresh(100);
                doSetTextCorlos();
                break;
            case R.id.tv_xiaoliang:
                sort = "hot";
                totalFlag = 0;
                sortClickRefresh(100);
                doSetTextCorlos();
                break;
            case R.id.tv_zuixin:
                sort = "new";
                totalFlag = 0;
                sortClickRefresh(100);
                doSetTextCorlos();
                break;
            case R.id.tv_jiage:
                sort = "price";
                totalFlag = 0;
                sortClickRefresh(100);
                doSetTextCorlos();
                break;
            case R.id.hengfu:
                startActiveFromCommonbean(cateHeaderBean.getCate_header_hengfu().get(0));
                break;
            case R.id.unrule_z1:
                startActiveFromCommonbean(cateHeaderBean.getCate_header_unrule().get(0));
                break;
            case R.id.unrule_ys:
                startActiveFromCommonbean(cateHeaderBean.getCate_header_unrule().get(1));
                break;
            case R.id.unrule_yx1:
                startActiveFromCommonbean(cateHeaderBean.getCate_header_unrule().get(2));
                break;
            case R.id.unrule_yx2:
                startActiveFromCommonbean(cateHeaderBean.getCate_header_unrule().get(3));
                break;
        }
    }
}
