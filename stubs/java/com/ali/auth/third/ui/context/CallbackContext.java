// Stand-in for the Baichuan sign-in SDK's CallbackContext: no sign-in screen is ever started, so
// no activity result is ever meant for it.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
