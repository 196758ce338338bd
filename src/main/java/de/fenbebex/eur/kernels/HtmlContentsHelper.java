package de.fenbebex.eur.kernels;

import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlFactory;
import de.fenbebex.htmltools.HtmlImage;
import de.fenbebex.htmltools.HtmlNoJavaScriptContainer;
import de.fenbebex.htmltools.HtmlSimpleElement;

import java.math.BigDecimal;

public class HtmlContentsHelper {

	/**
	 * These class names are shared between the generated spans and the selectors built into the
	 * display-settings script, so renaming one means renaming both.
	 */
	public static final String CSS_CLASS_NAME_NUMBER = "number";
	
	public static final String CSS_CLASS_NAME_CURRENCY = "currency";
	
	/**
	 * Adds a script and form field to control the view of deleted receipts.
	 * @param html the html context to modify
	 * @return the new form field for including it to the page
	 */
	public static HtmlBodyElement addSwitchDeleted(HtmlContext html) {
		// The cases are keyed by the select's selectedIndex, so they must stay in the same order
		// as the options below: 0 shows deleted rows plainly, 1 strikes them through and 2 hides
		// them.
		String jsControlDeleted
			= "function switchDeletedInvisible()\n"
			+ "{\n"
			+ "	var newStatus = document.forms['deletedform'].elements['deletedview'].selectedIndex;\n"
			+ "	switch(newStatus)\n"
			+ "	{\n"
			+ "		case 0: $(\".deleted\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "		        break;\n"
			+ "		case 1: $(\".deleted\").each(function(){$(this).show();this.style.textDecoration=\"line-through\";});\n"
			+ "		        break;\n"
			+ "		case 2: $(\".deleted\").each(function(){$(this).hide();this.style.textDecoration=\"none\";});\n"
			+ "		        break;\n"
			+ "	}\n"
			+ "}\n";
		String htmlControlDeleted
			= "<select id=\"deletedview\" onChange=\"switchDeletedInvisible();\">\n"
			+ "<option>" + TextPool.getString("htmlTextDeletedReceiptsAreNormal") + "</option>\n"
			+ "<option selected=\"selected\">" + TextPool.getString("htmlTextDeletedReceiptsAreStroke") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextDeletedReceiptsAreInvisible") + "</option>\n"
			+ "</select>\n";
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("ReceiptListScriptDeleted", jsControlDeleted);
		// The script finds the form as 'deletedform' and the select as 'deletedview', so this id
		// and the select id must change together with the script.
		return HtmlFactory.createHtmlBodyElement("form", "deletedform", "noprint", null, htmlControlDeleted);
	}
	
	/**
	 * Adds a script and form field to control the view of unpaid/paid receipts.
	 * @param html the html context to modify
	 * @return the new form field for including it to the page
	 */
	public static HtmlBodyElement addSwitchUnpaid(HtmlContext html) {
		// Each case also chooses which total rows are visible. Case 0 shows totalAll, cases 1 and
		// 2 show totalPaid, and case 3 shows totalUnpaid. The case numbers must match the order of
		// the four options below.
		String jsControlUnpaid
			= "function switchUnpaidInvisible()\n"
			+ "{\n"
			+ "	var newStatus = document.forms['unpaidform'].elements['unpaidview'].selectedIndex;\n"
			+ "	switch(newStatus)\n"
			+ "	{\n"
			+ "		case 0: $(\".unpaid\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".paid\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".totalAll\").each(function(){$(this).show();});\n"
			+ "		        $(\".totalPaid\").each(function(){$(this).hide();});\n"
			+ "		        $(\".totalUnpaid\").each(function(){$(this).hide();});\n"
			+ "		        break;\n"
			+ "		case 1: $(\".unpaid\").each(function(){$(this).show();this.style.textDecoration=\"line-through\";});\n"
			+ "		        $(\".paid\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".totalAll\").each(function(){$(this).hide();});\n"
			+ "		        $(\".totalPaid\").each(function(){$(this).show();});\n"
			+ "		        $(\".totalUnpaid\").each(function(){$(this).hide();});\n"
			+ "		        break;\n"
			+ "		case 2: $(\".unpaid\").each(function(){$(this).hide();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".paid\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".totalAll\").each(function(){$(this).hide();});\n"
			+ "		        $(\".totalPaid\").each(function(){$(this).show();});\n"
			+ "		        $(\".totalUnpaid\").each(function(){$(this).hide();});\n"
			+ "		        break;\n"
			+ "		case 3: $(\".paid\").each(function(){$(this).hide();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".unpaid\").each(function(){$(this).show();this.style.textDecoration=\"none\";});\n"
			+ "		        $(\".totalAll\").each(function(){$(this).hide();});\n"
			+ "		        $(\".totalPaid\").each(function(){$(this).hide();});\n"
			+ "		        $(\".totalUnpaid\").each(function(){$(this).show();});\n"
			+ "		        break;\n"
			+ "	}\n"
			+ "}\n";
		String htmlControlUnpaid
			= "<select id=\"unpaidview\" onChange=\"switchUnpaidInvisible();\">\n"
			+ "<option selected=\"selected\">" + TextPool.getString("htmlTextUnpaidReceiptsAreNormal") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextUnpaidReceiptsAreStroke") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextUnpaidReceiptsAreInvisible") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextPaidReceiptsAreInvisible") + "</option>\n"
			+ "</select>\n";
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("ReceiptListScriptUnpaid", jsControlUnpaid);
		// The 'unpaidform' id and the 'unpaidview' select id are the names the script looks up.
		return HtmlFactory.createHtmlBodyElement("form", "unpaidform", "noprint", null, htmlControlUnpaid);
	}
	
	
	/**
	 * Adds a script to modify numbers and currency strings corresponding to the localization
	 * settings used in the program
	 * @param html the html context
	 * @param localizationManager the localization settings used by the program
	 */
	public static void addLocalizationSettings(HtmlContext html,
			LocalizationManager localizationManager) {
		// The display-settings script reads these globals to preselect its separator options and
		// to get the currency symbol, so pages using that form need this script too.
		String jsLocalizationSettings
			= "JES_GLOBAL_DECIMAL_SEPARATOR = \"" + localizationManager.getDecimalSeparator().getSeparator() + "\";\n"
			+ "JES_GLOBAL_GROUPING_SEPARATOR = \"" + localizationManager.getGroupingSeparator().getSeparator() + "\";\n"
			+ "JES_GLOBAL_CURRENCY_SYMBOL = \"" + localizationManager.getCurrency() + "\";\n";
		html.addJavaScriptLib("LocalizationSettings", jsLocalizationSettings);
	}
	

	/**
	 * Creates a field and script to allow to control the display of receipts
	 * that have a zero amount.
	 * @param html the html context
	 * @return the created form element
	 */
	public static HtmlSimpleElement createSwitchZerosForm(HtmlContext html) {
		// Index 0 shows and index 1 hides the whole table row around each element with the "zero"
		// class, not just the element itself.
		String jsControlZeros
			= "function switchZeros()\n"
			+ "{\n"
			+ "	var newStatus = document.forms['zerosform'].elements['zerosview'].selectedIndex;\n"
			+ "	switch(newStatus)\n"
			+ "	{\n"
			+ "		case 0: $(\".zero\").each(function(){$(this).closest(\"tr\").show();});\n"
			+ "		        break;\n"
			+ "		case 1: $(\".zero\").each(function(){$(this).closest(\"tr\").hide();});\n"
			+ "		        break;\n"
			+ "	}\n"
			+ "}\n";
		String htmlControlZeros
			= "<select id=\"zerosview\" onChange=\"switchZeros();\">\n"
			+ "<option selected=\"selected\">" + TextPool.getString("htmlTextZerosAreVisible") + "</option>\n"
			+ "<option>" + TextPool.getString("htmlTextZerosAreInvisible") + "</option>\n"
			+ "</select>\n";
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("SwitchZerosInvisible", jsControlZeros);
		return new HtmlSimpleElement("form", "zerosform", "noprint", null, htmlControlZeros);
	}

	
	/**
	 * Creates a form field and script to allow to modify the displayed numerical separators and
	 * currency symbols in a generated html document.
	 * @param html the html page to modify
	 * @return the new form field
	 */
	public static HtmlSimpleElement createDisplaySettingsForm(HtmlContext html) {
		// The ready handler preselects the option whose value equals the configured separator. If
		// no option matches, the browser keeps its default. applyDisplaySettings calls functions
		// that this script does not define, which is why OutputNumbers is registered with it.
		String jsDisplaySettings
			= "function applyDisplaySettings()\n"
			+ "{\n"
			+ "	var decimalSep = $(\"#sel_decimal_sep\").val();\n"
			+ "	var groupSep = $(\"#sel_group_sep\").val();\n"
			+ "	var currencySymbol = $(\"#checkbox_currency\").is(\":checked\") ? JES_GLOBAL_CURRENCY_SYMBOL : \"\";\n"
			+ "	displayAllNumbers(\"" + CSS_CLASS_NAME_NUMBER + "\", decimalSep, groupSep);\n"
			+ "	setGlobalValues(decimalSep, groupSep);\n"
			+ "	displayCurrencyUnit(\"" + CSS_CLASS_NAME_CURRENCY + "\", currencySymbol);\n"
			+ "}\n\n"
			+ "$(document).ready(function() {\n"
			+ "	$(\"#sel_decimal_sep option\").filter(function(){return $(this).val() === JES_GLOBAL_DECIMAL_SEPARATOR;}).attr(\"selected\",\"selected\");\n"
			+ "	$(\"#sel_group_sep option\").filter(function(){return $(this).val() === JES_GLOBAL_GROUPING_SEPARATOR;}).attr(\"selected\",\"selected\");\n"
			+ "	$(\"#sel_decimal_sep\").on(\"change\", applyDisplaySettings);\n"
			+ "	$(\"#sel_group_sep\").on(\"change\", applyDisplaySettings);\n"
			+ "	$(\"#checkbox_currency\").on(\"change\", applyDisplaySettings);\n"
			+ "});";
		// The option values must match the separator strings written by addLocalizationSettings
		// for the preselection to work. The empty value means no grouping. The browser decodes the
		// "&nbsp;" attribute to a non-breaking space character, and that character is what gets
		// compared.
		String htmlToggleGrouping
			= TextPool.getString("htmlTextDecimalSeparator")
			+ ": <select id=\"sel_decimal_sep\">"
			+ "<option value=\",\">,</option>"
			+ "<option value=\".\">.</option>"
			+ "</select><br>"
			+ TextPool.getString("htmlTextGroupingSeparator")
			+ ": <select id=\"sel_group_sep\">"
			+ "<option value=\"\">" + TextPool.getString("htmlTextGroupingNone") + "</option>"
			+ "<option value=\"&nbsp;\">" + TextPool.getString("htmlTextGroupingSpace") + "</option>"
			+ "<option value=\".\">.</option>"
			+ "<option value=\"'\">'</option>"
			+ "</select><br>"
			+ TextPool.getString("htmlTextCurrencySymbol")
			+ ": <input type=\"checkbox\" id=\"checkbox_currency\" checked>";
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("OutputNumbers");
		html.addJavaScriptLib("DisplaySettingsForm", jsDisplaySettings);
		return new HtmlSimpleElement("form", "groupingform", "noprint", null, htmlToggleGrouping);
	}
	
	
	/**
	 * Creates a form element and javascript code to allow to control the view of
	 * explanations in the generated html page.
	 * @param html the html context to modify
	 * @return the new form field to insert into the html document
	 */
	public static HtmlSimpleElement createShowExplanationsForm(HtmlContext html) {
		// The checkbox starts unchecked and the script only runs on click, so the initial
		// visibility of explanation rows is not set here.
		String jsShowExplanations
			= "function showExplanations()\n"
			+ "{\n"
			+ "	var newStatus = document.forms['explanationsform'].elements['explanations'].checked;\n"
			+ "	if(newStatus)\n"
			+ "	{\n"
			+ "		$(\".explanation\").each(function(){$(this).closest(\"tr\").show();});\n"
			+ "	} else {\n"
			+ "		$(\".explanation\").each(function(){$(this).closest(\"tr\").hide();});\n"
			+ "	}\n"
			+ "}\n";
		String htmlShowExplanations
			= TextPool.getString("labelShowExplanations")
			+ " <input type=\"checkbox\" name=\"explanations\" onClick=\"showExplanations();\">\n"; 		
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("SwitchExplanations", jsShowExplanations);
		return new HtmlSimpleElement("form", "explanationsform", "noprint", null, htmlShowExplanations);
	}
	
	/**
	 * Creates a span element for displaying the value of a plugin snippet in a page. The snippet's
	 * javascript variable name will be stored in the element's data-varname attribute and the
	 * element gets the css class "amount"
	 * @param snippet the snippet to display
	 * @return the new span tag
	 */
	public static HtmlBodyElement createHtmlElementForSnippet(XMLPluginSnippet snippet) {
		// The span starts empty. Only the JavaScript variable name goes into data-varname, so the
		// number has to be filled in on the page.
		HtmlBodyElement valueSpan = HtmlFactory.createHtmlBodyElement("span", null, CSS_CLASS_NAME_NUMBER, null, null)
				.putDataAttribute("varname", snippet.getJavascriptVariableName())
				.addCssClass("amount");
		HtmlBodyElement currencySpan = HtmlFactory.createHtmlBodyElement("span", null, CSS_CLASS_NAME_CURRENCY, null, null);
		return new HtmlContainer("span")
			.addHtmlElement(valueSpan)
			.addHtmlElement(currencySpan);
	}
	
	/**
	 * Creates a span element for displaying a currency value
	 * @param localizationManager the localization manager to use / the current localization settings
	 * @param value the value to display in the element
	 * @return the created span element
	 */
	public static HtmlBodyElement createHtmlElementForValue(LocalizationManager localizationManager, BigDecimal value) {
		// The visible text is formatted on the server, and data-value keeps the raw amount.
		// toPlainString avoids exponent notation, so new BigDecimal("1E+3") is stored as "1000". A
		// null value fails here.
		HtmlBodyElement valueSpan = HtmlFactory.createHtmlBodyElement("span", null, CSS_CLASS_NAME_NUMBER, null, localizationManager.amountToCurrencyString(value))
				.putDataAttribute("value", value.toPlainString())
				.addCssClass("amount");
		// This empty span carries the currency class, the target the display settings use for the
		// currency symbol.
		HtmlBodyElement currencySpan = HtmlFactory.createHtmlBodyElement("span", null, CSS_CLASS_NAME_CURRENCY, null, null);
		return new HtmlContainer("span")
			.addHtmlElement(valueSpan)
			.addHtmlElement(currencySpan);
	}
	
	/**
	 * Creates a new collapsible box for the display settings of the html page
	 * @param htmlContext the html context of the page
	 * @return the created box
	 */
	public static CollapsibleBox createSettingsBox(HtmlContext htmlContext) {
		// The box is fixed at the right edge, and the print icon is fixed 40px from it, so the two
		// sit side by side.
		return new CollapsibleBox(htmlContext, false)
				.setImageUrl(JesIcons.getBase64Icon("settings.png", IconProvider.Size.LARGE))
				.addImageStyle("float", "right")
				.setImageToolTip(TextPool.getString("htmlTextDisplaySettings"))
				.addCssStyle(
						"position", "fixed",
						"right", "0")
				.addContentsCssStyle("clear", "right")
				.addContentsCssStyle("border", "1px solid black")
				.addContentsCssStyle("padding", "8px")
				.addContentsCssStyle("border-radius", "4px")
				.addContentsCssStyle("background-color", "white")
				.addCssClass("noprint");
	}
	
	/**
	 * Creates an icon to trigger the 'print' command
	 * @param htmlContext the context of the html page
	 * @return the new image element
	 */
	public static HtmlBodyElement createPrintIcon(HtmlContext htmlContext) {
		// The noprint class is the same one used by the other controls here.
		return new HtmlImage(JesIcons.getBase64Icon("printer.png", IconProvider.Size.LARGE))
				.addCssStyle(
						"float", "right",
						"position", "fixed",
						"right", "40px")
				.setTitle(TextPool.getString("htmlTextPrintReport"))
				.addCssClass("noprint")
				.addEventHandler("click", "window.print();");
	}
	
	/**
	 * Allows to copy the contents of the tag with the given css class into the clipboard
	 * @param html the html context to modify
	 * @param cssClass the css class name of the tags to observe
	 */
	public static void addCopyToClipboard(HtmlContext html, String cssClass) {
		// cssClass goes into the selector and the library name without escaping, so it must be a
		// plain class name. Each class gets its own library name, so several calls with different
		// classes can coexist. Registering the same class twice uses the same name.
		String jsClipboard
			= "$(document).ready(function() {\n"
			+ "	$(\"." + cssClass + "\").on(\"click\", function() {\n"
			+ "		copyTextToClipboard($(this).text());\n"
			+ "	});\n"
			+ "});";
		// The handler is bound in document.ready, so it only reaches elements that exist when the
		// page has loaded.
		html.addJavaScriptLib("ActivateCopyToClipboardFor" + cssClass, jsClipboard);
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("CopyToClipboard");
	}
	
	/**
	 * Creates a container that contains an information about
	 * javascript support for browsers with deactivated javascript.
	 * @param context the html context to modify
	 * @return the new html container
	 */
	public static HtmlBodyElement createNoScriptBlock(HtmlContext context) {
		HtmlNoJavaScriptContainer noScriptContainer = new HtmlNoJavaScriptContainer(context);
		noScriptContainer.addHtmlElement(HtmlFactory.createHtmlBodyElement("p", null, null, "font-weight:bold;", TextPool.getString("htmlTextNoscript")));
		return noScriptContainer;
	}
}
