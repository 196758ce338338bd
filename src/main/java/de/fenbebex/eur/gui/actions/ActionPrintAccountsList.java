/*
 * Toolbar action that builds an accounts list with KernelPrintAccountsList and opens the resulting
 * HTML in the HTML viewer.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelPrintAccountsList;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.guitools.AbstractToolbarAction;

import java.awt.event.ActionEvent;

public class ActionPrintAccountsList extends AbstractToolbarAction {
	
	private final DataCenter dataCenter;
	
	public ActionPrintAccountsList(DataCenter dataCenter) {
		super(TextPool.getString("menuAccountsList"));
		this.dataCenter = dataCenter;
		// The tooltip repeats the action's name.
		putValue(SHORT_DESCRIPTION, getValue(NAME));	
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		final KernelPrintAccountsList k = new KernelPrintAccountsList(dataCenter);
		StringBuffer html = null;
		try {
			// An exception is printed and leaves html null, so nothing is displayed.
			html = k.executeWork();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (html != null) {
			HtmlView.showHTML(html);
		}
	}
}
