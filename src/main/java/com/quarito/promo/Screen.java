/*
 * Holds one promo screen read from a dictionary: slider items, icons, partner icons, popup data
 * and the display order of each group, each passed through Util.filterInstalledApps with the given
 * Context. The dictionary itself is kept as given, so asDict can return it for saving to the
 * cache. setOrder later replaces only the three order arrays and leaves the maps and the kept
 * dictionary untouched.
 */
package com.quarito.promo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

class Screen {
    private final String version;

    @Nullable
    private final String partnersSectionsName;

    @NonNull
    private String[] iconOrder;

    /**
     * The dictionary passed in. setOrder does not write to it, so asDict still returns the
     * original orders after a reorder.
     */
    @NonNull
    private final HashMap dict;

    @NonNull
    private String[] partnersIconOrder;

    @NonNull
    private String[] sliderOrder;

    @NonNull
    private HashMap<String, SliderItem> slider;

    @NonNull
    private HashMap<String, IconItem> partnerIcons;

    @NonNull
    private HashMap<String, IconItem> icons;

    @NonNull
    private final HashMap<String, PopupDataItem> popupData;

    /**
     * Every key is read with an unchecked cast, so a value of another type throws
     * ClassCastException. Version and PartnersSectionsName stay null when their keys are absent.
     */
    public Screen(Context context, @NonNull HashMap dict) {
        version = (String) dict.get("Version");
        slider = Util.filterInstalledApps(context, Util.toHashMap(SliderItem.class, (HashMap)dict.get("Slider")));
        icons = Util.filterInstalledApps(context, Util.toHashMap(IconItem.class, (HashMap)dict.get("Icons")));
        sliderOrder = Util.filterInstalledApps(context, Util.toStringArray((Object[])dict.get("SliderOrder")));
        iconOrder = Util.filterInstalledApps(context, Util.toStringArray((Object[])dict.get("IconOrder")));
        popupData = Util.filterInstalledApps(context, Util.toHashMap(PopupDataItem.class, (HashMap)dict.get("PopupData")));
        partnerIcons = Util.filterInstalledApps(context, Util.toHashMap(IconItem.class, (HashMap)dict.get("PartnersIcons")));
        partnersIconOrder = Util.filterInstalledApps(context, Util.toStringArray((Object[])dict.get("PartnersIconOrder")));
        partnersSectionsName = (String) dict.get("PartnersSectionsName");
        this.dict = dict;
    }
    @NonNull
    public HashMap asDict() {
        return dict;
    }

    public String getVersion() {
        return version;
    }

    @NonNull
    public HashMap<String, SliderItem> getSlider() {
        return slider;
    }

    @NonNull
    public HashMap<String, IconItem> getIcons() {
        return icons;
    }

    @NonNull
    public String[] getSliderOrder() {
        return sliderOrder;
    }

    @NonNull
    public String[] getIconOrder() {
        return iconOrder;
    }

    @NonNull
    public HashMap<String, PopupDataItem> getPopupData() {
        return popupData;
    }

    @NonNull
    public HashMap<String, IconItem> getPartnerIcons() {
        return partnerIcons;
    }

    @NonNull
    public String[] getPartnersIconOrder() {
        return partnersIconOrder;
    }

    @Nullable
    public String getPartnersSectionsName() {
        return partnersSectionsName;
    }

    /**
     * Replaces the three order arrays but not the maps, so an order may name an id with no
     * matching item; SliderAdapter reports such an entry and hides its page.
     */
    public void setOrder(ScreenOrder order) {
        iconOrder = order.getIconOrder();
        sliderOrder = order.getSliderItemOrder();
        partnersIconOrder = order.getPartnersIconsOrder();
    }
}
