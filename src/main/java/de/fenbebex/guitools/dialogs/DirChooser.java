package de.fenbebex.guitools.dialogs;

/**
 * Holds the localised texts of a folder chooser. The folder itself is chosen through
 * FolderPanel, which uses the file chooser of the look and feel.
 */
public class DirChooser {
	/**
	 * English defaults until the program sets localised texts. The fields are static, so each
	 * setter changes the text for all users.
	 */
	private static String directoryText = "Folder";
	private static String cancelText = "Cancel";
	private static String selectText = "Select";
	private static String myComputerText = "My Computer";

	private DirChooser () {
	}

	public static void setDirectoryText (String text) {
		directoryText = text;
	}

	public static void setCancelText (String text) {
		cancelText = text;
	}

	public static void setSelectText (String text) {
		selectText = text;
	}

	public static void setMyComputerText (String text) {
		myComputerText = text;
	}
}
