package de.fenbebex.htmltools;

import java.util.HashMap;
import java.util.Map;

public abstract class HtmlBodyElement implements HtmlElement {
	private String id;
	private final CssClass cssClass = new CssClass();
	private final HtmlDataset dataSet = new HtmlDataset();
	private final CssStyles cssStyle = new CssStyles();
	private final Map<String, String> events = new HashMap<String, String>();
	/**
	 * The end tag which is set by any subclass calling
	 * {@link #getStartTag(String)}.
	 */
	private String endTag;
	private String title;

	public HtmlBodyElement() {
	}

	public HtmlBodyElement(String id, CharSequence cssClass) {
		super();
		this.id = id;
		if (cssClass != null) {
			this.cssClass.setClass(cssClass.toString());
		}
	}

	public String getId() {
		return id;
	}

	public HtmlBodyElement setId(String id) {
		this.id = id;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public HtmlBodyElement setTitle(String title) {
		this.title = title;
		return this;
	}

	public StringBuffer getCssClass() {
		return cssClass.toStringBuffer();
	}

	public HtmlBodyElement setCssClass(String cssClass) {
		this.cssClass.setClass(cssClass);
		return this;
	}

	public HtmlBodyElement addCssClass(String cssClass) {
		this.cssClass.addClass(cssClass);
		return this;
	}

	public HtmlBodyElement removeCssClass(String cssClass) {
		this.cssClass.removeClass(cssClass);
		return this;
	}

	public String getCssStyle(String key) {
		return cssStyle.getCssStyle(key);
	}

	/**
	 * Add a single CSS style. An empty or <code>null</code> value removes the
	 * style.
	 * 
	 * @param key
	 *            Name of the CSS style.
	 * @param value
	 *            Value of the CSS style.
	 */
	public HtmlBodyElement addCssStyle(String key, String value) {
		cssStyle.addCssStyle(key, value);
		return this;
	}

	/**
	 * Convenience method to add more than one CSS style at once.
	 * 
	 * @param styleElement
	 *            Multiple of 2 arguments, key and value of the CSS style to add.
	 */
	public HtmlBodyElement addCssStyle(String... styleElement) {
		// Keys and values come in pairs, so an odd count cannot be split and is rejected.
		if (styleElement.length % 2 != 0) {
			throw new IllegalArgumentException("addCssStyle(String...) requires even number of parameters");
		}
		for (int i = 0; i < styleElement.length; i += 2) {
			cssStyle.addCssStyle(styleElement[i], styleElement[i + 1]);
		}
		return this;
	}

	public HtmlBodyElement removeCssStyle(String key) {
		cssStyle.removeCssStyle(key);
		return this;
	}

	public HtmlBodyElement clearCssClass() {
		cssClass.clearCssClass();
		return this;
	}

	/**
	 * Convenience method to add a event handler.
	 * 
	 * @param event
	 *            Name of the event (the <code>on</code> before the name of the
	 *            event may be left out).
	 * @param handler
	 *            the event handler to execute.
	 * @return This.
	 */
	public HtmlBodyElement addEventHandler(String event, String handler) {
		// Event names are lower-cased and given the "on" prefix, so "Click" and "onclick" both map
		// to the same "onclick" entry and replace each other.
		String eventName = event.toLowerCase();
		if (!eventName.startsWith("on")) {
			eventName = "on" + eventName;
		}
		events.put(eventName, handler);
		return this;
	}

	/**
	 * Returns the attributes for this HTML tag. In detail it returns the id (if
	 * set), the class (if set), the style (if set), the title (if set), the
	 * dataset and the event handlers. Each attribute is preceded by a space.
	 */
	public StringBuilder getAttributeString() {
		// Each part is skipped when null or empty, so no empty attributes appear. The data
		// attributes and events follow HashMap order.
		StringBuilder result = new StringBuilder();
		appendAttribute(result, "id", id);
		appendAttribute(result, "class", cssClass.toString());
		appendAttribute(result, "style", cssStyle.toString());
		appendAttribute(result, "title", title);
		dataSet.appendAttributes(result);
		for (Map.Entry<String, String> event : events.entrySet()) {
			appendAttribute(result, event.getKey(), event.getValue());
		}
		return result;
	}

	/**
	 * Get the begin tag with all attributes. While this methods returns the begin
	 * tag, the {@link #getEndTag()} returns the appropriate end tag. Do not set
	 * the end tag explicitely by calling {@link #getStartTag(String)} with an
	 * self-closing tag like <code>br</code> or <code>hr</code>.
	 */
	public StringBuilder getStartTag(String tagname) {
		// This has a side effect: it stores the matching end tag, so getEndTag is only valid after
		// this call.
		endTag = "</" + tagname + ">";
		return new StringBuilder().append('<').append(tagname).append(getAttributeString()).append('>');
	}

	/**
	 * 
	 * @return The end tag which has been set by {@link #getStartTag(String)}.
	 *         Returns an empty string if there is no tag defined.
	 */
	public String getEndTag() {
		if (endTag != null) {
			return endTag;
		} else {
			return "";
		}
	}

	/**
	 * Set an arbitrary HTML dataset attribute.
	 * 
	 * @param name
	 *            Name of the dataset attribute. This is appended to <code>data-</code> to form the name of the dataset attribute used in the HTML code.
	 * @param value
	 *            Value of the dataset attribute.
	 */
	public HtmlBodyElement putDataAttribute(String name, String value) {
		dataSet.putDataAttribute(name, value);
		return this;
	}

	protected static void appendAttribute(StringBuilder appendable, String key, String value) {
		// Both an empty value and a null value suppress the attribute.
		if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
			appendable.append(' ').append(key).append("=\"").append(value).append('"');
		}
	}

	protected static void appendAttribute(StringBuilder appendable, String key, Object value) {
		if (key != null && !key.isEmpty() && value != null) {
			appendable.append(' ').append(key).append("=\"").append(value).append('"');
		}
	}

	/**
	 * An int value is always written, even when it is 0.
	 */
	protected static void appendAttribute(StringBuilder appendable, String key, int value) {
		if (key != null && !key.isEmpty()) {
			appendable.append(' ').append(key).append("=\"").append(value).append('"');
		}
	}
}
