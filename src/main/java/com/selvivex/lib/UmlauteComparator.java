package com.selvivex.lib;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders strings alphabetically the German way, so that umlauts sort with their base letters.
 */
public class UmlauteComparator implements Comparator<String> {

	/**
	 * Collator ordering puts "Österreich" among the O words, where String.compareTo would put it
	 * after "Z".
	 */
	private final Collator collator = Collator.getInstance(Locale.GERMAN);

	@Override
	public int compare(String a, String b) {
		return collator.compare(a, b);
	}
}
