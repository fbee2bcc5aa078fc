/*
 * A splash screen that checks a proxy flag and then a network flag. If either is set, it shows a
 * dialog offering network settings or exit; otherwise it goes full screen and schedules the move
 * to MainActivity three seconds later. The timer, the button and the banner handlers all call
 * start_main_activity, and the intent_main field makes that launch happen at most once. The banner
 * carousel shows four remote images, reveals the button on its last page and leaves two seconds
 * after reaching that page.
 */
package com.calrito.app.activity;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.calrito.app.R;
import com.calrito.app.base.BaseNormalActivity;
import com.calrito.app.utils.DialogUtil;
import com.calrito.app.utils.NetWorkUtils;
import com.calrito.app.utils.image.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.WeakHandler;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseNormalActivity {
    @Bind(R.id.button)
    Button btn;
    @Bind(R.id.banner)
    Banner banner;
    @Bind(R.id.first_view)
    ImageView first_vew;

    /**
     * Stays null until the first launch, so start_main_activity can use it as a one-time flag.
     */
    private Intent intent_main = null;
    private WeakHandler handler = new WeakHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //代理检查
        if (NetWorkUtils.ISWIFIPROXY) {
            dialogNetWorkErr("网络异常", "为了您的支付安全，本软件不支持代理方式上网，请用正常方式连接网络.", "设置网络", "退出");
        } else if (!NetWorkUtils.NETWORK) {
            //网络状态检查
            dialogNetWorkErr("无网络", "亲，未检测到网络，请检查网络设置。", "设置网络", "退出");
        } else {
            //隐藏状态栏
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 3 * 1000 ms is three seconds. If the button has already launched MainActivity, this
            // call finds intent_main set and does nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start_main_activity();
                }
            }, 3 * 1000);
        }


        // Registered in every branch, including the error ones. The banner is released before
        // leaving so its playback stops.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null) {
                    banner.releaseBanner();
                }
                start_main_activity();
            }
        });
    }


    /**
     * Reads data.list from the JSON text into one map per entry with eleven fixed keys, storing
     * the two prices as Double and the rest as String. A missing key or malformed text throws
     * JSONException, which is printed. The list then holds only the entries parsed before the
     * failure, and it is empty if the top-level parse fails.
     */
    private ArrayList<Map<String, Object>> getArrJson(String info) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONArray listjsonarrya = jsonObject.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < listjsonarrya.length(); i++) {
                JSONObject jsonObject1 = listjsonarrya.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("goods_id", jsonObject1.getString("goods_id"));
                map.put("goods_pic", jsonObject1.getString("goods_pic"));
                map.put("goods_title", jsonObject1.getString("goods_title"));
                map.put("goods_short_title", jsonObject1.getString("goods_short_title"));
                map.put("goods_cat", jsonObject1.getString("goods_cat"));
                map.put("goods_price", jsonObject1.getDouble("goods_price"));
                map.put("goods_sales", jsonObject1.getString("goods_sales"));
                map.put("goods_introduce", jsonObject1.getString("goods_introduce"));
                map.put("seller_id", jsonObject1.getString("seller_id"));
                map.put("coupon_id", jsonObject1.getString("coupon_id"));
                map.put("coupon_price", jsonObject1.getDouble("coupon_price"));
                list.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    //轮播图动画
    protected void banner_lubo() {
        // The four entries are pages 0 to 3, so urls.size() - 1 and the literal 3 below both refer
        // to the last page.
        List<String> urls = new ArrayList<>();
        urls.add("https://img.alicdn.com/imgextra/i4/48827871/TB2I2hdlTtYBeNjy1XdXXXXyVXa_!!48827871.gif");
        urls.add("https://img.alicdn.com/imgextra/i3/48827871/TB2ER7Rc8smBKNjSZFFXXcT9VXa_!!48827871.gif");
        urls.add("https://img.alicdn.com/imgextra/i1/48827871/TB2BfpDdamWBuNkHFJHXXaatVXa_!!48827871.gif");
        urls.add("https://img.alicdn.com/imgextra/i1/48827871/TB2AFHTc9YTBKNjSZKbXXXJ8pXa_!!48827871.gif");

        banner.setImages(urls);
        banner.setImageLoader(new GlideImageLoader());
        // Pages start advancing every 5000 ms. onPageSelected lowers this to 2000 ms from page 1
        // on, because no branch resets it.
        banner.setDelayTime(5000);
        banner.setBannerAnimation(Transformer.Stack);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if ((WelcomeActivity.this) != null) {
                    // The button is visible only on the last page and is hidden again if the
                    // carousel moves to any other page.
                    if (position == urls.size() - 1) {
                        btn.setVisibility(View.VISIBLE);
                    } else {
                        btn.setVisibility(View.GONE);
                    }
                    if (position == 3) {

                        // 3000000 ms is fifty minutes, which keeps the carousel from moving on
                        // during the two-second wait before leaving.
                        banner.setDelayTime(3000000);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                banner.releaseBanner();
                                start_main_activity();
                            }
                        }, 2000);
                    } else {
                        if (position == 1) {
                            banner.setDelayTime(2000);
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Only a tap on the last page leaves early; taps on pages 0 to 2 do nothing.
                if (position == 3) {
                    if (banner != null) {
                        banner.releaseBanner();
                    }
                    start_main_activity();
                }

            }
        });
        // Called after every setter, so the images, loader, delay and animation are in place when
        // playback begins.
        banner.start();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_welcome;
    }

    private boolean isFirstRun() {
        // Reads isFirstRun from the private "share" preferences, defaulting to true. On that first
        // read it commits false synchronously, so only the first call ever returns true.
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    private void start_main_activity() {
        // Checking and assigning intent_main before starting makes repeat calls from the timer,
        // button, page change or tap do nothing. finish keeps Back from returning to the splash.
        if (intent_main == null) {
            intent_main = new Intent(this, MainActivity.class);
            startActivity(intent_main);
            finish();
        }
    }

    protected void dialogNetWorkErr(String title, String msg, String Ok, String cancel) {
        DialogUtil.show_custom_pos_neg_Dialog(this, title, msg, Ok,
                cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens network settings and leaves this activity
                        // open. The negative button dismisses the dialog, finishes the activity,
                        // asks ActivityManager to kill this package's background processes and
                        // then ends the process with System.exit(0).
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            NetWorkUtils.openSetting_fast(WelcomeActivity.this);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();

                            //退出应用
                            finish();
                            ActivityManager am2 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            am2.killBackgroundProcesses(getPackageName());
                            System.exit(0);
                        }
                    }
                });
    }

    /**
     * Shows the inflated dialog_iswifiproxy_layout with no buttons. Because setCancelable(false)
     * is set, Back and outside taps do not close it.
     */
    protected void dialogNetWork(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflaterview = LayoutInflater.from(this);
        View messageLoginErr = inflaterview.inflate(R.layout.dialog_iswifiproxy_layout, null);
        builder.setView(messageLoginErr);
        AlertDialog adDialog = builder.create();
        adDialog.show();
    }
}
