/*
 * Enumerates every toolbar item, each with an icon file name and a text key for its title. The
 * icon and title are loaded on first request and then kept in the constant. Later calls return the
 * cached objects without asking JesIcons or TextPool again.
 */
package de.fenbebex.eur.gui.toolbar;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;

import javax.swing.Icon;

public enum ToolbarElement {
	SEPARATOR("separator.png", "toolbarSeparator"),
	GLUE("glue.png", "toolbarGlue"),
	ACTION_OPEN("open.png", "toolbarActionOpen"),
	ACTION_SAVE("save.png", "toolbarActionSave"),
	ACTION_RECEIPTINPUT("input.png", "toolbarActionReceiptInput"),
	ACTION_CALCTAX("tax.png", "toolbarActionCalcTax"),
	ACTION_CALCACCOUNTSUMS("accountsums.png", "toolbarActionCalcAccountSums"),
	ACTION_CALCACCOUNTSUMSWITHTAX("accountsums_with_tax.png", "toolbarActionCalcAccountSumsWithVAT"),
	ACTION_MONTHLYSUMMARY("month.png", "toolbarActionMonthlySummary"),
	ACTION_RECEIPTLIST("receiptslist.png", "toolbarActionReceiptList"),
	ACTION_DEPRECIATIONLIST("depreciation.png", "toolbarActionDepreciationList"),
	ACTION_POOLLIST("dep_pools.png", "toolbarActionPoolList"),
	ACTION_FIRSTPLUGIN("plugin.png", "toolbarActionFirstPlugin"),
	ACTION_ADDSEARCHPANEL("search.png", "toolbarActionAddSearchPanel"),
	ACTION_ADDSTANDARDSEARCH("standardsearch.png", "toolbarActionAddStandardSearch"),
	ACTION_INFO("info.png", "toolbarActionInfo"),
	ACTION_IMPORTRECEIPTSFROMCSV("fileimport.png", "toolbarActionImportReceiptsFromCsv"),
	ACTION_UNDO("undo.png", "toolbarActionUndo"),
	ACTION_REDO("redo.png", "toolbarActionRedo");

	private final String iconName;
	private final String titleKey;
	/**
	 * Cache fields, null until the first getIcon or getTitle call. Because enum constants are
	 * single shared instances, one load serves the whole program.
	 */
	private Icon icon;
	private String title;

	private ToolbarElement(String iconName, String titleKey) {
		this.iconName = iconName;
		this.titleKey = titleKey;
	}

	public Icon getIcon() {
		// The constructor never touches JesIcons, so initializing the enum does not depend on the
		// icon source being ready.
		if (icon == null) {
			icon = JesIcons.getImageIcon(iconName, IconProvider.Size.SMALL);
		}
		return icon;
	}

	public String getTitle() {
		if (title == null) {
			// Fetched once; if the text behind titleKey changes later, this constant keeps
			// returning the first string.
			title = TextPool.getString(titleKey);
		}
		return title;
	}
}
