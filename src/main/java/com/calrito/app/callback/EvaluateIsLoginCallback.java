/*
 * Reports whether a login check found the user logged in, through one of two methods.
 */
package com.calrito.app.callback;

public interface EvaluateIsLoginCallback {
    void onLogin();

    void onNoLogin();
}
