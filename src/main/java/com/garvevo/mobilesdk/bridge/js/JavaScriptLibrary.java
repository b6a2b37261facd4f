package com.garvevo.mobilesdk.bridge.js;

/**
 * The script the native side sends into the page; the functions it calls are defined by
 * garvevo_js/ormma_bridge.js.
 */
public class JavaScriptLibrary {

	/**
	 * @param properties a JavaScript object literal with the changed properties
	 */
	public static String getFireChangeEventJS(String properties) {
		// properties is inserted as it stands, so it must already be a valid JavaScript
		// expression; nothing here escapes it.
		return "window.ormmaview.fireChangeEvent(" + properties + ");";
	}

	public static String getFireErrorEventJS(String message, String action) {
		return "window.ormmaview.fireErrorEvent(" + quote(message) + ", " + quote(action) + ");";
	}

	/**
	 * Returns a single-quoted JavaScript literal, and null becomes the bare literal null; for
	 * example it's becomes 'it\'s'.
	 */
	private static String quote(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("'");
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\'':
			case '\\':
				// Escaping quotes and backslashes keeps the text from ending the literal early.
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '<':
				// keeps a message from closing a script element
				sb.append("\\x3c");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}
}
