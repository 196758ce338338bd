package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialogStackPanel;
import de.fenbebex.settings.SettingPanel;
import de.fenbebex.settings.SettingsCluster;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Action to open the depreciation rule settings dialog.
 */
public class ActionEditDepreciationRules extends AbstractAction {

	/**
	 * A panel for selecting a booking account number for a specific depreciation rule.
	 */
	private class AccountPanel implements StandardDialogPanel {

		private final JPanel panel;
		private final SettingsCluster cluster;
		private final String key;
		private final AccountComboBox<BookingAccount> accountInput;
		private final String title;

		/**
		 * Create the panel.
		 * @param cluster The cluster the settings should be edited in.
		 * @param key The key in the cluster for the setting to be edited.
		 * @param title The title of the dialog panel.
		 */
		public AccountPanel(SettingsCluster cluster, String key, String title) {
			this.cluster = cluster;
			this.key = key;
			this.title = title;

			// Uses the outer action's dataCenter, which is why this is an inner class rather than
			// a static one.
			accountInput = new AccountComboBox<BookingAccount>(dataCenter.getBookingAccountList(), false);
			panel = new JPanel(new BorderLayout());

			panel.setBorder(BorderFactory.createTitledBorder(getTitle()));
			panel.add(accountInput, BorderLayout.CENTER);
		}

		@Override
		public void dialogOpens() {
			// Reads the stored value as a Number because the concrete numeric type of the setting
			// may vary.
			int accountNumber = ((Number) cluster.getSettingValue(key)).intValue();
			accountInput.setSelectedAccount(accountNumber);
		}

		@Override
		public void saveDialogData() {
			int accountNumber = accountInput.getSelectedAccountNumber();
			cluster.setSettingValue(key, accountNumber);
			// Marks the data as changed because the cluster is modified in place.
			dataCenter.setDataChanged();
			System.out.println(title + " - " + cluster.getClusterName() + " - " + accountNumber);
		}

		@Override
		public void dispose() {
		}

		@Override
		public Component getComponent() {
			return panel;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public boolean mayBeCancelled() {
			return true;
		}

		@Override
		public void setOkAction(Action okAction) {
			// We don't enable the Okay button in this panel
		}

	}

	private final JFrame parent;
	private final DataCenter dataCenter;

	/**
	 * Create the action.
	 * @param parent The parent for modality of the dialog.
	 * @param dataCenter The data used by the dialog.
	 */
	public ActionEditDepreciationRules(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuSettingsDepreciationRules"));
		this.parent = parent;
		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		StandardDialog d = new StandardDialog(parent, TextPool.getString("titleSettingsDepreciationRules"));
		Map<String, SettingsCluster> settingsClusterMap = dataCenter.getDepreciationSettingsAndTitles();
		for (Map.Entry<String, SettingsCluster> entry : settingsClusterMap.entrySet()) {
			SettingsCluster c = entry.getValue();
			d.startNewTab(entry.getKey());
			// Every cluster gets a default account panel. The final year account panel is only
			// added when the cluster has that setting.
			d.addPanel(new AccountPanel(c, "defaultAccount", TextPool.getString("titleDefaultAccount")));

			// The final year account is only editable for clusters that have this setting
			if (c.getSetting("finalYearAccount") != null) {
				d.addPanel(new AccountPanel(c, "finalYearAccount", TextPool.getString("titleFinalYearAccount")));
			}

			// All remaining settings of the cluster are collected in a separate panel
			Collection<String> keys = c.getSettingKeys();
			// These keys already have their own panels, so they are left out of the miscellaneous
			// stack.
			Collection<String> commonKeys = Arrays.asList(new String[] { "defaultAccount", "finalYearAccount" });
			int countExtraKeys = 0;
			StandardDialogStackPanel stack = new StandardDialogStackPanel();
			for (String key : keys) {
				if (!commonKeys.contains(key)) {
					StandardDialogPanel sdp = new SettingPanel(c.getSetting(key));
					stack.addPanel(sdp);
					++countExtraKeys;
				}
			}
			// The stack is only added when it holds at least one setting, which avoids an empty
			// titled panel.
			if (countExtraKeys > 0) {
				stack.getComponent().setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleMiscellaneousSettings")));
				d.addPanel(stack);
			}
		}

		d.setVisible(true);
		d.dispose();
		// Repaints the frame because the account settings may affect what it displays.
		parent.repaint();
	}
}
