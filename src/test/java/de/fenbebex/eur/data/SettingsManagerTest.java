/*
 * Checks that settings written by one manager come back from the file into another, and that a
 * missing or unreadable settings file leaves the defaults. The static block moves user.home into a
 * temporary folder before DirectoryManager is loaded. A class-level assumption then skips every
 * test if the settings folder still lies elsewhere. Each test builds its own manager through the
 * private constructor by reflection, so nothing read earlier is carried over in the singleton. All
 * tests share the one settings.xml in DirectoryManager.JES_DIR: the failure tests delete or
 * overwrite it, and the round-trip test writes it.
 */
package de.fenbebex.eur.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.gui.search.LogicalOperator;
import de.fenbebex.eur.gui.search.ReceiptSearcherData;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsManagerTest {

    static {
        // DirectoryManager fixes the settings folder from user.home when it is loaded. The Maven
        // test JVM puts user.home under target/; a home outside the working folder is a real one,
        // so it is replaced by a temporary folder before DirectoryManager is loaded.
        try {
            // Path.startsWith compares whole name elements, so a sibling folder whose name merely
            // begins with the same characters does not count as inside the working folder.
            if (!Paths.get (System.getProperty ("user.home")).toAbsolutePath ().startsWith (Paths.get ("").toAbsolutePath ())) {
                System.setProperty ("user.home", Files.createTempDirectory ("jes-home").toString ());
            }
        } catch (Exception e) {
            // A failed temporary-folder creation makes the class fail to load instead of running
            // against the real home.
            throw new ExceptionInInitializerError (e);
        }
    }

    /**
     * Runs once before any test; a failed assumption marks every test as skipped, not failed.
     */
    @BeforeClass
    public static void settingsFolderIsUnderTestHome () {
        // Skips when DirectoryManager was already loaded with another home.
        Assume.assumeTrue (DirectoryManager.JES_DIR.startsWith (System.getProperty ("user.home")));
    }

    /**
     * The file the broken-file and missing-file tests write or delete directly, beneath the
     * manager's back.
     */
    private static File settingsFile () {
        return new File (DirectoryManager.JES_DIR, "settings.xml");
    }

    /**
     * A new manager, as on the next start of the program (the constructor of the singleton is private).
     */
    private static SettingsManager newSettingsManager () throws Exception {
        // getDeclaredConstructor finds the private no-argument constructor, and setAccessible
        // lifts the access check so newInstance can call it.
        Constructor<SettingsManager> constructor = SettingsManager.class.getDeclaredConstructor ();
        constructor.setAccessible (true);
        return constructor.newInstance ();
    }

    /**
     * Shared by both failure tests, so a missing file and an unreadable file are held to the same
     * set of defaults.
     */
    private static void assertDefaults (SettingsManager settings) {
        assertEquals (SettingsManager.DatePresetMode.TODAY, settings.getDatePresetMode ());
        assertEquals (0, settings.getLastFilenames ().length);
        assertTrue (settings.doCreateBackup ());
        assertEquals (0, settings.getSearchesManager ().getSearches ().size ());
    }

    @Test
    public void writtenSettingsReadBackWithTheirTypes () throws Exception {
        SettingsManager written = newSettingsManager ();
        // MainWindow always sets these before it writes the settings.
        written.setMainWindowPos (new Point (10, 20));
        written.setMainWindowSize (new Dimension (800, 600));
        written.setDatePresetMode (SettingsManager.DatePresetMode.MAX_USED);
        written.setReceiptInputWindowPos (new Point (123, 45));
        written.setTaglistCollapsed (true);
        // Both names pass through setOpenedFilename, and the order in which they are opened
        // decides the order of the recent list read back.
        written.setOpenedFilename ("/data/2023.eux");
        written.setOpenedFilename ("/data/2024.eux");
        // A saved search with one description item; after the read only its count, title and
        // operator are compared.
        ReceiptSearcherData searchItem = new ReceiptSearcherData (Map.of ("type", "description", "text", "Papier"));
        written.getSearchesManager ().addSearch (new SavedSearch ("Büro", List.of (searchItem), LogicalOperator.OR));
        written.writeSettings ();

        // A second manager reads the file just written, so every value checked below can only have
        // come from the file.
        SettingsManager read = newSettingsManager ();
        read.readSettings ();
        assertEquals (SettingsManager.DatePresetMode.MAX_USED, read.getDatePresetMode ());
        assertEquals (new Point (123, 45), read.getReceiptInputWindowPos ());
        assertTrue (read.isTaglistCollapsed ());
        // The desktop attribute is written as "true"; older files hold "yes".
        assertTrue (read.doUseDesktopBrowser ());
        // 2024.eux was opened last and comes back first: the recent list keeps the latest file at
        // the front.
        assertArrayEquals (new String[] {"/data/2024.eux", "/data/2023.eux"}, read.getLastFilenames ());
        List<SavedSearch> searches = read.getSearchesManager ().getSearches ();
        assertEquals (1, searches.size ());
        assertEquals ("Büro", searches.get (0).getTitle ());
        assertEquals (LogicalOperator.OR, searches.get (0).getLogicalOperator ());
    }

    @Test
    public void anEnumSetWithNeitherValueNorDefaultIsEmpty () throws Exception {
        // A key absent from the settings with no default yields an empty set, not null, since
        // isEmpty is called straight on the result.
        assertTrue (newSettingsManager ().getEnumSetValue ("no.such.key", ReceiptOutputOptions.class).isEmpty ());
    }

    @Test
    public void missingSettingsFileGivesDefaults () throws Exception {
        // deleteIfExists lets the test pass whether or not another test left a settings file
        // behind.
        Files.deleteIfExists (settingsFile ().toPath ());
        SettingsManager settings = newSettingsManager ();
        settings.readSettings ();
        assertDefaults (settings);
    }

    @Test
    public void brokenSettingsFileGivesDefaults () throws Exception {
        // Plain text that is no XML at all; readSettings must get past the parse failure and leave
        // every default in place.
        Files.write (settingsFile ().toPath (), "no settings here".getBytes (StandardCharsets.UTF_8));
        SettingsManager settings = newSettingsManager ();
        settings.readSettings ();
        assertDefaults (settings);
    }

}
