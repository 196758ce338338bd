/*
 * Generic toolbar action that runs a given HTML-producing kernel each time it fires and shows the
 * returned HtmlContext in the HTML viewer; the resource icon is loaded in small and large size for
 * menus and toolbars.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.LoggingManager;

import java.awt.event.ActionEvent;

public class ActionProcessHtmlKernel extends AbstractToolbarAction {
	
	private final AbstractKernel<HtmlContext> kernel;
	
	public ActionProcessHtmlKernel(String title, String resourceIconName, AbstractKernel<HtmlContext> kernel) {
		super(title, JesIcons.getIcon(resourceIconName, IconProvider.Size.SMALL), JesIcons.getIcon(resourceIconName, IconProvider.Size.LARGE));
		putValue(SHORT_DESCRIPTION, getValue(NAME));
		// The same kernel instance is executed again on every action event.
		this.kernel = kernel;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		HtmlContext html = null;
		try {
			// Failures are only logged through LoggingManager; a null or failed result opens no
			// view.
			html = kernel.executeWork();
		} catch (Exception e) {
			LoggingManager.logException(getClass(), e);
		}
		if (html != null) {		
			HtmlView.showHTML(html);
		}
	}

}
