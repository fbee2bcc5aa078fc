/*
 * Message-less checked IOException subtype; only the implicit no-argument constructor exists.
 */
package com.calrito.app.sys.exception;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
