/*
 * Validates receipt id input by checking whether any receipt already carries the typed id, and
 * supplies tooltips listing the receipts that clash. A map from id to receipts is built on first
 * use from all receipts plus those of the current depreciation pool. addReceiptId and
 * removeReceiptId keep it current, and reset drops it so that the next call rebuilds it. Null or
 * empty ids are never stored and always count as unique.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.validators.IconValidatorAction;
import de.fenbebex.guitools.validators.ValidatorTest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateReceiptIdChecker
	implements ValidatorTest, IconValidatorAction.TooltipProvider
{
	// created lazily on first use
	private Map<String, List<AbstractReceipt>> idMap;
	private final DataCenter dataCenter;

	public DuplicateReceiptIdChecker(DataCenter dataCenter)
	{
		this.dataCenter = dataCenter;
	}

	public void reset()
	{
		idMap = null;
	}

	private void createIdMap(DataCenter dataCenter)
	{
		// Builds only while the map is null, so later calls reuse it until reset is called.
		if (idMap == null)
		{
			Collection<AbstractReceipt> allReceipts =
				dataCenter.getReceiptGroupManager().getAllReceiptsGroup().getReceiptList();
			// add pool receipts to the other receipts
			allReceipts.addAll(dataCenter.getPoolManager().getCurrentDepreciationPool().getReceiptList());
			idMap = new HashMap<>(allReceipts.size());
			for (final AbstractReceipt r : allReceipts)
				addReceiptId(r);
		}
	}

	public boolean isIdInputUnique(String input)
	{
		if (input == null || input.isEmpty()) return true;
		createIdMap(dataCenter);
		List<AbstractReceipt> list = idMap.get(input);
		// A list can be empty after its receipts were removed, which also counts as unique.
		if (list == null || list.isEmpty()) return true;
		return false;
	}

	public void addReceiptId(AbstractReceipt r)
	{
		createIdMap(dataCenter);
		String receiptId = r.getId();
		if (receiptId == null || receiptId.isEmpty()) return;
		// Receipts that share one id are kept in the same list, so a duplicated id maps to more
		// than one entry.
		List<AbstractReceipt> list = idMap.get(receiptId);
		if (list == null)
		{
			list = new ArrayList<>();
			idMap.put(receiptId, list);
		}
		list.add(r);
	}

	public void removeReceiptId(Receipt r)
	{
		createIdMap(dataCenter);
		String receiptId = r.getId();
		if (receiptId == null || receiptId.isEmpty()) return;
		List<AbstractReceipt> list = idMap.get(receiptId);
		if (list != null)
			list.remove(r);
	}

	@Override
	public boolean isValid(String input)
	{
		return isIdInputUnique(input);
	}

	@Override
	public String getTooltipEmpty(String input)
	{
		// no tooltip for empty input values - no id is okay too
		return null;
	}

	@Override
	public String getTooltipValid(String input)
	{
		return TextPool.getString("tooltipReceiptIdUnique");
	}

	@Override
	public String getTooltipInvalid(String input)
	{
		// Reads the map directly, so an earlier isValid, addReceiptId or removeReceiptId call must
		// have built it.
		List<AbstractReceipt> list = idMap.get(input);
		if (list != null && !list.isEmpty())
		{
			// For receipts numbered 12 and 15, the text gains " 12, 15," and the final comma is
			// then cut, leaving " 12, 15" after the base text.
			StringBuilder tooltip = new StringBuilder(
				TextPool.getString("tooltipReceiptIdExists"));
			for (AbstractReceipt r : list)
				tooltip.append(' ').append(r.getNumber()).append(',');
			// drop the trailing comma
			if (tooltip.length() > 1)
				tooltip.setLength(tooltip.length() - 1);
			return tooltip.toString();
		}
		return null;
	}
}
