/*
 * Hosts the main screen. A view pager shows three fixed fragments, and the bottom radio buttons
 * are kept in step with it through nowPosition, with cart and search shortcuts alongside. onCreate
 * wires the views and builds the pages, then requests start-up data. The reply can set a shared
 * API value and show a dimmed popup whose image opens a web page or the native shopping client. A
 * date stored in the "share" preferences when the popup is tapped or closed limits it to once a
 * day unless the server asks for every launch. Back must be pressed twice within two seconds to
 * finish.
 */
package com.calrito.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calrito.app.R;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.base.BaseFragmentActivity;
import com.calrito.app.base.BaseWebActivity;
import com.calrito.app.bean.CommonBean;
import com.calrito.app.bean.initDatas;
import com.calrito.app.callback.DemoTradeCallback;
import com.calrito.app.fragment.AhomeFragment;
import com.calrito.app.fragment.AjiuFragment;
import com.calrito.app.fragment.AuserFragment;
import com.calrito.app.sys.ViewPagerEx;
import com.calrito.app.utils.CommonTool;
import com.calrito.app.utils.HttpMethods;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * 这是应用程序的主要FragmentActivity.
 */

public class MainActivity extends BaseFragmentActivity {

    /**
     * Assigned by the generated binder during binding and set to null again by its unbind.
     */
    @Bind(R.id.main_view_id)
    public ViewPagerEx viewpager;
    @Bind(R.id.cart)
    View cart;
    @Bind(R.id.main_sou)
    View main_sou;

    private View statusBarView;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    //双击返回键退出应用程序
    private long time = 0;

    /**
     * Pages in pager order. MyPageAdapter reads this array, so its length sets the page count to
     * 3.
     */
    private Fragment[] fragment = new Fragment[3];
    /**
     * Indexed by page position so onPageSelected and rbClick can check the button of the current
     * page; onCreate fills slots 0 to 2.
     */
    private RadioButton[] radioButtons = new RadioButton[4];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate has to run first because the listeners below use cart and main_sou, which
        // must already be bound.
        super.onCreate(savedInstanceState);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCart();
            }
        });

        main_sou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,SearchActivity.class);
                startActivity(intent);
            }
        });

        // These indices are the page positions that rbClick and radioButtons use.
        fragment[0] = new AhomeFragment();
        fragment[1] = new AjiuFragment();
        fragment[2] = new AuserFragment();
        // An empty Bundle gives the user page non-null arguments.
        fragment[2].setArguments(new Bundle());

        viewpager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        viewpager.setOffscreenPageLimit(5);

        // The order matches the page positions. rb_sou is left out because it opens search and has
        // no page of its own.
        radioButtons[0] = (RadioButton) findViewById(R.id.rb_home);
        radioButtons[1] = (RadioButton) findViewById(R.id.rb_jiu);
        radioButtons[2] = (RadioButton) findViewById(R.id.rb_me);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step when the user swipes, and records the page that
                // rbClick's search case restores.
                radioButtons[position].setChecked(true);
                nowPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Requested last, after the pages and listeners exist, because the reply may show a popup
        // over the pager.
        initAppDatas();
    }

    /**
     * 判断用户今天是否第一次打开APP
     */
    private boolean todayIsFirst() {
        // The default "" can never equal a timestamp string, so a fresh install counts as the
        // first open of the day.
        String isTodayFirst = getSharedPreferences("share", MODE_PRIVATE)
                .getString("isTodayFirst","");
        Calendar c = Calendar.getInstance();
        //从00:00:00开始
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Midnight of the current day in milliseconds, as text. A value stored yesterday differs
        // from today's, so the method returns true again once midnight has passed.
        String td =String.valueOf(c.getTimeInMillis());
        return !isTodayFirst.equals(td);
    }

    /**
     * 获取应用初始化数据，按需弹出红包.
     */

    private void initAppDatas (){
        HttpMethods.getInstance().initDatas (new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            // Errors are ignored, so a failed request shows no popup and leaves abramApi
            // unchanged.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // The reply can arrive after the activity is gone; in that case it is dropped.
                if (activityIsNull()) {
                    return;
                }
                Gson gson =new Gson ();
                initDatas datas = gson.fromJson(s,initDatas.class);
                //对返回的数据里面的各个参数进行处理
                if (CommonTool.isNotEmpty(datas.abramapi)) {
                    // Only a non-empty value replaces the shared API value, so a blank field keeps
                    // the current one.
                    BaseApplication.abramApi = datas.abramapi;
                }
                if (datas.hongbao.isopen) {
                    //弹出用户红包信息
                    if (datas.hongbao.ispopevery) {
                        // 总是弹出
                        popUpHongBao(datas);
                    }else {
                        // 只在第一次弹出
                        if (todayIsFirst()) {
                            popUpHongBao(datas);
                        }
                    }
                }
            }
        });
    }

    /**
     * 弹出红包
     * @param datas 初始化数据
     */
    private void popUpHongBao (initDatas datas) {
        final CommonBean bean = datas.hongbao.data;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division happens before the multiply. For example, 1080 px gives 1080/3*2 = 720,
        // and 1081 px also gives 720 because the remainder is dropped.
        final int hongbaoWidth = dm.widthPixels / 3 * 2;
        View view = View.inflate(this,R.layout.pop_hongbao,null);
        ImageView honbao_img = (ImageView) view.findViewById(R.id.honbao_img);
        // The images and the popup all share this width.
        honbao_img.getLayoutParams().width = hongbaoWidth;
        ImageView hongbao_close = (ImageView) view.findViewById(R.id.hongbao_close);
        //加载第一张大图
        Glide
                .with(this)
                .load(bean.picurl)
                .into(honbao_img);
        //有小广告的情况下
        if (datas.hongbao.secondpic) {
            ImageView honbao_second = (ImageView) view.findViewById(R.id.honbao_second);
            honbao_second.getLayoutParams().width = hongbaoWidth;
            //加载第二张
            Glide
                    .with(this)
                    .load(datas.hongbao.secondurl)
                    .into(honbao_second);
        }
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        // The width is fixed to the computed value, and the height follows the content.
        final PopupWindow popupWindow =
                new PopupWindow(view,hongbaoWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });

        //点击图片关闭弹窗并打开对应页面
        View hongbao_tag = view.findViewById(R.id.hongbao_tag);
        hongbao_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores full window alpha through the dismiss listener before
                // the target page opens.
                popupWindow.dismiss();
                //记录今天已弹出，今天不再出现
                SharedPreferences sharedPreferences =
                        getSharedPreferences("share", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Calendar c = Calendar.getInstance();
                //从00:00:00开始
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                String td =String.valueOf(c.getTimeInMillis());
                // This is the same key todayIsFirst compares against, so in once-a-day mode the
                // popup is skipped for the rest of the day.
                editor.putString("isTodayFirst",td );
                editor.commit();
                startActiveFromCommonbean(bean);
            }
        });

        //点击关闭图片
        hongbao_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences =
                        getSharedPreferences("share", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Calendar c = Calendar.getInstance();
                //从00:00:00开始
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                String td =String.valueOf(c.getTimeInMillis());
                // The close path stores the same date as a tap on the image, then dismisses.
                editor.putString("isTodayFirst",td );
                editor.commit();
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });

        //等主线程空闲后再显示红包，防止Activity未加载出来
        final View main_view_id = findViewById(R.id.main_view_id);
        // Showing waits until the main thread's queue is idle, so the anchor view is laid out in
        // its window when showAtLocation runs.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                popupWindow.showAtLocation(main_view_id, Gravity.CENTER,0,0 );
                // Dims the whole activity window behind the popup; backgroundAlpha(1) on dismiss
                // undoes it.
                backgroundAlpha(0.5f);
                // Returning false removes the idle handler, so the popup is shown a single time.
                return false;
            }
        });
    }

    private void startActiveFromCommonbean (CommonBean bean) {
        String url = bean.getUrl();
        // Both http(s) and protocol-relative prefixes count as web links; "https" passes because
        // it starts with "http".
        boolean ishttp = url.startsWith("http") || url.startsWith("//") ? true : false;
        if (ishttp) {
            if (url.startsWith("//")) { url = "https:" + url; }
            if (url.endsWith("?native_fg") || url.endsWith("&native_fg")) {
                //是手淘链接
                if (url.endsWith("?native_fg")) {
                    url = url.replace("?native_fg","");
                }else if (url.endsWith("&native_fg")) {
                    url = url.replace("&native_fg","");
                }
                url = url.trim();
                openNative(url);
            }else  {
                // Other web links open in BaseWebActivity, which receives the address in the "url"
                // extra.
                Intent intent = new Intent(this,BaseWebActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        }else {
            // Any other prefix only produces an error toast.
            Toast.makeText(this,"网络崩溃了,错误代码(MA336)",Toast.LENGTH_LONG).show();
        }
    }


    private void openNative (String url ) {
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        Map<String, String> trackParams = new HashMap<>();
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("alisdk://");
        AlibcTrade.openByUrl(this, "", url, null,
                new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams,
                trackParams, new DemoTradeCallback());
    }

    /**
     * Sets the alpha of the whole activity window: 1 is opaque, and 0.5 is used while the popup is
     * showing.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 在手机淘宝客户端中打开购物车页面，
     * OpenType.Native-用户安装了手机淘宝客户端，则进行跳转，且只在手机淘宝客户端内打开。
     */

    public void showCart() {
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("alisdk://");

        // Extra parameters sent along with the cart page request.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("fansby", "咸鱼app");
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");

        // 打开失败时从Native降级到H5
        AlibcBasePage alibcBasePage = new AlibcMyCartsPage();
        // If the native client cannot open the cart, the library falls back to its H5 page.
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTrade.openByBizCode(this, alibcBasePage, null, new WebViewClient(),
                new WebChromeClient(), "cart", alibcShowParams, alibcTaokeParams, exParams,
                new DemoTradeCallback());

    }





    /**
     * Page last shown, whether chosen from the bottom bar or by swiping.
     */
    public int nowPosition = 0;

    /**
     * 底部rb点击的监听
     *
     * @param view 被点击的按钮
     */
    @OnClick({R.id.rb_home, R.id.rb_jiu, R.id.rb_sou, R.id.rb_me})
    public void rbClick(View view) {
        switch (view.getId()) {
            case R.id.rb_home:
                nowPosition = 0;
                viewpager.setCurrentItem(nowPosition, false);
                break;
            case R.id.rb_jiu:
                nowPosition = 1;
                viewpager.setCurrentItem(nowPosition, false);
                break;
            // Search opens another activity without changing the page. Re-checking the current
            // page's button undoes the check that the tap gave rb_sou.
            case R.id.rb_sou:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                radioButtons[nowPosition].setChecked(true);
                break;
            case R.id.rb_me:
                nowPosition = 2;
                viewpager.setCurrentItem(nowPosition, false);
                break;
        }
    }

    private void bkgroudStatusBar() {
        // setStatusBarColor exists only from API 21, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
            window.setStatusBarColor(getResources().getColor(R.color.colorBlack));
        }
    }


    /**
     * Returns the prebuilt fragments. FragmentPagerAdapter asks getItem only for positions whose
     * fragment is not already held by the manager, so each instance here is added once.
     */
    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragment[position];
        }

        @Override
        public int getCount() {
            return fragment.length;
        }
    }

    @Override
    public void onBackPressed() {
        // Presses more than 2000 ms apart only show a hint. For example, presses at 10000 and
        // 11500 are 1500 ms apart, so the second one finishes. The first press always shows the
        // hint because time starts at 0.
        if ((System.currentTimeMillis()) - time > 2000) {
            Toast.makeText(this, "再按一次退出『咸鱼App』", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
        // Updated on every press, so each hint starts a new two-second window.
        time = System.currentTimeMillis();
    }
}
