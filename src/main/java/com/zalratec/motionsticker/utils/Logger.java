/*
 * Offers tag-and-message logging entry points, with short aliases d, i and e delegating to debug,
 * info and error, plus a helper that turns a Throwable's stack trace into a String.
 */
package com.zalratec.motionsticker.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

// Logging output is disabled; only the stack trace helper does work.
public class Logger {

	public static void debug(String tag, String msg) {
	}

	public static void info(String tag, String msg) {
	}

	public static void warn(String tag, String msg, Throwable t) {
	}

	public static void error(String tag, String msg) {
	}

	public static void error(String tag, String msg, Throwable t) {
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	/**
	 * Prints the whole trace, including causes, into a buffer starting at 1024 chars; closing the
	 * PrintWriter flushes it before the text is read.
	 */
	public static String getStackTraceString(Throwable t) {
		StringWriter sw = new StringWriter(1024);
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

}
