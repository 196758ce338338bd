/*
 * Opens the booking account list editor in a dialog with only an OK button and disposes the dialog
 * once setVisible returns. It then discards the cached tooltips so that later tooltips are built
 * from the edited accounts.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.BookingAccountListEditor;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.guitools.dialogs.AssistantPanelDialog;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ActionDialogEditBookingAccounts extends AbstractAction {

	private final JFrame parent;
	private final DataCenter dataCenter;
	private final TooltipFactory toolTipCache;

	public ActionDialogEditBookingAccounts(JFrame parent, DataCenter dataCenter, TooltipFactory toolTipCache) {
		
		super(TextPool.getString("menuSettingsBookingAccounts"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.toolTipCache = toolTipCache;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		BookingAccountListEditor bookingAccountListEditor = new BookingAccountListEditor(parent, dataCenter);
		AssistantPanelDialog d = new AssistantPanelDialog(parent, TextPool.getString("titleDataAccounts"), StandardDialog.Buttons.BUTTONS_OK, bookingAccountListEditor);
		d.setVisible(true);
		d.dispose();

		// Runs after the dialog has closed, so tooltips cached while it was open are dropped too.
		toolTipCache.discardCachedTooltips();
	}

}
