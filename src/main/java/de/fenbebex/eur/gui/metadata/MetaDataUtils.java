/*
 * Converts a list of strings to and from one comma-separated CSV line, the form in which
 * suggestion lists are kept in the settings.
 */
package de.fenbebex.eur.gui.metadata;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

public class MetaDataUtils {

	@SuppressFBWarnings("DE_MIGHT_IGNORE")
	public static List<String> getFromCsvString(String csvString, List<String> defaultValue) {
		// Null or empty input returns defaultValue unchanged.
		if (csvString == null || csvString.isEmpty()) {
			return defaultValue;
		}
		try {
			try (CSVReader reader = new CSVReaderBuilder(new StringReader(csvString))
					.withCSVParser(new CSVParserBuilder().withSeparator(',').build())
					.build()) {
				// Only the first CSV record is used; further lines are ignored.
				return List.of(reader.readNext());
			}
		} catch (IOException | CsvValidationException e) {
			return defaultValue;
		}
	}



	@SuppressFBWarnings("DE_MIGHT_IGNORE")
	public static String serializeToCsvString(List<String> strings) {
		StringWriter stringWriter = new StringWriter();
		ICSVWriter writer = new CSVWriterBuilder(stringWriter)
				.withSeparator(',')
				.build();
		String[] stringsAsArray = new String[strings.size()];
		int i = 0;
		for (String s : strings) {
			stringsAsArray[i++] = s;
		}
		writer.writeNext(stringsAsArray);
		try {
			writer.close();
		} catch (IOException ignore) {}
		// The writer ends the record with a line terminator; trimming removes it so the stored
		// value is one line that reads back as the same list.
		return stringWriter.toString().trim();
	}

}
