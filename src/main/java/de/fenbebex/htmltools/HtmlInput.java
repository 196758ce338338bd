/*
 * Builds the HTML5 markup of an input element from its type, an optional checked flag and the
 * element's other attributes. The setter returns the element, so calls can be chained.
 */
package de.fenbebex.htmltools;

/**
 * An HTML input element such as a check box.
 */
public class HtmlInput extends HtmlBodyElement {

    private final String type;

    private boolean checked;

    public HtmlInput (String type) {
        super ();
        this.type = type;
    }

    public HtmlInput setChecked (boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public CharSequence toHtmlString () {
        StringBuilder s = new StringBuilder ("<input");
        appendAttribute (s, "type", type);
        // Written as a bare boolean attribute with no value, placed before the element's other
        // attributes.
        if (checked) {
            s.append (" checked");
        }
        s.append (getAttributeString ()).append ('>');
        return s;
    }

    @Override
    public HtmlStandardVersion getHtmlVersion () {
        return HtmlStandardVersion.HTML5;
    }

}
