/*
 * Reads SUCCESS, RESPONSE and UUID from a parsed hello reply; SUCCESS must be present, since
 * unboxing a missing Boolean throws NullPointerException.
 */
package com.quarito.promo;

import java.util.HashMap;

/**
 * Represents response of hello API call
 */
class HelloResponse {

	public final boolean success;
	public final String response;
	public final String uuid;

	public HelloResponse(HashMap map) {
		success = (Boolean) map.get("SUCCESS");
		response = (String) map.get("RESPONSE");
		uuid = (String) map.get("UUID");
	}
}
