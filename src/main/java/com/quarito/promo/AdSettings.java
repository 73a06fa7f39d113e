/*
 * Persists the tracking UUID and the last screen and button version strings in a private
 * SharedPreferences file, behind one lazily created instance. Setters use apply(), so a new value
 * is readable from memory at once while the disk write finishes in the background.
 */
package com.quarito.promo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Contains some values which must be persisted between runs of app
 */
class AdSettings {

	private static final String FILE_NAME = "ad_settings";
	private static final String KEY_SCREEN_VERSION = "screen_version";
	private static final String KEY_BUTTON_VERSION = "button_version";
	private static final String KEY_UUID = "uuid";

	private static AdSettings instance;

	private final SharedPreferences prefs;

	private AdSettings(Application context) {
		prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot each create an instance; the Application given on the
	 * first call is the one kept, and later arguments are ignored.
	 */
	public static synchronized AdSettings getInstance(Application context) {
		if (instance == null) {
			instance = new AdSettings(context);
		}
		return instance;
	}

	public boolean hasUuid() {
		return prefs.contains(KEY_UUID);
	}

	@Nullable
	public String getUuid() {
		return prefs.getString(KEY_UUID, null);
	}

	/**
	 * SharedPreferences treats a null string as a removal, so setUuid(null) makes hasUuid() return
	 * false.
	 */
	public void setUuid(String uuid) {
		prefs.edit().putString(KEY_UUID, uuid).apply();
	}

	/**
	 * Returns an empty string, not null, when no version has been stored yet.
	 */
	public String getScreenVersion() {
		return prefs.getString(KEY_SCREEN_VERSION, "");
	}

	public void setScreenVersion(String screenVersion) {
		prefs.edit().putString(KEY_SCREEN_VERSION, screenVersion).apply();
	}

	public String getButtonVersion() {
		return prefs.getString(KEY_BUTTON_VERSION, "");
	}

	public void setButtonVersion(String buttonVersion) {
		prefs.edit().putString(KEY_BUTTON_VERSION, buttonVersion).apply();
	}
}
