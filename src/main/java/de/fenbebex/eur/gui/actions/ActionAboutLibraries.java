package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.SimpleTextDisplayDialog;
import de.fenbebex.tools.LoggingManager;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action for the information of the user about the libraries in use. This is mainly some HTML text read from a
 * resource file.
 */
public class ActionAboutLibraries extends AbstractAction {

    /**
     * The file containing a description of all used libraries.
     */
    private static final String FILE_HTML = "de/fenbebex/eur/resources/libraries.html";

    /**
     * The main window this action is created for, used for a proper modal effect of the information dialog.
     */
    private final JFrame parent;

    /**
     * Creates a new <code>ActionAboutLibraries</code> instance and prepare it for being used in menus and alike.
     *
     * @param parent The main window this action works on.
     */
    public ActionAboutLibraries(JFrame parent) {
        super(TextPool.getString("menuAboutLibraries"));
        this.parent = parent;
    }

    /**
     * Opens a window, displaying the HTML description of the used libraries.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try (InputStream htmlStream = getClass().getClassLoader().getResourceAsStream(FILE_HTML)) {
            if (htmlStream == null) {
                showNotFoundMessage();
                return;
            }

            try (InputStreamReader reader = new InputStreamReader(htmlStream, StandardCharsets.UTF_8);
                    BufferedReader buffreader = new BufferedReader(reader)) {

                // Line breaks are normalized to "\n"; the text is decoded as UTF-8.
                String fileContents = buffreader.lines().collect(Collectors.joining("\n"));
                String title = TextPool.getString("titleAboutLibraries");
                String message = "<html><h1>" + title + "</h2>" + fileContents + "</html>";

                SimpleTextDisplayDialog dialog =
                        new SimpleTextDisplayDialog(parent, title, message);
                dialog.setVisible(true);
            }
        } catch (Exception ex) {
            // Any read or display error gives the same message as a missing file, and the
            // exception is logged.
            showNotFoundMessage();
            LoggingManager.logException(getClass(), ex);
        }
    }

    /**
     * Shows an error message when the libraries file cannot be read.
     */
    private void showNotFoundMessage() {
        // The message text is fixed here and not taken from TextPool.
        JOptionPane.showMessageDialog(parent, "Inhaltsdatei nicht gefunden!",
                TextPool.getString("titleAboutLibraries"), JOptionPane.ERROR_MESSAGE);
    }

}
