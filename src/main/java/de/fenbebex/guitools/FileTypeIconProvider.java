/*
 * Maps file names to icons. Known extensions pick a bundled image from a 16- or 32-pixel folder
 * through a shared IconProvider. Unknown extensions fall back to the system icon for a temporary
 * file with that extension. All state is static and filled once in the static initializer.
 */
package de.fenbebex.guitools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class FileTypeIconProvider {
	private static final String FILE_BROKEN_ICON = "file_broken.png";
	private static final String DEFAULT_FILE_ICON = "default.png";
	private static IconProvider iconProvider;
	private static FileSystemView fileSystemView;
	/**
	 * Keys are lowercase extensions without the dot, and values are image file names inside the
	 * size folders.
	 */
	private static HashMap<String, String> iconMap;

	static {
		fileSystemView = FileSystemView.getFileSystemView();
		iconMap = new HashMap<>();

		iconProvider = new IconProvider();
		iconProvider.setIconsizeFolderName(IconProvider.Size.SMALL, "/de/fenbebex/guitools/filetype16");
		iconProvider.setIconsizeFolderName(IconProvider.Size.LARGE, "/de/fenbebex/guitools/filetype32");

		iconMap.put("html", "html.png");
		iconMap.put("htm", "html.png");
		iconMap.put("bmp", "image.png");
		iconMap.put("gif", "image.png");
		iconMap.put("jpg", "image.png");
		iconMap.put("png", "image.png");
		iconMap.put("pdf", "pdf.png");
		iconMap.put("ps", "ps.png");
		iconMap.put("csv", "spreadsheet.png");
		iconMap.put("xsl", "spreadsheet.png");
		iconMap.put("xslx", "spreadsheet.png");
		iconMap.put("ods", "spreadsheet.png");
		iconMap.put("txt", "txt.png");
		iconMap.put("asc", "txt.png");
		iconMap.put("avi", "video.png");
		iconMap.put("mov", "video.png");
		iconMap.put("mp4", "video.png");
		iconMap.put("webm", "video.png");
		iconMap.put("zip", "zip.png");
	}

	private FileTypeIconProvider() {
	}

	@SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
	public static Icon getIconForFileType(String filename, IconProvider.Size size) {
		int pos;
		if (filename == null) {
			return null;
		}

		String extension = filename.toLowerCase();
		pos = extension.lastIndexOf(".");
		// Example: "Report.PDF" becomes "report.pdf", the text after the last dot is "pdf", and
		// that maps to "pdf.png". A name with no dot, or one ending in a dot, keeps the whole
		// lowercase name as its key.
		if (pos >= 0 && pos < extension.length() - 1) {
			extension = extension.substring(pos + 1);
		}

		String iconname = iconMap.get(extension);
		if (iconname == null) {
			// unknown extension: ask the system for the icon of a temporary file with this extension
			File file;
			try {
				// Only the suffix matters for the system icon lookup, and the file is deleted
				// right afterwards. The SuppressFBWarnings annotation covers ignoring delete's
				// result.
				file = File.createTempFile("icon", "." + extension);
			}
			catch (IOException e) {
				// If no temporary file can be created, the generic default icon is used instead.
				return iconProvider.getIcon(DEFAULT_FILE_ICON, size);
			}
			if (file != null) {
				Icon icon = fileSystemView.getSystemIcon(file);
				file.delete();
				return icon;
			}
		}
		return iconProvider.getIcon(iconname, size);
	}

	public static Icon getFileBrokenIcon(IconProvider.Size size) {
		return iconProvider.getIcon(FILE_BROKEN_ICON, size);
	}
}
