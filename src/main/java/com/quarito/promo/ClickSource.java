package com.quarito.promo;

/**
 * Possible types of ad click place
 */
enum ClickSource {
	/**
	 * Passed through dialog arguments as a Serializable. Enum constants serialize by name, so a
	 * rename breaks restored dialogs.
	 */
	SLIDER,
	ICON
}
