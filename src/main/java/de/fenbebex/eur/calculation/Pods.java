package de.fenbebex.eur.calculation;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Pods {
	/**
	 * 
	 * Length of the TAG pods start and end marker
	 */
	public static final int TAG_MARKERS_LENGTH = 2;

	/**
	 * 
	 * Start marker of tags
	 */
	public static final String START_TAG = "<@"; //$NON-NLS-1$
	/**
	 * 
	 * End marker of tags
	 */
	public static final String END_TAG = "@>"; //$NON-NLS-1$

	/**
	 * 
	 * Account specifier for all accounts
	 */
	public static final String ACCOUNT_ALL = "ALL"; //$NON-NLS-1$

	/**
	 * 
	 * Account specifier for all accounts including tax
	 */
	public static final String ACCOUNT_ALL_INCLUDING_TAX = "TAX"; //$NON-NLS-1$
	/**
	 * 
	 * Delimiter in tags for sum calculations
	 */
	public static final String ACCOUNT_ALL_INCLUDING_TAX_DELIM = "+"; //$NON-NLS-1$

	/**
	 * 
	 * Account specifier for all incoming accounts
	 */
	public static final String ACCOUNT_ALL_INCOMING = "INCOMING"; //$NON-NLS-1$
	/**
	 * 
	 * Account specifier for all outgoing accounts
	 */
	public static final String ACCOUNT_ALL_OUTGOING = "OUTGOING"; //$NON-NLS-1$

	/**
	 * Number of parts expected in a two-part tag.
	 */
	final static int TWO_PART_TAG = 2;

	private Pods() {
	}

	/**
	 * 
	 * Checks if the tag starts and ends correctly.
	 * 
	 * @param tag
	 * @throws PodTagFormatException
	 */
	public static void checkTagFormat(String tag) throws PodTagFormatException {
		// Only the markers are checked, not what lies between them, so "<@@>" passes with empty
		// contents.
		if (!tag.startsWith(START_TAG)) {
			throw new PodTagFormatException("Tag start '" + START_TAG + "' missing))"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!tag.endsWith(END_TAG)) {
			throw new PodTagFormatException("Tag end '" + END_TAG + "' missing))"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}


	static final Pattern SPACE = Pattern.compile(" "); //$NON-NLS-1$

	static final Pattern COLON = Pattern.compile(":"); //$NON-NLS-1$

	static final Pattern COMMA = Pattern.compile(","); //$NON-NLS-1$

	/**
	 * 
	 * Part of a tag between start and end, upper-case, trimmed
	 * 
	 * @param tag
	 * @return the found content
	 */
	public static String getTagContents(String tag) {
		// Strips the two-character start marker and the end marker, then trims and upper-cases, so
		// "<@ name @>" yields "NAME". A tag shorter than four characters makes substring throw;
		// call checkTagFormat first.
		return tag.substring(TAG_MARKERS_LENGTH,
				tag.length() - END_TAG.length()).trim().toUpperCase();
	}

	/**
	 * 
	 * Converts a comma-separated list of numbers to a list of {@link Integer}.
	 * There is no range checking.
	 * 
	 * @param csvString
	 * @return a {@link List} of the converted {@link Integer}
	 */
	public static List<Integer> csvStringToIntegerList(String csvString) {
		// No trimming happens, so "1, 2" fails on " 2" with NumberFormatException; "1,2" yields
		// [1, 2]. An empty string splits to one empty token and also throws.
		String[] numbersAsString = COMMA.split(csvString);

		List<Integer> result = Arrays.stream(numbersAsString)
				.map(Integer::valueOf).collect(Collectors.toList());

		return result;
	}

}
