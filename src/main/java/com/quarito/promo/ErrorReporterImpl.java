package com.quarito.promo;

/**
 * Wrapper for ErrorReporter
 */
class ErrorReporterImpl implements ErrorReporter {

	/**
	 * Null until setActualReporter is called. While it is null, both report methods drop
	 * everything silently, so reporting never throws for lack of a reporter.
	 */
	private ErrorReporter actualReporter;

	public ErrorReporter getActualReporter() {
		return actualReporter;
	}

	public void setActualReporter(ErrorReporter actualReporter) {
		this.actualReporter = actualReporter;
	}

	/**
	 * Passes the exception to the actual reporter, if one is set
	 */
	@Override
	public void report(Throwable throwable) {
		if (actualReporter != null) {
			actualReporter.report(throwable);
		}
	}

	/**
	 * Passes the message and exception to the actual reporter, if one is set
	 */
	@Override
	public void report(String message, Throwable throwable) {
		if (actualReporter != null) {
			actualReporter.report(message, throwable);
		}
	}
}
