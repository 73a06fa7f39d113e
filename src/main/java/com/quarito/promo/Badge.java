package com.quarito.promo;

import android.support.annotation.Nullable;

/**
 * Possible types of badges which can be attached to the icon
 */
enum Badge {

	FREE,
	SALE,
	NEW,
	MINUS50,
	MINUS60;

	/**
	 * Null input means no badge and returns null. Matching ignores case, and an unknown name
	 * throws IllegalArgumentException.
	 */
	@Nullable
	public static Badge of(String badge) {
		Badge result = null;
		if (badge != null) {
			for (Badge b : values()) {
				if (b.name().equalsIgnoreCase(badge)) {
					result = b;
					break;
				}
			}
			if (result == null) {
				throw new IllegalArgumentException("No such badge");
			}
		}
		return result;
	}
}
