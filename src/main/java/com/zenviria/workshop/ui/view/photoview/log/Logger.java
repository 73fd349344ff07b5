/*
 * Logging contract with debug, error, info, verbose and warning levels. Each level takes a tag and
 * message, optionally with a Throwable, and returns an int.
 */
package com.zenviria.workshop.ui.view.photoview.log;

public interface Logger {

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable e);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable e);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable e);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable e);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable e);

}
