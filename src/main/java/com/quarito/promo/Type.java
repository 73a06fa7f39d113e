package com.quarito.promo;

import android.support.annotation.Nullable;

/**
 * Kind of a promoted item, as the "Type" key of slider and icon items names it
 */
enum Type {

    APP,
    GAME;

    /**
     * Null input returns null. Matching ignores case, and an unknown name throws
     * IllegalArgumentException.
     */
    @Nullable
    public static Type of(String type) {
        Type result = null;
        if (type != null) {
            for (Type t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    result = t;
                    break;
                }
            }
            if (result == null) {
                throw new IllegalArgumentException("No such type");
            }
        }
        return result;
    }
}
