package de.fenbebex.eur.data;

import com.sun.istack.logging.Logger;

import de.fenbebex.eur.gui.start.Startup;
import de.fenbebex.tools.CommandLineArguments;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Resolves the data directory, recovery directory and error file name once, at class load; every
 * later call uses these fixed values.
 */
public class DirectoryManager {

    public static final String HOME_DIR = System.getProperty("user.home");
    public static final String FILE_SEPARATOR = File.separator;

    public static final String JES_DIR;
    public static final String ERRORS_FILE_NAME;
    public static final String RECOVERY_FILE_DIR;
    private final static String RECOVERY_FILE_NAME_BASE = "jes_recovery_";
    private final static String RECOVERY_FILE_NAME_EXTENSION = ".eux";
    private final static String RECOVERY_FILE_NAME_PATTERN_STRING
            = RECOVERY_FILE_NAME_BASE + "\\d+\\" + RECOVERY_FILE_NAME_EXTENSION;
    private static final Pattern RECOVERY_FILE_NAME_PATTERN = Pattern.compile(RECOVERY_FILE_NAME_PATTERN_STRING);
    private static final Set<String> recoveryFilenames = new HashSet<>();
    static {
        // Verzeichnis für die jes-Dateien festlegen.
        // 1) $HOME/.jes basteln
        String jesDirTest = HOME_DIR + FILE_SEPARATOR + (CommandLineArguments.getInstance().isTestingMode() ? ".jestesting" : ".jes");
        // Testing mode uses ".jestesting" instead of ".jes", so test runs never touch the normal
        // data directory.
        Path jesDirectoryTest = Paths.get(jesDirTest);
        // 2) Wenn Verzeichnis noch nicht existiert, versuche es anzulegen
        if (!Files.exists(jesDirectoryTest)) {
            try {
                Files.createDirectories(jesDirectoryTest);
            } catch (IOException e) {
                // Hier besser noch keine Exception melden?
            	// Hier Benutzernamen ins Verzeichnis packen?
                jesDirTest = HOME_DIR;
            }
        }
        // 3) Teste, ob man dort schreiben kann
        Path fileTest = Paths.get(jesDirTest + FILE_SEPARATOR + "test");
        // A leftover "test" file is removed first, otherwise createFile below would fail and the
        // directory would be dropped as unwritable.
        if (Files.exists(fileTest)) {
            try {
                Files.delete(fileTest);
            } catch (IOException e) {
                // Kann wahrscheinlich nicht vorkommen
                jesDirTest = HOME_DIR;
            }
        }
        // Creating and deleting a probe file is the writability check; if creation fails, the home
        // directory is used instead.
        try {
			Files.createFile(fileTest);
            try {
                Files.delete(fileTest);
            } catch (IOException e) {
                // Kann wahrscheinlich nicht vorkommen
            	throw new RuntimeException("Could not delete test file!");
            }
		} catch (IOException e) {
			// Konnte nicht im angestrebten Verzeichnis eine Datei erzeugen
        	// Hier Benutzernamen ins Verzeichnis packen?
			jesDirTest = HOME_DIR;
		}
        // From here on JES_DIR is either the ".jes"/".jestesting" directory or HOME_DIR, never
        // anything else.
        JES_DIR = jesDirTest;
        
        // Verzeichnis für Wiederherstellungsdateien bestimmen

        String recoveryFilenameBaseTest = HOME_DIR;
        Path recoveryFileDirTest = Paths.get(recoveryFilenameBaseTest);
        // Recovery files are looked for in the home directory first; only when none match there
        // does the recovery directory become the data directory.
        if (getRecoveryFilenames(recoveryFileDirTest).isEmpty()) {
            recoveryFilenameBaseTest = jesDirTest;
        }
        RECOVERY_FILE_DIR = recoveryFilenameBaseTest;

        // Name für die Fehlerdatei bestimmen
        ERRORS_FILE_NAME = JES_DIR + FILE_SEPARATOR + "jeserrors.txt";
    }
    
    private DirectoryManager() {}

    private static List<String> getRecoveryFilenames(String directory) {
        Path path = Paths.get(directory);
        return getRecoveryFilenames(path);
    }

    /**
     * Symbolic links are skipped and a listing failure yields an empty list, so an unreadable
     * directory counts as having no recovery files.
     */
    private static List<String> getRecoveryFilenames(Path directory) {
        try {
            return Files.list(directory)
                    .filter(p -> Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))
                    .map(p -> p.toString())
                    .filter(s -> isRecoveryFileName(s))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
    
    /**
     * Only the part after the last separator is matched, e.g. "/home/u/.jes/jes_recovery_3.eux" is
     * tested as "jes_recovery_3.eux".
     */
    public static boolean isRecoveryFileName(String s) {
        return RECOVERY_FILE_NAME_PATTERN.matcher(s.substring(s.lastIndexOf(FILE_SEPARATOR) + 1)).matches();
    }
    
    public static List<String> getRecoveryFilenames() {
        return getRecoveryFilenames(RECOVERY_FILE_DIR);
    }

    /**
     *
     * @return Name der erzeugten Datei oder null, wenn kein <b>neuer</b> Name
     * erzeugeb werden konnte.
     */
    public static String createRecoveryFileName() {
        // Starts at -1 so the first name tried is number 0.
        int number = -1;
        do {
            number++;
            String filename = RECOVERY_FILE_DIR + FILE_SEPARATOR
                    + RECOVERY_FILE_NAME_BASE + number + RECOVERY_FILE_NAME_EXTENSION;
            // A name is skipped if this process handed it out or a file of that name exists, so a
            // recovery file kept from an earlier run is never overwritten or deleted by this one.
            if (!recoveryFilenames.contains(filename) && !Files.exists(Paths.get(filename))) {
                recoveryFilenames.add(filename);
                return filename;
            }
        } while (number < Integer.MAX_VALUE);
        // Reached only after every number from 0 to Integer.MAX_VALUE is taken.
        return null;
    }

    public static void deleteRecoveryFile(String filename) {

        Logger log = Logger.getLogger(Startup.class);

        Path recoveryFile = Paths.get(filename);
        // A name whose file does not exist stays reserved, since it is only released after a
        // successful delete.
        if (Files.exists(recoveryFile)) {
            try {
                Files.delete(recoveryFile);
                recoveryFilenames.remove(filename);
            } catch (IOException e) {
                // Damit kommt der Benutzer hier erst mal klar
                log.fine("Could not delete recovery file!");
                // Extra details are gathered only at FINEST, to avoid the file system queries
                // otherwise.
                if (log.isLoggable(Level.FINEST)) {
                    log.finest("name = " + filename);
                    log.finest("isWritable = " + Files.isWritable(recoveryFile));
                    Path parent = recoveryFile.getParent();
                    if (parent != null) {
                        log.finest("parentDir.canWrite = " + Files.isWritable(parent));
                    }
                }
            }
        }
    }

    public static boolean recoveryFilePresent() {
        return !getRecoveryFilenames().isEmpty();
    }
    
}
