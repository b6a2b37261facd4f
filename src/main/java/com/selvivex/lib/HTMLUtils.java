/*
 * Pulls name/content pairs out of HTML meta tags with regular expressions, not a real HTML parser.
 * parseMetaTags finds each tag, and parseAttribute then reads its single- and double-quoted
 * attributes. The result maps each tag's name value to its content value.
 */
package com.selvivex.lib;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtils {
	public static Pattern metaPattern = Pattern.compile("<meta([^>]*)>",
			Pattern.CASE_INSENSITIVE);

	public static Pattern nameAttr1 = Pattern
			.compile("\\s(([^=])*)='([^']*)'");

	public static Pattern nameAttr2 = Pattern
			.compile("\\s(([^=])*)=\"([^\"]*)\"");

	public static HashMap<String, String> parseMetaTags(String content)
			throws Exception {
		HashMap<String, String> result = new HashMap<String, String>();

		Matcher m = metaPattern.matcher(content);
		while (m.find()) {
			// Drops the leading "<meta" (five chars), so the attribute text starts with
			// whitespace, which both attribute patterns need. For example, <meta name='a'
			// content="b"> becomes name='a' content="b">.
			String attribute = m.group(0).substring(5);
			Matcher am1 = nameAttr1.matcher(attribute);
			Matcher am2 = nameAttr2.matcher(attribute);
			HashMap<String, String> values = new HashMap<String, String>();
			values.putAll(parseAttribute(am1, attribute));
			// Double-quoted values are added last, so they win when the same attribute appears in
			// both quote styles. In the example, the single-quoted pass gives name=a, the
			// double-quoted pass gives content=b, and the result gets a→b.
			values.putAll(parseAttribute(am2, attribute));
			String key = values.get("name");
			String value = values.get("content");
			// A tag without name or content puts a null key or value, which HashMap accepts.
			result.put(key, value);
		}
		return result;
	}

	public static HashMap<String, String> parseAttribute(Matcher am, String s) {
		HashMap<String, String> values = new HashMap<String, String>();
		while (am.find()) {
			try {
				String key = am.group(1);
				String value = am.group(3);
				values.put(key, value);
			} catch (Exception e) {
				Log.d("Cannot handle: " + s);
			}
		}
		return values;
	}
}
