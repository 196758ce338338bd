package de.fenbebex.eur.receipt.builder;

import de.fenbebex.htmltools.HtmlContext;

/**
 * Base for builders that write into an HtmlContext, either their own or a shared one.
 */
public abstract class HtmlResultBuilder implements ReceiptProcessor {


    protected final HtmlContext html;

    /**
     * Creates an {@link HtmlResultBuilder} that creates a new stand-alone
     * {@link HtmlContext} object
     */
    public HtmlResultBuilder() {
        html = new HtmlContext();
    }

    /**
     * Creates an {@link HtmlResultBuilder} that will add the HTML code produced
     * by this class to the {@link HtmlContext} object passed to the constructor
     *
     * @param html
     *            The context to which the content produced by this HtmlBuilder
     *            will be added
     */
    public HtmlResultBuilder(HtmlContext html) {
        this.html = html;
    }
}
