/*
 * Looks up menu-sized flag icons by country code from a flags resource folder, lowercasing the
 * code and appending ".png".
 */
package de.fenbebex.guitools;

import javax.swing.Icon;

public class FlagProvider {
	private final IconProvider flagProvider = new IconProvider();
	public final Icon ICON_FLAG_EMPTY;

	public FlagProvider() {
		flagProvider.setIconsizeFolderName(IconProvider.Size.MENUSIZE, "/de/fenbebex/guitools/flags");
		ICON_FLAG_EMPTY = flagProvider.getIcon("__.png", IconProvider.Size.MENUSIZE);
	}

	public Icon getFlag(String countrycode) {
		Icon flag = flagProvider.getIcon(countrycode.toLowerCase() + ".png", IconProvider.Size.MENUSIZE);
		// When the provider returns null, the empty flag loaded once in the constructor is used
		// instead.
		return flag != null ? flag : ICON_FLAG_EMPTY;
	}
}
