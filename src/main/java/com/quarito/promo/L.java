/*
 * Static logging front end that writes error and debug messages through android.util.Log, or to
 * System.out when the platform Log call fails, as in plain JVM tests. Nothing is written until
 * setLogEnabled(true), and the environment probe runs once, on the first message logged while
 * enabled. A null tag falls back to General, and the e overloads without a tag take one from the
 * calling class via the stack trace.
 */
package com.quarito.promo;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class L {

	private static final String LOG_TAG_COMMON = "General";
	private static boolean isUnderJUnit = false;
	private static boolean isLogEnabled = false;

	/**
	 * Set after the first probe so that Log is tested only once per process.
	 */
	private static boolean hasCheckedEnvironment = false;

	private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
	/**
	 * Frame 0 is getTag, frame 1 the public e overload, frame 2 its caller.
	 */
	private static final int CALL_STACK_INDEX = 2;

	// Utility class.
	private L() {
	}

	public static void d(String tag, String message) {
		debug(tag, message, null);
	}

	public static void e(String tag, String message) {
		error(tag, message, null);
	}

	public static void e(String tag, String message, Throwable e) {
		error(tag, message, e);
	}

	public static void e(String message, Throwable e) {
		error(getTag(), message, e);
	}

	public static void e(String message) {
		error(getTag(), message, null);
	}

	private static void error(String tag, String message, Throwable throwable) {
		if (isLogEnabled) {
			maybeCheckEnvironment();
			final String logtag;
			if (tag == null) {
				logtag = LOG_TAG_COMMON;
			} else {
				logtag = tag;
			}
			if (throwable == null) {
				if (isUnderJUnit) {
					System.out.println(logtag + ":" + message);
				} else {
					Log.e(logtag, message);
				}
			} else if (isUnderJUnit) {
				System.out.println(logtag + ":" + message + "\n");
				throwable.printStackTrace();
			} else {
				Log.e(logtag, message, throwable);
			}
		}
	}

	private static void debug(String tag, String message, Throwable throwable) {
		if (isLogEnabled) {
			maybeCheckEnvironment();
			final String logtag;
			if (tag == null) {
				logtag = LOG_TAG_COMMON;
			} else {
				logtag = tag;
			}
			if (throwable == null) {
				if (isUnderJUnit) {
					System.out.println(logtag + ":" + message);
				} else {
					Log.d(logtag, message);
				}
			} else if (isUnderJUnit) {
				System.out.println(logtag + ":" + message + "\n");
				throwable.printStackTrace();
			} else {
				Log.d(logtag, message, throwable);
			}
		}
	}

	private static void maybeCheckEnvironment() {
		if (!hasCheckedEnvironment) {
			try {
				// Under JUnit on a plain JVM the Android Log stub throws here, and that switches
				// all later output to System.out.
				Log.e("Diagnostics", "check environment");
				isUnderJUnit = false;
			} catch (Exception e) {
				isUnderJUnit = true;
			}
			hasCheckedEnvironment = true;
		}
	}

	/**
	 * Extract the tag which should be used for the message from the
	 * {@link StackTraceElement}. By default this will use the class name without
	 * any anonymous class suffixes (e.g., <code>Foo$1</code> becomes
	 * <code>Foo</code>).
	 */
	private static String getTag() {
		// For example, a call from an anonymous class inside CarouselContainer gets the tag
		// CarouselContainer.
		final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		// With two frames or fewer there is no caller frame to read, so it throws rather than
		// guess a tag.
		if (stackTrace.length <= CALL_STACK_INDEX) {
			throw new IllegalStateException(
					"Synthetic stacktrace didn't have enough elements: are you using proguard?");
		}
		return createStackElementTag(stackTrace[CALL_STACK_INDEX]);
	}

	/**
	 * Strips anonymous-class suffixes first, then the package. For example,
	 * "com.quarito.promo.Foo$1$2" becomes "Foo", while "Outer$Inner" stays as it is.
	 */
	protected static String createStackElementTag(StackTraceElement element) {
		String tag = element.getClassName();
		final Matcher m = ANONYMOUS_CLASS.matcher(tag);
		if (m.find()) {
			tag = m.replaceAll("");
		}
		// lastIndexOf returns -1 for a class in the default package, so the whole name is kept.
		return tag.substring(tag.lastIndexOf('.') + 1);
	}

	public static void setLogEnabled(boolean enabled) {
		isLogEnabled = enabled;
	}

	public static boolean isLoggingEnabled() {
		return isLogEnabled;
	}
}
