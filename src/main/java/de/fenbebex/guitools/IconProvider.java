package de.fenbebex.guitools;

import de.fenbebex.tools.Base64Tools;

import java.io.IOException;
import java.net.FileNameMap;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * The Class IconProvider.
 * <P>
 * Collect Icons to be used. The load of an Icon is done easily and it maintains
 * a map with already requested icons so that each icon needs to be loaded only
 * once - and always based on path and file name. The size can be selected
 * separately.
 * </P>
 *
 */
public class IconProvider {
	/**
	 * The Enum IconProvider.Size denotes different data directories
	 * <P>
	 * Describes different icon sizes: very small, small, larger
	 * </P>
	 * 
	 */
	public static enum Size {
		/**
		 * The menu size. A very small icon.
		 */
		MENUSIZE,

		/**
		 * The small icon size.
		 */
		SMALL,

		/**
		 * The large icon size.
		 */
		LARGE;
	}

	/** Folder names per icon size */
	private final String[] folderNames = new String[Size.values().length];

	/** Loaded Icons */
	private final Map<String, ImageIcon> iconMap;

	/**
	 * Instantiate a new icon provider.
	 */
	public IconProvider() {
		// The map is not synchronized, so instances should be used from one thread, such as the
		// Swing event thread.
		iconMap = new HashMap<>();
	}

	/**
	 * Sets the folder name of an icon size. This can be a path, e.g.
	 * common/icons/small
	 *
	 * @param size
	 *             Icon size
	 * @param folderName
	 *             folder name
	 */
	public void setIconsizeFolderName(Size size, String folderName) {
		// The trailing slash lets getPathName simply append the file name.
		if (!folderName.endsWith("/")) {
			folderName += "/";
		}
		folderNames[size.ordinal()] = folderName;
	}

	/**
	 * Creates the icon path and name by combining it in the size array.
	 *
	 * @param name
	 *             - File name of the icon
	 * @param size
	 *             - size of the icon
	 *
	 * @return the path and name
	 */
	private String getPathName(String name, Size size) {
		// If no folder has been set for the size, the result starts with "null".
		return folderNames[size.ordinal()] + name;
	}

	/**
	 * Load URL of a resources file like an icon.
	 * <P>
	 * This is not a file but a relative or absolute resource.
	 * </P>
	 * 
	 * @param pathName
	 *            Path and file name of the file
	 *
	 * @return URL of a resources file
	 */
	public URL getURL(String pathName) {
		// A path without a leading "/" is resolved relative to this class's package. A missing
		// resource returns null.
		return IconProvider.class.getResource(pathName);
	}

	/**
	 * Load URL of an icon file.
	 *
	 * @param name
	 *            file name of the icon
	 * 
	 * @param size
	 *            - size of the icon
	 *
	 * @return URL of an icon file.
	 */
	public URL getURL(String name, Size size) {
		return IconProvider.class.getResource(getPathName(name, size));
	}

	/**
	 * Load an icon based on its name. An icon is only loaded once. In addition,
	 * the previously used icon is used.
	 * 
	 * @param name
	 *            the name of the icon or path
	 * @param size
	 *            the size of the icon
	 * @return the loaded icon
	 */
	public ImageIcon getIcon(String name, Size size) {
		// Initialize as no Icon
		ImageIcon result = null;
		// Complete with path
		String pathName = getPathName(name, size);

		// Try loading the icon from the map
		result = iconMap.get(pathName);
		// When not found in the map
		if (result == null) {
			// Get path to the icon
			URL resource = getURL(pathName);
			// If URL found
			if (resource != null) {
				// Load icon instances
				result = new ImageIcon(resource);
			} else {
				// Log missing icon at level FINE
				Logger logger = Logger.getLogger(this.getClass().getName());
				// Missing icons are not cached, so every later request looks them up again.
				logger.fine("Missing icon " + folderNames[size.ordinal()] + name);
			}
			// Store only loaded icons in the map
			if (result != null) {
				// Only successful loads are cached. The key is the full path, so the same name in
				// different sizes is cached separately.
				iconMap.put(pathName, result);
			}
		}
		return result;
	}

	/** Filename-Map for loading the MIME-Type of a filename   */
	FileNameMap fileNameMap = URLConnection.getFileNameMap();

	/**
	 * Retrieve an Icon as base64 data URI.
	 * 
	 * @param filename
	 *            Filename with suffix
	 * @param size
	 *            Size of the icon
	 * @return Base64 encoded icon as data URI, or an empty string on failure
	 */
	public String getBase64Icon(String filename, Size size) {
		// An unknown suffix gives a null MIME type, which ends up as "null" in the URI.
		String mimeType = fileNameMap.getContentTypeFor(filename);
		URL url = getURL(filename, size);
		try {
			return "data:" + mimeType + ";base64," + Base64Tools.getFileBytesToBase64(url);
		} catch (IOException e) {
			// An empty string signals failure, so callers must check for it before using the
			// result as a URI.
			return "";
		}
	}
}
