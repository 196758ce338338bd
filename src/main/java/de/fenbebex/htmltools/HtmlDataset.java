package de.fenbebex.htmltools;

import java.util.HashMap;
import java.util.Map;

/**
 * Each name is written with the "data-" prefix. Putting the same name again replaces its value.
 */
public class HtmlDataset {
	private final Map<String, String> data = new HashMap<String, String>();

	/**
	 * Set an arbitrary HTML dataset attribute.
	 * 
	 * @param name
	 *            Name of the dataset attribute. This is appended to
	 *            <code>data-</code> to form the name of the dataset attribute used
	 *            in the HTML code.
	 * @param value
	 *            Value of the dataset attribute.
	 */
	public void putDataAttribute(String name, String value) {
		// A null value is stored and written as "null".
		data.put(name, value);
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	/**
	 * Every attribute is preceded by a space, so the result can be appended directly after a tag
	 * name.
	 */
	public void appendAttributes(StringBuilder appendable) {
		for (Map.Entry<String, String> attribute : data.entrySet()) {
			appendable.append(" data-").append(attribute.getKey()).append("=\"").append(attribute.getValue())
					.append('"');
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		appendAttributes(result);
		return result.toString();
	}
}
