/*
 * Shared compile-time constants: two cache-directory selector codes and a debug flag.
 */
package com.calrito.app.utils;

public interface CoreConstants {

	public static final int CACHE_DIR_SYSTEM = 0;
	public static final int CACHE_DIR_SD = 1;
	public static final boolean IS_DEBUG = true;

}
