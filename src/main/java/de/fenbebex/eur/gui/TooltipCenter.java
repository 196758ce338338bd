package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.formatter.ReceiptDescriptionFormatter;
import de.fenbebex.tools.LRUCache;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The tooltip center creates and caches tool tips for all different possibilities for Receipts.
 *
 */
public class TooltipCenter implements Observer {

	/** Tooltip type for accounts. */
	public static final int TOOLTIP_ACCOUNT = 0;
	/** Tooltip type for information about attachments and such. */
	public static final int TOOLTIP_STATUS = 1;
	/** Tooltip type that shows information about monetary values. */
	public static final int TOOLTIP_AMOUNT = 2;

	/** Number of sorts of tooltip that this class supports. */
	private static final int NUM_TOOLTIP_MAPS = 3;
	/** Maximum size for any of the maps holding tooltip information. */
	private static final int MAX_MAP_SIZE = 512;

	/** The singleton instance of this class. */
	private static volatile TooltipCenter instance;

	/** An array of all tooltip maps maintained by this class. */
	private final Map<AbstractReceipt, String>[] tooltipMaps = new Map[NUM_TOOLTIP_MAPS];

	/** The string that holds the specific tooltip information before being filled into the array. */
	private StringBuilder statusInfo = new StringBuilder();

    /**
	 * Private constructor to create the tooltip caches.
	 */
	@SuppressWarnings("synthetic-access")
	private TooltipCenter() {
		Logger logger = Logger.getLogger(this.getClass().getName());
		for (int i = 0; i < NUM_TOOLTIP_MAPS; i++) {
			// Each tooltip type has its own cache of at most 512 receipts. The flag passed is
			// whether FINE logging was enabled when the singleton was built.
			tooltipMaps[i] = new LRUCache<AbstractReceipt, String>(MAX_MAP_SIZE, logger.isLoggable(Level.FINE));
			((LRUCache<AbstractReceipt, String>)tooltipMaps[i]).setCacheTitle("TooltipCenter.tooltipMap["+i+"]");
		}
	}

    /**
	 * Gets the instance of this class (singleton).
	 *
	 * @return the instance of the TooltipCenter
	 */
	public static synchronized TooltipCenter getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new TooltipCenter();
		}

		return instance;
	}

	/**
	 *
	 * @param r The receipt
	 * @param tooltipType The tooltip type, use 0 for tooltips for accounts, 1 for statuses and 2 for amounts
	 * @return The tooltip
	 */
	public String getTooltip(AbstractReceipt r, int tooltipType) {
		// A null receipt or an unknown type yields null, and nothing is cached for it.
		if (r == null || tooltipType < 0 || tooltipType >= NUM_TOOLTIP_MAPS) {
			return null;
		}
		Map<AbstractReceipt, String> tooltipMap = tooltipMaps[tooltipType];
		// A cached text is reused until the receipt notifies a change or the cache evicts the
		// entry.
		String result = tooltipMap.get(r);
		if (result != null) {
			return result;
		}

		result = createTooltip(r, tooltipType);
		tooltipMap.put(r, result);
		// observe the receipt, so we can later know whether we need to clear the cache
		r.addObserver(this);
		return result;
	}

	/**
	 * Creates the tooltiptext for a receipt and a specific tooltip type.
	 *
	 * @param r  the receipt
	 * @param tooltipType the type for which the string is requested
	 *
	 * @return the required string - never null
	 */
	private String createTooltip(AbstractReceipt r, int tooltipType) {
		// statusInfo is one builder shared by all calls. The lock keeps concurrent calls from
		// mixing their text, and each branch clears it before use.
		synchronized (statusInfo) {
			switch (tooltipType) {
			case 0:
				AccountList accountList = DataCenter.getInstance().getAccountList();
				Collection<Integer> accounts = r.getAllAccountNumbers();

				// A single account gives plain text: the number, a space and the name. No accounts
				// gives an empty HTML table.
				if (accounts.size() == 1) {
					Iterator<Integer> i = accounts.iterator();
					Integer account = i.next();
					statusInfo.setLength(0);
					statusInfo.append(account.intValue());
					statusInfo.append(' ');
					Account accountFromList = accountList.getByAccountNumber(account);
					if (accountFromList != null) {
						statusInfo.append(accountFromList.getAccountName());
					} else {
						statusInfo.append(TextPool.getString("labelAccountUnknown"));
					}
					return statusInfo.toString();
				}

				statusInfo.setLength(0);
				statusInfo.append("<html><body><table border=\"0\">");
				for (Integer accountNumber : accounts) {
					statusInfo.append("<tr><td>");
					Account account = accountList.getByAccountNumber(accountNumber);
					statusInfo.append(accountNumber.toString());
					statusInfo.append("</td><td>");
					statusInfo.append((account != null? account.getAccountName(): TextPool.getString("labelAccountUnknown")));
					statusInfo.append("</td></tr>");
				}
				statusInfo.append("</table></body></html>");
				return statusInfo.toString();

			case 1:
				List<Attachment> attachments = r.getAttachments();
				// Without attachments a plain text is returned. Otherwise the singular or plural
				// label is chosen by count.
				int size = attachments.size();
				if (size > 0) {
					statusInfo.setLength(0);
					statusInfo.append("<html>");
					statusInfo.append(attachments.size());
					statusInfo.append(' ');
					statusInfo.append(size == 1? TextPool.getString("textAttachment"): TextPool.getString("textAttachments"));
					statusInfo.append(':');
					for (Attachment attachment : attachments) {
						statusInfo.append("<br>");
						statusInfo.append(attachment.getFilename());
					}
					statusInfo.append("</html>");
					return statusInfo.toString();
				}

				return TextPool.getString("textNoAttachments");
			case 2:
				statusInfo.setLength(0);
				statusInfo.append("<html>");
				statusInfo.append(ReceiptDescriptionFormatter.getPaymentsTableAsHTML(r.getAllPayments()).toHtmlString());

				// The depreciation table follows the payments table, separated by a rule.
				if (r.hasDepreciationStrategy()) {
					statusInfo.append("<br><hr>");
					statusInfo.append(((AbstractDepreciationStrategy)r.getDepreciationStrategy()).getDepreciationTableAsHTML());
				}

				statusInfo.append("</html>");
				return statusInfo.toString();
			}

			// This is only reached for a type outside 0-2, which getTooltip already filters out.
			return "";
		}
	}

	/**
	 * Returns a tooltip for the account numbers of a receipt.
	 *
	 * @param r the receipt
	 *
	 * @return the tooltip for the account numbers
	 */
	public String getAccountTip(AbstractReceipt r) {
		return getTooltip(r, TOOLTIP_ACCOUNT);
	}

	/**
	 * Returns a tooltip for the status of a receipt.
	 *
	 * @param r the receipt
	 *
	 * @return the tooltip for the status of the receipt
	 */
	public String getStatusTip(AbstractReceipt r) {
		return getTooltip(r, TOOLTIP_STATUS);
	}

    /**
     * Returns a tooltip for the amount (of the status) of a receipt.
     *
     * @param r  the receipt to get the data from
     *
     * @return the tooltip or null if the receipt is null
     */
	public String getAmountTip(AbstractReceipt r) {
	    return getTooltip(r, TOOLTIP_AMOUNT);
	}

    @SuppressWarnings({ "synthetic-access", "boxing" })
    @Override
    public void update(Observable o, Object arg) {
        // Only receipts are expected here. All three cached texts for this receipt are dropped,
        // and observation ends until the next cache miss registers again.
        AbstractReceipt r = (AbstractReceipt)o;

        for (Map<AbstractReceipt, String> tooltipMap : tooltipMaps) {
            tooltipMap.remove(r);
        }

        r.deleteObserver(this);
    }

    /**
     * Clear all cached tooltips.
     */
    public void removeAllTooltips() {
        // Observers stay registered, so a later update simply removes entries that are already
        // absent.
        for (Map<AbstractReceipt, String> tooltipMap : tooltipMaps) {
            tooltipMap.clear();
        }
    }
}
