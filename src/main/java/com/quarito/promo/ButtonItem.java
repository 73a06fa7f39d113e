/*
 * Reads one button's label and image bytes from its map; absent keys leave them null.
 */
package com.quarito.promo;

import java.util.HashMap;

/**
 * Represents buttons' item
 */
class ButtonItem {

	public final String label;
	public final byte[] image;

	public ButtonItem(HashMap map) {
		image = (byte[]) map.get("image");
		label = (String) map.get("label");
	}
}
