package de.fenbebex.eur.gui.tooltip;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.date.History;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptSanityInfo;
import de.fenbebex.eur.receipt.formatter.ReceiptDescriptionFormatter;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.tools.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Enumeration of the tooltips on a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public enum ReceiptTooltip
{
	/**
	 * Shows a tooltip for the booking account.
	 */
	TOOLTIP_BOOKING_ACCOUNT
	{
		@Override
		public String getTooltip(DataCenter dataCenter, AbstractReceipt r)
		{
			// A receipt can carry several booking accounts, one per payment split.
			return getAccountsListTooltip(dataCenter.getBookingAccountList(), r.getAllBookingAccountNumbers());
		}
	},

	/**
	 * Shows a tooltip for the tax account.
	 */
	TOOLTIP_TAX_ACCOUNT
	{
		@Override
		public String getTooltip(DataCenter dataCenter, AbstractReceipt r)
		{
			return getAccountsListTooltip(dataCenter.getTaxAccountList(), r.getAllTaxAccountNumbers());
		}
	},

	/**
	 * Shows a tooltip for the status of the receipt.
	 */
	TOOLTIP_STATUS
	{
		@Override
		public String getTooltip(DataCenter dataCenter, AbstractReceipt r)
		{
			StringBuilder sb = new StringBuilder("<html>");
			List<Attachment> attachments = r.getAttachments();
			// Picks the singular label for exactly one attachment and the plural label otherwise,
			// e.g. "2 Attachments:" followed by one line per file name.
			int size = attachments.size();
			if (size > 0)
			{
				sb.append(attachments.size()).append(' ').append(
						size == 1 ? TextPool.getString("textAttachment") : TextPool.getString("textAttachments")).append(':');

				for (Attachment attachment : attachments)
				{
					sb.append("<br>").append(attachment.getFilename());
				}
			}
			else
			{
				sb.append(TextPool.getString("textNoAttachments"));
			}
			RecapitulativeStatementInfo recapStmtInfo = r.getRecapitulativeStatementInfo();
			if (recapStmtInfo != null)
			{
				sb.append("<br>").append(recapStmtInfo.getVatId()).append(" - ").append(recapStmtInfo.getType().toString());
			}
			ReceiptSanityInfo sanityState = r.getSanityState();
			// The sanity list is shown only when the state does not contain SANE. Each entry
			// becomes one "*&nbsp;" bullet line.
			if (!sanityState.contains(ReceiptSanityInfo.ReceiptSanityState.SANE))
			{
				String sanityInfo = sanityState.getSanityList().stream()
						.map(s -> "*&nbsp;" + s + "<br>").collect(Collectors.joining());
				sb.append("<br>").append(sanityInfo);
			}
			sb.append("</html>");
			return sb.toString();
		}
	},

	/**
	 * Shows a tooltip for the amount.
	 */
	TOOLTIP_AMOUNT
	{
		@Override
		public String getTooltip(DataCenter dataCenter, AbstractReceipt r)
		{
			LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			StringBuilder sb = new StringBuilder("<html>");

			List<Payment> supplementedPayments = r.getSupplementedPayments(dataCenter.getBusinessYear());
			// Prefers the payments supplemented for the current business year. It falls back to
			// the receipt's own payments when that list is empty.
			if (!supplementedPayments.isEmpty())
			{
				sb.append(
					ReceiptDescriptionFormatter.getPaymentsTableAsHTML(
						supplementedPayments, screenLocalization,
						true, true, true, true, true, false).toHtmlString()
					);
			}
			else
			{
				sb.append(
					ReceiptDescriptionFormatter.getPaymentsTableAsHTML(
						r.getPayments(), screenLocalization,
						true, true, true, true, true, false).toHtmlString()
					);
			}

			// The depreciation table for the business year follows the payments, separated by a
			// rule.
			if (r.hasDepreciationStrategy())
			{
				sb.append("<br><hr>").append(
						r.getDepreciationStrategy().getDepreciationTableAsHTML(
								dataCenter.getBusinessYear(), screenLocalization));
			}

			sb.append("</html>");
			return sb.toString();
		}
	},

	/**
	 * Shows a tooltip for the receipt date.
	 */
	TOOLTIP_DATE
	{
		@Override
		public String getTooltip(DataCenter dataCenter, AbstractReceipt r)
		{
			StringBuilder statusInfo = new StringBuilder("<html><body><table border=\"0\"><tr><td>");

			statusInfo.append(TextPool.getString("textDateReceipt")).append(':').
			append("</td><td>").append(r.getDate()).
			append("</td></tr><tr><td>");

			History history = r.getHistory();
			Date firstDate = history.getFirstDate();
			Date lastDate = history.getLastDate();

			statusInfo.append(TextPool.getString("textDateEntered")).append(':').
			append("</td><td>");

			// The entry date is shown only if the history starts at creation. Otherwise it is
			// "unknown", even when a first date exists.
			if (history.firstDateIsStartDate() && firstDate != null)
			{
				statusInfo.append(firstDate);
			}
			else
			{
				statusInfo.append(TextPool.getString("textDateUnknown"));
			}

			statusInfo.append("</td></tr><tr><td>").append(TextPool.getString("textDateLastChange")).append(':').
			append("</td><td>");

			if (lastDate != null)
			{
				statusInfo.append(lastDate);
			}
			else
			{
				statusInfo.append(TextPool.getString("textDateUnknown"));
			}

			statusInfo.append("</td></tr></table></body></html>");
			return statusInfo.toString();
		}
	}
	;

	/**
	 * Returns a tooltip for the given receipt.
	 * @param dataCenter The central entry point to the base data model.
	 * @param r The underlying receipt.
	 * @return A displayable tooltip.
	 */
	public abstract String getTooltip(DataCenter dataCenter, AbstractReceipt r);

	/**
	 * Returns a tooltip for the given list of account numbers.
	 * @param accountList The account list providing the account information.
	 * @param accounts The list of account numbers, which should be displayed
	 * 			in the tooltip text.
	 * @return A displayable tooltip.
	 */
	public static <T extends Account> String getAccountsListTooltip(AccountList<T> accountList, Collection<Integer> accounts)
	{
		// A null collection yields an empty string, not null. An empty collection falls through to
		// an empty HTML table.
		if (accounts == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// A single account is rendered as plain "number name" text. Two or more are rendered as an
		// HTML table, one row per account.
		if (accounts.size() == 1)
		{
			// The size is exactly one here, so this takes the only element.
			int account = CollectionUtils.anyOf(accounts).get();
			sb.append(account).append(' ');
			if (accountList.hasAccountNumber(account))
			{
				Account accountFromList = accountList.getByAccountNumber(account);
				sb.append(accountFromList.getAccountName());
			}
			else
			{
				sb.append(TextPool.getString("labelAccountUnknown"));
			}
			return sb.toString();
		}
		else
		{
			sb.append("<html><body><table border=\"0\">");

			for (Integer accountNumber : accounts)
			{
				// A null lookup result is shown as an unknown account, matching the single-account
				// branch.
				Account account = accountList.getByAccountNumber(accountNumber);
				sb.append("<tr><td>").append(accountNumber.toString()).
				append("</td><td>").append(account != null ? account.getAccountName() : TextPool.getString("labelAccountUnknown")).
				append("</td></tr>");

			}

			sb.append("</table></body></html>");
			return sb.toString();
		}
	}
}
