package de.fenbebex.htmltools;

/**
 * Ein HTML-Element aus reinem Text, der unveraendert ausgegeben wird.
 *
 */
public class HtmlText extends HtmlBodyElement {

    private final String text;

    /**
     * Erzeugt das Element mit dem gegebenen Text.
     * 
     * @param text
     *            Der HTML-Text, der unveraendert ausgegeben wird; null
     *            ergibt einen leeren String.
     */
    public HtmlText(final String text) {
        this.text = text;
    }

    @Override
    public CharSequence toHtmlString() {
        // null yields an empty string. The text is never escaped, so it must already be valid
        // HTML.
        if (text == null) {
            return "";
        }
        return text;
    }

    @Override
    public HtmlStandardVersion getHtmlVersion() {
        return HtmlStandardVersion.HTML5;
    }

}
