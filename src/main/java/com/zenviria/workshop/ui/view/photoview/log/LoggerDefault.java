/*
 * Implements every Logger level and overload with exactly one android.util.Log call that takes the
 * same tag, message and Throwable, so nothing here filters, formats or buffers. Each method
 * returns whatever int Log returns.
 */
package com.zenviria.workshop.ui.view.photoview.log;

import android.util.Log;

/**
 * The logger LogManager starts with: every call goes straight to android.util.Log.
 */
public class LoggerDefault implements Logger {

	@Override
	public int d(String tag, String msg) {
		return Log.d(tag, msg);
	}

	/**
	 * The Throwable overloads let Log write the stack trace of e after msg.
	 */
	@Override
	public int d(String tag, String msg, Throwable e) {
		return Log.d(tag, msg, e);
	}

	@Override
	public int e(String tag, String msg) {
		return Log.e(tag, msg);
	}

	@Override
	public int e(String tag, String msg, Throwable e) {
		return Log.e(tag, msg, e);
	}

	@Override
	public int i(String tag, String msg) {
		return Log.i(tag, msg);
	}

	@Override
	public int i(String tag, String msg, Throwable e) {
		return Log.i(tag, msg, e);
	}

	@Override
	public int v(String tag, String msg) {
		return Log.v(tag, msg);
	}

	@Override
	public int v(String tag, String msg, Throwable e) {
		return Log.v(tag, msg, e);
	}

	@Override
	public int w(String tag, String msg) {
		return Log.w(tag, msg);
	}

	@Override
	public int w(String tag, String msg, Throwable e) {
		return Log.w(tag, msg, e);
	}
}
