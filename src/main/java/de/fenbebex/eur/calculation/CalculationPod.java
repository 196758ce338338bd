/*
 * Parses a calculation tag into account selectors, an optional month range and a required output
 * type, then sums matching payment amounts as receipts are passed in one by one. The caller may
 * set a time frame, then calls reset and processReceipt for each receipt; getResult and
 * getResultString read the running total. A payment counts only when both the booking-account
 * selector and the tax-account selector accept it. Depending on the output type, the amount
 * excluding tax or the incoming or outgoing tax is added, and the payment's used flags are set.
 * When EXPLAIN is given, one record per contributing receipt is kept and the result string becomes
 * their joined JSON-like text.
 */
package de.fenbebex.eur.calculation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.selectors.BookingAccountRangesSelector;
import de.fenbebex.eur.calculation.selectors.BookingAccountSelector;
import de.fenbebex.eur.calculation.selectors.BookingAccountSelectorFactory;
import de.fenbebex.eur.calculation.selectors.TaxAccountRangesSelector;
import de.fenbebex.eur.calculation.selectors.TaxAccountSelector;
import de.fenbebex.eur.calculation.selectors.TaxAccountSelectorFactory;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.CheckablePayment;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Pods are used in templates to calculate field values. Pods have the syntax <code>&lt;@
 * TAG:VALUE, ... @&gt;</code>. This class represents a pod of type {@code CALCULATE}.
 */
public class CalculationPod implements Pod {

    /**
     * The pod tag.
     */
    private final String tag;

    /**
     * Flag indicating, whether this pod works for all months or not.
     */
    private boolean allMonths = true;

    /**
     * Booking account selector.
     */
    private BookingAccountSelector bookingAccountSelector;

    /**
     * Tax account selector.
     */
    private TaxAccountSelector taxAccountSelector;

    /**
     * Month range.
     */
    private Range monthRange;

    /** The time frame. */
    private TimeFrame timeframe;

    /**
     * The result type.
     */
    private PodOutputType resultType;

    /** Flag indicating whether an explanation should be included. */
    private boolean outputExplanation = false;

    /** Explanation records. */
    private final List<ExplanationRecord> explanationRecords = new ArrayList<>();

    /**
     * The result.
     */
    private BigDecimal result = EurConstants.ZERO;

    /**
     * Constructor.
     *
     * @param tag the tag
     * @throws PodTagFormatException if the tag does not have a valid syntax
     */
    CalculationPod(final String tag) throws PodTagFormatException {
        // The overall tag syntax is checked first, so malformed tags fail before any parameter is
        // read.
        Pods.checkTagFormat(tag);
        this.tag = tag;
        String contents = Pods.getTagContents(tag);
        // Parameters are separated by Pods.SPACE, and each one must be a single KEY:VALUE pair;
        // "EXPLAIN" also needs a value, although that value is ignored.
        String[] parts = Pods.SPACE.split(contents);
        for (String part : parts) {
            String[] split = Pods.COLON.split(part.trim());
            if (split.length != 2) {
                throw new PodTagFormatException("Missing or multiple colons: " + part.trim());
            }
            String left = split[0];
            String right = split[1];
            switch (left) {
                case "ACCOUNT":
                    // A value such as "ALL+TAX" sets the include-tax flag and keeps only the text
                    // before the plus sign, here "ALL", as the selector kind.
                    boolean includeTaxAccounts = right.endsWith("TAX");
                    String selectorType = includeTaxAccounts ? right.substring(0, right.indexOf("+")) : right;
                    switch (selectorType) {
                        case "ALL":
                            bookingAccountSelector = BookingAccountSelectorFactory.getAllBookingAccountSelector(includeTaxAccounts);
                            break;
                        case "INCOMING":
                            bookingAccountSelector = BookingAccountSelectorFactory.getIncomingBookingAccountSelector(includeTaxAccounts);
                            break;
                        case "OUTGOING":
                            bookingAccountSelector = BookingAccountSelectorFactory.getOutgoingBookingAccountSelector(includeTaxAccounts);
                            break;
                        default:
                            // Any other value is split at Pods.COMMA, and each piece is passed to
                            // addRange of a ranges selector.
                            BookingAccountRangesSelector rangesSelector = new BookingAccountRangesSelector();
                            Stream.of(Pods.COMMA.split(selectorType)).forEach(rangesSelector::addRange);
                            bookingAccountSelector = rangesSelector;
                            break;
                    }
                    break;
                case "TAXACCOUNT":
                    switch (right) {
                        case "ALL":
                            taxAccountSelector = TaxAccountSelectorFactory.getAllTaxAccountSelector();
                            break;
                        case "INCOMING":
                            taxAccountSelector = TaxAccountSelectorFactory.getIncomingTaxAccountSelector();
                            break;
                        case "OUTGOING":
                            taxAccountSelector = TaxAccountSelectorFactory.getOutgoingTaxAccountSelector();
                            break;
                        default:
                            TaxAccountRangesSelector rangesSelector = new TaxAccountRangesSelector();
                            Stream.of(Pods.COMMA.split(right)).forEach(rangesSelector::addRange);
                            taxAccountSelector = rangesSelector;
                            break;
                    }
                    break;
                case "MONTH":
                    // Giving MONTH switches off the all-months mode; without it, monthRange stays
                    // null and is never read.
                    monthRange = new Range(right);
                    allMonths = false;
                    break;
                case "RESULT":
                    // An unknown result text makes fromString return null, and that null is turned
                    // into a format exception.
                    resultType = PodOutputType.fromString(right);
                    if (resultType == null) {
                        throw new PodTagFormatException("Unknown result type: " + right);
                    }
                    break;
                case "EXPLAIN":
                    outputExplanation = true;
                    break;
                default:
                    throw new PodTagFormatException(
                            "Unknown calculation parameter: " + left);
            }
        }
        // RESULT is the only required parameter; a tag without ACCOUNT or TAXACCOUNT still parses,
        // but it never selects a payment.
        if (resultType == null) {
            throw new PodTagFormatException("Result type not set!");
        }
    }

    /**
     * Sets the time frame for this pod.
     *
     * @param timeframe the time frame
     */
    public void setTimeFrame(TimeFrame timeframe) {
        this.timeframe = timeframe;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public BigDecimal getResult() {
        return result;
    }

    @Override
    public String getResultString() {
        // With EXPLAIN the explanation text replaces the number; an empty record list gives an
        // empty string, not "0".
        if (outputExplanation) {
            return getExplanation();
        } else {
            return result.toPlainString();
        }
    }

    @Override
    public void reset() {
        // The sum and the explanation records gathered so far are cleared.
        result = EurConstants.ZERO;
        explanationRecords.clear();
    }

    @Override
    public void processReceipt(final BusinessYear businessYear, final Receipt receipt, final Collection<CheckablePayment> payments) {
        // The depreciation strategy is fetched once per receipt and is only used when the receipt
        // has one.
        boolean hasDepreciation = receipt.hasDepreciationStrategy();
        DepreciationStrategy ds = null;
        if (hasDepreciation) {
            ds = receipt.getDepreciationStrategy();
        }

        Date date = receipt.getDate();
        // A null time frame means no date filter, so receipts outside the frame are skipped only
        // when one was set.
        if (timeframe != null && !timeframe.isInTimeFrame(date)) {
            return;
        }

        // The month check only runs when MONTH was given, which keeps the null monthRange from
        // being read.
        if (allMonths == false && !monthRange.contains(date.getMonth())) {
            return;
        } else {
            // The sum covers all selected payments of one receipt and is added to the result once,
            // after the loop.
            BigDecimal amountToAdd = EurConstants.ZERO;
            ExplanationRecord explanationRecord = null;
            for (CheckablePayment p : payments) {
                BookingAccount bookingAccount = p.getBookingAccount();
                TaxAccount taxAccountIncoming = p.getTaxAccountIncoming();
                TaxAccount taxAccountOutgoing = p.getTaxAccountOutgoing();
                boolean selected = selectedByBookingAccountSelector(bookingAccount)
                        && selectedByTaxAccountSelector(taxAccountIncoming, taxAccountOutgoing);
                if (selected) {
                    ExplanationRecord.Builder explanationBuilder = new ExplanationRecord.Builder()
                            .withReceiptNumber(receipt.getNumber()).ofValueType(resultType);
                    if (resultType == PodOutputType.AMOUNT) {
                        if (hasDepreciation) {
                            // For depreciated receipts the net amount counts only in a business
                            // year that has an info record, yet the payment is marked as used in
                            // every year.
                            if (ds.getInfoRecord(businessYear) != null) {
                                amountToAdd = amountToAdd.add(p.getAmountExcludingTax());
                            }
                            p.setAmountUsed(true);
                        } else {
                            amountToAdd = amountToAdd.add(p.getAmountExcludingTax());
                            p.setAmountUsed(true);
                        }
                    }
                    if (resultType == PodOutputType.TAX_INCOMING) {
                        if (hasDepreciation) {
                            // Tax of a depreciated receipt counts only in the depreciation start
                            // year, yet it is marked as used in every year.
                            if (businessYear.equals(ds.getStartYear())) {
                                amountToAdd = amountToAdd.add(p.getAmountTaxIncoming());
                            }
                            p.setTaxUsed(true);
                        } else {
                            amountToAdd = amountToAdd.add(p.getAmountTaxIncoming());
                            p.setTaxUsed(true);
                        }
                    }
                    if (resultType == PodOutputType.TAX_OUTGOING) {
                        if (hasDepreciation) {
                            if (businessYear.equals(ds.getStartYear())) {
                                amountToAdd = amountToAdd.add(p.getAmountTaxOutgoing());
                            }
                            p.setTaxUsed(true);
                        } else {
                            amountToAdd = amountToAdd.add(p.getAmountTaxOutgoing());
                            p.setTaxUsed(true);
                        }
                    }
                    // The record is rebuilt with the running sum of this receipt, so the last
                    // record built holds the receipt total; for payments of 100 and 50 it carries
                    // 150.
                    if (!Numbers.isZero(amountToAdd)) {
                        explanationBuilder.withAmount(amountToAdd);
                        explanationRecord = explanationBuilder.build();
                    }
                }

                // These flags are set for every payment, selected or not: a zero net amount marks
                // the amount as used, and incoming tax minus outgoing tax being zero marks the tax
                // as used.
                BigDecimal amount = p.getAmountExcludingTax();
                if (Numbers.isZero(amount)) {
                    p.setAmountUsed(true);
                }

                amount = p.getAmountTaxIncoming().subtract(p.getAmountTaxOutgoing());
                if (Numbers.isZero(amount)) {
                    p.setTaxUsed(true);
                }

            }

            // A receipt whose selected payments sum to zero changes neither the result nor the
            // explanation list.
            if (!Numbers.isZero(amountToAdd)) {
                result = result.add(amountToAdd);
                if (explanationRecord != null) {
                    explanationRecords.add(explanationRecord);
                }
            }
        }
    }

    /**
     * Check if this account is selected by the tax account selector.
     *
     * @param taxAccountIncoming incoming tax account
     * @param taxAccountOutgoing outgoing tax account
     * @return {@code true}, if the payment is selected by the tax account selector, otherwise
     *     {@code false}
     */
    private boolean selectedByTaxAccountSelector(final TaxAccount taxAccountIncoming,
                                                 final TaxAccount taxAccountOutgoing) {
        // Since && binds tighter than ||, the test reads: only incoming tax present, check it;
        // only outgoing present, check it; both present, either may match; if both are null, the
        // selector's answer for null decides.
        return taxAccountSelector != null && (taxAccountOutgoing == null
                && taxAccountSelector.selectAccount(taxAccountIncoming) || taxAccountIncoming == null
                && taxAccountSelector.selectAccount(taxAccountOutgoing) || taxAccountIncoming != null
                && taxAccountOutgoing != null && (taxAccountSelector.selectAccount(taxAccountIncoming)
                                                  || taxAccountSelector.selectAccount(taxAccountOutgoing)));
    }

    /**
     * Check if this account is selected by the booking account selector.
     *
     * @param bookingAccount booking account
     * @return {@code true}, if the payment is selected by the booking account selector, otherwise
     *     {@code false}
     */
    private boolean selectedByBookingAccountSelector(final BookingAccount bookingAccount) {
        // Without an ACCOUNT parameter no booking account is accepted.
        return bookingAccountSelector != null && bookingAccountSelector.selectAccount(bookingAccount);
    }

    /**
     * Get an explanation describing the calculation process.
     *
     * @return the explanation text
     */
    public String getExplanation() {
        if (explanationRecords.isEmpty()) {
            return "";
        }
        // Records are joined with ", " in the order in which receipts contributed.
        return explanationRecords.stream().map(ExplanationRecord::toJSONString).collect(Collectors.joining(", "));
    }

    @Override
    public boolean isActionPod() {
        return false;
    }
}
