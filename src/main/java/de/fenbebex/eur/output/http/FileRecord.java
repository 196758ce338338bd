/*
 * Immutable entry for a file known to the Jetty server. It holds the path, an optional title,
 * whether the file is a top-level report or a linked one, and the record's creation time.
 */
package de.fenbebex.eur.output.http;

import java.time.LocalDateTime;

class FileRecord {
	public final String pathname;
	public final String title;
	public final FileType fileType;
	public final LocalDateTime timestamp;

	public enum FileType {
		TOPLEVEL,
		LINKED,
		;
	}

	public FileRecord(String pathname, String title, FileType fileType) {
		this.pathname = pathname;
		this.title = title;
		this.fileType = fileType;
		this.timestamp = LocalDateTime.now();
	}
}
