/*
 * One slider page read from a dictionary: name, promo text, type, store link, video URL, raw image
 * bytes, badge and an open-URL string. Every field is read with an unchecked cast, so a value of
 * the wrong type throws ClassCastException. A missing key leaves the plain fields null, and type
 * and badge get whatever Type.of and Badge.of return for null.
 */
package com.quarito.promo;

import java.io.Serializable;
import java.util.HashMap;

class SliderItem implements Serializable {
    public final String name;
    public final String promoText;
    public final Type type;
    public final String store;
    public final String videoUrl;
    public final byte[] image;
    public final Badge badge;
    public final String canOpenUrl;

    SliderItem(HashMap dict) {
        name = (String)dict.get("Name");
        promoText = (String) dict.get("PromoText");
        type = Type.of((String)dict.get("Type"));
        store = (String)dict.get("Store");
        videoUrl = (String)dict.get("VideoUrl");
        image = (byte[])dict.get("Image");
        badge = Badge.of((String)dict.get("Badge"));
        canOpenUrl = (String) dict.get("CanOpenUrl");
    }

    @Override
    public String toString() {
        // The image is printed as a placeholder so the byte array is not dumped; SliderAdapter
        // logs this string on every bind.
        return    "SliderItem{" +
                "name='" + name + '\'' +
                ", promoText='" + promoText + '\'' +
                ", type=" + type +
                ", store='" + store + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", image=[someImageArray]" +
                ", badge=" + badge +
                ", canOpenUrl='" + canOpenUrl + '\'' +
                '}';
    }
}
