/*
 * Caches the promo screen and button as XML property lists in the app's files directory, one file
 * each. Saving wraps the object's raw dictionary with the dd-plist library and writes it; reading
 * parses the file back into a HashMap and rebuilds the object with the stored Context, so Screen
 * runs Util.filterInstalledApps again at read time. The save methods return false on an I/O error,
 * and the read methods return null on any failure, including a missing file. The exists checks let
 * callers test for a cache before reading it.
 */
package com.quarito.promo;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class StorageManager {
    private static final String SCREEN_CACHE_FILE_NAME = "screen.plist";
    private static final String BUTTON_CACHE_FILE_NAME = "button.plist";

    private final File screenCache;
    private final File buttonCache;
    private final Context context;

    public StorageManager(Context context) {
        screenCache = new File(context.getFilesDir(), SCREEN_CACHE_FILE_NAME);
        buttonCache = new File(context.getFilesDir(), BUTTON_CACHE_FILE_NAME);
        this.context = context;
    }

    public boolean saveScreen(Screen screen) {
        NSDictionary plist = NSObject.wrap(screen.asDict());
        boolean result = false;

        try {
            // Writes the whole dictionary in one call, replacing any earlier cache file.
            PropertyListParser.saveAsXML(plist, screenCache);
            result = true;
        } catch (IOException e) {
            L.e("Exception while saving cache", e);
        }

        return result;
    }

    @Nullable
    public Screen readScreen() {
        Screen res = null;
        try {
            // A root that is not a dictionary throws ClassCastException, which is caught below
            // like any parse error.
            HashMap dict = (HashMap) PropertyListParser.parse(screenCache).toJavaObject();

            res = new Screen(context, dict);

        } catch (Exception e) {
            L.e("Parse from cache thrown: ", e);
        }

        return res;
    }

    public boolean saveButton(Button button) {
        NSDictionary plist = NSObject.wrap(button.asDict());
        boolean result = false;

        try {
            PropertyListParser.saveAsXML(plist, buttonCache);
            result = true;
        } catch (IOException e) {
            L.e("Exception while saving cache", e);
        }

        return result;
    }

    @Nullable
    public Button readButton() {
        Button res = null;
        try {
            // Read and rebuilt the same way as the screen cache, with the same null result on
            // failure.
            HashMap dict = (HashMap) PropertyListParser.parse(buttonCache).toJavaObject();

            res =  new Button(context, dict);

        } catch (Exception e) {
            L.e("Parse from cache thrown: ", e);
        }

        return res;
    }

    public boolean isScreenCached() {
        return screenCache.exists();
    }

    public boolean isButtonCached() {
        return buttonCache.exists();
    }
}
