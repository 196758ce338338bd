/*
 * Base for Swing toolbar actions that hold a title plus optional small and large icons, stored
 * under SMALL_ICON and LARGE_ICON_KEY, which buttons and menu items read. Icons come as ready Icon
 * objects or as resource paths; a null argument leaves that key unset.
 */
package de.fenbebex.guitools;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class is the abstract implementation for toolbar actions.
 *
 **/
public abstract class AbstractToolbarAction extends AbstractAction {

	public AbstractToolbarAction(String title) {
		super(title);
	}
	
	public AbstractToolbarAction(String title, String resourceIconSmall, String resourceIconLarge) {
		super(title);
		Icon iconSmall = null;
		Icon iconLarge = null;
		if (resourceIconSmall != null) {
			// Paths go through Class.getResource, so a leading slash means the classpath root and
			// anything else is relative to this class's package.
			iconSmall = new ImageIcon(AbstractToolbarAction.class.getResource(resourceIconSmall));
			if (iconSmall != null) {
				putValue(SMALL_ICON, iconSmall);
			}
		}
		if (resourceIconLarge != null) {
			iconLarge = new ImageIcon(AbstractToolbarAction.class.getResource(resourceIconLarge));
			if (iconLarge != null) {
				putValue(AbstractAction.LARGE_ICON_KEY, iconLarge);
			}
		}
	}
	
	public AbstractToolbarAction(String title, Icon iconSmall, Icon iconLarge) {
		super(title);
		if (iconSmall != null) {
			putValue(SMALL_ICON, iconSmall);
		}
		if (iconLarge != null) {
			putValue(AbstractAction.LARGE_ICON_KEY, iconLarge);
		}
	}
}
