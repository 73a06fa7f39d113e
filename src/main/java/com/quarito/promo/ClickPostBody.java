/*
 * Carries the six fields of a click-tracking request and renders them as a form-style key=value
 * string for TrackingApi.
 */
package com.quarito.promo;

import android.support.annotation.NonNull;

/**
 * Request body for tracking a click on an ad
 */
class ClickPostBody implements TrackingApi.PostBody {

	private final String applicationId;
	private final String aid;
	private final String uuid;
	private final String version;
	private final String targetApplicationId;
	private final String targetType;

	public ClickPostBody(@NonNull String applicationId, @NonNull String aid, @NonNull String uuid, @NonNull String version, @NonNull String targetApplicationId, @NonNull String targetType) {
		this.applicationId = applicationId;
		this.aid = aid;
		this.uuid = uuid;
		this.version = version;
		this.targetApplicationId = targetApplicationId;
		this.targetType = targetType;
	}

	@Override
	public String toRequest() {
		// Keys and their order are fixed, e.g.
		// application_id=a&aid=b&uuid=c&version=1&target_application_id=d&target_type=t; each
		// value is inserted as it is.
		return "application_id=" + applicationId +
				"&aid=" + aid +
				"&uuid=" + uuid +
				"&version=" + version +
				"&target_application_id=" + targetApplicationId +
				"&target_type=" + targetType;
	}
}
