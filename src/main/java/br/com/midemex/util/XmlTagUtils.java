/*
 * Reads text and integers from DOM elements with fallback defaults, and wraps the content of <c>
 * tags in CDATA. Lookups never throw: a null element, a negative or out-of-range index, a missing
 * child or any exception returns the caller's default. getElementInt builds on getElementText, and
 * both status helpers read the first "st" element.
 */
package br.com.midemex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlTagUtils {

	/**
	 * Group 1 matches existing CDATA sections and comments so they pass through untouched.
	 * Otherwise group 2 holds the <c> attributes and group 3 its content, matched non-greedily.
	 * (?s) lets matches span newlines.
	 */
	public static final Pattern C_TAG_PATTERN = Pattern.compile("(?s)(<!\\[CDATA\\[.*?\\]\\]>|<!--.*?-->)|<c(\\b[^>]*)>(.*?)</c>");

	public static String getStatus(Element element) {
		return getElementText(element, "st", 0, "");
	}

	public static String getElementText(Element element, String tagName, int index, String defaultValue) {
		if (element == null || index < 0)
			return defaultValue;

		try {
			NodeList nodes = element.getElementsByTagName(tagName);
			if (nodes == null || index >= nodes.getLength())
				return defaultValue;

			Node node = nodes.item(index);
			if (node == null || node.getChildNodes() == null || node.getChildNodes().getLength() <= 0)
				return defaultValue;

			// Only the first child's value is returned. "<st>12</st>" gives "12", but a first
			// child that is an element has a null value and yields the default.
			Node textNode = node.getChildNodes().item(0);
			return (textNode != null && textNode.getNodeValue() != null) ? textNode.getNodeValue() : defaultValue;
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static int getElementInt(Element element, String tagName, int index, int defaultValue) {
		// A null default separates a missing tag from a present one. " 7 " parses as 7, and "x"
		// returns defaultValue.
		String value = getElementText(element, tagName, index, null);
		if (value == null || value.trim().isEmpty())
			return defaultValue;

		try {
			return Integer.parseInt(value.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static int getStatusCode(Element element) {
		// Returns -1 when there is no parseable first st element.
		return getElementInt(element, "st", 0, -1);
	}

	/**
	 * Straightens typographic quotes, then wraps the body of each <c> element in CDATA. Null or
	 * empty input is returned as is.
	 */
	public static String escapeCdata(String xml) {
		if (xml == null || xml.isEmpty()) {
			return xml;
		}

		// Troca aspas tipográficas por aspas comuns
		char leftSingleQuote = (char) 0x2018;
		char rightSingleQuote = (char) 0x2019;
		char leftDoubleQuote = (char) 0x201C;
		char rightDoubleQuote = (char) 0x201D;

		xml = xml.replace(leftSingleQuote, '\'');
		xml = xml.replace(rightSingleQuote, '\'');
		xml = xml.replace(leftDoubleQuote, '"');
		xml = xml.replace(rightDoubleQuote, '"');

		StringBuffer result = new StringBuffer();
		Matcher matcher = C_TAG_PATTERN.matcher(xml);

		while (matcher.find()) {
			String specialContent = matcher.group(1); // comentário ou CDATA já
														// existente
			if (specialContent != null) {
				// quoteReplacement keeps any $ or \ in the text literal instead of reading them as
				// group references.
				matcher.appendReplacement(result, Matcher.quoteReplacement(specialContent));
				continue;
			}

			String attrs = matcher.group(2); // atributos de <c>
			String content = matcher.group(3); // conteúdo do <c>

			// Content that is already wrapped, after trimming, is written back unchanged.
			if (content.trim().startsWith("<![CDATA[") && content.trim().endsWith("]]>")) {
				// já está escapado
				matcher.appendReplacement(result, Matcher.quoteReplacement("<c" + attrs + ">" + content + "</c>"));
				continue;
			}

			// Escapa o conteúdo
			String newContent = "<![CDATA[" + content.replace("]]>", "]]]]><![CDATA[>") + "]]>";

			// An inner "]]>" is split across two CDATA sections. "a]]>b" becomes
			// "<![CDATA[a]]]]><![CDATA[>b]]>".
			matcher.appendReplacement(result, Matcher.quoteReplacement("<c" + attrs + ">" + newContent + "</c>"));
		}

		// Copies the text after the last match, or the whole input when nothing matched.
		matcher.appendTail(result);
		return result.toString();
	}
}
