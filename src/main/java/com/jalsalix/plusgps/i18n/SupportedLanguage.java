/*
 * Language codes, each constant named by its two-letter code.
 */
package com.jalsalix.plusgps.i18n;

public enum SupportedLanguage {

	en,
	fr,
	ja,
	de,
	zh,
	es,
	ko
	
}
