/*
 * Signals a bare event with no arguments and no return value.
 */
package com.calrito.app.callback;

public interface CallBack {

    void callback();
}
