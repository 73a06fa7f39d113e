/*
 * Carries the six fields of an impression-tracking request and renders them as a form-style
 * key=value string for TrackingApi.
 */
package com.quarito.promo;

import android.support.annotation.NonNull;

/**
 * Request body for tracking an ad impression
 */
class ImpressionPostBody implements TrackingApi.PostBody {

	private final String applicationId;
	private final String aid;
	private final String uuid;
	private final String version;
	private final String platform;
	private final String language;

	public ImpressionPostBody(@NonNull String applicationId, @NonNull String aid, @NonNull String uuid, @NonNull String screenVersion, @NonNull String platform, @NonNull String language) {
		this.language = language;
		this.platform = platform;
		// The screen version is sent under the plain version key.
		this.version = screenVersion;
		this.uuid = uuid;
		this.aid = aid;
		this.applicationId = applicationId;
	}

	@Override
	public String toRequest() {
		// Keys appear in fixed order, e.g.
		// application_id=a&aid=b&uuid=c&version=2&platform=p&language=l.
		return "application_id=" + applicationId +
				"&aid=" + aid +
				"&uuid=" + uuid +
				"&version=" + version +
				"&platform=" + platform +
				"&language=" + language;
	}
}
