/*
 * Holds inline CSS declarations keyed by property name and renders them as the text of a style
 * attribute. The HashMap gives no fixed order, so output order can differ from the order of the
 * calls.
 */
package de.fenbebex.htmltools;

import java.util.HashMap;
import java.util.Map;

public class CssStyles {
	private final Map<String, String> cssStyle = new HashMap<String, String>();

	public String getCssStyle(String key) {
		return cssStyle.get(key);
	}

	public void addCssStyle(String key, String value) {
		// A null or empty value deletes the key, so addCssStyle("color", "") drops an earlier
		// color.
		if (value == null || value.isEmpty()) {
			removeCssStyle(key);
		} else {
			cssStyle.put(key, value);
		}
	}

	public void removeCssStyle(String key) {
		cssStyle.remove(key);
	}

	public StringBuilder getCssStyleString() {
		// With no entries this stays empty, and HtmlBodyElement then leaves out the style
		// attribute.
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : cssStyle.entrySet()) {
			appendCssSetting(result, entry.getKey(), entry.getValue());
		}
		return result;
	}

	@Override
	public String toString() {
		return getCssStyleString().toString();
	}

	public static void appendCssSetting(StringBuilder sb, String key, String value) {
		// For example, ("color", "red") appends color:red; with no spaces.
		sb.append(key).append(':').append(value).append(';');
	}
}
