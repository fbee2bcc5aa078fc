/*
 * Checked IOException subtype whose only constructor requires a detail message.
 */
package com.calrito.app.sys.exception;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String message) {
        super(message);
    }

}
