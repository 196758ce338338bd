/*
 * Walks one asset through the depreciation actions of the receipt popup. A ReceiptTableDriver
 * wraps a fresh year, and answer fills in each StandardDialog that an action opens. After each
 * step, yearly turns the strategy's info records for three years into one string, so a single
 * assertion covers the whole schedule. The steps build on one another: each expected string
 * follows from the state the previous step left, and the undo relies on the edit before it. A
 * second test checks the declining-balance rate limit, and a third writes and rereads a file to
 * check a dependent receipt's expiry.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DependentDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.gui.DepreciationAssistant;
import de.fenbebex.eur.depreciation.gui.DepreciationCreationPanel;
import de.fenbebex.eur.depreciation.gui.DepreciationExpiresPanel;
import de.fenbebex.eur.depreciation.gui.ExtraDepreciationEditPanel;
import de.fenbebex.eur.depreciation.gui.ExtraDepreciationTableModel;
import de.fenbebex.eur.depreciation.gui.LinearDepreciationEditPanel;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.actions.ActionAddDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionAddReceiptToExistingDepreciation;
import de.fenbebex.eur.gui.actions.ActionConvertDepreciationStrategyToDefinedAmounts;
import de.fenbebex.eur.gui.actions.ActionEditDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionEditExtraDepreciation;
import de.fenbebex.eur.gui.actions.ActionExpireDepreciation;
import de.fenbebex.eur.gui.actions.ActionRemoveDepreciationStrategy;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.io.File;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.toedter.calendar.JDateChooser;

/**
 * Job 10: from the receipt popup, depreciate an asset linearly, edit it in the assistant, give it an extra depreciation, add
 * a second receipt to it, convert it to defined amounts, let it expire and remove it.
 */
public class DepreciationJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test (timeout = 60000)
	public void anAssetIsDepreciatedExtendedConvertedExpiredAndRemoved () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			SimpleReceipt computer = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 1, 15), 320, "3000.00", "Computer");
			// Bought in July, so it joins the computer's depreciation partway through the year.
			SimpleReceipt monitor = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 7, 1), 320, "600.00", "Monitor");

			answer (driver, computer, ActionAddDepreciationStrategy.class, dialog -> {
				// Three years: 3000.00 gives 1000.00 a year, with 999.00 in the last year, as the
				// assertion below expects.
				find (JSpinner.class, find (DepreciationCreationPanel.class, dialog, p -> true), s -> true).setValue (3);
				ModalAnswer.ok (dialog);
			});
			assertTrue (computer.getDepreciationStrategy () instanceof LinearDepreciationStrategy);
			assertEquals ("1000.00 1000.00 999.00", yearly (computer, DepreciationInfoRecord::getDepreciation));

			// edited in the depreciation assistant to 4 years, then taken back with undo
			answer (driver, computer, ActionEditDepreciationStrategy.class, dialog -> {
				DepreciationAssistant assistant = find (DepreciationAssistant.class, dialog, p -> true);
				// Takes the spinner inside the linear edit panel, not any other spinner in the
				// assistant.
				find (JSpinner.class, find (LinearDepreciationEditPanel.class, assistant, p -> true), s -> true).setValue (4);
				ModalAnswer.ok (dialog);
			});
			// Four years give 3000.00 / 4 = 750.00 in each of the three years shown.
			assertEquals ("750.00 750.00 750.00", yearly (computer, DepreciationInfoRecord::getDepreciation));
			// Undo must bring back exactly the three-year schedule.
			onEventThread (() -> driver.dataCenter.getUndoManager ().undo ());
			assertEquals ("1000.00 1000.00 999.00", yearly (computer, DepreciationInfoRecord::getDepreciation));

			// 20 % extra depreciation in the first year
			answer (driver, computer, ActionEditExtraDepreciation.class, dialog -> {
				// 20 % of 3000.00 is 600.00 in 2024, and it comes off the last year: 999.00 -
				// 600.00 = 399.00.
				find (JTable.class, find (ExtraDepreciationEditPanel.class, dialog, p -> true), t -> true)
						.setValueAt ("20", 0, ExtraDepreciationTableModel.COL_PERCENT);
				ModalAnswer.ok (dialog);
			});
			assertEquals ("600.00 0.00 0.00", yearly (computer, DepreciationInfoRecord::getExtraDepreciation));
			assertEquals ("1000.00 1000.00 399.00", yearly (computer, DepreciationInfoRecord::getDepreciation));

			// the monitor joins the computer's depreciation from July on: 6 of its 18 months in 2024
			answer (driver, monitor, ActionAddReceiptToExistingDepreciation.class, dialog -> {
				// The table with one row lists the computer's depreciation as the only one to
				// join.
				JTable table = find (JTable.class, dialog, t -> t.getRowCount () == 1);
				table.setRowSelectionInterval (0, 0);
				ModalAnswer.ok (dialog);
			});
			assertTrue (monitor.getDepreciationStrategy () instanceof DependentDepreciationStrategy);
			// 600.00 over 18 months is 33.33 a month, so 200.00 for 6 months is added to 2024's
			// 1000.00 and 400.00 for 12 months to 2025's 1000.00.
			assertEquals ("1200.00 1400.00 399.00", yearly (computer, DepreciationInfoRecord::getDepreciation));

			ModalAnswer<?>[] confirm = new ModalAnswer<?>[1];
			onEventThread (() -> {
				// The conversion asks first; YES is registered before the click.
				confirm[0] = ModalAnswer.option (JOptionPane.YES_OPTION);
				driver.popupItem (computer, ActionConvertDepreciationStrategyToDefinedAmounts.class).doClick ();
			});
			confirm[0].check ();
			assertTrue (computer.getDepreciationStrategy () instanceof DefinedAmountsDepreciationStrategy);
			// After the conversion the schedule keeps the same amounts, now as defined values.
			assertEquals ("1200.00 1400.00 399.00", yearly (computer, DepreciationInfoRecord::getDepreciation));

			// sold on 1 October 2025: 9 of that year's 12 months are depreciated, the rest expires
			answer (driver, computer, ActionExpireDepreciation.class, dialog -> {
				DepreciationExpiresPanel panel = find (DepreciationExpiresPanel.class, dialog, p -> true);
				// The text field with 60 columns is the reason field.
				find (JDateChooser.class, panel, c -> true).setDate (Date.getDate (2025, 10, 1).toJavaDate ());
				find (JTextField.class, panel, f -> f.getColumns () == 60).setText ("sold");
				ModalAnswer.ok (dialog);
			});
			// 1400.00 × 9/12 = 1050.00 for 2025. After 2024, 3600.00 - 1200.00 - 600.00 extra =
			// 1800.00 is left, and 1800.00 - 1050.00 = 750.00 expires.
			assertEquals ("1200.00 1050.00 0.00", yearly (computer, DepreciationInfoRecord::getDepreciation));
			assertEquals ("0.00 750.00 0.00", yearly (computer, DepreciationInfoRecord::getExpiredAmount));
			assertEquals ("sold", computer.getDepreciationStrategy ().getExpiresReason ());

			ModalAnswer<?>[] remove = new ModalAnswer<?>[2];
			onEventThread (() -> {
				// yes, and yes again to the question about the monitor that depends on it
				remove[0] = ModalAnswer.next (JDialog.class, d -> {
					remove[1] = ModalAnswer.option (JOptionPane.YES_OPTION);
					find (JOptionPane.class, d, p -> true).setValue (JOptionPane.YES_OPTION);
				});
				driver.popupItem (computer, ActionRemoveDepreciationStrategy.class).doClick ();
			});
			remove[0].check ();
			remove[1].check ();
			// Removing the computer's strategy also leaves the dependent monitor without one.
			assertFalse (computer.hasDepreciationStrategy ());
			assertNull (monitor.getDepreciationStrategy ());
		}
	}

	@Test (timeout = 60000)
	public void aDecliningBalanceDepreciationFromThePopupKeepsToTheMaximumRate () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			SimpleReceipt desk = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 1, 15), 320, "600.00", "Desk");
			// Only the type box is changed, and the other creation settings keep their defaults.
			// At 25 %: 600.00 × 0.25 = 150.00, then 450.00 × 0.25 = 112.50, then 337.50 × 0.25 =
			// 84.375, rounded to 84.38.
			answer (driver, desk, ActionAddDepreciationStrategy.class, dialog -> {
				find (JComboBox.class, find (DepreciationCreationPanel.class, dialog, p -> true), c -> true)
						.setSelectedItem (DepreciationType.DECLINING_BALANCE);
				ModalAnswer.ok (dialog);
			});
			// 250 % over 5 years would be 50 %; the settings allow 25 %
			assertEquals ("150.00 112.50 84.38", yearly (desk, DepreciationInfoRecord::getDepreciation));
		}
	}

	@Test
	public void anExpiredDependentReceiptKeepsItsExpiryAfterTheFileIsReadBack () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		YearFileContent.setOwner (dataCenter, "Erika Muster");
		SimpleReceipt computer = TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 15), 320, "3000.00", "Computer");
		SimpleReceipt monitor = TestData.addReceipt (dataCenter, Date.getDate (2024, 7, 1), 320, "600.00", "Monitor");
		// A three-year linear strategy for the computer, built directly instead of through the
		// popup.
		LinearDepreciationStrategy strategy = new LinearDepreciationStrategy (dataCenter.getBusinessYear (), 3, computer, dataCenter.getBusinessYear ());
		computer.setDepreciationStrategy (strategy);
		// The monitor joins on its own date and is then expired with a date and the reason sold,
		// both of which the file must keep on the monitor's strategy.
		strategy.addDependentReceipt (monitor, monitor.getDate ());
		strategy.expireDependentReceipt (monitor, Date.getDate (2025, 7, 1), "sold");
		File file = tmp.newFile ("2024.eux");
		dataCenter.writeAllData (file.getPath (), false);

		DataCenter reread = DataCenter.create ();
		FileDataHandler.readAllData (reread, file.getPath ());
		// Looked up by the monitor's number in the reread year.
		AbstractReceipt rereadMonitor = reread.getReceiptGroupManager ().getAllReceiptsGroup ().getByNumber (monitor.getNumber ());
		assertEquals (Date.getDate (2025, 7, 1), rereadMonitor.getDepreciationStrategy ().getExpiresDate ());
		assertEquals ("sold", rereadMonitor.getDepreciationStrategy ().getExpiresReason ());
		for (DataCenter d : new DataCenter[] { dataCenter, reread }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	/** Opens the popup entry of {@code type} on {@code r} and answers its dialog with {@code how}. */
	private static void answer (ReceiptTableDriver driver, AbstractReceipt r, Class<? extends javax.swing.Action> type,
			java.util.function.Consumer<StandardDialog> how) throws Exception {
		// A one-slot array lets the lambda hand the answer out of the event-thread call.
		ModalAnswer<?>[] answer = new ModalAnswer<?>[1];
		onEventThread (() -> {
			// Registered before the click, since the popup item opens the dialog.
			answer[0] = ModalAnswer.next (StandardDialog.class, how);
			driver.popupItem (r, type).doClick ();
		});
		// Checked only after onEventThread has returned.
		answer[0].check ();
	}

	/** The amounts of 2024, 2025 and 2026 that {@code r}'s depreciation computes. */
	static String yearly (AbstractReceipt r, Function<DepreciationInfoRecord, Object> amount) {
		// Asks the strategy for the info record of each year in order and joins the chosen amounts
		// with spaces, e.g. "750.00 750.00 750.00".
		return IntStream.rangeClosed (2024, 2026)
				.mapToObj (year -> String.valueOf (amount.apply (r.getDepreciationStrategy ().getInfoRecord (BusinessYear.getBusinessYear (year)))))
				.collect (Collectors.joining (" "));
	}
}
