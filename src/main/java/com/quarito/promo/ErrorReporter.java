/*
 * Receives errors, with or without a message; ErrorReporterImpl forwards to one.
 */
package com.quarito.promo;

/**
 * Error reporting interface
 */
public interface ErrorReporter {

	void report(String message, Throwable throwable);
	void report(Throwable throwable);
}
