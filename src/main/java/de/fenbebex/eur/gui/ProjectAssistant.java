/*
 * Builds the new-project wizard from five panels that share one DataCenter. On save it stores the
 * panels' data and carries receipts over from a previous business year. saveDialogData first has
 * the four editing panels store their data, then clears the pool manager and resets receipt
 * numbering. It then takes from the import panel the depreciation receipts and pools still
 * depreciated in the current year, plus unpaid receipts. Each taken receipt is renumbered, and
 * non-pool receipts are also dated to the first day of the year.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.DepreciationPoolBuilder;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.dialogs.SimpleAssistant;
import de.fenbebex.guitools.dialogs.SimpleAssistantPanel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ProjectAssistant extends SimpleAssistant
{
	/**
	 * Source of the receipt lists and pool builders read in saveDialogData; its own saveDialogData
	 * is not called there.
	 */
	private final ImportOldDataPanel panelImport;
	private final SimpleAssistantPanel panelStammdaten;
	private final SimpleAssistantPanel panelTaxAccounts;
	private final SimpleAssistantPanel panelBookingAccounts;
	private final SimpleAssistantPanel panelPlugins;
	private final DataCenter dataCenter;

	public ProjectAssistant(DataCenter dataCenter)
	{
		// Delegates with no previous-year file name, so the import panel gets null.
		this(dataCenter, null);
	}

	public ProjectAssistant(DataCenter dataCenter, String filenamePreviousBusinessYear)
	{
		super((JDialog)null, TextPool.getString("titleNewProject"), true);
		ImageIcon icon = JesIcons.getImageIcon("jes.png", IconProvider.Size.LARGE);
		// The icon lookup may return null; then the window icon is left unchanged.
		if (icon != null)
		{
			setIconImage(icon.getImage());
		}
		this.dataCenter = dataCenter;

		setInformationTitle(TextPool.getString("titleInformation"));
		setInformationType("text/html");
		setOverviewInformationText(TextPool.getString("informationStartupOverview"));
		panelImport = new ImportOldDataPanel(dataCenter, filenamePreviousBusinessYear);
		panelStammdaten = new GeneralDataPanel(dataCenter);
		panelTaxAccounts = new TaxAccountListEditor(this, dataCenter, dataCenter.getTaxAccountList());
		panelBookingAccounts = new BookingAccountListEditor(this, dataCenter);
		panelPlugins = new CalculationPluginEditor(this, dataCenter, dataCenter.getPluginList());
		// Panels are registered in this order, with the import panel first.
		addAssistantPanel(panelImport);
		addAssistantPanel(panelStammdaten);
		addAssistantPanel(panelTaxAccounts);
		addAssistantPanel(panelBookingAccounts);
		addAssistantPanel(panelPlugins);
		setCancelStrategy(new DefaultDialogCancelStrategy());
	}

	@Override
	public void saveDialogData()
	{
		// The import panel is skipped here because its data is only read further down.
		panelStammdaten.saveDialogData();
		panelTaxAccounts.saveDialogData();
		panelBookingAccounts.saveDialogData();
		panelPlugins.saveDialogData();
		BusinessYear currentBusinessYear = dataCenter.getBusinessYear();
		Date firstDayOfYear = currentBusinessYear.getDateStart();

		// Clearing pools and resetting numbering before the import means imported receipts draw
		// numbers from a fresh sequence and pools are built only from the pool builders below.
		dataCenter.getPoolManager().removeAllPools();
		dataCenter.getReceiptNumberManager().reset();

		// Nicht-Pool-Belege übernehmen
		List<AbstractReceipt> receipts = panelImport.getDepreciationReceiptList();
		if (receipts != null)
		{
			int countNonPoolReceiptsAccepted = 0;
			int countPoolsAccepted = 0;
			int countReceiptsExpired = 0;

			// Herausfinden welche Belege von anderen Belegen abhängen, und der Abschreibungsklasse mitteilen
			Map<Integer, AbstractReceipt> receiptsMap = new HashMap<>(receipts.size());
			// Keys are the receipt numbers from before renumbering, so dependencies must be
			// resolved here, before the loop below assigns new numbers; with duplicate numbers the
			// later receipt wins.
			receipts.forEach(receipt -> receiptsMap.put(receipt.getNumber(), receipt));
			receipts.stream().filter(receipt -> receipt.hasDepreciationStrategy()).forEach(receipt -> receipt.getDepreciationStrategy().resolveDependentReceipts(receiptsMap));

			for (AbstractReceipt r : receipts)
			{
				// Deleted receipts and receipts without a depreciation strategy are skipped and
				// not counted at all.
				if (!r.isDeleted() && r.hasDepreciationStrategy())
				{
					AbstractDepreciationStrategy strategy = r.getDepreciationStrategy();
					// A receipt still depreciated in the current year is taken over; otherwise it
					// only raises the expired count.
					if (strategy.isDepreciatedInYear(currentBusinessYear))
					{
						strategy.checkToFreeze(currentBusinessYear);
						countNonPoolReceiptsAccepted += 1;
						// Belegnummer neu vergeben
						r.setNumber(dataCenter.getReceiptNumberManager().getNextReceiptNumber());
						// Datum auf den Beginn des Geschäftsjahres setzen
						r.setDate(firstDayOfYear);
						// Anhänge nicht übernehmen
						r.deleteAllAttachments();
						// An expiry date without an expiry account gets the default account from
						// the DataCenter.
						if (strategy.getExpiresDate() != null && strategy.getExpiresAccount() == null)
						{
							strategy.setDefaultExpiryAccount(dataCenter);
						}
						dataCenter.getReceiptGroupManager().add(r);
					}
					else
					{
						countReceiptsExpired += 1;
					}
				}
			}

			// Abschreibungspool-Belege übernehmen
			List<DepreciationPoolBuilder> poolBuilders = panelImport.getPoolBuilders();
			if (poolBuilders != null)
			{
				for (DepreciationPoolBuilder poolBuilder : poolBuilders)
				{
					// Each builder yields a pool; if its strategy still depreciates this year, its
					// receipts are renumbered and added to the pool the pool manager returns for
					// the same start year.
					DepreciationPool pool = poolBuilder.build(dataCenter);
					DepreciationStrategy ds = pool.getDepreciationStrategy();
					if (ds.isDepreciatedInYear(currentBusinessYear))
					{
						BusinessYear startYear = ds.getStartYear();
						DepreciationPool newPool = dataCenter.getPoolManager().getDepreciationPoolForYear(startYear);
						for (AbstractReceipt r : pool.getReceiptList())
						{
							r.setNumber(dataCenter.getReceiptNumberManager().getNextReceiptNumber());
							// Unlike non-pool receipts, pool receipts are also marked used
							// explicitly and keep their date and attachments.
							dataCenter.getReceiptNumberManager().setReceiptNumberUsed(r.getNumber());
							newPool.add(r);
						}
						countPoolsAccepted += 1;
					}
					else
					{
						// An expired pool raises the expired count by one, whatever number of
						// receipts it holds.
						countReceiptsExpired += 1;
					}
				}
			}

			// The summary appears only if something was taken or expired; for example, 3 receipts,
			// 1 pool and 2 expired items fill the three format arguments in that order.
			if (countNonPoolReceiptsAccepted > 0 || countPoolsAccepted > 0 || countReceiptsExpired > 0)
			{
				String message = String.format(TextPool.getString("msgImportDone"), countNonPoolReceiptsAccepted, countPoolsAccepted, countReceiptsExpired);
				JOptionPane.showMessageDialog(this, message);
			}
		}
		// Offene Belege übernehmen
		receipts = panelImport.getUnpaidReceiptList();
		if (receipts != null)
		{
			int countUnpaidReceiptsAccepted = 0;
			for (AbstractReceipt r : receipts)
			{
				// Only receipts that are not deleted, not paid and have no depreciation strategy
				// are taken; this part runs even if the depreciation list was null.
				if (!r.isDeleted() && !r.hasDepreciationStrategy() && !r.isPaid())
				{
					countUnpaidReceiptsAccepted += 1;
					// Belegnummer neu vergeben
					r.setNumber(dataCenter.getReceiptNumberManager().getNextReceiptNumber());
					// Datum auf den Beginn des Geschäftsjahres setzen
					r.setDate(firstDayOfYear);
					// Anhänge nicht übernehmen
					r.deleteAllAttachments();
					dataCenter.getReceiptGroupManager().add(r);
				}
			}
			if (countUnpaidReceiptsAccepted > 0)
			{
				// A single receipt uses a fixed text; larger counts are filled into the format
				// string, for example 4 gives the plural message with 4.
				String message = (countUnpaidReceiptsAccepted == 1) ? TextPool.getString("msgImportSingleUnpaidDone") : String.format(TextPool.getString("msgImportUnpaidDone"), countUnpaidReceiptsAccepted);
				JOptionPane.showMessageDialog(this, message);
			}
		}
	}
}
