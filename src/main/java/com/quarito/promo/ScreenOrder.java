/*
 * Reads the three order arrays, for partner icons, slider and icons, from a dictionary, passes
 * each through Util.filterInstalledApps and holds them for Screen.setOrder. It reads the same keys
 * Screen reads, so a separate order dictionary can replace a screen's orders without reloading its
 * items.
 */
package com.quarito.promo;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;

class ScreenOrder {

    @NonNull
    private String[] partnersIconsOrder;

    @NonNull
    private String[] sliderItemOrder;

    @NonNull
    private String[] iconOrder;

    public ScreenOrder(Context context, HashMap dict) {
        partnersIconsOrder = Util.filterInstalledApps(context, Util.toStringArray((Object[])dict.get("PartnersIconOrder")));
        sliderItemOrder = Util.filterInstalledApps(context, Util.toStringArray((Object[])dict.get("SliderOrder")));
        iconOrder = Util.filterInstalledApps(context, Util.toStringArray((Object[])dict.get("IconOrder")));
    }

    @NonNull
    public String[] getPartnersIconsOrder() {
        return partnersIconsOrder;
    }

    @NonNull
    public String[] getSliderItemOrder() {
        return sliderItemOrder;
    }

    @NonNull
    public String[] getIconOrder() {
        return iconOrder;
    }
}
