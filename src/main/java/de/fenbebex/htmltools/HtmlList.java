/*
 * Renders an ordered or unordered HTML list, wrapping each added item in li tags in the order it
 * was added. Items may be body elements, which are rendered through their own markup, or plain
 * strings, which are inserted as given.
 */
package de.fenbebex.htmltools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HtmlList extends HtmlBodyElement
{
	public enum ListType {
		ORDERED("ol"), UNORDERED("ul");
		
		private final String tag;
		
		private ListType(String tag) {
			this.tag = tag;
		}
		
		public String getTag() {
			return tag;
		}
	};
	
	private final ListType type;
	/**
	 * Mixes HtmlBodyElement and String values, so toHtmlString decides per item how to render it.
	 */
	private final List<Object> items;
	
	public HtmlList(ListType type)
	{
		this.type = type;
		this.items = new ArrayList<>();
	}
	
	public HtmlList addItem(HtmlBodyElement element)
	{
		items.add(element);
		return this;
	}
	
	public HtmlList addItem(String text)
	{
		items.add(text);
		return this;
	}
	
	public HtmlList addItems(Collection<String> texts) {
		// Calls addItem(String) for each text, so the items follow the collection's iteration
		// order.
		texts.forEach(this::addItem);
		return this;
	}
	
	/**
	 * @see HtmlBodyElement#getHtmlVersion()
	 */
	@Override
	public HtmlStandardVersion getHtmlVersion()
	{
		return HtmlStandardVersion.HTML5;
	}

	/**
	 * @see HtmlBodyElement#toHtmlString()
	 */
	@Override
	public CharSequence toHtmlString()
	{
		StringBuilder sb = new StringBuilder();
		// With no items this still yields the bare opening and closing tags, e.g. <ul></ul>.
		sb.append('<').append(type.getTag()).append('>');
		for (Object element : items) {
			if (element instanceof HtmlBodyElement) {
				HtmlBodyElement htmlBodyElement = (HtmlBodyElement) element;
				sb.append("<li>").append(htmlBodyElement.toHtmlString()).append("</li>");
			}
			else
				sb.append("<li>").append(element.toString()).append("</li>");
		}
		sb.append("</").append(type.getTag()).append('>');
		return sb;
	}
}
