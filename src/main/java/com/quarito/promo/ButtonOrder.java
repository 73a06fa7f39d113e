/*
 * Holds a replacement button order read from ORDER in a parsed map and passed through
 * Util.filterInstalledApps; Button.replaceOrder swaps it in.
 */
package com.quarito.promo;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Represents order (sequence of apps IDs) of buttons
 */
class ButtonOrder {

	@NonNull
	private String[] order;

	public ButtonOrder(Context context, HashMap map) {
		this.order = Util.filterInstalledApps(context, Util.toStringArray((Object[]) map.get("ORDER")));
	}

	@NonNull
	public String[] getOrder() {
		return order;
	}
}
