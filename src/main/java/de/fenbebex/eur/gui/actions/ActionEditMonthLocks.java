/*
 * Opens a tabbed dialog for the month locks of the current business year. The first tab is the
 * lock editor built on the data center's month lock manager. The second tab is a read-only text
 * area showing that manager's log. processResult does no work after the dialog closes.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.gui.LockEditPanel;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ActionEditMonthLocks extends StandardDialogAction {

	private final DataCenter dataCenter;
	
	public ActionEditMonthLocks(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuLockMonths"), JesIcons.ICON_FIXED, null, parent);
		this.dataCenter = dataCenter;
		// Shows the two panels as tabs instead of stacking them.
		setArrangement(StandardDialog.Arrangement.ARRANGE_TABBED);
	}

	@Override
	protected String getDialogTitle() {
		return TextPool.getString("titleLockMonths");
	}

	@Override
	protected List<StandardDialogPanel> getPanels() {
		List<StandardDialogPanel> panels = new ArrayList<>(3);
		panels.add(new LockEditPanel(dataCenter.getMonthLockManager(), dataCenter.getBusinessYear()));
		// An anonymous panel is enough for the log tab, since it only needs a component and a
		// title.
		StandardDialogPanel logPanel = new AbstractStandardDialogPanel() {
			@Override
			public Component getComponent() {
				JPanel panel = new JPanel(new BorderLayout());
				JTextArea textArea = new JTextArea(10, 60);
				textArea.setEditable(false);
				panel.add(BorderLayout.NORTH, new JScrollPane(textArea));
				// The log is read each time the component is built, so it shows the manager's
				// state at that moment.
				textArea.setText(dataCenter.getMonthLockManager().getLog());
				return panel;
			}

			@Override
			public String getTitle() {
				return TextPool.getString("titleLockMonthsLog");
			}
		};
		panels.add(logPanel);
		
		return panels;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {		
	}
}
