package com.quarito.promo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns parsed plist values into the model classes, and leaves out apps that are already
 * installed. An absent value (null) gives an empty map or array.
 */
class Util {

    private Util() {
    }

    /**
     * Builds each value into itemClass through its HashMap constructor, under the same key.
     */
    @NonNull
    static <T> HashMap<String, T> toHashMap(Class<T> itemClass, @Nullable HashMap source) {
        HashMap<String, T> result = new HashMap<>();
        if (source != null) {
            try {
                Constructor<T> constructor = itemClass.getDeclaredConstructor(HashMap.class);
                constructor.setAccessible(true);
                for (Object entry : source.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    result.put((String) e.getKey(), constructor.newInstance(e.getValue()));
                }
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalArgumentException(e.getCause());
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return result;
    }

    @NonNull
    static String[] toStringArray(@Nullable Object[] source) {
        String[] result = new String[source == null ? 0 : source.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) source[i];
        }
        return result;
    }

    /**
     * Keys name Android packages; those installed on the device are left out.
     */
    @NonNull
    static <T> HashMap<String, T> filterInstalledApps(Context context, @NonNull HashMap<String, T> apps) {
        HashMap<String, T> result = new HashMap<>();
        for (Map.Entry<String, T> e : apps.entrySet()) {
            if (!isInstalled(context, e.getKey())) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    /**
     * Leaves out the installed packages and keeps the others in their order.
     */
    @NonNull
    static String[] filterInstalledApps(Context context, @NonNull String[] appIds) {
        List<String> result = new ArrayList<>();
        for (String appId : appIds) {
            if (!isInstalled(context, appId)) {
                result.add(appId);
            }
        }
        return result.toArray(new String[0]);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
