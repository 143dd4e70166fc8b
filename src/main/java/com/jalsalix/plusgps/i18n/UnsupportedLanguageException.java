/*
 * Checked exception for a language code outside the supported set.
 */
package com.jalsalix.plusgps.i18n;

public class UnsupportedLanguageException extends Exception {

	private static final long serialVersionUID = -1602651900135638846L;

	public UnsupportedLanguageException(String language) {
		// The message quotes the rejected code as given.
		super("Language '" + language + "' is not supported.");
	}
}
