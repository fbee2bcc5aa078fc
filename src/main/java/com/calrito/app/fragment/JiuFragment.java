/*
 * Shows a pull-to-refresh grid of items for the "section" argument, with a header built from the
 * header sections of the first response. The first load runs at once when "isLoad" is true;
 * otherwise it waits for the first visible hint through doincontext. getFirstRequestDatas parses
 * the header only while mHeader is null, and showFirstView adds the header and adapter. Scrolling
 * near the end calls getRequestDatas, which appends pages, and sort clicks clear the list and
 * reload through the same method. The fields page, totalFlag, sort and mapArrayList are shared by
 * these paths, and item clicks index into mapArrayList to open a coupon link.
 */
package com.calrito.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.calrito.app.layout.FlowLayout;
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

/**
 * onClick serves the sort labels and header image views that clickInit registers.
 */
public class JiuFragment extends BaseFragment implements View.OnClickListener {

	@Bind(R.id.pull_refresh_grid)
	PullToRefreshGridViewEx pullRefreshGrid;
	@Bind(R.id.loading)
	LinearLayout prgBarLayout;

    /**
     * Null is the default order; onClick sets "sale", "hot", "new" or "price". Every section
     * request sends it, and doSetTextCorlos reads it to highlight one label.
     */
    public String sort;
    /**
     * Last page requested. The first load sets it to 1 and a sort click sets it to 0; it is
     * incremented before every further request and decremented again when that request fails.
     */
    public int page;
    /**
     * Runs the delayed loads posted by handlerPostDelayedGetFirstRequestDatas and
     * sortClickRefresh.
     */
    public WeakHandler handler = new WeakHandler();
    /**
     * Set to true by getFirstRequestDatas, so setUserVisibleHint starts the deferred load only
     * while no first load has run.
     */
    public boolean isFirstShow = false;
    /**
     * totalItemCount at which the last next-page request was sent, so each grid size triggers one
     * request. Reset to 0 on pull-down refresh, on sort change and when that request fails.
     */
    private int totalFlag = 0;
    /**
     * Item maps in grid order; startNative and startAlibcWebActivity index into it. The first load
     * replaces it, each later page is appended, and pull-down refresh and sort changes clear it.
     */
    private ArrayList<Map<String, Object>> mapArrayList = new ArrayList<>();
    /**
     * Stays null until showFirstView builds the header. While it is null, getFirstRequestDatas
     * parses header JSON, and onScroll skips the sticky sort-bar logic.
     */
    private View mHeader = null;
    /**
     * toCateHeaderBean fills it; its non-null fields decide which header sections
     * getCateHeaderView shows.
     */
    CateHeaderBean cateHeaderBean = new CateHeaderBean();
    private Gson gson = new Gson();
    private HeaderGridView refreshView = null;
    private CateAdapter cateAdpt;
    /**
     * content_header_sort is the slot inside the header and top_header_sort the slot in the root
     * layout; cate_header_sort is the sort bar that onScroll moves between them. All three are
     * looked up lazily on the first scroll after the header exists.
     */
    private LinearLayout content_header_sort = null;
    private LinearLayout top_header_sort = null;
    private View cate_header_sort = null;
    /**
     * Assigned in clickInit; their order matches the five parameters of setTextCorlos.
     */
    private TextView tv_moren,tv_zhekou,tv_xiaoliang,tv_zuixin,tv_jiage;
    private FlowLayout flow_list;
    private Map<String, String> trackParam;
    /**
     * Only set when "isLoad" is false; it holds the deferred first load.
     */
    private doInContext doincontext;

    @Override
    protected int getLayout() {
        return R.layout.fragment_jiu_layout;
    }

    @Override
    protected void init(View view) {
        // Only pull-down refresh is enabled; later pages come from the scroll listener, so
        // onPullUpToRefresh is empty.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView = (HeaderGridView) pullRefreshGrid.getRefreshableView();
        refreshView.setHorizontalSpacing(10);
        refreshView.setVerticalSpacing(10);
        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id, not the grid position, is the index into mapArrayList,
                // and a negative id opens nothing.
                long position_p = parent.getAdapter().getItemId(position);
                if (position_p>=0) {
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
                // Paging needs at least 10 rows and a first visible row past the last ten. For
                // example, with 30 rows it fires once firstVisibleItem exceeds 20; with 9 rows it
                // never fires.
                if (totalItemCount-10>=0&&totalItemCount-10 < firstVisibleItem) {
					// onScroll fires many times at the same size, so one request is sent per grid
					// size until it grows or totalFlag is reset.
					if (totalFlag != totalItemCount){
						totalFlag = totalItemCount;
                        String section = getArguments().getString("section");
						getRequestDatas(section);
					}
                }
                if (mHeader != null) {
                    // isfirst is true only on the pass that first caches the slot views, so the
                    // height setup below runs once.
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
                        // The bar is measured unconstrained, and both slots get its height. The
                        // header keeps its height when the bar leaves it, and the top slot is
                        // sized to hold it.
                        cate_header_sort.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int height = cate_header_sort.getMeasuredHeight();
                        ViewGroup.LayoutParams c_params = content_header_sort.getLayoutParams();
                        c_params.height = height;
                        content_header_sort.setLayoutParams(c_params);
                        ViewGroup.LayoutParams t_params = top_header_sort.getLayoutParams();
                        t_params.height = height;
                        top_header_sort.setLayoutParams(t_params);
                    }
                    // The slot's top within the header is compared with the absolute top of the
                    // view below to choose where the bar sits.
                    int content_header_sort_h = content_header_sort.getTop();
                    View first = refreshView.getFullWidthFixedViewLayout();
                    //判断分类显示的位置
                    if (first != null) {
                        // Example: with the slot top at 300 and first.getTop() at -320, 300 <=
                        // 320, so the bar is pinned to the top slot. The parent checks stop each
                        // move from repeating on every scroll event.
                        if (cate_header_sort.getParent() != top_header_sort && content_header_sort_h <= Math.abs(first.getTop())) {
                            //将此时在headerview中的容器移除
                            content_header_sort.removeView(cate_header_sort);
                            //将分类的容器放置到顶部的容器中
                            top_header_sort.addView(cate_header_sort);
                        }
                        if (cate_header_sort.getParent() != content_header_sort && content_header_sort_h > Math.abs(first.getTop())) {
                            //将此时在顶部的容器移除
                            top_header_sort.removeView(cate_header_sort);
                            //将分类的容器放置到此时的容器
                            content_header_sort.addView(cate_header_sort);
                        }
                    }
                    // Once the first visible position is past 0, the bar is pinned without the
                    // offset check.
                    if (cate_header_sort.getParent() != top_header_sort && firstVisibleItem > 0) {
                        content_header_sort.removeView(cate_header_sort);
                        top_header_sort.addView(cate_header_sort);
                    }
                }
            }
        });

		/**
		 * 设置下拉刷新回调
		 * */
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The refreshView here is the callback parameter, which shadows the field.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //下拉刷新操作
                mapArrayList.clear();
                if (cateAdpt != null) {
                    cateAdpt.notifyDataSetChanged();
                }
                totalFlag = 0;
                handlerPostDelayedGetFirstRequestDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        // getBoolean gives false when isLoad is absent, as with newInstance(section); the first load
        // then waits for setUserVisibleHint.
        boolean isLoad = getArguments().getBoolean("isLoad");
        if (isLoad) {
            handlerPostDelayedGetFirstRequestDatas(0);
        }else{
            doincontext = new doInContext() {
				@Override
				void doInContext() {
                    handlerPostDelayedGetFirstRequestDatas(0);
				}
			};
		}
    }

    /**
     * Returns the text between the first and second '?', or null when there is none. "a?x=1&y"
     * gives "x=1&y"; "a?" gives null, because split drops the trailing empty part; a string of
     * length 1 or less after trimming also gives null.
     */
    private static String TruncateUrlPage(String strURL)

    { String strAllParam=null;
        String[] arrSplit=null;
        strURL=strURL.trim();
        arrSplit=strURL.split("[?]");
        if(strURL.length()>1)
        {
            if(arrSplit.length>1)
            {
                if(arrSplit[1]!=null)
                {
                    strAllParam=arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * Splits the query from TruncateUrlPage into key/value pairs. "a?x=1&y" gives {x=1, y=""}. For
     * "k=a=b" only "a" is kept, a later duplicate key overwrites an earlier one, and empty
     * segments from "&&" are skipped. With no query the map is empty.
     */
    public static Map<String,String> URLParamTurnMap(String URL) {
        Map<String,String> mapRequest = new HashMap<String,String>();
        String[] arrSplit=null;
        String strUrlParam=TruncateUrlPage(URL);
        if(strUrlParam==null){
            return mapRequest;
        }
        arrSplit=strUrlParam.split("[&]");
        for(String strSplit:arrSplit){
            String[] arrSplitEqual=null;
            arrSplitEqual= strSplit.split("[=]");
//解析出键值
            if(arrSplitEqual.length>1)
            {
//正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            }else{
                if(!"".equals(arrSplitEqual[0])){
//只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }


    /**
     * Fetches the coupon link for tid and activity and opens it with OpenType.Native. A failed
     * request shows a toast.
     */
    private void high(final String tid, String activity) {
        // onNext parses the response into High and opens its coupon_click_url natively; onError
        // only shows a toast while the fragment is attached.
        HttpMethods.getInstance().high(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (!fragmentIsNull()) {
                    Toast.makeText(getActivity(), "亲,网络拥堵OX0001...请返回重试!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(String s) {
                High highInfo = gson.fromJson(s, High.class);
                String url = highInfo.getDatas().getCoupon_click_url();
                alibcShowUrl(url, OpenType.Native);
            }
        },tid,activity);
    }

    /**
     * Needs a non-blank pc_click_url and tid for that row; otherwise a toast is shown.
     */
    private void startNative(long position_p) {
        String url = (String) mapArrayList.get((int) position_p).get("pc_click_url");
        String tid = (String) mapArrayList.get((int) position_p).get("tid");
        if (url != null && !"".equals(url.trim()) && tid != null && !"".equals(tid)){
            // "couponid=" is 9 characters, so "couponid=abc" passes "abc" as the activity. Other
            // URLs take activityId, then activity_id, from the query, or fall back to "".
            if (url.startsWith("couponid=")) {
                url = url.substring(9);
                high(tid,url);
            }else{
                Map<String,String> map_data = URLParamTurnMap(url.trim());
                if (map_data.containsKey("activityId")){
                    high(tid, map_data.get("activityId"));
                }else if (map_data.containsKey("activity_id")){
                    high(tid, map_data.get("activity_id"));
                }else{
                    high(tid, "");
                }
            }
        } else {
            Toast.makeText(getActivity(), "亲,网络拥堵OX0001...请返回重试!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the row's pc_click_url and tid in AlibcWebActivity; login calls it after a successful
     * sign-in.
     */
    private void startAlibcWebActivity(long position_p){
        Intent intent = new Intent(getActivity(), AlibcWebActivity.class);
        intent.putExtra("url", (String) mapArrayList.get((int) position_p).get("pc_click_url"));
        intent.putExtra("tid", (String) mapArrayList.get((int) position_p).get("tid"));
        startActivity(intent);
    }

    /**
     * On success, the session is stored in BaseApplication.user before the row is opened; on
     * failure, only a toast is shown. Both callbacks do nothing once the fragment is detached.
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
    //点击头部跳转
    private void startActiveFromCommonbean(CommonBean bean) {
        // URLs starting with "http" or "//" are web links; every other value is matched against
        // the fixed keywords below.
        String url = bean.getUrl();
        boolean ishttp = false;
        if (url.startsWith("http") || url.startsWith("//")) {
            ishttp = true;
        }
        if (ishttp) {
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            // A trailing "?native_fg" or "&native_fg" marks the link for native opening; the
            // marker is removed first, and unmarked links go to BaseWebActivity.
            if (url.endsWith("?native_fg") || url.endsWith("&native_fg")) {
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
            // A bare "cate_word" searches in this fragment's own "cate" argument. A longer value
            // skips 10 characters, the keyword plus one separator, so "cate_word:12" searches cate
            // "12". Both use the bean title as keywords.
            if (url.trim().startsWith("cate_word")){
                if ("cate_word".equals(url.trim())){
                    Bundle bundle = new Bundle();
                    bundle.putString("cate",getArguments().getString("cate"));
                    bundle.putString("keywords", bean.getTitle());
                    Intent intent = new Intent(getActivity(), SearchExActivity.class);
                    intent.putExtra("ex",bundle);
                    startActivity(intent);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("cate",url.substring(10));
                    bundle.putString("keywords", bean.getTitle());
                    Intent intent = new Intent(getActivity(), SearchExActivity.class);
                    intent.putExtra("ex",bundle);
                    startActivity(intent);
                }
            }else if ("wode".equals(url.trim())){
    			// The cast needs the host activity to be MainActivity; the pager switches to page
    			// 2 without animation.
    			MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.nowPosition = 2;
    				mainActivity.viewpager.setCurrentItem(2,false);
    		} else if ("cha".equals(url.trim())) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
    		} else if ("tb_cart".equals(url.trim())) {
    			Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
                intent.putExtra("action", "cart");
                startActivity(intent);
    		} else if (url.trim().startsWith("msg=")) {
    			// The text after "msg=" is shown as the toast itself.
    			url = url.substring("msg=".length());
    			Toast.makeText(getActivity(), url, Toast.LENGTH_LONG).show();
    		} else if (url.trim().startsWith("alibcproxy=")) {
    			// The rest of the value is passed as the URL for the proxy's "url" action, with
    			// the bean title.
    			url = url.substring("alibcproxy=".length());
    			Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
                intent.putExtra("action", "url");
                intent.putExtra("url", url);
                intent.putExtra("title",bean.getTitle());
                startActivity(intent);
            } else if (url.trim().startsWith("alibcweb=")) {
                url = url.substring("alibcweb=".length());
                Intent intent = new Intent(getActivity(), AlibcWebActivity.class);
                intent.putExtra("url", url);
		  		startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "攻城狮正在加速开发中...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The deferred first load runs when the fragment becomes visible, only before any first load
     * has run and only if init has already set doincontext.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if (!isFirstShow){
				if (doincontext!=null){
					doincontext.doInContext();
				}
            }
        }
    }

    @SuppressLint("LongLogTag")
	protected void handlerPostDelayedGetFirstRequestDatas(long delayMillis) {
        // The section is read when the task is posted, not when it runs.
        final String section = getArguments().getString("section");
        handler.postDelayed(new Runnable() {
            public void run() {
                getFirstRequestDatas(section);
            }
        }, delayMillis);
    }

	protected void sortClickRefresh(long delayMillis) {
		// page is set to 0 because getRequestDatas increments before requesting, so the new sort
		// starts at page 1. The header and adapter are kept; results are appended to the cleared
		// list.
		page = 0;
		mapArrayList.clear();
		if (cateAdpt != null) {
			cateAdpt.notifyDataSetChanged();
		}
        final String section = getArguments().getString("section");
        handler.postDelayed(new Runnable() {
            public void run() {
                getRequestDatas(section);
            }
        }, delayMillis);
	}

	/**
	 * Highlights one label per sort value: tv_moren for null, then tv_zhekou, tv_xiaoliang,
	 * tv_zuixin and tv_jiage for "sale", "hot", "new" and "price", the same pairing onClick uses.
	 * Any other value leaves the colours unchanged.
	 */
	private void doSetTextCorlos() {
		if (sort == null){
			setTextCorlos(R.color.xuanzhong
					,R.color.colorNormal
					,R.color.colorNormal
					,R.color.colorNormal
					,R.color.colorNormal);
		} else if ("sale".equals(sort)){
			setTextCorlos(R.color.colorNormal
					,R.color.xuanzhong
					,R.color.colorNormal
					,R.color.colorNormal
					,R.color.colorNormal);
		}else if ("hot".equals(sort)){
			setTextCorlos(R.color.colorNormal
					,R.color.colorNormal
					,R.color.xuanzhong
					,R.color.colorNormal
					,R.color.colorNormal);
		}else if ("new".equals(sort)){
			setTextCorlos(R.color.colorNormal
					,R.color.colorNormal
					,R.color.colorNormal
					,R.color.xuanzhong
					,R.color.colorNormal);
		}else if ("price".equals(sort)){
			setTextCorlos(R.color.colorNormal
					,R.color.colorNormal
					,R.color.colorNormal
					,R.color.colorNormal
					,R.color.xuanzhong);
		}
	}

	/**
	 * Needs clickInit to have assigned the five labels.
	 */
	private void setTextCorlos(int colos1,int colos2,int colos3,int colos4,int colos5) {
		tv_moren.setTextColor(getResources().getColor(colos1));
		tv_zhekou.setTextColor(getResources().getColor(colos2));
		tv_xiaoliang.setTextColor(getResources().getColor(colos3));
		tv_zuixin.setTextColor(getResources().getColor(colos4));
		tv_jiage.setTextColor(getResources().getColor(colos5));
	}

    /**
     * 1.获取网络数据
     * 2,初始化商品列表
     */
	protected void getFirstRequestDatas(String section) {
        // Set first, so a later visible hint does not start a second first load.
        isFirstShow = true;
        page = 1;
        HttpMethods.getInstance().section(new Subscriber<String>() {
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
                boolean isjson = true;
                // The header JSON is parsed only until the header exists. If this response has no
                // items, showFirstView is skipped and mHeader stays null, so the next first load
                // parses the header again.
                if (mHeader == null) {
                    isjson = toCateHeaderBean(s);
                }
                if (isjson) {
                    // The list is replaced. With no items showFirstView does not run, so the old
                    // adapter stays.
                    mapArrayList = toItems(s);
                    if (mapArrayList.size() > 0) {
                        showFirstView(mapArrayList);
                    }
                    prgBarLayout.setVisibility(View.GONE);
                } else {
                    // Reached only when the response is not a JSON object at all.
                    Toast.makeText(getActivity(), "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
                }
                pullRefreshGrid.onRefreshComplete();
            }
        },page, section, sort);
    }

	protected void getRequestDatas(String section) {
        // page is incremented before the request, so an empty page is skipped by the next call; a
        // failed one is asked for again on the next scroll.
        page++;
        HttpMethods.getInstance().section(new Subscriber<String>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// The page is rolled back, and totalFlag is reset so the next scroll at the same
				// size asks for this page again.
				page--;
				totalFlag = 0;
			}

			@Override
			public void onNext(String s) {
				ArrayList<Map<String, Object>> itms = toItems(s);
				if (itms.size() > 0) {
					mapArrayList.addAll(itms);
					if (cateAdpt != null) {
						// The adapter gets the list again after appending, and notify redraws the
						// grid with the new rows.
						cateAdpt.setMapArrayList(mapArrayList);
						cateAdpt.notifyDataSetChanged();
					}
				}
			}
		}, page, section, sort);
	}

	/**
	 * Each entry needs string fields url, title and picurl. The list is empty when isopen is
	 * false; if any field is missing, parsing stops and only the entries read before it are kept.
	 */
	private List<CommonBean> toCommonBeanList(JSONObject obj){
        List<CommonBean> list = new ArrayList<CommonBean>();
        try {
            boolean isopen = obj.getBoolean("isopen");
            if (isopen) {
                JSONArray cate_header_banner_arry = obj.getJSONArray("datas");
                for (int i = 0; i < cate_header_banner_arry.length(); i++) {
                    JSONObject item = cate_header_banner_arry.getJSONObject(i);
                    list.add(new CommonBean(item.getString("url"), item.getString("title"), item.getString("picurl")));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
		return list;
	}

    /**
     * Reads items.datas; volume and coupon_price are read as ints, yprice and nowprice as doubles.
     * Bad JSON or a missing field ends parsing with the rows read so far, so the result is never
     * null and may be empty.
     */
    private ArrayList<Map<String, Object>> toItems(String string){
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(string);
            JSONObject json = jsonObject.getJSONObject("items");
            JSONArray items = json.getJSONArray("datas");
            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonObject1 = items.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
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
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns false only when the string is not a JSON object. The six sections are parsed
     * independently: a missing section or an empty list leaves that bean field as it was. The keys
     * match the bean's field names, which getCateHeaderView uses as view ids.
     */
    private boolean toCateHeaderBean(String string){
		JSONObject jsonObject = null;
		try{
			jsonObject = new JSONObject(string);
		} catch (JSONException e){
			return false;
		}
		try{
			JSONObject cate_header_banner = jsonObject.getJSONObject("cate_header_banner");
			List<CommonBean> banner = toCommonBeanList(cate_header_banner);
			if (banner.size() > 0){
				cateHeaderBean.setCate_header_banner(banner);
			}
		} catch (JSONException e){

		}
		try{
			JSONObject cate_header_circle = jsonObject.getJSONObject("cate_header_circle");
			List<CommonBean> circle = toCommonBeanList(cate_header_circle);
			if (circle.size() > 0){
				cateHeaderBean.setCate_header_circle(circle);
			}
		} catch (JSONException e){

		}
		try{
			JSONObject cate_header_unrule = jsonObject.getJSONObject("cate_header_unrule");
			List<CommonBean> unrule = toCommonBeanList(cate_header_unrule);
			if (unrule.size() > 0){
				cateHeaderBean.setCate_header_unrule(unrule);
			}
		} catch (JSONException e){

		}
		try{
			JSONObject cate_header_hengfu = jsonObject.getJSONObject("cate_header_hengfu");
			List<CommonBean> hengfu = toCommonBeanList(cate_header_hengfu);
			if (hengfu.size() > 0){
				cateHeaderBean.setCate_header_hengfu(hengfu);
			}
		} catch (JSONException e){

		}
		try{
			JSONObject cate_header_list = jsonObject.getJSONObject("cate_header_list");
			List<CommonBean> list = toCommonBeanList(cate_header_list);
			if (list.size() > 0){
				cateHeaderBean.setCate_header_list(list);
			}
		} catch (JSONException e){

		}
		try{
			JSONObject cate_header_sort = jsonObject.getJSONObject("cate_header_sort");
			List<CommonBean> sort = toCommonBeanList(cate_header_sort);
			if (sort.size() > 0){
				cateHeaderBean.setCate_header_sort(sort);
			}
		} catch (JSONException e){

		}
		return true;

	}

	/**
	 * Every declared field name of CateHeaderBean must be a view id in cate_header. A null field
	 * hides that view; a set field is filled and shown. For example, a bean with only the banner
	 * set shows only cate_header_banner.
	 */
	public View getCateHeaderView() throws IllegalAccessException {
		Activity act = getActivity();
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.cate_header, null);
		Field[] fFields = CateHeaderBean.class.getDeclaredFields();
		for (Field fField : fFields) {
			fField.setAccessible(true); //私有化 字段可以暴力反射
			Object value = fField.get(cateHeaderBean);
			String field = fField.getName();
			if (value == null) {
				int identifier = act.getResources().getIdentifier(field, "id", act.getPackageName());
				header.findViewById(identifier).setVisibility(View.GONE);
			} else {
				int identifier = act.getResources().getIdentifier(field, "id", act.getPackageName());
				View view = header.findViewById(identifier);
				fillDatas(view, field);
				view.setVisibility(View.VISIBLE);
			}
		}
		clickInit(header);
		return header;
	}

	/**
	 * The grid sections differ only in columns: 4 for circle and 3 for list. cate_header_sort has
	 * no data to fill; it is only made visible.
	 */
	private void fillDatas(View view,String tagFlag){
		if (tagFlag.equals("cate_header_banner")){
			lunbo((Banner) view);
        } else if (tagFlag.equals("cate_header_circle")){
			List<CommonBean> list = cateHeaderBean.getCate_header_circle();
			gridList(view,4,list);
        } else if (tagFlag.equals("cate_header_unrule")) {
			unrule(view);
        } else if (tagFlag.equals("cate_header_hengfu")) {
			hengfu(view);
		}else if (tagFlag.equals("cate_header_list")){
			List<CommonBean> list = cateHeaderBean.getCate_header_list();
            gridList(view,3,list);
        } else if (tagFlag.equals("cate_header_sort")) {

        }
	}

	/**
	 * from and to are empty, so SimpleAdapter binds nothing itself; dataList only sets the cell
	 * count. getView sets each cell's title, image and click from the matching bean.
	 */
	private void gridList(View view, int column, final List<CommonBean> list) {
		CustomGridView grid = (CustomGridView) view;
		grid.setNumColumns(column);
		ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", list.get(i).getTitle());
			dataList.add(map);
		}
		String[] from = {};
		int[] to = {};
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), dataList, R.layout.item_pic2, from, to){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final CommonBean conn = list.get(position);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActiveFromCommonbean(conn);
					}
				});
				ImageView img = (ImageView)view.findViewById(R.id.img);
				TextView text = (TextView)view.findViewById(R.id.text);
				text.setText(list.get(position).getTitle());
				Glide.with(getActivity()).load(list.get(position).getPicurl()).into(img);
				return view;
			}
		};
		grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void hengfu(View view) {
		ImageView heng = (ImageView) view.findViewById(R.id.hengfu);
		List<CommonBean> hengfu_list = cateHeaderBean.getCate_header_hengfu();
        // Only the first entry is used; toCateHeaderBean sets this list only when it is non-empty,
        // so get(0) has an entry.
        Glide.with(this).load(hengfu_list.get(0).getPicurl()).into(heng);
	}

	private void unrule(View view) {
		List<ImageView> list = new ArrayList<ImageView>();
		list.add((ImageView) view.findViewById(R.id.unrule_z1));
		list.add((ImageView) view.findViewById(R.id.unrule_ys));
		list.add((ImageView) view.findViewById(R.id.unrule_yx1));
		list.add((ImageView) view.findViewById(R.id.unrule_yx2));
		List<CommonBean> header_list = cateHeaderBean.getCate_header_unrule();
		// Loads up to four images in view order and stops at the first failure. With two entries,
		// get(2) throws, and the last two views stay empty.
		for (int i = 0 ;i < 4;i++) {
			try {
                Glide.with(this).load(header_list.get(i).getPicurl()).into(list.get(i));
			} catch (Exception e) {
				break;
			}
		}
	}

	private int dpToPx(int dps){
		// Example: at density 2.625, 10 dp is 26.25 and rounds to 26 px.
		return  Math.round(getResources()
				.getDisplayMetrics().density * dps);
	}

    private void lunbo(final Banner banner){
        final List<String> urls = new ArrayList<>();
        // The banner shows the pictures in list order and advances every 4000 ms. A click opens
        // the same fixed address in BaseWebActivity whatever its position.
        for (CommonBean item:cateHeaderBean.getCate_header_banner()) {
            urls.add(item.getPicurl());
        }
        banner.setImages(urls);
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播时间
        banner.setDelayTime(4000);
        banner.setPageTransformer(true, new AccordionTransformer());

        //轮播点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                String url = "https://www.coupon-portal.example/dtk/?r=s/pw&i=a1e0a4";
                Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        //开始轮播
        banner.start();
    }


	/**
	 * The first call adds the header once, before setting the adapter; later calls only replace
	 * the adapter.
	 */
	public void showFirstView(ArrayList<Map<String, Object>> items){
        if (mHeader == null) {
            try {
                mHeader = getCateHeaderView();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            refreshView.addHeaderView(mHeader);
            // The adapter is given the list passed in, which is the mapArrayList object, so later
            // clears and appends act on the list it shows.
            cateAdpt = new CateAdapter(items, getActivity());
            refreshView.setAdapter(cateAdpt);
        } else {
            cateAdpt = new CateAdapter(items, getActivity());
            refreshView.setAdapter(cateAdpt);
        }
	}

	/**
	 * Assigns the five sort labels and registers this fragment for ten header views; the four
	 * unrule images correspond to unrule list indexes 0 to 3 in onClick.
	 */
	private void clickInit(View view){
		ImageView hengfu = (ImageView)view.findViewById(R.id.hengfu);
		ImageView unrule_z1 = (ImageView)view.findViewById(R.id.unrule_z1);
		ImageView unrule_ys = (ImageView)view.findViewById(R.id.unrule_ys);
		ImageView unrule_yx1 = (ImageView)view.findViewById(R.id.unrule_yx1);
		ImageView unrule_yx2 = (ImageView)view.findViewById(R.id.unrule_yx2);
		tv_moren = (TextView)view.findViewById(R.id.tv_moren);
		tv_zhekou = (TextView)view.findViewById(R.id.tv_zhekou);
		tv_xiaoliang = (TextView)view.findViewById(R.id.tv_xiaoliang);
		tv_zuixin = (TextView)view.findViewById(R.id.tv_zuixin);
		tv_jiage = (TextView)view.findViewById(R.id.tv_jiage);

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

	}



	@Override
	public void onClick(View v) {
		// Each sort label sets sort, resets totalFlag, reloads after 100 ms and recolours the
		// labels; the image views open the matching header bean.
		switch (v.getId()){
			case R.id.tv_jiage:
				sort = "price";
				totalFlag = 0;
				sortClickRefresh(100);
				doSetTextCorlos();
				break;
			case R.id.tv_moren:
				sort = null;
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
			case R.id.tv_zhekou:
				sort = "sale";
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
			default:
				break;
		}
	}

	/**
	 * Holds the deferred first load that init builds and setUserVisibleHint runs.
	 */
	abstract class doInContext {
		abstract void doInContext();
	}

	/**
	 * Without "isLoad" in the arguments, the first load waits for the fragment to become visible.
	 */
	public static JiuFragment newInstance(String section){
        JiuFragment cf = new JiuFragment();
        Bundle bd = new Bundle();
        bd.putString("section", section);
        cf.setArguments(bd);
        return cf;
    }

	public static JiuFragment newInstance(String section, boolean isLoadDatas){
        JiuFragment cf = new JiuFragment();
        Bundle bd = new Bundle();
		bd.putBoolean("isLoad",isLoadDatas);
        bd.putString("section", section);
        cf.setArguments(bd);
        return cf;
    }

	public static JiuFragment newInstance(Bundle bd){
        JiuFragment cf = new JiuFragment();
        cf.setArguments(bd);
        return cf;
    }

	/**
	 * Writes "isLoad" into the caller's bundle, which becomes the fragment's arguments.
	 */
	public static JiuFragment newInstance(Bundle bd, boolean isLoadDatas){
        JiuFragment cf = new JiuFragment();
        bd.putBoolean("isLoad",isLoadDatas);
        cf.setArguments(bd);
        return cf;
    }

}
