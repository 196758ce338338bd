package de.fenbebex.htmltools;

/**
 * Marker interface that shows if an class implements an element contained in the head section of an
 * HTML document. 
 *
 */
public interface HtmlHeadElement extends HtmlElement {

}
