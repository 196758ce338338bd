/*
 * Builds, once when the class is first used, a fixed set of shared icon constants for the GUI, and
 * offers static lookups for further icons, flags and Base64 text. A single IconProvider is set up
 * with one resource folder per size. Every icon constant, and each getIcon result, is an IconProxy
 * holding that provider, an image file name and a size. Flags come from a separate FlagProvider.
 * All fields are static final and set in the static initializer, so the class keeps no
 * per-instance state.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.guitools.FlagProvider;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.IconProvider.Size;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * JES-Icons.
 */
public class JesIcons {

	/**
	 * Shared by every IconProxy made here and by getImageIcon and getBase64Icon, so the
	 * size-to-folder mappings set in the static block apply to all of them.
	 */
	private static final IconProvider iconProvider;

	public static final Icon ICON_ARROW_DOWN;
	public static final Icon ICON_ARROW_UP;
	public static final Icon ICON_GREEN_CHECKMARK;
	public static final Icon ICON_EXCLAMATION;
	public static final Icon ICON_NOT_ALLOWED;
	public static final Icon ICON_SEARCH_LARGE;
	public static final Icon ICON_SAVED_SEARCH_LARGE;
	public static final Icon ICON_STANDARD_SEARCH_LARGE;

	public static final Icon ICON_STATUS_INFO;
	public static final Icon ICON_STATUS_PAID;
	public static final Icon ICON_STATUS_PAID_DELETED;
	public static final Icon ICON_STATUS_NOT_PAID;
	public static final Icon ICON_STATUS_NOT_PAID_DELETED;
	public static final Icon ICON_STATUS_DELETED;
	public static final Icon ICON_STATUS_NOT_DELETED;
	public static final Icon ICON_STATUS_ATTACHMENT;
	public static final Icon ICON_STATUS_DEPRECIATION_FINAL_YEAR;
	public static final Icon ICON_STATUS_DEPRECIATION_DONE;
	public static final Icon ICON_STATUS_TAG;

	public static final Icon ICON_EMPTY;
	public static final Icon ICON_FIXED;
	public static final Icon ICON_NOT_FIXED;
	public static final Icon ICON_STAR;
	public static final Icon ICON_TEMPLATE; /* same as ICON_STAR */

	public static final Icon ICON_POPUP_ATTACHMENT;
	public static final Icon ICON_POPUP_DELETE_DEPRECIATION;
	public static final Icon ICON_POPUP_DELETE_PHYSICALLY;
	public static final Icon ICON_POPUP_DEPRECIATION;
	public static final Icon ICON_POPUP_EDIT;
	public static final Icon ICON_POPUP_EDIT_AS_NEW;
	public static final Icon ICON_POPUP_EDIT_DEPRECIATION;
	public static final Icon ICON_POPUP_EXPIRE_DEPRECIATION_PREMATURELY;
	public static final Icon ICON_POPUP_EXPIRE_DEPRECIATION_NORMAL;
	public static final Icon ICON_POPUP_EXPIRE_DEPRECIATION_EDIT;
	public static final Icon ICON_POPUP_EYE;
	public static final Icon ICON_POPUP_PART_PAID;
	public static final Icon ICON_POPUP_RED_CROSS;
	public static final Icon ICON_POPUP_GREEN_CHECKMARK;
	public static final Icon ICON_POPUP_GREEN_PLUS;
	public static final Icon ICON_POPUP_FLOPPY;
	public static final Icon ICON_POPUP_TAG;

	public static final Icon ICON_POPUP_EU;

	public static final Icon ICON_MENU_SEARCH;
	public static final Icon ICON_MENU_SAVED_SEARCH;
	public static final Icon ICON_MENU_STANDARD_SEARCH;
	public static final Icon ICON_MENU_MANAGE;

	public static final Icon ICON_MONEY_IN;
	public static final Icon ICON_MONEY_OUT;

	public static final Icon ICON_TAB_SEARCH;
	public static final Icon ICON_TAB_SAVED_SEARCH;

	/**
	 * Created before iconProvider in the static block; getFlag delegates to it.
	 */
	private static final FlagProvider flagProvider;
	/**
	 * Copied from the FlagProvider's own field rather than loaded through iconProvider.
	 */
	public static final Icon ICON_FLAG_EMPTY;

	static {
		flagProvider = new FlagProvider();
		ICON_FLAG_EMPTY = flagProvider.ICON_FLAG_EMPTY;
		iconProvider = new IconProvider();
		// Each Size gets its own folder, so one file name yields a different image per size:
		// search.png resolves against /icons/size12/ for MENUSIZE, /icons/size16/ for SMALL and
		// /icons/size32/ for LARGE. These mappings are set before any IconProxy is given the
		// provider.
		iconProvider.setIconsizeFolderName(Size.MENUSIZE, "/icons/size12/");
		iconProvider.setIconsizeFolderName(Size.SMALL, "/icons/size16/");
		iconProvider.setIconsizeFolderName(Size.LARGE, "/icons/size32/");

		// All status icons use MENUSIZE, the size12 folder.
		ICON_STATUS_INFO = new IconProxy(iconProvider, "status_info.png", Size.MENUSIZE);
		ICON_STATUS_PAID = new IconProxy(iconProvider, "status_paid.png", Size.MENUSIZE);
		ICON_STATUS_PAID_DELETED = new IconProxy(iconProvider, "status_paid_deleted.png", Size.MENUSIZE);
		ICON_STATUS_NOT_PAID = new IconProxy(iconProvider, "status_not_paid.png", Size.MENUSIZE);
		ICON_STATUS_NOT_PAID_DELETED = new IconProxy(iconProvider, "status_not_paid_deleted.png", Size.MENUSIZE);
		ICON_STATUS_DELETED = new IconProxy(iconProvider, "status_deleted.png", Size.MENUSIZE);
		ICON_STATUS_NOT_DELETED = new IconProxy(iconProvider, "status_not_deleted.png", Size.MENUSIZE);
		ICON_STATUS_ATTACHMENT = new IconProxy(iconProvider, "status_attachment.png", Size.MENUSIZE);
		ICON_STATUS_DEPRECIATION_DONE = new IconProxy(iconProvider, "status_depreciation_done.png", Size.MENUSIZE);
		ICON_STATUS_DEPRECIATION_FINAL_YEAR = new IconProxy(iconProvider, "status_depreciation_final_year.png", Size.MENUSIZE);
		// ICON_STATUS_TAG and ICON_POPUP_TAG use the same file and size but are separate objects.
		ICON_STATUS_TAG = new IconProxy(iconProvider, "tag.png", Size.MENUSIZE);

		ICON_MONEY_IN = new IconProxy(iconProvider, "money_in.png", Size.MENUSIZE);
		ICON_MONEY_OUT = new IconProxy(iconProvider, "money_out.png", Size.MENUSIZE);
		ICON_STAR = new IconProxy(iconProvider, "star.png", Size.MENUSIZE);
		// This assigns the ICON_STAR object itself rather than a second proxy, so both names
		// compare equal with ==.
		ICON_TEMPLATE = ICON_STAR;
		ICON_FIXED = new IconProxy(iconProvider, "fixed.png", Size.MENUSIZE);
		// ICON_NOT_FIXED and ICON_EMPTY both load empty.png at MENUSIZE, but they are distinct
		// proxies, so comparing them with == gives false.
		ICON_NOT_FIXED = new IconProxy(iconProvider, "empty.png", Size.MENUSIZE);
		ICON_EMPTY= new IconProxy(iconProvider, "empty.png", Size.MENUSIZE);

		ICON_POPUP_ATTACHMENT = new IconProxy(iconProvider, "attachment.png", Size.MENUSIZE);
		ICON_POPUP_EYE = new IconProxy(iconProvider, "eye.png", Size.MENUSIZE);
		ICON_POPUP_EDIT = new IconProxy(iconProvider, "edit.png", Size.MENUSIZE);
		ICON_POPUP_EDIT_AS_NEW = new IconProxy(iconProvider, "edit_as_new.png", Size.MENUSIZE);
		ICON_POPUP_DELETE_PHYSICALLY = new IconProxy(iconProvider, "delete_physically.png", Size.MENUSIZE);
		ICON_POPUP_DEPRECIATION = new IconProxy(iconProvider, "status_depreciate.png", Size.MENUSIZE);
		ICON_POPUP_EDIT_DEPRECIATION = new IconProxy(iconProvider, "edit_depreciation.png", Size.MENUSIZE);
		ICON_POPUP_DELETE_DEPRECIATION = new IconProxy(iconProvider, "delete_depreciation.png", Size.MENUSIZE);
		ICON_POPUP_EXPIRE_DEPRECIATION_PREMATURELY = new IconProxy(iconProvider, "expire_depreciation.png", Size.MENUSIZE);
		// Reuses the image of ICON_STATUS_DEPRECIATION_FINAL_YEAR in a separate proxy.
		ICON_POPUP_EXPIRE_DEPRECIATION_NORMAL = new IconProxy(iconProvider, "status_depreciation_final_year.png", Size.MENUSIZE);
		ICON_POPUP_EXPIRE_DEPRECIATION_EDIT = new IconProxy(iconProvider, "expire_depreciation_edit.png", Size.MENUSIZE);
		ICON_POPUP_PART_PAID = new IconProxy(iconProvider, "part_paid.png", Size.MENUSIZE);
		ICON_POPUP_RED_CROSS = new IconProxy(iconProvider, "red_cross.png", Size.MENUSIZE);
		ICON_POPUP_GREEN_CHECKMARK = new IconProxy(iconProvider, "green_checkmark.png", Size.MENUSIZE);
		ICON_POPUP_GREEN_PLUS = new IconProxy(iconProvider, "green_plus.png", Size.MENUSIZE);
		ICON_POPUP_FLOPPY = new IconProxy(iconProvider, "save.png", Size.MENUSIZE);
		ICON_POPUP_TAG = new IconProxy(iconProvider, "tag.png", Size.MENUSIZE);

		ICON_POPUP_EU = new IconProxy(iconProvider, "eu.png", Size.MENUSIZE);

		// From here on most icons use SMALL (size16); ICON_MENU_MANAGE stays at MENUSIZE while the
		// other menu icons are SMALL.
		ICON_ARROW_DOWN = new IconProxy(iconProvider, "arrow-down.png", Size.SMALL);
		ICON_ARROW_UP = new IconProxy(iconProvider, "arrow-up.png", Size.SMALL);
		// Same file as ICON_POPUP_GREEN_CHECKMARK, but taken from the SMALL folder.
		ICON_GREEN_CHECKMARK = new IconProxy(iconProvider, "green_checkmark.png", Size.SMALL);
		ICON_EXCLAMATION = new IconProxy(iconProvider, "exclamation.png", Size.SMALL);
		ICON_NOT_ALLOWED = new IconProxy(iconProvider, "notallowed.png", Size.SMALL);

		ICON_MENU_SEARCH = new IconProxy(iconProvider, "search.png", Size.SMALL);
		ICON_MENU_SAVED_SEARCH = new IconProxy(iconProvider, "savedsearch.png", Size.SMALL);
		ICON_MENU_STANDARD_SEARCH = new IconProxy(iconProvider, "standardsearch.png", Size.SMALL);
		ICON_MENU_MANAGE = new IconProxy(iconProvider, "manage.png", Size.MENUSIZE);

		// Tab icons reuse the menu file names at MENUSIZE, and the LARGE constants below take the
		// same names from the size32 folder.
		ICON_TAB_SEARCH = new IconProxy(iconProvider, "search.png", Size.MENUSIZE);
		ICON_TAB_SAVED_SEARCH = new IconProxy(iconProvider, "savedsearch.png", Size.MENUSIZE);

		ICON_SEARCH_LARGE = new IconProxy(iconProvider, "search.png", Size.LARGE);
		ICON_SAVED_SEARCH_LARGE = new IconProxy(iconProvider, "savedsearch.png", Size.LARGE);
		ICON_STANDARD_SEARCH_LARGE = new IconProxy(iconProvider, "standardsearch.png", Size.LARGE);
	}

	/**
	 * Creates a new IconProxy on every call, so repeated calls with the same arguments return
	 * different objects. Name and size are passed on as given, as for the constants.
	 */
	public static Icon getIcon(String name, Size size) {
		return new IconProxy(iconProvider, name, size);
	}

	/**
	 * Goes straight to the provider and returns its ImageIcon, without the IconProxy wrapper that
	 * getIcon adds.
	 */
	public static ImageIcon getImageIcon(String name, Size size) {
		return iconProvider.getIcon(name, size);
	}

	/**
	 * Delegates to the FlagProvider, passing the country code as given.
	 */
	public static Icon getFlag(String countrycode) {
		return flagProvider.getFlag(countrycode);
	}

	/**
	 * Delegates to the same IconProvider, so the size-to-folder mappings from the static block
	 * also decide which file is encoded.
	 */
	public static String getBase64Icon(String name, Size size) {
		return iconProvider.getBase64Icon(name, size);
	}

}
