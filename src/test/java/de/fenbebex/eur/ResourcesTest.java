/*
 * Checks that a fixed list of class path resources exists, looking each absolute name up through
 * this test class, and that every listed PNG decodes to an image.
 */
package de.fenbebex.eur;

import static org.junit.Assert.assertNotNull;

import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The resources that classes load in static initializers or while the program starts are on the
 * class path; a missing one stops the start or makes the loading class unusable.
 */
public class ResourcesTest {

    /**
     * Shared prefixes, which end in a slash because file names are appended to them directly.
     */
    private static final String GUITOOLS_ICONS = "/de/fenbebex/guitools/icons/";
    private static final String JS_LIBS = "/de/fenbebex/htmltools/libs/";

    /**
     * The names start with '/', so Class.getResource looks them up from the class path root
     * instead of this class's package.
     */
    private static final String[] START_CRITICAL = {
            "/config.properties",
            "/de/fenbebex/eur/gui/start/version.txt",
            "/artwork/eur.png",
            "/artwork/eur_xmas.png",
            "/icons/size128/jes.png",
            "/icons/money_in.png",
            "/icons/money_out.png",
            "/icons/empty.png",
            GUITOOLS_ICONS + "fileclose.png",
            GUITOOLS_ICONS + "fileclose_disabled.png",
            GUITOOLS_ICONS + "editcopy16.png",
            GUITOOLS_ICONS + "editcopy32.png",
            GUITOOLS_ICONS + "editcut16.png",
            GUITOOLS_ICONS + "editcut32.png",
            GUITOOLS_ICONS + "editpaste16.png",
            GUITOOLS_ICONS + "editpaste32.png",
            GUITOOLS_ICONS + "edit_add.png",
            GUITOOLS_ICONS + "edit_remove.png",
            GUITOOLS_ICONS + "calc.png",
            GUITOOLS_ICONS + "calc32.png",
            GUITOOLS_ICONS + "clear_left.png",
            GUITOOLS_ICONS + "button_ok.png",
            "/de/fenbebex/eur/accounts/booking_accounts_simple.eua",
            "/de/fenbebex/eur/accounts/tax_accounts_de_standard.eua",
            JS_LIBS + "taxCalc.js",
            JS_LIBS + "formatWritePlugin.js",
            JS_LIBS + "outputNumbers.js",
            JS_LIBS + "clipboard.js",
            JS_LIBS + "collapsiblebox.js",
            JS_LIBS + "jquery_3_6_0.js",
            JS_LIBS + "TableSorterLib.js",
            JS_LIBS + "hidenoscript.js",
            "/de/fenbebex/eur/resources/csvpresets.txt",
            "/de/fenbebex/eur/resources/libraries.html",
            "/de/fenbebex/eur/data/gdpdu/gdpdu-01-08-2002.dtd",
    };

    @Test
    public void startCriticalResourcesAreOnTheClassPath () throws Exception {
        // Stops at the first failed assertion, so one run reports at most one missing or
        // unreadable resource.
        for (String name : START_CRITICAL) {
            // Null when the name is not found, which the assertion reports with the name as its
            // message.
            URL resource = ResourcesTest.class.getResource (name);
            assertNotNull (name, resource);
            if (name.endsWith (".png")) {
                // ImageIO.read returns null when no reader recognizes the data, so a file that
                // exists but is no decodable image fails here.
                assertNotNull ("not readable as image: " + name, ImageIO.read (resource));
            }
        }
    }
}
