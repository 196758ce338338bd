package de.fenbebex.guitools;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers that accepts folders and files whose names end in one of the
 * given extensions, ignoring case. Extensions are given with their leading dot and may be compound,
 * like ".eux.gz".
 */
public class ExtensionFileFilter extends FileFilter {
	private final String description;
	private final String[] extensions;

	public ExtensionFileFilter (String description, String... extensions) {
		this.description = description;
		// Copied and lower-cased once, so accept only has to lower-case the file name.
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			this.extensions[i] = extensions[i].toLowerCase (Locale.ROOT);
		}
	}

	@Override
	public boolean accept (File f) {
		if (f.isDirectory ()) {
			return true;
		}
		String name = f.getName ().toLowerCase (Locale.ROOT);
		for (String extension : extensions) {
			// A plain suffix test. ".gz" also accepts "a.eux.gz", and an extension given without
			// its dot, like "txt", would accept "mytxt".
			if (name.endsWith (extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription () {
		return description;
	}
}
