/*
 * Builds an HTML report listing accounts, with a page stylesheet, a print stylesheet, a
 * jQuery-based script and a select control, then the general data table and a table with one
 * header row and one row per account. Rows for accounts that are not visible get the CSS class
 * "invisible", and the script either shows them plainly, shows them struck through or hides them,
 * depending on the selected option. work() puts the page into the kernel's data under
 * RESULT_HTML_DATA and returns its text.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;

/**
 * This kernel creates a HTML page with a list of all accounts.
 */
public class KernelAccountsList extends AbstractKernel<StringBuffer>
{
	/**
	 * The identifier for the result's HTML data.
	 */
	public static final String RESULT_HTML_DATA = "";

	/**
	 * The account list, the HTML page will be created from.
	 */
	private AccountList        accountList;


	/**
	 * Create the new kernel.
	 *
	 * @param accountList the list of accounts
	 */
	public KernelAccountsList(AccountList accountList)
	{
		this.accountList = accountList;
	}


	@Override
	public StringBuffer work()
	{
		// The nth-child rules stripe the result rows. tr.invisible starts at display:none, so rows
		// for invisible accounts stay hidden until the script shows them.
		String accountsListCss = 
			  "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n"
			+ "h1 { }\n"
			+ "td.general_label { font-weight:bold; font-size:80%; }\n"
			+ "td.general_contents { font-size:80%; }\n"
			+ "th { background-color:#e0e0e0; font-size:80%; }\n"
			+ "table.result tr:nth-child(even) { background-color:#f0f0f0; font-size:80%; }\n"
			+ "table.result tr:nth-child(odd) { background-color:#ffffff; font-size:80%; }\n"
			+ "tr.invisible { display:none; }\n";
		// Registered below as a print-only sheet, so the form marked "noprint" holding the select
		// is left out of printouts.
		String accountsListCssPrint = ".noprint { display:none; }";
		// create html page
		HtmlContext html = new HtmlContext();
		// add javascript
		html.addJavaScriptLib("jQuery");
		// The selected option index chooses the mode: 0 shows invisible rows plainly, 1 shows them
		// struck through, 2 hides them. It reads the select as element 'view' of form 'form', so
		// the form and select ids added below must keep those names.
		String jsControl =
			  "function switchInvisible()\n"
			+ "{\n"
			+ "\tvar newStatus = document.forms['form'].elements['view'].selectedIndex;\n"
			+ "\tswitch(newStatus)\n"
			+ "\t{\n"
			+ "\t\tcase 0: $(\".invisible\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "\t\t        break;\n"
			+ "\t\tcase 1: $(\".invisible\").each(function(){$(this).show();this.style.textDecoration=\"line-through\";});\n"
			+ "\t\t        break;\n"
			+ "\t\tcase 2: $(\".invisible\").each(function(){$(this).hide();this.style.textDecoration=\"none\";});\n"
			+ "\t\t        break;\n"
			+ "\t}\n"
			+ "}\n";
		// add html elements
		String htmlControl = "<select id=\"view\" onChange=\"switchInvisible();\">\n"
			+ "<option>" + TextPool.getString("htmlTextInvisibleAccountsAreNormal") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextInvisibleAccountsAreStroke") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextInvisibleAccountsAreInvisible") + "</option>\n"
			+ "</select>\n";
		// The script calls $, so it depends on the jQuery library added before it.
		html.addJavaScriptLib("AccountsListScript", jsControl);
		// create the html page
		html.setTitle(TextPool.getString("htmlTitleAccountsList"));
		html.addStyleSheet(null, accountsListCss);
		html.addStyleSheet("print", accountsListCssPrint);
		html.addElement("h1", null, null, null, TextPool.getString("htmlTitleAccountsList"));
		html.addElement(DataCenter.getInstance().createGeneralDataHtmlTable());
		html.addLineBreak();
		html.addElement("form", "form", "noprint", null, htmlControl);
		// The loop stops one short of the array's end, so the last entry gets no header cell. For
		// example, a four-entry array labels only columns 0 to 2, the three columns filled for
		// each account.
		final String[] COLUMNS_ACCOUNT = TextPool.getArray("COLUMNS_ACCOUNT");
		HtmlTable table = new HtmlTable(html, true);
		for (int i = 0; i < COLUMNS_ACCOUNT.length - 1; i++)
		{
			table.setContents(i, 0, COLUMNS_ACCOUNT[i]);
			table.setHeadline(i, 0, true);
		}
		table.setRowAsHeader(0, true);
		table.setBorder("1");
		table.addCssClass("result");
		// Data rows start at 1 because row 0 is the header.
		int y = 1;
		for (Account account : this.accountList)
		{
			if (!account.isVisible())
			{
				table.setRowCssClass(y, "invisible");
			}
			table.setContents(0, y, Integer.toString(account.getAccountNumber()));
			table.setCssStyle(0, y, "text-align:right;");
			table.setContents(1, y, account.getAccountName());
			// The type stays null if the account is neither income nor spending. If both flags are
			// set, the later spending checks overwrite the income text.
			String accountType = null;
			if (account.isIncomeAccount() && account.isTaxAccount())
			{
				accountType = TextPool.getString("accountTypeIncomeTax");
			}
			if (account.isIncomeAccount() && !account.isTaxAccount())
			{
				accountType = TextPool.getString("accountTypeIncome");
			}
			if (account.isSpendingsAccount() && account.isTaxAccount())
			{
				accountType = TextPool.getString("accountTypeSpendingTax");
			}
			if (account.isSpendingsAccount() && !account.isTaxAccount())
			{
				accountType = TextPool.getString("accountTypeSpending");
			}
			table.setContents(2, y, accountType);
			table.setCssStyle(2, y, "text-align:center;");
			y++;
		}
		html.addElement(table);
		// put data and return
		this.putData(RESULT_HTML_DATA, html);
		return html.toStringBuffer();
	}
}
