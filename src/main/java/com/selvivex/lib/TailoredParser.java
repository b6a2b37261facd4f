/*
 * Collects SAX character data into a buffer that each start tag resets, and offers it trimmed with
 * the five predefined XML entities turned back into characters. A subclass passed to parse
 * receives the reader's callbacks, so curText holds the text seen since the most recent start tag.
 * parse builds a fresh reader on each call and switches off external entities where the reader
 * supports it.
 */
package com.selvivex.lib;

import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TailoredParser extends DefaultHandler {
	protected static final Pattern pattern_apos = Pattern.compile("&apos;");
	protected static final Pattern pattern_quot = Pattern.compile("&quot;");
	protected static final Pattern pattern_lt = Pattern.compile("&lt;");
	protected static final Pattern pattern_gt = Pattern.compile("&gt;");
	protected static final Pattern pattern_amp = Pattern.compile("&amp;");
	/**
	 * Replaced, not cleared, on every start tag; characters may arrive in several chunks, so this
	 * buffer is the only complete view of the element's text.
	 */
	protected StringBuffer curText = new StringBuffer();

	public String trimmedCurText() {
		String trimmed = curText.toString().trim();
		return replaceQuote(trimmed);
	}

	/**
	 * Unescapes the five predefined XML entities. &amp; goes last so "&amp;lt;" becomes "&lt;" and
	 * not "<".
	 */
	public static String replaceQuote(String text) {
		return new Replacer(text).replaceAll(pattern_apos, "'")
				.replaceAll(pattern_quot, "\"").replaceAll(pattern_lt, "<")
				.replaceAll(pattern_gt, ">").replaceAll(pattern_amp, "&")
				.toString();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		curText = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Lets a subclass that sets curText to null stop collecting text without overriding this
		// method.
		if (curText != null)
			curText.append(ch, start, length);
	}

	/**
	 * Applies each pattern to the result of the previous one, which is why the order of calls in
	 * replaceQuote matters.
	 */
	private static class Replacer {
		private String cur;

		public Replacer(String cur) {
			this.cur = cur;
		}

		private Replacer replaceAll(Pattern p, String r) {
			cur = p.matcher(cur).replaceAll(r);
			return this;
		}

		@Override
		public String toString() {
			return cur;
		}
	}

	public static void parse(InputSource is, DefaultHandler dh) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities; ignored if the reader does not support it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(dh);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
