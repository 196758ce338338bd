/*
 * Keeps a running BigDecimal total that callers raise with add and lower with subtract, and
 * renders the current total either as localized text or as an HTML element tagged with the
 * optional CSS class.
 */
package de.fenbebex.eur.receipt.builder;

import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.htmltools.HtmlBodyElement;

import java.math.BigDecimal;

/**
 * Summiert Geldbeträge auf.
 */
public class AmountSummer {
	
	/**
	 * Starts at the shared zero constant; because BigDecimal is immutable, each add or subtract
	 * replaces this field with a new value.
	 */
	private BigDecimal total = EurConstants.ZERO;
	private String cssClass;

	public AmountSummer() {
		
	}

	public AmountSummer(String cssClass) {
		this.cssClass = cssClass;
	}

	public void add(BigDecimal amount) {
		total = total.add(amount);
	}

	public void subtract(BigDecimal amount) {
		total = total.subtract(amount);
	}

	public BigDecimal getTotal() {
		return total;
	}

	public String getTotalAsText(LocalizationManager localizationManager, boolean addCurrency) {
		return localizationManager.amountToCurrencyString(total, addCurrency);
	}

	public HtmlBodyElement getTotalAsHtml(LocalizationManager localizationManager) {
		return HtmlContentsHelper.createHtmlElementForValue(localizationManager, total).addCssClass(cssClass);
	}
}
