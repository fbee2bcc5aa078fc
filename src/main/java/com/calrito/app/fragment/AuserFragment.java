/*
 * Builds a user screen that shows the trade SDK login state and a set of link grids loaded from a
 * server reply. init sets up shared trade parameters, wires the login view, requests the grid
 * data, and starts polling for SDK readiness so the session's nickname and avatar can be shown.
 * Every grid cell and banner sends its CommonBean to startActiveFromCommonbean. That method opens
 * a web page, passes a link to alibcShowUrl, starts another activity, runs login, logout or the
 * cart, or shows a toast. Callbacks that may arrive late check fragmentIsNull before touching
 * views.
 */
package com.calrito.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.calrito.app.R;
import com.calrito.app.activity.AlibcProxyActivity;
import com.calrito.app.activity.SearchActivity;
import com.calrito.app.activity.SearchExActivity;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.base.BaseFragment;
import com.calrito.app.base.BaseWebActivity;
import com.calrito.app.bean.CommonBean;
import com.calrito.app.bean.Cuser;
import com.calrito.app.callback.CallBack;
import com.calrito.app.callback.DemoTradeCallback;
import com.calrito.app.sys.CircleImageView;
import com.calrito.app.sys.GlideCircleTransform;
import com.calrito.app.utils.HttpMethods;
import com.calrito.app.utils.NetWorkUtils;
import com.calrito.app.utils.TablayoutUtil;
import com.calrito.app.view.CustomGridView;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class AuserFragment extends BaseFragment {
    /**
     * Filled by the generated ViewBinder; clicking it starts login.
     */
    @Bind(R.id.tb_login)
    View tb_login;
    @Bind(R.id.user_content)
    LinearLayout user_content;
    /**
     * Shared by showCart and the native-link path; showCart may later switch its native-fail mode
     * to jumping to H5, and that change stays on this object for later opens.
     */
    private AlibcShowParams alibcShowParams;
    /**
     * Both are built in init and passed to every cart open, so showCart depends on init having
     * run.
     */
    private Map<String, String> exParams;
    private AlibcTaokeParams alibcTaokeParams = null;
    /**
     * Looked up in init from the inflated view and, if still null, again from getView() in
     * initLoginIcon; login and logout write to them without a null check.
     */
    private TextView login_name;
    private CircleImageView login_icon;
    /**
     * handler schedules the readiness polls; xunhuai counts them, and initLoginIcon resets it to 0
     * once the SDK is ready.
     */
    private WeakHandler handler = new WeakHandler();
    private int xunhuai = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_auser_layout;
    }

    @Override
    protected void init(View v) {
        // Views are looked up only when the fields are null, so the first references found are
        // kept for this fragment instance.
        if (login_name == null) {
            login_name = (TextView) v.findViewById(R.id.login_name);
        }
        if (login_icon == null) {
            login_icon = (CircleImageView) v.findViewById(R.id.login_icon);
        }
        // Pages open with the native open type and client type, returning through the fixed back
        // URL.
        alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("alisdk://");
        exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("calrito", "咸鱼App");
        // Taoke params start with three empty strings and get only a pid.
        alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");
        tb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuserFragment.this.login();
            }
        });
        // Errors are ignored, so a failed request leaves user_content with no grids. A reply that
        // comes after the fragment has left its activity is dropped.
        HttpMethods.getInstance().user(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                if (fragmentIsNull()) {
                    return;
                }
                // cate_header_list must be present in the reply, or reading isopen fails; the
                // banner header may be missing and is checked for null.
                Gson gson = new Gson();
                Cuser user = gson.fromJson(s, Cuser.class);
                Cuser.Header.HeaderBody cate_header_hengfu = user.result.cate_header_hengfu;
                final Cuser.Header.HeaderBody cate_header_list = user.result.cate_header_list;
                // Nothing is added unless the list header is open; the banner header is used only
                // when it is present and also open.
                if (cate_header_list.isopen) {
                    ArrayList<CommonBean> list = cate_header_list.datas;
                    ArrayList<CommonBean> hengfu = null;
                    if (cate_header_hengfu != null) {
                        hengfu = cate_header_hengfu.datas;
                    }
                    // Each sub-list from splitList becomes one inflated grid, added to
                    // user_content in order.
                    List<List<?>> listResult = NetWorkUtils.splitList(list, 8);
                    for (int i = 0; i < listResult.size(); i++) {
                        final List<?> result = listResult.get(i);
                        View custom_view = View.inflate(getActivity(), R.layout.custom_gridview, null);
                        View cuser_pic = null;
                        // Banner i pairs with grid i and is added right below it: with three grids
                        // and two banner entries, only the first two grids get a banner, and null
                        // entries are skipped.
                        if (hengfu != null && cate_header_hengfu.isopen) {
                            if (hengfu.size() > i) {
                                final CommonBean conn_pic = hengfu.get(i);
                                if (conn_pic != null) {
                                    cuser_pic = View.inflate(getActivity(), R.layout.cuser_pic, null);
                                    ImageView cuser_pic_img = (ImageView) cuser_pic.findViewById(R.id.user_image);
                                    Glide.with(getActivity()).load(conn_pic.getPicurl())
                                            .into(cuser_pic_img);
                                    cuser_pic.setOnClickListener(new View
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActiveFromCommonbean(conn_pic);
                                        }
                                    });
                                }
                            }
                        }
                        CustomGridView custom_gridview = (CustomGridView) custom_view.findViewById(R.id.custom_grid_view);
                        // With empty from and to arrays SimpleAdapter binds nothing itself, so
                        // dataList only sets the row count; getView fills each row from the
                        // matching CommonBean in result.
                        ArrayList<Map<String, Object>> dataList = new ArrayList<>();
                        for (int j = 0; j < result.size(); j++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("text", ((CommonBean) result.get(j)).getTitle());
                            dataList.add(map);
                        }
                        String[] from = {};
                        int[] to = {};
                        SimpleAdapter adapter = new SimpleAdapter(getActivity(), dataList,
                                R.layout.item_pic3, from, to) {
                            @Override
                            public View
                            getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                // position indexes both dataList and result, which have the same
                                // size, so each row maps to its own bean.
                                final CommonBean conn = (CommonBean) result.get(position);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActiveFromCommonbean(conn);
                                    }
                                });
                                ImageView img = (ImageView) view.findViewById(R.id.img);
                                TextView text = (TextView) view.findViewById(R.id.text);
                                text.setText(conn.getTitle());
                                Glide.with(getActivity()).load(conn.getPicurl()).into(img);
                                return view;
                            }
                        };
                        custom_gridview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Grids and banners are appended, so a second reply adds more below the
                        // existing ones rather than replacing them.
                        user_content.addView(custom_view);
                        if (cuser_pic != null) {
                            user_content.addView(cuser_pic);
                        }
                    }
                }
            }
        });
        // Polling starts alongside the request; the avatar does not depend on the grid data.
        isOkRun();
    }

    // Polls the trade SDK init state every two seconds, at most five times, then shows the session's user.
    private void isOkRun() {
        if (this == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                xunhuai++;
                // Only state 2 is treated as ready. Ticks 1 to 4 reschedule; after tick 5 nothing
                // more is posted, so the session is not shown if the SDK is still not ready by
                // then.
                if (AlibcTradeSDK.initState.state != 2) {
                    if (xunhuai < 5) {
                        isOkRun();
                    }
                } else {
                    initLoginIcon();
                }
            }
        }, 2000);
    }

    private void initLoginIcon() {
        Activity activity = getActivity();
        if (this == null || activity == null) {
            return;
        }
        // Resetting the counter lets a later isOkRun call poll its full five times again.
        xunhuai = 0;
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        String nick = alibcLogin.getSession().nick;
        String picurl = alibcLogin.getSession().avatarUrl;
        // Fields may still be null here, so they are found from getView(); this needs the
        // fragment's view to exist.
        if (login_name == null) {
            login_name = (TextView) getView().findViewById(R.id.login_name);
        }
        if (login_icon == null) {
            login_icon = (CircleImageView) getView().findViewById(R.id.login_icon);
        }
        // The labels change only when both nick and avatar URL are non-empty; otherwise the
        // layout's defaults stay.
        if (nick != null && !"".equals(nick) && picurl != null && !"".equals(picurl)) {
            if (login_name != null && login_icon != null) {
                login_name.setText(nick);
                // The avatar is cropped round with a 3 dp edge converted to pixels and cached from
                // source on disk.
                Glide.with(activity).load(picurl).transform(new GlideCircleTransform(activity, TablayoutUtil.dip2px(activity, 3), -1947933468)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(login_icon);
            }
        }
    }

    /**
     * Routes a CommonBean by its url: values starting with http or // are web links, and anything
     * else is matched, after trimming, against fixed command words; url must not be null.
     */
    private void startActiveFromCommonbean(CommonBean conn) {
        String url = conn.getUrl();
        boolean ishttp = false;
        if (url.startsWith("http") || url.startsWith("//")) {
            ishttp = true;
        }
        if (ishttp) {
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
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
        } else if ("cate_word".equals(url.trim())) {
            Bundle bundle = new Bundle();
            // Needs the fragment's arguments with a cate value; the bean's title is used as the
            // search keywords, and both travel in the ex bundle.
            bundle.putString("cate", getArguments().getString("cate"));
            bundle.putString("keywords", conn.getTitle());
            Intent intent = new Intent(getActivity(), SearchExActivity.class);
            intent.putExtra("ex", bundle);
            startActivity(intent);
        } else if ("cha".equals(url.trim())) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        } else if ("tb_login".equals(url.trim())) {
            login();
        } else if ("tb_login_out".equals(url.trim())) {
            logout();
        } else if ("tb_cart".equals(url.trim())) {
            showCart();
        } else if ("tb_order".equals(url.trim())) {
            // Orders open through AlibcProxyActivity with action order.
            Intent intent = new Intent(getActivity(), AlibcProxyActivity.class);
            intent.putExtra("action", "order");
            startActivity(intent);
        } else if (url.trim().startsWith("msg=")) {
            url = url.substring(4);
            Toast.makeText(getActivity(), url, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "攻城狮正在加速开发中...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs inside afterInitDo's callback; when the go_my_web flag is set and the checked package
     * is installed, the cart opens with whatever fail mode alibcShowParams already has, while the
     * other two paths first set it to jump to H5.
     */
    public void showCart() {
        afterInitDo(new CallBack() {
            @Override
            public void callback() {
                if (fragmentIsNull()) {
                    return;
                }
                if (BaseApplication.abramApi.go_my_web) {
                    if (checkAppInstalled("com.taobao.taobao")) {
                        AlibcBasePage alibcBasePage = new AlibcMyCartsPage();
                        AlibcTrade.openByBizCode(getActivity(), alibcBasePage, null, new WebViewClient(), new WebChromeClient(), "cart", alibcShowParams, alibcTaokeParams, exParams, new DemoTradeCallback());
                    } else {
                        AlibcBasePage alibcBasePage = new AlibcMyCartsPage();
                        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                        AlibcTrade.openByBizCode(getActivity(), alibcBasePage, null, new WebViewClient(), new WebChromeClient(), "cart", alibcShowParams, alibcTaokeParams, exParams, new DemoTradeCallback());
                    }
                } else {
                    AlibcBasePage alibcBasePage = new AlibcMyCartsPage();
                    alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                    AlibcTrade.openByBizCode(getActivity(), alibcBasePage, null, new WebViewClient(), new WebChromeClient(), "cart", alibcShowParams, alibcTaokeParams, exParams, new DemoTradeCallback());
                }
            }
        });
    }

    public void login() {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickName) {
                if (fragmentIsNull()) {
                    return;
                }
                // The new session is stored in BaseApplication.user before the name and avatar are
                // shown.
                BaseApplication.user = alibcLogin.getSession();
                Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();
                String picurl = alibcLogin.getSession().avatarUrl;
                String name = alibcLogin.getSession().nick;
                login_name.setText(name);
                // This avatar uses circleEdgeWith, 6, as its edge width, while initLoginIcon uses
                // 3 dp converted to pixels.
                Glide.with(getActivity()).load(picurl).transform(new GlideCircleTransform(getActivity(), circleEdgeWith, -1947933468)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(login_icon);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (fragmentIsNull()) {
                    return;
                }
                Toast.makeText(getActivity(), "登录失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Edge width for the login avatar; it is initialized with the instance, so its place after
     * login does not matter.
     */
    private int circleEdgeWith = 6;

    public void logout() {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickName) {
                if (fragmentIsNull()) {
                    return;
                }
                // A successful logout restores the default label and the person icon.
                login_name.setText("淘宝登录");
                login_icon.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.person));
                Toast.makeText(getActivity(), "登出成功 ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (fragmentIsNull()) {
                    return;
                }
                // Failure only shows a toast; the shown name and avatar stay.
                Toast.makeText(getActivity(), "登录失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
