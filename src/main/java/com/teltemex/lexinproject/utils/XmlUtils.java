/*
 * toXml writes a node back out as HTML, and getUrls joins link targets into the one string that
 * Translation.getAttachmentsArray splits again.
 */
package com.teltemex.lexinproject.utils;

import static com.teltemex.lexinproject.utils.LogUtils.LOGE;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleHtmlSerializer;
import org.htmlcleaner.TagNode;

import java.io.IOException;

/**
 * Turns the nodes that HtmlCleaner finds into the strings that a Translation keeps.
 */
public class XmlUtils {

	private static final String TAG = "XmlUtils";

	/**
	 * Separates the links in the string that getUrls gives.
	 */
	public static final String URL_SEPARATOR = "\n";

	/**
	 * @return the node and its content as HTML, or an empty string if it can't be written
	 */
	public static String toXml(final TagNode node) {
		try {
			// Takes a fresh HtmlCleaner's default properties, so output settings match an
			// unconfigured cleaner.
			return new SimpleHtmlSerializer(new HtmlCleaner().getProperties()).getAsString(node);
		} catch (final IOException exception) {
			LOGE(TAG, "toXml", exception);
			return "";
		}
	}

	/**
	 * @return the href of each link node that has one, separated by URL_SEPARATOR
	 */
	public static String getUrls(final Object[] links) {
		final StringBuilder urls = new StringBuilder();
		// Each element must be a TagNode; links without an href or with an empty one are skipped,
		// so hrefs a, none and b give a, newline, b, with no empty entry.
		for (final Object link : links) {
			final String url = ((TagNode) link).getAttributeByName("href");
			if (url != null && url.length() > 0) {
				if (urls.length() > 0) {
					urls.append(URL_SEPARATOR);
				}
				urls.append(url);
			}
		}
		return urls.toString();
	}
}
