/*
 * Reads one icon's name, promo text, type, store and video links, image bytes and badge from a
 * parsed map; absent string or byte entries stay null.
 */
package com.quarito.promo;

import java.util.HashMap;

/**
 * Represents icon element of ad
 */
class IconItem {

	public final String name;
	public final String promoText;
	public final Type type;
	public final Badge badge;
	public final byte[] image;
	public final String videoUrl;
	public final String store;
	public final String canOpenUrl;

	IconItem(HashMap map) {
		name = (String) map.get("Name");
		promoText = (String) map.get("PromoText");
		type = Type.of((String) map.get("Type"));
		store = (String) map.get("Store");
		videoUrl = (String) map.get("VideoUrl");
		image = (byte[]) map.get("Image");
		// A missing Badge gives null, but an unrecognised name throws and fails the whole item.
		badge = Badge.of((String) map.get("Badge"));
		canOpenUrl = (String) map.get("CanOpenUrl");
	}
}
