/*
 * Builds an HTML page that lists every booking account of the data center, with one table row per
 * account showing its number, name, type, and any related outgoing and incoming tax account with
 * its percentage. Rows of accounts that are not visible get the CSS class "invisible". A select
 * box inside a form calls an embedded script, which uses jQuery to show those rows normally, show
 * them struck through, or hide them. The page is assembled in an HtmlContext and returned as a
 * StringBuffer.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;

/**
 * Creates a list of all booking accounts in the dataCenter as html
 *
 */
public class KernelPrintAccountsList extends AbstractKernel<StringBuffer> {

	/**
	 * The dataCenter in which the booking accounts are to be found
	 */
	private final DataCenter dataCenter;

	/**
	 * Constructor
	 *
	 * @param dataCenter
	 *            The dataCenter that contains the accounts to be listed
	 */
	public KernelPrintAccountsList(final DataCenter dataCenter) {
		super();
		this.dataCenter = dataCenter;
	}

	/**
	 * Creates a list of all booking accounts within the dataCenter using the
	 * jQuery library
	 *
	 * @return the html output of the list
	 */
	@Override
	public StringBuffer work() {
		// The even and odd row rules only apply because the table gets the class "result" below,
		// and rows with class "invisible" stay hidden until the script shows them.
		final String accountsListCss = """
				body { font-family:Verdana,Arial,Helvetia,sans-serif; }
				h1 { }
				td.general_label { font-weight:bold; font-size:80%; }
				td.general_contents { font-size:80%; }
				th { background-color:#e0e0e0; font-size:80%; }
				table.result tr:nth-child(even) { background-color:#f0f0f0; font-size:80%; }
				table.result tr:nth-child(odd) { background-color:#ffffff; font-size:80%; }
				tr.invisible { display:none; }\n""";
		// In print, anything with class noprint is hidden, which includes the form holding the
		// view selector.
		final String accountsListCssPrint = """
				.noprint { display:none; }""";

		final HtmlContext html = new HtmlContext();
		// The control script calls $(...), so jQuery must be added to the page.
		html.addJavaScriptLib("jQuery");
		// switchInvisible reads the selected index of element 'view' in the form named 'form': 0
		// shows invisible rows plainly, 1 shows them struck through, and 2 hides them.
		final String jsControl = """
				function switchInvisible()
				{
					var newStatus = document.forms['form'].elements['view'].selectedIndex;
					switch(newStatus)
					{
						case 0: $(".invisible").each(function(){$(this).show();this.style.textDecoration="none";});
						        break;
						case 1: $(".invisible").each(function(){$(this).show();this.style.textDecoration="line-through";});
						        break;
						case 2: $(".invisible").each(function(){$(this).hide();this.style.textDecoration="none";});
						        break;
					}
				}
				""";
		// The option order must match the case numbers in switchInvisible, because the script
		// switches on the selected index.
		final String htmlControl = "<select id=\"view\" onChange=\"switchInvisible();\">\n" + "<option>"
				+ TextPool.getString("htmlTextInvisibleAccountsAreNormal") + "</option>\n" + "<option>"
				+ TextPool.getString("htmlTextInvisibleAccountsAreStroke") + "</option>\n" + "<option>"
				+ TextPool.getString("htmlTextInvisibleAccountsAreInvisible") + "</option>\n" + "</select>\n";

		html.addJavaScriptLib("AccountsListScript", jsControl);

		html.setTitle(TextPool.getString("htmlTitleAccountsList"));
		html.addStyleSheet(null, accountsListCss);
		html.addStyleSheet("print", accountsListCssPrint);
		html.addElement("h1", null, null, null, TextPool.getString("htmlTitleAccountsList"));
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		html.addLineBreak();
		html.addElement(HtmlContentsHelper.createNoScriptBlock(html));
		// The form is named "form" so that document.forms['form'] in the script finds it, and its
		// noprint class hides it when printing.
		html.addElement("form", "form", "noprint", null, htmlControl);

		final String[] COLUMNS_ACCOUNT = TextPool.getArray("COLUMNS_ACCOUNT_BOOKING");
		final HtmlTable table = new HtmlTable(html, true);
		// The loop stops one short of the array length, so the last caption of
		// COLUMNS_ACCOUNT_BOOKING never becomes a header cell.
		for (int i = 0; i < COLUMNS_ACCOUNT.length - 1; i++) {
			table.setContents(i, 0, COLUMNS_ACCOUNT[i]);
			table.setHeadline(i, 0, true);
		}
		table.setRowAsHeader(0, true);
		table.setBorder("1");
		table.addCssClass("result");

		// Row 0 holds the headers, so account rows start at 1.
		int y = 1;
		// all items in a new line
		for (final BookingAccount account : dataCenter.getBookingAccountList()) {
			if (!account.isVisible()) {
				table.setRowCssClass(y, "invisible");
			}
			// write number
			table.setContents(0, y, Integer.toString(account.getAccountNumber()));
			table.setAlign(0, y, "right");
			// write name
			table.setContents(1, y, account.getAccountName());
			// type
			String accountType = null;
			// The four checks are independent, so a later match overwrites an earlier one, and an
			// account that is neither incoming nor outgoing leaves the type cell null.
			if (account.isIncomingAccount() && account.isTaxAccount()) {
				accountType = TextPool.getString("accountTypeIncomeTax");
			}
			if (account.isIncomingAccount() && !account.isTaxAccount()) {
				accountType = TextPool.getString("accountTypeIncome");
			}
			if (account.isOutgoingAccount() && account.isTaxAccount()) {
				accountType = TextPool.getString("accountTypeSpendingTax");
			}
			if (account.isOutgoingAccount() && !account.isTaxAccount()) {
				accountType = TextPool.getString("accountTypeSpending");
			}
			table.setContents(2, y, accountType);
			table.setAlign(2, y, "center");
			// related tax accounts
			if (account.getRelatedOutgoingTaxAccountNumber() > 0) {
				final int relatedAccountNumber = account.getRelatedOutgoingTaxAccountNumber();
				final AccountList<TaxAccount> taxAccountList = dataCenter.getTaxAccountList();
				if (taxAccountList.hasAccountNumber(relatedAccountNumber)) {
					final TaxAccount relatedAccount = taxAccountList.getByAccountNumber(relatedAccountNumber);
					table.setContents(3, y,
							relatedAccountNumber + " (" + relatedAccount.getPercent().toPlainString() + "%)");
					table.setAlign(3, y, "right");
				}
			}
			if (account.getRelatedIncomingTaxAccountNumber() > 0) {
				final int relatedAccountNumber = account.getRelatedIncomingTaxAccountNumber();
				final AccountList<TaxAccount> taxAccountList = dataCenter.getTaxAccountList();
				if (taxAccountList.hasAccountNumber(relatedAccountNumber)) {
					final TaxAccount relatedAccount = taxAccountList.getByAccountNumber(relatedAccountNumber);
					table.setContents(4, y,
							relatedAccountNumber + " (" + relatedAccount.getPercent().toPlainString() + "%)");
					table.setAlign(4, y, "right");
				}
			}

			y++;
		}

		// finish
		html.addElement(table);
		return html.toStringBuffer();
	}
}
