/*
 * Models one plugin calculation term: a set of booking accounts and a set of tax accounts, an
 * optional month range, a result type, and the inherited prefix and factor. Each account side is
 * either an explicit list of account numbers or a catch-all type (ALL, INCOMING, OUTGOING). A
 * catch-all type is turned into account numbers by filtering the lists passed to setAccountList
 * through the static predicate maps. The element is stored as the attributes of one empty XML
 * "element" tag, and readFromXML turns empty or missing selections into ALL. It is rendered as a
 * POD placeholder for calculation and explanation, as localized text through
 * toString(NumberFormat), and as HTML for printing.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.PodOutputType;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class XMLPluginCalculationElement extends AbstractXMLPluginCalculationElement
{
	/**
	 * XML representation for a simple calculation element
	 */
	public final static String XML_ELEMENT_ATTR_TYPE = "simple"; //$NON-NLS-1$

	/**
	 * XML representation for a comma separated list of booking accounts
	 */
	private final static String XML_ELEMENT_ACCOUNTS_BOOKING_ATTR = "accountsbooking"; //$NON-NLS-1$

	/**
	 * XML representation for a comma separated list of tax accounts
	 */
	private final static String XML_ELEMENT_ACCOUNTS_TAX_ATTR = "accountstax"; //$NON-NLS-1$

	/**
	 * XML representation for start month
	 */
	private final static String XML_ELEMENT_MONTH_START_ATTR = "startmonth"; //$NON-NLS-1$

	/**
	 * XML representation for end month
	 */
	private final static String XML_ELEMENT_MONTH_END_ATTR = "endmonth"; //$NON-NLS-1$

	/**
	 * XML representation for output type
	 */
	private final static String XML_ELEMENT_OUTPUTTYPE_ATTR = "outputtype"; //$NON-NLS-1$

	/**
	 * Written only when the booking side is catch-all. It is read back as a boolean that defaults
	 * to false when absent.
	 */
	private final static String XML_ELEMENT_ACCOUNTS_BOOKING_INCL_TAX_ATTR = "includetaxaccounts"; //$NON-NLS-1$

	/**
	 * Holds the XML value of the booking selection type. It is written only when the booking side
	 * is catch-all.
	 */
	private final static String XML_ELEMENT_CATCHALL_BOOKING_ATTR = "catch"; //$NON-NLS-1$

	/**
	 * Holds the XML value of the tax selection type. It is written only when the tax side is
	 * catch-all.
	 */
	private final static String XML_ELEMENT_CATCHALL_TAX_ATTR = "catchtax"; //$NON-NLS-1$

	/**
	 * List of involved accounts
	 */
	private List<Integer> accountsBooking = new ArrayList<>();

	/**
	 * List of involved tax accounts
	 */
	private List<Integer> accountsTax = new ArrayList<>();

	/**
	 * Which period to report (start month)
	 */
	private int monthStart;

	/**
	 * Which period to report (end month)
	 */
	private int monthEnd;

	/**
	 * Which totals to report
	 */
	private PodOutputType outputType;

	/**
	 * True exactly when the booking selection type is non-null and not SELECTED. While it is true,
	 * the catch-all type decides the accounts and accountsBooking is ignored for calculation,
	 * although it is still saved to XML.
	 */
	private boolean isCatchAllBooking;
	private boolean isCatchAllTax;
	/**
	 * Stays null for a new instance until a setter, readFromXML or getCopy assigns it.
	 */
	private AccountSelectionType bookingAccountSelectionType;
	private AccountSelectionType taxAccountSelectionType;
	/**
	 * Only used when the booking side is catch-all. It appends "+TAX" to the POD keyword and an
	 * including or excluding phrase to the display text.
	 */
	private boolean bookingAccountsIncludeTaxAccounts;

	public int getMonthStart()
	{
		return monthStart;
	}

	public void setMonthStart(int monthStart)
	{
		this.monthStart = monthStart;
	}

	public int getMonthEnd()
	{
		return monthEnd;
	}

	public void setMonthEnd(int monthEnd)
	{
		this.monthEnd = monthEnd;
	}

	public PodOutputType getOutputType()
	{
		return outputType;
	}

	public void setOutputType(PodOutputType outputType)
	{
		// A null argument is ignored and the previous value is kept. For a new instance outputType
		// starts out null, and the POD and XML writers dereference it.
		if (outputType != null)
			this.outputType = outputType;
	}

	public boolean isCatchAllBooking()
	{
		return isCatchAllBooking;
	}

	public boolean isCatchAllTax()
	{
		return isCatchAllTax;
	}

	/**
	 * Checks the current accountsBooking, so call setSelectedBookingAccounts first. Example:
	 * SELECTED with an empty list is stored as ALL with includeTaxAccounts forced to false, and
	 * isCatchAllBooking becomes true.
	 */
	public void setBookingAccountSelectionType(AccountSelectionType type, boolean includeTaxAccounts)
	{
		// An empty selection means all accounts, as readFromXML reads it.
		if (type == AccountSelectionType.SELECTED && accountsBooking.isEmpty())
		{
			type = AccountSelectionType.ALL;
			includeTaxAccounts = false;
		}
		bookingAccountSelectionType = type;
		bookingAccountsIncludeTaxAccounts = includeTaxAccounts;
		// A null type leaves the element in non-catch-all mode, so the explicit list is used.
		isCatchAllBooking = (type != null) && (type != AccountSelectionType.SELECTED);
	}

	public void setTaxAccountSelectionType(AccountSelectionType type)
	{
		// Same rule as the booking side, but the tax side has no include flag.
		if (type == AccountSelectionType.SELECTED && accountsTax.isEmpty())
			type = AccountSelectionType.ALL;
		taxAccountSelectionType = type;
		isCatchAllTax = (type != null) && (type != AccountSelectionType.SELECTED);
	}

	public boolean selectsAllBookingAcounts()
	{
		return (bookingAccountSelectionType == AccountSelectionType.ALL);
	}

	public boolean selectsIncomingBookingAcounts()
	{
		return (bookingAccountSelectionType == AccountSelectionType.INCOMING);
	}

	public boolean selectsOutgoingBookingAcounts()
	{
		return (bookingAccountSelectionType == AccountSelectionType.OUTGOING);
	}

	public boolean includesTaxAcounts()
	{
		return bookingAccountsIncludeTaxAccounts;
	}

	public boolean selectsAllTaxAcounts()
	{
		return (taxAccountSelectionType == AccountSelectionType.ALL);
	}

	public boolean selectsIncomingTaxAcounts()
	{
		return (taxAccountSelectionType == AccountSelectionType.INCOMING);
	}

	public boolean selectsOutgoingTaxAcounts()
	{
		return (taxAccountSelectionType == AccountSelectionType.OUTGOING);
	}

	/**
	 * In catch-all mode this builds a new list from bookingAccountList, so setAccountList must
	 * have been called first. Otherwise it returns the accountsBooking field itself, not a copy.
	 */
	public List<Integer> getBookingAccountsForCalculation()
	{
		if (isCatchAllBooking)
		{
			Predicate<BookingAccount> selectAccount = bookingAccountSelectorMap.get(bookingAccountSelectionType);
			// ALL keeps every account, and INCOMING and OUTGOING keep accounts that report
			// themselves as incoming or outgoing. The catch-all invariant rules out SELECTED,
			// which has no predicate.
			return bookingAccountList.stream().filter(selectAccount).map(account -> account.getAccountNumber())
					.collect(Collectors.toList());
		}
		return accountsBooking;
	}

	public List<Integer> getTaxAccountsForCalculation()
	{
		if (isCatchAllTax)
		{
			// Filters taxAccountList with the predicate for the tax selection type, in the same
			// way as the booking side.
			Predicate<TaxAccount> selectAccount = taxAccountSelectorMap.get(taxAccountSelectionType);
			return taxAccountList.stream().filter(selectAccount).map(account -> account.getAccountNumber())
					.collect(Collectors.toList());
		}
		return accountsTax;
	}

	public List<Integer> getSelectedBookingAccounts()
	{
		return accountsBooking;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list change
	 * this element.
	 */
	public void setSelectedBookingAccounts(List<Integer> accounts)
	{
		accountsBooking = accounts;
	}

	public List<Integer> getSelectedTaxAccounts()
	{
		return accountsTax;
	}

	public void setSelectedTaxAccounts(List<Integer> accounts)
	{
		accountsTax = accounts;
	}

	/**
	 * Joins the numbers with bare commas, for example [4400, 4401] gives "4400,4401". Both null
	 * and empty lists give "".
	 */
	public String getAccountsString(List<Integer> accounts)
	{
		if (accounts != null)
		{
			return accounts.stream().map(i -> i.toString()).collect(Collectors.joining(","));
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getCalculationPodString()
	{
		return getCalculationPodString(false);
	}

	@Override
	public String getExplanationString()
	{
		return getCalculationPodString(true);
	}

	/**
	 * Create POD String for the calculation element
	 * 
	 * @param forExplanation
	 *            If true we need to create the POD string for the explanation ( the account will be converted into
	 *            description on the fly and the elements will be separated by comma)
	 * @return the POD string
	 */
	private String getCalculationPodString(boolean forExplanation)
	{
		StringBuilder buffer = new StringBuilder();

		// The explanation variant wraps the placeholder in "{ factor:…, contents: [ … ] }" instead
		// of parentheses, and it always prints the factor.
		if (forExplanation)
		{
			// { factor:-15.00, contents: [...] }
			buffer.append("{ factor:").append(prefix).append(factor.toPlainString()).append(", contents: ["); //$NON-NLS-1$ //$NON-NLS-2$
		} else
		{
			buffer.append(prefix);

			// A factor of one is left out, so only the prefix and "(" come before the placeholder.
			if (!Numbers.isOne(factor))
				buffer.append(factor.toPlainString()).append("*"); //$NON-NLS-1$
			buffer.append("("); //$NON-NLS-1$
		}
		// <@ ACCOUNT:981 TAXACCOUNT:981 MONTH:1-12 RESULT:AMOUNT EXPLAIN:YES @>
		// <@ MONTH:1-12 RESULT:AMOUNT @>
		buffer.append("<@ "); //$NON-NLS-1$
		String accountsString;
		// Catch-all mode writes a keyword instead of numbers. For example, INCOMING with the
		// include flag set gives "ACCOUNT:INCOMING+TAX".
		if (isCatchAllBooking)
		{
			// special processing
			accountsString = podStrings.get(bookingAccountSelectionType);
			if (bookingAccountsIncludeTaxAccounts)
				accountsString += "+TAX";//$NON-NLS-1$
		} else
		{
			// Not in catch-all mode, so this returns accountsBooking itself.
			accountsString = getAccountsString(getBookingAccountsForCalculation());
		}
		// An empty selection means all accounts, as readFromXML reads it.
		if (accountsString == null || accountsString.isEmpty())
			accountsString = podStrings.get(AccountSelectionType.ALL);
		buffer.append("ACCOUNT:").append(accountsString).append(' '); //$NON-NLS-1$

		if (isCatchAllTax)
		{
			// special processing
			accountsString = podStrings.get(taxAccountSelectionType);
		} else
		{
			// Explicit tax list. An empty list gives "" and falls back to ALL below.
			accountsString = getAccountsString(getTaxAccountsForCalculation());
		}
		if (accountsString == null || accountsString.isEmpty())
			accountsString = podStrings.get(AccountSelectionType.ALL);
		buffer.append("TAXACCOUNT:").append(accountsString).append(' '); //$NON-NLS-1$
		// The MONTH part is written only for a positive start month. For example, start 3 and end
		// 3 give "MONTH:3 ", and start 3 and end 0 also give "MONTH:3 ".
		if (monthStart > 0)
		{
			buffer.append("MONTH:").append(monthStart); //$NON-NLS-1$
			if (monthEnd > 0 && monthEnd != monthStart)
				buffer.append('-').append(monthEnd);
			buffer.append(' ');
		}
		buffer.append("RESULT:").append(outputType.getPodText()); //$NON-NLS-1$
		if (forExplanation)
		{
			// This marker is the only difference inside the placeholder between the explanation
			// and calculation variants.
			buffer.append(" EXPLAIN:YES"); //$NON-NLS-1$
		}
		buffer.append(" @>"); //$NON-NLS-1$

		if (!forExplanation)
			buffer.append(")"); //$NON-NLS-1$

		if (forExplanation)
			buffer.append("] }"); //$NON-NLS-1$

		return buffer.toString();
	}

	@Override
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException
	{
		// The explicit lists are written even in catch-all mode, so the selection survives a round
		// trip. The catch attributes and month attributes are written only when they apply.
		writer.writeEmptyElement("element"); //$NON-NLS-1$
		writer.writeAttribute("type", XML_ELEMENT_ATTR_TYPE); //$NON-NLS-1$
		writer.writeAttribute(XML_ELEMENT_ACCOUNTS_BOOKING_ATTR, getAccountsString(accountsBooking));
		writer.writeAttribute(XML_ELEMENT_ACCOUNTS_TAX_ATTR, getAccountsString(accountsTax));
		writer.writeAttribute(XML_ELEMENT_OUTPUTTYPE_ATTR, outputType.getPodText());
		// Prefix and factor come from the inherited getters. readFromXML reads them back under the
		// same attribute names.
		writer.writeAttribute("prefix", getPrefix().toString()); //$NON-NLS-1$
		writer.writeAttribute("factor", getFactor().toPlainString()); //$NON-NLS-1$
		if (isCatchAllBooking)
		{
			writer.writeAttribute(XML_ELEMENT_ACCOUNTS_BOOKING_INCL_TAX_ATTR,
					Boolean.toString(bookingAccountsIncludeTaxAccounts));
			writer.writeAttribute(XML_ELEMENT_CATCHALL_BOOKING_ATTR, bookingAccountSelectionType.getXmlAtttributeValue());
		}
		if (isCatchAllTax)
		{
			writer.writeAttribute(XML_ELEMENT_CATCHALL_TAX_ATTR, taxAccountSelectionType.getXmlAtttributeValue());
		}
		if (monthStart > 0)
			writer.writeAttribute(XML_ELEMENT_MONTH_START_ATTR, Integer.toString(monthStart));
		if (monthEnd > 0)
			writer.writeAttribute(XML_ELEMENT_MONTH_END_ATTR, Integer.toString(monthEnd));
	}

	/**
	 * Returns null when the reader is not on an "element" start tag or its type is not "simple".
	 * The result is normalized so that each side ends up with either an explicit list or a
	 * catch-all type.
	 */
	public static AbstractXMLPluginCalculationElement readFromXML(XMLStreamReader reader)
	{
		if (!XmlTools.isStartElement(reader, "element")) //$NON-NLS-1$
			return null;

		if (!XML_ELEMENT_ATTR_TYPE.equals(XmlTools.getAttributeValue(reader, "type"))) //$NON-NLS-1$
			return null;

		XMLPluginCalculationElement result = new XMLPluginCalculationElement();
		// find all attributes for the current element and set the values
		Map<String, String> atts = XmlTools.getAttributes(reader);

		// A catch value that yields null or SELECTED leaves the booking side non-catch-all. The
		// explicit-list checks below may still switch it to ALL.
		String catchall = atts.get(XML_ELEMENT_CATCHALL_BOOKING_ATTR);
		if (catchall != null)
		{
			String includeTaxAccounts = atts.get(XML_ELEMENT_ACCOUNTS_BOOKING_INCL_TAX_ATTR);
			result.bookingAccountsIncludeTaxAccounts = Numbers.getBooleanFromString(includeTaxAccounts, false);
			result.bookingAccountSelectionType = AccountSelectionType.fromXmlAttributeValue(catchall);
			result.isCatchAllBooking = (result.bookingAccountSelectionType != null)
					&& (result.bookingAccountSelectionType != AccountSelectionType.SELECTED);
		}
		catchall = atts.get(XML_ELEMENT_CATCHALL_TAX_ATTR);
		if (catchall != null)
		{
			result.taxAccountSelectionType = AccountSelectionType.fromXmlAttributeValue(catchall);
			result.isCatchAllTax = (result.taxAccountSelectionType != null)
					&& (result.taxAccountSelectionType != AccountSelectionType.SELECTED);
		}

		// Each comma-separated entry is parsed with -1 as the fallback, and negative results are
		// dropped. For example, "4400,x,4401" gives [4400, 4401], and an empty attribute gives an
		// empty list.
		String accountsList = atts.get(XML_ELEMENT_ACCOUNTS_BOOKING_ATTR);
		if (accountsList != null)
		{
			String[] accounts = accountsList.split(","); //$NON-NLS-1$
			result.accountsBooking = new ArrayList<>();
			for (String account : accounts)
			{
				int num = Numbers.getIntFromString(account, -1);
				if (num >= 0)
				{
					result.accountsBooking.add(num);
				}
			}
		} else
		{
			// we want everything
			result.isCatchAllBooking = true;
			result.bookingAccountSelectionType = AccountSelectionType.ALL;
			result.bookingAccountsIncludeTaxAccounts = false;
		}
		accountsList = atts.get(XML_ELEMENT_ACCOUNTS_TAX_ATTR);
		if (accountsList != null)
		{
			String[] accounts = accountsList.split(","); //$NON-NLS-1$
			result.accountsTax = new ArrayList<>();
			for (String account : accounts)
			{
				int num = Numbers.getIntFromString(account, -1);
				if (num >= 0)
				{
					result.accountsTax.add(num);
				}
			}
		} else
		{
			// we want all
			result.isCatchAllTax = true;
			result.taxAccountSelectionType = AccountSelectionType.ALL;
		}
		// An element that selects no individual booking account and no catch-all type is treated
		// as covering all booking accounts, so an empty or all-invalid "accountsbooking" list never
		// yields a calculation over nothing. An INCOMING or OUTGOING type read from "catch" is kept.
		if (result.accountsBooking.isEmpty() && !result.isCatchAllBooking)
		{
			result.isCatchAllBooking = true;
			String includeTaxAccounts = atts.get(XML_ELEMENT_ACCOUNTS_BOOKING_INCL_TAX_ATTR);
			result.bookingAccountsIncludeTaxAccounts = Numbers.getBooleanFromString(includeTaxAccounts, false);
			result.bookingAccountSelectionType = AccountSelectionType.ALL;
		}
		// Same rule for tax accounts: an empty selection without a type from "catchtax" falls back
		// to all tax accounts.
		if (result.accountsTax.isEmpty() && !result.isCatchAllTax)
		{
			result.isCatchAllTax = true;
			result.taxAccountSelectionType = AccountSelectionType.ALL;
		}
		String startMonth = atts.get(XML_ELEMENT_MONTH_START_ATTR);

		if (startMonth != null)
		{
			// Only a positive parsed value is accepted, so monthStart stays 0 (no month
			// restriction) otherwise.
			int month = Numbers.getIntFromString(startMonth, 0);
			if (month > 0)
				result.monthStart = month;
		}

		String endMonth = atts.get(XML_ELEMENT_MONTH_END_ATTR);

		if (endMonth != null)
		{
			// The start month is the fallback value here, so the end month is parsed after the
			// start month.
			int month = Numbers.getIntFromString(endMonth, result.monthStart);
			if (month > 0)
				result.monthEnd = month;
		}

		String outputType = atts.get(XML_ELEMENT_OUTPUTTYPE_ATTR);

		// A missing attribute passes null to PodOutputType.fromString.
		result.outputType = PodOutputType.fromString(outputType);

		String prefix = atts.get("prefix"); //$NON-NLS-1$
		// Without a prefix attribute, the inherited default is kept.
		if (prefix != null)
			result.prefix = CalcPrefix.getPrefix(prefix);

		String factor = atts.get("factor"); //$NON-NLS-1$

		// A factor that cannot be parsed falls back to one, and a missing attribute keeps the
		// inherited default.
		if (factor != null)
			result.factor = Numbers.getBigDecimalFromString(factor, Numbers.BIG_DECIMAL_ONE);

		return result;
	}

	/**
	 * Builds the localized one-line summary with the factor formatted by the given format. A
	 * single account is shown with its description from the account list, or as "number - unknown"
	 * when there is no list or the number is not in it. Several accounts are summarized by a
	 * generic phrase.
	 */
	public String toString(NumberFormat decimalFormat)
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append(prefix);
		if (!Numbers.isOne(factor))
			buffer.append(decimalFormat.format(factor)).append('*');
		if (outputType != null)
			buffer.append(outputType.toString());
		if (monthStart > 0)
		{
			buffer.append(' ').append(TextPool.getString("pluginElementTextFromMonths")) //$NON-NLS-1$
					.append(' ').append(TextPool.getMonth(monthStart));
			// Unlike the POD string, the end month is shown even when it equals the start month.
			if (monthEnd > 0)
				buffer.append('-').append(TextPool.getMonth(monthEnd));
		}
		buffer.append(' ');
		if (isCatchAllBooking)
		{
			buffer.append(getBookingAccountSelectionTypeAsString(bookingAccountSelectionType, bookingAccountsIncludeTaxAccounts));
		} else if (accountsBooking.size() > 1)
		{
			buffer.append(TextPool.getString("pluginElementTextOnMultipleBookingAccounts")); //$NON-NLS-1$
		} else if (!accountsBooking.isEmpty())
		{
			buffer.append(TextPool.getString("pluginElementTextOnBookingAccount")); //$NON-NLS-1$
			Integer accountNumber = accountsBooking.get(0);
			if (bookingAccountList != null)
			{
				if (bookingAccountList.hasAccountNumber(accountNumber))
				{
					Account account = bookingAccountList.getByAccountNumber(accountNumber);
					buffer.append(account.toString());
				} else
				{
					buffer.append(accountsBooking.get(0).intValue()).append(" - ").append(TextPool.getString("labelAccountUnknown")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else
			{
				buffer.append(accountsBooking.get(0).intValue()).append(" - ").append(TextPool.getString("labelAccountUnknown")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		buffer.append(", "); //$NON-NLS-1$
		if (isCatchAllTax)
		{
			buffer.append(getTaxAccountSelectionTypeAsString(taxAccountSelectionType));
		} else if (accountsTax.size() > 1)
		{
			buffer.append(TextPool.getString("pluginElementTextOnMultipleTaxAccounts")); //$NON-NLS-1$
		} else if (!accountsTax.isEmpty())
		{
			// Unlike the booking branch, a space is added after the label here.
			buffer.append(TextPool.getString("pluginElementTextOnTaxAccount")).append(' '); //$NON-NLS-1$
			Integer accountNumber = accountsTax.get(0);
			if (taxAccountList != null)
			{
				if (taxAccountList.hasAccountNumber(accountNumber))
				{
					Account account = taxAccountList.getByAccountNumber(accountNumber);
					buffer.append(account.toString());
				} else
				{
					buffer.append(accountsTax.get(0).intValue()).append(" - ").append(TextPool.getString("labelAccountUnknown")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else
			{
				buffer.append(accountsTax.get(0).intValue()).append(" - ").append(TextPool.getString("labelAccountUnknown")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return buffer.toString();
	}

	/**
	 * Only called when isCatchAllTax is true, which excludes null and SELECTED. The empty default
	 * is therefore not reached from this class.
	 */
	private String getTaxAccountSelectionTypeAsString(AccountSelectionType type)
	{
		String result;
		switch (type)
		{
		case ALL:
			result = TextPool.getString("pluginElementTextOnAllTaxAccounts"); //$NON-NLS-1$
			break;
		case INCOMING:
			result = TextPool.getString("pluginElementTextOnIncomingTaxAccounts"); //$NON-NLS-1$
			break;
		case OUTGOING:
			result = TextPool.getString("pluginElementTextOnOutgoingTaxAccounts"); //$NON-NLS-1$
			break;
		default:
			result = ""; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * A space and the including or excluding phrase are always appended, even when the type
	 * produced an empty string.
	 */
	private String getBookingAccountSelectionTypeAsString(AccountSelectionType type, boolean includeTaxAccounts)
	{
		String result;
		switch (type)
		{
		case ALL:
			result = TextPool.getString("pluginElementTextOnAllBookingAccounts"); //$NON-NLS-1$
			break;
		case INCOMING:
			result = TextPool.getString("pluginElementTextOnIncomingBookingAccounts"); //$NON-NLS-1$
			break;
		case OUTGOING:
			result = TextPool.getString("pluginElementTextOnOutgoingBookingAccounts"); //$NON-NLS-1$
			break;
		default:
			result = ""; //$NON-NLS-1$
		}
		if (includeTaxAccounts)
			result += " " + TextPool.getString("pluginElementTextIncludingTaxAccounts");//$NON-NLS-1$ //$NON-NLS-2$
		else
			result += " " + TextPool.getString("pluginElementTextExcludingTaxAccounts"); //$NON-NLS-1$ //$NON-NLS-2$
		return result;

	}

	/**
	 * Builds HTML output for printing that lists every account number, with a line break after
	 * each tenth number.
	 */
	@Override
	public String getPrintOutputString()
	{
		final String lineBreak = "<br>&nbsp;&nbsp;"; //$NON-NLS-1$
		StringBuilder buffer = new StringBuilder();
		buffer.append(outputType.toString());
		if (monthStart > 0)
		{
			buffer.append(' ').append(TextPool.getString("pluginElementTextFromMonths")).append(' ') //$NON-NLS-1$
					.append(TextPool.getMonth(monthStart));
			if (monthEnd > 0)
				buffer.append('-').append(TextPool.getMonth(monthEnd));
		}
		buffer.append(' ');
		if (isCatchAllBooking)
		{
			buffer.append(getBookingAccountSelectionTypeAsString(bookingAccountSelectionType, bookingAccountsIncludeTaxAccounts));
		} else if (accountsBooking.size() > 1)
		{
			buffer.append(TextPool.getString("pluginElementTextOnAccounts")).append(' '); //$NON-NLS-1$
			int counter = 0;
			for (Integer account : accountsBooking)
			{
				buffer.append(account.intValue()).append(',');
				counter++;
				if (counter % 10 == 0)
					buffer.append(lineBreak);
			}
			// Removes the trailing comma. Example with 3 accounts: "1,2,3," becomes "1,2,3".
			buffer.setLength(buffer.length() - 1);
			// When the count is a multiple of ten, the text ends with a comma and a line break.
			// Together, the two cuts remove the break and the comma. For example,
			// "…,10,<br>&nbsp;&nbsp;" becomes "…,10".
			if (counter % 10 == 0)
				buffer.setLength(buffer.length() - lineBreak.length());
		} else if (!accountsBooking.isEmpty())
		{
			buffer.append(TextPool.getString("pluginElementTextOnAccount")).append(' ') //$NON-NLS-1$
					.append(accountsBooking.get(0).intValue());
		}
		buffer.append(", "); //$NON-NLS-1$
		if (isCatchAllTax)
		{
			buffer.append(getTaxAccountSelectionTypeAsString(taxAccountSelectionType));
		} else if (accountsTax.size() > 1)
		{
			buffer.append(TextPool.getString("pluginElementTextOnTaxAccounts")).append(' '); //$NON-NLS-1$
			int counter = 0;
			for (Integer account : accountsTax)
			{
				buffer.append(account.intValue()).append(',');
				counter++;
				if (counter % 10 == 0)
					buffer.append(lineBreak);
			}
			// The same trimming as the booking list: the last comma, and the trailing break when
			// the count is a multiple of ten.
			buffer.setLength(buffer.length() - 1);
			if (counter % 10 == 0)
				buffer.setLength(buffer.length() - lineBreak.length());
		} else if (!accountsTax.isEmpty())
		{
			buffer.append(TextPool.getString("pluginElementTextOnTaxAccount")).append(' ') //$NON-NLS-1$
					.append(accountsTax.get(0).intValue());
		}
		return buffer.toString();

	}

	/**
	 * Both lists are null until setAccountList is called. They are needed to resolve catch-all
	 * selections and to describe a single account in toString(NumberFormat).
	 */
	private AccountList<BookingAccount> bookingAccountList;
	private AccountList<TaxAccount> taxAccountList;

	public void setAccountList(AccountList<BookingAccount> bookingAccountList, AccountList<TaxAccount> taxAccountList)
	{
		this.bookingAccountList = bookingAccountList;
		this.taxAccountList = taxAccountList;
	}

	/**
	 * Keywords used in the POD string for catch-all selections. SELECTED has no entry, so it maps
	 * to null, which the POD string writes as ALL.
	 */
	private final static Map<AccountSelectionType, String> podStrings = new EnumMap<>(AccountSelectionType.class);
	static
	{
		podStrings.put(AccountSelectionType.ALL, "ALL"); //$NON-NLS-1$
		podStrings.put(AccountSelectionType.INCOMING, "INCOMING"); //$NON-NLS-1$
		podStrings.put(AccountSelectionType.OUTGOING, "OUTGOING"); //$NON-NLS-1$
	}

	/**
	 * Holds one filter per catch-all type. SELECTED has no entry, and the lookups are only made in
	 * catch-all mode, which excludes it.
	 */
	private final static Map<AccountSelectionType, Predicate<BookingAccount>> bookingAccountSelectorMap = new EnumMap<>(
			AccountSelectionType.class);
	static
	{
		bookingAccountSelectorMap.put(AccountSelectionType.ALL, (BookingAccount account) ->
		{
			return true;
		});
		bookingAccountSelectorMap.put(AccountSelectionType.INCOMING, (BookingAccount account) ->
		{
			return account.isIncomingAccount();
		});
		bookingAccountSelectorMap.put(AccountSelectionType.OUTGOING, (BookingAccount account) ->
		{
			return account.isOutgoingAccount();
		});
	}

	/**
	 * Holds the tax-side filters, keyed and used in the same way as the booking map.
	 */
	private final static Map<AccountSelectionType, Predicate<TaxAccount>> taxAccountSelectorMap = new EnumMap<>(
			AccountSelectionType.class);
	static
	{
		taxAccountSelectorMap.put(AccountSelectionType.ALL, (TaxAccount account) ->
		{
			return true;
		});
		taxAccountSelectorMap.put(AccountSelectionType.INCOMING, (TaxAccount account) ->
		{
			return account.isIncomingTax();
		});
		taxAccountSelectorMap.put(AccountSelectionType.OUTGOING, (TaxAccount account) ->
		{
			return account.isOutgoingTax();
		});
	}

	/**
	 * The account number lists are copied into the copy's own new lists, so editing one element's
	 * selection does not change the other. The two account lists are shared by reference.
	 */
	@Override
	public AbstractXMLPluginCalculationElement getCopy()
	{
		XMLPluginCalculationElement result = new XMLPluginCalculationElement();

		result.accountsBooking.addAll(this.accountsBooking);
		result.accountsTax.addAll(this.accountsTax);
		result.prefix = this.prefix;
		result.factor = this.factor;
		result.monthStart = this.monthStart;
		result.monthEnd = this.monthEnd;
		result.outputType = this.outputType;
		result.isCatchAllBooking = this.isCatchAllBooking;
		result.isCatchAllTax = this.isCatchAllTax;
		result.bookingAccountSelectionType = this.bookingAccountSelectionType;
		result.taxAccountSelectionType = this.taxAccountSelectionType;
		result.bookingAccountsIncludeTaxAccounts = this.bookingAccountsIncludeTaxAccounts;
		result.bookingAccountList = this.bookingAccountList;
		result.taxAccountList = this.taxAccountList;
		return result;
	}
}
