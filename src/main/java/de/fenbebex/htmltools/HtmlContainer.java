/*
 * Wraps child body elements in one tag, div by default, and renders them in insertion order
 * between the start and end tags built by HtmlBodyElement. The overriding setters only call the
 * superclass and narrow the return type, so chained calls keep the container type. Its HTML
 * version folds the children's versions with min, starting from HTML5.
 */
package de.fenbebex.htmltools;

import java.util.ArrayList;
import java.util.List;

public class HtmlContainer extends HtmlBodyElement {
	private String tagName;
	private final List<HtmlBodyElement> elements = new ArrayList<HtmlBodyElement>();

	public HtmlContainer() {
		super();
		tagName = "div";
	}

	public HtmlContainer(String tagName) {
		super();
		// A null or empty tag name falls back to div.
		if (tagName != null && !tagName.isEmpty()) {
			this.tagName = tagName;
		} else {
			this.tagName = "div";
		}
	}

	/**
	 * Each element goes through the single-element addHtmlElement.
	 */
	public HtmlContainer(HtmlBodyElement... elements) {
		this();
		for (HtmlBodyElement element : elements) {
			addHtmlElement(element);
		}
	}

	public HtmlContainer addHtmlElement(HtmlBodyElement newElement) {
		elements.add(newElement);
		return this;
	}

	public HtmlContainer addHtmlElement(HtmlBodyElement... newElements) {
		for (HtmlBodyElement htmlBodyElement : newElements) {
			elements.add(htmlBodyElement);
		}
		return this;
	}

	@Override
	public HtmlContainer addCssClass(String cssClass) {
		super.addCssClass(cssClass);
		return this;
	}

	@Override
	public HtmlContainer addCssStyle(String key, String value) {
		super.addCssStyle(key, value);
		return this;
	}

	@Override
	public HtmlContainer addCssStyle(String... styleElement) {
		super.addCssStyle(styleElement);
		return this;
	}

	@Override
	public HtmlContainer addEventHandler(String event, String handler) {
		super.addEventHandler(event, handler);
		return this;
	}

	@Override
	public HtmlContainer clearCssClass() {
		super.clearCssClass();
		return this;
	}

	@Override
	public HtmlContainer removeCssClass(String cssClass) {
		super.removeCssClass(cssClass);
		return this;
	}

	@Override
	public HtmlContainer putDataAttribute(String name, String value) {
		super.putDataAttribute(name, value);
		return this;
	}

	@Override
	public HtmlContainer removeCssStyle(String key) {
		super.removeCssStyle(key);
		return this;
	}

	@Override
	public HtmlContainer setCssClass(String cssClass) {
		super.setCssClass(cssClass);
		return this;
	}

	@Override
	public HtmlContainer setId(String id) {
		super.setId(id);
		return this;
	}

	@Override
	public HtmlContainer setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	public int getNumberOfElements() {
		return elements.size();
	}

	@Override
	public CharSequence toHtmlString() {
		// getStartTag also stores the matching end tag, so it must run before getEndTag below;
		// otherwise getEndTag would return an empty string.
		StringBuilder result = getStartTag(tagName);
		for (HtmlBodyElement e : elements) {
			result.append(e.toHtmlString());
		}
		result.append(getEndTag());
		return result;
	}

	@Override
	public HtmlStandardVersion getHtmlVersion() {
		HtmlStandardVersion maxVersion = HtmlStandardVersion.HTML5;
		// An empty container stays at HTML5.
		for (HtmlBodyElement element : elements) {
			maxVersion = HtmlStandardVersion.min(maxVersion, element.getHtmlVersion());
		}
		return maxVersion;
	}
}
