/*
 * Reports the outcome of an operation: a string result on success or an Exception on failure.
 */
package com.calrito.app.callback;

public interface BaseCallback {
    void error(Exception error);

    void result(String result);
}
