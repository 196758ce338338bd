/*
 * Tests whether files carry embedded ZUGFeRD invoice metadata; any exception while reading,
 * including a missing or unreadable file, counts as no metadata.
 */
package de.fenbebex.eur.gui.metadata;

import java.io.File;
import java.util.Collection;

import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

public class ZUGFeRD {

	private ZUGFeRD() {
		// utility class
	}



	public static boolean containsZUGFeRD(File file) {
		return containsZUGFeRD(file.getAbsolutePath());
	}



	public static boolean containsZUGFeRD(String filename) {
		try {
			ZUGFeRDImporter zi = new ZUGFeRDImporter(filename);
			return zi.containsMeta();
		} catch (Exception e) {
			return false;
		}
	}



	/**
	 * Stops at the first matching file; an empty collection gives false.
	 */
	public static boolean containsZUGFeRD(Collection<File> files) {
		for (File file : files) {
			if (containsZUGFeRD(file)) {
				return true;
			}
		}
		return false;
	}



	public static boolean containsZUGFeRD(File[] files) {
		for (File file : files) {
			if (containsZUGFeRD(file)) {
				return true;
			}
		}
		return false;
	}

}
