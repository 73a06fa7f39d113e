/*
 * Holds the button block of an ad, built from a parsed map: a version, button items from BUTTONS,
 * their display ORDER and a TIMER value. Both the items and the order are passed through
 * Util.filterInstalledApps with the context.
 */
package com.quarito.promo;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Represents button element of ad
 */
class Button {

	@NonNull
	private final String version;
	@NonNull
	private HashMap<String, ButtonItem> buttons;
	@NonNull
	private String[] order;
	private final int timer;
	@NonNull
	private final HashMap dict;

	public Button(Context context, @NonNull HashMap map) {
		version = (String) map.get("Version");
		buttons = Util.filterInstalledApps(context, Util.toHashMap(ButtonItem.class, (HashMap) map.get("BUTTONS")));
		order = Util.filterInstalledApps(context, Util.toStringArray((Object[]) map.get("ORDER")));
		// A missing TIMER entry throws NullPointerException on unboxing.
		timer = (Integer) map.get("TIMER");
		// The map is kept as given, so asDict() still returns the server ORDER after
		// replaceOrder().
		dict = map;
	}

	@NonNull
	public HashMap asDict() {
		return dict;
	}

	@NonNull
	public String getVersion() {
		return version;
	}

	@NonNull
	public HashMap<String, ButtonItem> getButtons() {
		return buttons;
	}

	@NonNull
	public String[] getOrder() {
		return order;
	}

	public int getTimer() {
		return timer;
	}

	public void replaceOrder(@NonNull ButtonOrder btnOrder) {
		order = btnOrder.getOrder();
	}
}
