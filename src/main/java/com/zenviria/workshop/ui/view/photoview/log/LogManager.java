/*
 * Holds one process-wide Logger, initially a LoggerDefault, which setLogger replaces for every
 * later getLogger caller.
 */
package com.zenviria.workshop.ui.view.photoview.log;

@SuppressWarnings("unused")
public final class LogManager {

	private static Logger logger = new LoggerDefault();

	public static void setLogger(Logger logger) {
		LogManager.logger = logger;
	}

	public static Logger getLogger() {
		return logger;
	}
}
