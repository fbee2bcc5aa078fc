/*
 * Gives fragment-holding screens a shared lifecycle: onCreate shows the subclass's layout and
 * binds its views with ButterKnife, and onDestroy unbinds them before the base teardown runs.
 */
package com.calrito.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base activity for screens that hold fragments: shows getLayout() and binds its views.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected abstract int getLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    public boolean activityIsNull() {
        // Async callbacks check this before touching the screen, as afterInitDo does.
        return isFinishing() || isDestroyed();
    }
}
