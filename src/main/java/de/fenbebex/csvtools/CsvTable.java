/*
 * Builds CSV text from cells placed at any column and row index, stored sparsely per row.
 * setContents records a cell and widens the highest column and row seen; toCsvString writes any
 * top lines first, then every row from 0 to the highest row. Missing cells are written as empty
 * fields. Each field is wrapped in the prefix and postfix, and inner double quotes are doubled
 * only when both are a double quote.
 */
package de.fenbebex.csvtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvTable {
	private int maxRowNumber;
	private int maxColNumber;

	private static class Row {
		private final Map<Integer, String> cells = new HashMap<>(128);

		public void put(int x, String s) {
			// A null value is ignored, so it never clears a cell that already holds text.
			if (s != null) {
				cells.put(x, s);
			}
		}

		public String get(int x) {
			return (cells.getOrDefault(x, ""));
		}

		public CharSequence createCsvRow(int cols, String separator, String prefix, String postfix) {
			StringBuilder s = new StringBuilder(cols * 128);
			for (int x = 0; x < cols; x++) {
				if (x > 0)
					s.append(separator);
				s.append(prefix).append(escape(get(x), prefix, postfix)).append(postfix);
			}
			return s;
		}

		// Doubles every double quote when fields are enclosed in double quotes
		private static String escape(String text, String prefix, String postfix) {
			String DOUBLE_QUOTES = "\"";
			StringBuilder sb = new StringBuilder(text);
			if (prefix.equals(DOUBLE_QUOTES) && postfix.equals(DOUBLE_QUOTES)) {
				int pos = sb.indexOf(DOUBLE_QUOTES);
				while (pos >= 0) {
					sb.insert(pos, DOUBLE_QUOTES);
					// Resuming two places after the match skips both the found quote and the
					// inserted one. For example, ab"c becomes ab""c, and the search restarts at
					// index 4.
					pos = sb.indexOf(DOUBLE_QUOTES, pos + 2);
				}
			}
			return sb.toString();
		}
	}

	private final HashMap<Integer, Row> rows = new HashMap<>(1024);
	private final List<String> topLines = new ArrayList<>();
	private String separator = ",";
	private String prefix = "\"";
	private String postfix = "\"";
	private String lineDelimiter = "\n";


	private Row getRow(int rowIndex) {
		if (rowIndex > maxRowNumber) {
			maxRowNumber = rowIndex;
		}
		// Creates the row if it is absent, so rendering a row that was never filled also stores an
		// empty row for it.
		rows.computeIfAbsent(rowIndex, index -> new Row());
		return rows.get(rowIndex);
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		if (separator != null) {
			this.separator = separator;
		}
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		if (prefix != null) {
			this.prefix = prefix;
		}
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		if (postfix != null) {
			this.postfix = postfix;
		}
	}

	public String getLineDelimiter() {
		return lineDelimiter;
	}

	public void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}

	public void addTopLine(String line) {
		if (line != null) {
			topLines.add(line);
		}
	}

	public void setContents(int x, int y, String contents) {
		if (x > maxColNumber) {
			maxColNumber = x;
		}
		Row row = getRow(y);
		row.put(x, contents);
	}

	public CharSequence toCsvString() {
		StringBuilder s = new StringBuilder(maxRowNumber*maxColNumber*128);
		topLines.forEach(line -> s.append(line).append(getLineDelimiter()));
		for (int y = 0; y <= maxRowNumber; y++) {
			Row row = getRow(y);
			// Column indices start at zero, so a highest column of 2 gives three fields in every
			// row.
			s.append(row.createCsvRow(maxColNumber + 1, separator, prefix, postfix)).append(getLineDelimiter());
		}
		return s;
	}
}
