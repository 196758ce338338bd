/*
 * Renders a form tag around child elements in insertion order, adding action and method after the
 * common attributes from HtmlBodyElement. Its version is the min of its children's versions,
 * starting from HTML5.
 */
package de.fenbebex.htmltools;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of an HTML <code>&lt;form&gt;</code> tag.
 */
public class HtmlForm extends HtmlBodyElement {
	private String action;

	private String method;
	private final List<HtmlBodyElement> elements = new ArrayList<HtmlBodyElement>();

	public HtmlForm() {
		super();
	}

	public HtmlForm(String action, String method) {
		this.action = action;
		this.method = method;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public HtmlStandardVersion getHtmlVersion() {
		HtmlStandardVersion maxVersion = HtmlStandardVersion.HTML5;
		for (HtmlBodyElement element : elements) {
			maxVersion = HtmlStandardVersion.min(maxVersion, element.getHtmlVersion());
		}
		return maxVersion;
	}

	public void addHtmlElement(HtmlBodyElement newElement) {
		elements.add(newElement);
	}

	@Override
	public CharSequence toHtmlString() {
		StringBuilder result = getStartTag("form");
		// When either value is non-empty, the closing > is cut off, each non-empty value is
		// appended and the > is put back; for example, method "post" turns <form id="f"> into
		// <form id="f" method="post">.
		if ((action != null && action.length() > 0) || (method != null && method.length() > 0)) {
			// Remove closing arrow bracket to add attributes.
			result.setLength(result.length() - 1);
			appendAttribute(result, "action", action);
			appendAttribute(result, "method", method);
			result.append('>');
		}
		for (HtmlBodyElement e : elements) {
			result.append(e.toHtmlString());
		}
		// Valid because getStartTag above stored the end tag.
		result.append(getEndTag());
		return result;
	}
}
