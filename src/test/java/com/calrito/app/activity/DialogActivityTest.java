/*
 * Checks that DialogActivity shows no dialog when its flag extra is other than isProxy or absent;
 * both activities start before the single assertion, so neither may show one.
 */
package com.calrito.app.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void anyFlagButIsProxyShowsNoDialog() {
        Intent other = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("flag", "isNoNetwork");
        Robolectric.buildActivity(DialogActivity.class, other).setup();
        Robolectric.buildActivity(DialogActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
