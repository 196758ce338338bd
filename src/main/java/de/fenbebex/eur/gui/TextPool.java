package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.comparators.ReceiptComparatorStrategy;
import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.StandardButtonLabel;
import de.fenbebex.tools.LoggingManager;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * Utility class providing access to translated text via a resource bundle.
 *
 * Preferably {@link #getString(String)} and {@link #getArray(String)} should be used, but some general purpose
 * functions, like {@link #getMonth(int)}, are provided to make text access a little bit more comfortable.
 *
 */
public class TextPool {

    /**
     * Long month names from the default locale's DateFormatSymbols; index 0 is January.
     */
    private static String[] MONTHS;

    /**
     * First three characters of each entry in MONTHS, same length and order as MONTHS.
     */
    private static String[] MONTHS_SHORT;

    /**
     * Quarter labels read from the array bundle; getQuarter(1) returns index 0.
     */
    private static String[] QUARTERS;

    private static String YEAR;

    /**
     * Timeframe labels: 12 months, then every quarter label, then the year label. With four
     * quarters that is 17 entries, and getTimeframes(17) returns the year.
     */
    private static String[] TIMEFRAMES;

    // Column indices
    /**
     * The index of the column tags representing the consecutive receipt numbers.
     */
    public static final int COLUMN_TAGS_NUMBER = 0;

    /**
     * The index of the column tags representing the receipt dates.
     */
    public static final int COLUMN_TAGS_DATE = 1;

    /**
     * The index of the column tags representing the receipt depreciationAccounts.
     */
    public static final int COLUMN_TAGS_ACCOUNT = 2;

    /**
     * The index of the column tags representing the receipt ids.
     */
    public static final int COLUMN_TAGS_RECEIPT_ID = 3;

    /**
     * The index of the column tags representing the receipt descriptions.
     */
    public static final int COLUMN_TAGS_RECEIPT_DESCRIPTION = 4;

    /**
     * The index of the column tags representing the receipts' incoming or outgoing states.
     */
    public static final int COLUMN_TAGS_INCOMING_OUTGOING = 5;

    /**
     * The index of the column tags representing the receipts' status (fixed or variable).
     */
    public static final int COLUMN_TAGS_STATUS = 6;

    /**
     * The index of the column tags representing the receipts' amounts excluding tax, or net values.
     */
    public static final int COLUMN_TAGS_AMOUNT_EXCLUDING_TAX = 7;

    /**
     * The index of the column tags representing the receipts' amounts including tax, or gross values.
     */
    public static final int COLUMN_TAGS_AMOUNT_INCLUDING_TAX = 8;

    /**
     * The index of the column tags representing the receipts' incoming tax amounts, or input tax values.
     */
    public static final int COLUMN_TAGS_AMOUNT_TAX_INCOMING = 9;

    /**
     * The index of the column tags representing the receipts' outgoing tax amounts, or output tax values.
     */
    public static final int COLUMN_TAGS_AMOUNT_TAX_OUTGOING = 10;

    /**
     * The index of the column tags representing the receipts' tax rates.
     */
    public static final int COLUMN_TAGS_TAX_PERCENT = 11;


    /**
     * Sort strategies in a fixed order that differs from the COLUMN_TAGS indices (ID before
     * ACCOUNT), so a column index cannot be used to look a strategy up here. Callers get a copy
     * from getReceiptSortConstants.
     */
    private static final ReceiptComparatorStrategy[] RECEIPT_SORT_CONSTANTS = new ReceiptComparatorStrategy[]{
            ReceiptComparatorStrategy.COMPARE_NUMBER,
            ReceiptComparatorStrategy.COMPARE_DATE,
            ReceiptComparatorStrategy.COMPARE_ID,
            ReceiptComparatorStrategy.COMPARE_ACCOUNT,
            ReceiptComparatorStrategy.COMPARE_TEXT,
            ReceiptComparatorStrategy.COMPARE_AMOUNT_EXCL_TAX,
            ReceiptComparatorStrategy.COMPARE_AMOUNT_INCL_TAX,
            ReceiptComparatorStrategy.COMPARE_AMOUNT_TAX_INCOMING,
            ReceiptComparatorStrategy.COMPARE_AMOUNT_TAX_OUTGOING
    };

    /**
     * Set once in the static block and never reassigned, so getString relies on that block having
     * run first.
     */
    private static ResourceBundle bundleStrings;

    private static ResourceBundle bundleArrays;

    /**
     * Cache for text lists which are requested more than once.
     */
    private static Map<String, String[]> arrayCache = new HashMap<>();

    /**
     * Splits on bare commas with no trimming, so "okay, cancel" yields "okay" and " cancel".
     */
    private static final Pattern COMMA = Pattern.compile(",");

    static {
        Locale locale;
        DateFormatSymbols dateFormatSymbols;
        try {
            // Both bundles must load before any getString or getArray call below, since those
            // methods read these fields.
            bundleStrings = ResourceBundle.getBundle(JesResources.BUNDLE_JESSTRINGS);
            bundleArrays = ResourceBundle.getBundle(JesResources.BUNDLE_JESARRAYS);
            // These labels are set before the catch block, so they stay unset when a bundle is
            // missing.
            StandardButtonLabel.OK.setLabel(TextPool.getString("buttonOk"));
            StandardButtonLabel.CANCEL.setLabel(TextPool.getString("buttonCancel"));
            StandardButtonLabel.YES.setLabel(TextPool.getString("buttonYes"));
            StandardButtonLabel.NO.setLabel(TextPool.getString("buttonNo"));

        } catch (MissingResourceException e) {
            LoggingManager.logException(TextPool.class, e);
            System.out.println("Text resources not found. Exiting.");
            // Exits with status 0 even on this failure, because the GUI cannot work without any
            // texts.
            System.exit(0);
        }

        // calendar stuff
        locale = Locale.getDefault();
        dateFormatSymbols = new DateFormatSymbols(locale);

        MONTHS = dateFormatSymbols.getMonths();
        // QUARTERS and YEAR must be filled before TIMEFRAMES is sized and filled below.
        QUARTERS = TextPool.getArray("QUARTERS");
        YEAR = TextPool.getString("YEAR");

        // just three letters from month names
        MONTHS_SHORT = new String[MONTHS.length];
        for (int i = 0; i < MONTHS.length; i++) {
            String monthLong = MONTHS[i];
            // Names shorter than three characters, including an empty entry, are copied whole so
            // substring cannot throw.
            if (monthLong.length() >= 3) {
                MONTHS_SHORT[i] = MONTHS[i].substring(0, 3);
            } else {
                MONTHS_SHORT[i] = monthLong;
            }
        }

        // timeframe names
        TIMEFRAMES = new String[12 + QUARTERS.length + 1];
        // months...
        int index = 0;
        // Only the first 12 month entries are copied, whatever MONTHS.length is.
        for (int i = 0; i < 12; i++) {
            TIMEFRAMES[index++] = MONTHS[i];
        }
        // and quarters...
        for (int i = 0; i < QUARTERS.length; i++) {
            TIMEFRAMES[index++] = QUARTERS[i];
        }
        // and the year.
        TIMEFRAMES[index] = YEAR;
        // ClipboardTools gets its menu texts only once, when this class is loaded.
        ClipboardTools.setMenuTextCut(TextPool.getString("menuClipboardCut"));
        ClipboardTools.setMenuTextCopy(TextPool.getString("menuClipboardCopy"));
        ClipboardTools.setMenuTextPaste(TextPool.getString("menuClipboardPaste"));
    }

    /**
     * Returns the text for a resource string, identified by a text identifier.
     * <p>
     * Identifiers are kept the same as resource texts, so identifier <code>myId</code> can be found as <code>myId</code>
     * property in the resources properties file.
     *
     * @param identifier The identifier to retrieve the text.
     * @return The text corresponding to the resource identifier, or a replacement text when not found in the
     * resources.
     */
    public static String getString(String identifier) {
        String result;
        try {
            // A missing key is logged and replaced by a visible placeholder instead of throwing,
            // so a typo shows up in the UI.
            result = bundleStrings.getString(identifier);
            if (result == null) {
                return result;
            }
        } catch (MissingResourceException e) {
            LoggingManager.logException(TextPool.class, e);
            result = "Resource text \"" + identifier + "\" is missing";
        }
        return result;
    }

    /**
     * Returns a text array associated to a text identifier.
     * <p>
     * Once parsed, the array is cached to avoid reparsing on each call with same identifier.
     * <p>
     *
     * Array texts are seperated by commas, so okay, cancel becomes okay,cancel
     *
     * @param identifier The identifier to get the list for.
     * @return The list of texts, or a single replacement text if no list for the identifier was found.
     */
    public static String[] getArray(String identifier) {
        // Only successful lookups are cached; a missing key is logged again on every call.
        String[] result = arrayCache.get(identifier);
        String text;

        if (result == null) {
            try {
                text = bundleArrays.getString(identifier);
                if (text == null) {
                    return result;
                }
                result = COMMA.split(text);
                arrayCache.put(identifier, result);
            } catch (MissingResourceException e) {
                // Returns a one-element array, so callers indexing beyond 0 will fail with an
                // out-of-bounds error.
                result = new String[] {"Resource array \"" + identifier + "\" is missing"};
                LoggingManager.logException(TextPool.class, e);
            }
        }
        return result;
    }

    /**
     * Returns the localized name of a specific month.
     *
     * @param month The month to get the name for, ranging from 1 (= January) to 12 (= December).
     * @return The localized name of the month.
     */
    public static String getMonth(int month) {
        // month is 1-based; 0 or values beyond the array length throw
        // ArrayIndexOutOfBoundsException.
        return MONTHS[month - 1];
    }

    /**
     * Returns an array of long month names, e.g. "Februray" or "Dezember".<br>
     *
     * Just returning the internal array would be troublesome given in some applications.
     *
     * @return The long month names.
     */
    public static String[] getMonths() {
        // Returns a copy so callers cannot change the shared month names.
        return Arrays.copyOf(MONTHS, MONTHS.length);
    }

    /**
     * Returns the zero-based index of an exact long month name, e.g. 0 for January, or -1 when no
     * name matches. This differs from getMonth, which takes 1-based input.
     */
    public static int getMonthNumber(String month) {
        int number = -1;
        for (int i = 0; i < 12; i++) {
            if (MONTHS[i].equals(month)) {
                number = i;
                break;
            }
        }
        return number;
    }

    /**
     * Returns an abbreviation for a specific month.
     *
     * @param month The month to get the abbreviation for, ranging from 1 (= Jan for January) to 12 (= Dez for
     * December).
     * @return The localized name of the month.
     */
    public static String getMonthShort(int month) {
        return MONTHS_SHORT[month - 1];
    }

    /**
     * Returns an array of short month abbreviations, e.g. "Jul" or "Aug".<br>
     *
     * Just returning the internal array would be troublesome in some applications.
     *
     * @return The short month names.
     */
    public static String[] getMonthsShort() {
        return Arrays.copyOf(MONTHS_SHORT, MONTHS_SHORT.length);
    }

    /**
     * Returns an abbreviation for a specific quarter.
     *
     * @param quarter The quarter to get the abbreviation for, ranging from 1 to 4.
     * @return The localized name of the quarter.
     */
    public static String getQuarter(int quarter) {
        return QUARTERS[quarter - 1];
    }

    /**
     * Returns the localized text for a year.
     *
     * @return The localized text for a year.
     */
    public static String getYear() {
        return YEAR;
    }

    /**
     * Returns the labels for time frames in ascending order, starting with month <code>January</code>, followed by
     * the other months and the quarters, and ending with the year.
     *
     * @param frame The number of the time frame to get the label for.
     * @return The label for a time frame.
     */
    public static String getTimeframes(int frame) {
        // frame is 1-based: 1 to 12 are months, 13 onward are quarters, and the last entry is the
        // year.
        return TIMEFRAMES[frame - 1];
    }

    public static ReceiptComparatorStrategy[] getReceiptSortConstants() {
        // A copy, so callers cannot reorder the shared constants.
        return Arrays.copyOf(RECEIPT_SORT_CONSTANTS, RECEIPT_SORT_CONSTANTS.length);
    }
}
