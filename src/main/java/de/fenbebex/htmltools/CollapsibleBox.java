package de.fenbebex.htmltools;

/**
 * This class represents a {@link HtmlContainer} whose contents can be
 * collapsed. Elements added to this box are collected in an inner contents
 * container. The image and the contents container are only added to the box
 * when an image has been set with {@link #setImageUrl(String)}.
 */
public class CollapsibleBox extends HtmlContainer {
	private final HtmlContainer contents;

	private HtmlImage image;

	/**
	 * Creation of this class requires the CollapsibleBox JavaScript library.
	 * 
	 * @param htmlContext
	 *            {@link HtmlContext} to add the CollapsibleBox JavaScript lib to.
	 */
	public CollapsibleBox(HtmlContext htmlContext) {
		// The box starts empty, since image and contents are only attached by setImageUrl.
		contents = new HtmlContainer();
		addCssClass("collapsible");
		htmlContext.addJavaScriptLib("jQuery");
		htmlContext.addJavaScriptLib("CollapsibleBox");
	}

	/**
	 * Creation of this class requires the CollapsibleBox JavaScript library.
	 * 
	 * @param htmlContext
	 *            {@link HtmlContext} to add the CollapsibleBox JavaScript lib to.
	 * @param visible
	 *            <code>false</code> to hide the contents initially.
	 */
	public CollapsibleBox(HtmlContext htmlContext, boolean visible) {
		this(htmlContext);
		// Hiding is applied to the contents container only, so the image stays visible.
		if (!visible)
			contents.addCssStyle("display", "none");
	}

	/**
	 * Only the first call creates the image and appends image and contents to the box. Later calls
	 * do nothing, so the URL cannot be changed once set.
	 */
	public CollapsibleBox setImageUrl(String imageUrl) {
		if (image == null) {
			image = new HtmlImage(imageUrl);
			// super is used on purpose: the overridden addHtmlElement would put the image into
			// contents instead of into the box itself.
			super.addHtmlElement(image);
			super.addHtmlElement(contents);
		}
		return this;
	}

	/**
	 * Does nothing until setImageUrl has been called, because there is no image yet.
	 */
	public CollapsibleBox addImageStyle(String key, String value) {
		if (image != null)
			image.addCssStyle(key, value);
		return this;
	}

	/**
	 * Ignored until setImageUrl has created the image.
	 */
	public CollapsibleBox setImageToolTip(String imageToolTip) {
		if (image != null)
			image.setTitle(imageToolTip);
		return this;
	}

	/**
	 * Elements always go into the inner contents container, never directly into the box. Without
	 * an image the contents container is never attached, so they are not rendered.
	 */
	@Override
	public CollapsibleBox addHtmlElement(HtmlBodyElement newElement) {
		contents.addHtmlElement(newElement);
		return this;
	}

	@Override
	public CollapsibleBox addHtmlElement(HtmlBodyElement... newElements) {
		contents.addHtmlElement(newElements);
		return this;
	}

	public CollapsibleBox addContentsCssStyle(String key, String value) {
		contents.addCssStyle(key, value);
		return this;
	}

	@Override
	public CollapsibleBox addCssClass(String cssClass) {
		super.addCssClass(cssClass);
		return this;
	}

	@Override
	public CollapsibleBox addEventHandler(String event, String handler) {
		super.addEventHandler(event, handler);
		return this;
	}

	@Override
	public CollapsibleBox putDataAttribute(String name, String value) {
		super.putDataAttribute(name, value);
		return this;
	}

	@Override
	public CollapsibleBox removeCssClass(String cssClass) {
		super.removeCssClass(cssClass);
		return this;
	}

	@Override
	public CollapsibleBox removeCssStyle(String key) {
		super.removeCssStyle(key);
		return this;
	}

	@Override
	public CollapsibleBox addCssStyle(String key, String value) {
		super.addCssStyle(key, value);
		return this;
	}

	@Override
	public CollapsibleBox addCssStyle(String... styleElement) {
		super.addCssStyle(styleElement);
		return this;
	}

	@Override
	public CollapsibleBox setCssClass(String cssClass) {
		super.setCssClass(cssClass);
		return this;
	}

	@Override
	public CollapsibleBox setId(String id) {
		super.setId(id);
		return this;
	}

	@Override
	public CollapsibleBox setTitle(String title) {
		super.setTitle(title);
		return this;
	}
}
