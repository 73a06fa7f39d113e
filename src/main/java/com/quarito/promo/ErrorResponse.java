/*
 * Names the error reasons a server reply can carry in its ERROR entry and maps that entry's text
 * to a constant.
 */
package com.quarito.promo;

import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Possible error responses
 */
enum ErrorResponse {

	ALREADY_THE_NEWEST,
	INVALID_REQUEST,
	INVALID_APP_ID,
	UNSUPPORTED_VERSION,
	INVALID_EVENT_TYPE,
	INVALID_TARGET_APPLICATION_ID,
	INVALID_TARGET_TYPE,
	INTERNAL_ERROR_NO_CONTENT,
	INTERNAL_ERROR_INVALID_CONFIGURATION;

	public static boolean isErrorResponse(@NonNull HashMap map) {
		return map.containsKey("ERROR");
	}

	public static ErrorResponse from(HashMap map) {
		ErrorResponse result = null;
		// Matching ignores case, e.g. "invalid_app_id" gives INVALID_APP_ID; a missing ERROR entry
		// or unknown text throws IllegalArgumentException rather than returning null.
		final String errorReason = (String) map.get("ERROR");
		for (ErrorResponse e : values()) {
			if (e.name().equalsIgnoreCase(errorReason)) {
				result = e;
				break;
			}
		}

		if (result == null) {
			throw new IllegalArgumentException("This error reason is not supported: " + errorReason);
		}

		return result;
	}
}
