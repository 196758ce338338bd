/*
 * Carries depreciating receipts and depreciation pools from another file into the open business
 * year. It first warns if the pool manager already holds pools for other years. It then asks
 * through ImportDepreciationReceiptsPanel for a file and for what to import, reads that file with
 * KernelReadEuxFile into a TransferBundle, and walks the bundled receipts and pool builders. Only
 * items still depreciating in the current year are added, each under a fresh receipt number. The
 * user then gets a summary of the counts, plus any notes gathered while legacy depreciation
 * strategies were replaced.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.ReadResult;
import de.fenbebex.eur.data.ReadResultMessages;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationTools;
import de.fenbebex.eur.gui.ImportDepreciationReceiptsPanel;
import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelReadEuxFile;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.DepreciationPoolBuilder;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.tools.TransferBundle;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionImportDepreciationReceipts extends AbstractAction {

	/** Parent window. */
	private final JFrame parent;
	/** Underlying data storage. */
	private final DataCenter dataCenter;

	/**
	 * Creates an instance of this class.
	 * 
	 * @param parent
	 *            Parent window
	 * @param dataCenter
	 *            Underlying data storage
	 */
	public ActionImportDepreciationReceipts(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuImportDepreciationReceipts"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		GuiTools.setMnemonic(this, JesResources.BUNDLENAME_MNEMONICS, "menuImportDepreciationReceipts");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		BusinessYear currentBusinessYear = dataCenter.getBusinessYear();
		Date firstDayOfBusinessYear = dataCenter.getBusinessYear().getDateStart();
		PoolManager poolManager = dataCenter.getPoolManager();
		Collection<BusinessYear> yearList = poolManager.getContainedYears();
		// The current year is dropped so that only pools of other years trigger the warning below;
		// with none, the import starts without asking.
		yearList.remove(currentBusinessYear);

		if (!yearList.isEmpty()) {
			// Pools of other years already present; let's ask the user
			int res = JOptionPane.showConfirmDialog(parent,
					TextPool.getString("msgDepreciationPoolsAlreadyPresent"), TextPool.getString("titleInformation"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (res != JOptionPane.YES_OPTION) {
				return;
			}
		}

		// Ask for depreciation receipts and pools file
		ImportDepreciationReceiptsPanel idrp = new ImportDepreciationReceiptsPanel();
		StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleImportDepreciationReceipts"), idrp);
		dialog.setVisible(true);
		dialog.dispose();
		if (dialog.isConfirmed()) {
			KernelReadEuxFile k = new KernelReadEuxFile(idrp.getFilename());
			TransferBundle bundle = null;
			try {
				bundle = k.executeWork();
			} catch (FileNotFoundException ex) {
				JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotFound"),
						TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
				return;
			} catch (Exception ex) {
				// Any other failure shows the exception's own message text rather than a text pool
				// entry.
				JOptionPane.showMessageDialog(parent, ex.getMessage(), TextPool.getString("titleErrorMessage"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			boolean importReceipts = idrp.doImportReceipts();
			boolean importPools = idrp.doImportPools();

			// Collects the notes produced while replacing legacy strategies; they are shown in a
			// second dialog only when there are any.
			ReadResult readResult = new ReadResult();
			if (bundle != null) {
				int countPoolsAccepted = 0;
				int countNonPoolReceiptsAccepted = 0;
				int countReceiptsExpired = 0;
				@SuppressWarnings("unchecked")
				List<AbstractReceipt> receipts = (List<AbstractReceipt>) bundle.get("RECEIPTS_LIST");
				@SuppressWarnings("unchecked")
				List<DepreciationPoolBuilder> importedPoolsList = (List<DepreciationPoolBuilder>) bundle
						.get("DEPRECIATION_POOLS");

				// Replace legacy depreciation strategies
				DepreciationTools.replaceLegacyDepreciationStrategies(receipts, currentBusinessYear, readResult);

				// Receipts without a depreciation strategy are neither added nor counted. The
				// expiry check and the freeze check run even when receipt import is off, so
				// expired receipts are still counted in that case while none are added.
				for (AbstractReceipt r : receipts) {
					if (r.hasDepreciationStrategy()) {
						AbstractDepreciationStrategy strategy = r.getDepreciationStrategy();
						if (strategy.isDepreciatedInYear(currentBusinessYear)) {
							strategy.checkToFreeze(currentBusinessYear);
							// Add to new business year
							if (importReceipts) {
								countNonPoolReceiptsAccepted++;
								// Each accepted receipt gets the next receipt number and is dated
								// to the first day of the current business year.
								r.setNumber(dataCenter.getReceiptNumberManager().getNextReceiptNumber());
								r.setDate(firstDayOfBusinessYear);
								dataCenter.getReceiptGroupManager().add(r);
							}
						} else {
							countReceiptsExpired++;
						}
					}
				}

				// Pools are skipped wholly, without counting anything, when pool import is off or
				// the bundle holds no pool list.
				if (importPools && (importedPoolsList != null)) {
					for (DepreciationPoolBuilder poolBuilder : importedPoolsList) {
						// Each builder is built against the open data center before the pool's
						// strategy is checked.
						DepreciationPool pool = poolBuilder.build(dataCenter);
						DepreciationStrategy ds = pool.getDepreciationStrategy();
						if (ds.isDepreciatedInYear(currentBusinessYear)) {
							// Put it to matching year
							BusinessYear startYear = ds.getStartYear();
							// Receipts go into the pool the manager returns for the strategy's
							// start year, not the current year; a pool started two years ago that
							// still depreciates now is merged into that earlier year's pool.
							DepreciationPool newPool = dataCenter.getPoolManager().getDepreciationPoolForYear(startYear);
							// Add receipts one by one with new receipt numbers
							for (AbstractReceipt r : pool.getReceiptList()) {
								r.setNumber(dataCenter.getReceiptNumberManager().getNextReceiptNumber());
								// In this branch the new number is also marked as used with the
								// receipt number manager.
								dataCenter.getReceiptNumberManager().setReceiptNumberUsed(r.getNumber());
								newPool.add(r);
							}
							countPoolsAccepted++;
						} else {
							// An expired pool adds one to the same expired figure as single
							// receipts, however many receipts it holds.
							countReceiptsExpired++;
						}
					}
				}

				// Provide feedback to the user
				String message = String.format(TextPool.getString("msgImportDone"), countNonPoolReceiptsAccepted,
						countPoolsAccepted, countReceiptsExpired);
				JOptionPane.showMessageDialog(parent, message);

				if (!readResult.isEmpty()) {
					HtmlContainer htmlContainer = ReadResultMessages.getHtmlMessageFor(readResult.getAllItems());
					JOptionPane.showMessageDialog(parent, "<html>" + htmlContainer.toHtmlString() + "</html>",
							TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
				}

			}
		}
	}
}
