package com.zalbevex.androidlib.general;

import java.util.Locale;

/**
 * Fills the device's language and region into URLs, for localized help pages.
 */
public class CountryLanguageUtils
{
	/**
	 * Replaces the language and/or country of the device into the given string.
	 * The pattern "%lang%" will be replaced by the device's language code and
	 * the pattern "%region%" will be replaced with the device's country code.
	 *
	 * @param url the string to transform
	 * @return the transformed string
	 */
	public static String replaceLanguageAndRegion(String url) {
		// Substitute language and or region if present in string
		if (url.contains("%lang%") || url.contains("%region%")) {
			// With locale en_US, "…/%lang%/%region%" becomes "…/en/us". A string with neither
			// token is returned unchanged.
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase());
			url = url.replace("%region%", locale.getCountry().toLowerCase());
		}
		return url;
	}
}
