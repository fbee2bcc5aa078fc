/*
 * Shows a two-button network warning over its layout when started with the "flag" extra set to
 * "isProxy"; with any other flag only the layout appears. The positive button opens network
 * settings through NetWorkUtils. The negative button dismisses the dialog, finishes the activity
 * and ends the app's process.
 */
package com.calrito.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calrito.app.R;
import com.calrito.app.utils.DialogUtil;
import com.calrito.app.utils.NetWorkUtils;

public class DialogActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        String flag = getIntent().getStringExtra("flag");
        if ("isProxy".equals(flag)) {
            dialogNetWorkErr("网络异常", "为了您的支付安全，本软件不支持代理方式上网，请用正常方式连接网络！", "设置网络", "退出");
        }
    }

    protected void dialogNetWorkErr(String title, String msg, String positiveText, String negativeText) {
        DialogUtil.show_custom_pos_neg_Dialog(DialogActivity.this, title, msg, positiveText, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    NetWorkUtils.openSetting_fast(DialogActivity.this);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    finish();
                    // After finish, this package's background processes are killed and
                    // System.exit(0) ends the current process, so the whole app closes, not just
                    // this screen.
                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    manager.killBackgroundProcesses(getPackageName());
                    System.exit(0);
                }
            }
        });
    }
}
