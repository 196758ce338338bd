package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.menus.LookAndFeelListener;
import de.fenbebex.tools.settings.SettingsListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class keeps track of available <code>MainWindow</code> instances.
 * <p>
 *
 * It also cares for appropriate menu titles with these windows.
 *
 */
public class WindowManager implements SettingsListener, LookAndFeelListener, Iterable<MainWindow> {

    /**
     * When setting one window's location based on another window's location, this many pixels are added to or
     * subtracted from the horizontal position.
     * <p>
     *
     * According to the documentation of {@link Window}, the initial location of a window is <em>"implementation-defined
     * ... usually either a platform-specific or randomized value"</em>, so there the user will not notice adding this
     * distance.
     */
    private static final int OFFSET_X = 30;

    /**
     * When setting one window's location based on another window's location, this many pixels are added to or
     * subtracted from the vertical position.
     * <p>
     *
     * According to the documentation of {@link Window}, the initial location of a window is <em>"implementation-defined
     * ... usually either a platform-specific or randomized value"</em>, so there the user will not notice adding this
     * distance.
     */
    private static final int OFFSET_Y = 30;

    /**
     * A list of all known and working main windows.
     */
    private final List<MainWindow> windows = new ArrayList<>();

    /**
     * Constructs a new empty window manager.
     */
    public WindowManager() {
        // Registers itself for the lifetime of the settings manager; nothing here unregisters it.
        SettingsManager.getInstance().addSettingsListener(this);
    }

    /**
     * Adds a main window instance to the list of known main windows.
     * <p>
     *
     * The method has no effect if <code>window</code> is already in the list.
     *
     * @param window The new window to watch for.
     */
    public void addWindow(MainWindow window) {
        // Null and duplicate windows are ignored, and menus are only rebuilt when the list
        // actually changes.
        if (window != null && !windows.contains(window)) {
            windows.add(window);
            fireWindowTitlesChanged();
        }
    }

    /**
     * Removes a main window instance from the list of known main windows.
     * <p>
     * The method has no effect if <code>window</code> is not in the list.
     *
     * @param window The window to forget.
     */
    public void disposeWindow(MainWindow window) {
        // Menus are rebuilt before the termination check, because System.exit does not return once
        // the list is empty.
        windows.remove(window);
        fireWindowTitlesChanged();
        checkForProgramTermination();
    }

    /**
     * Checks whether the program really can be terminated, that means if there are no further main windows.
     * <p>
     *
     * If there are no more main windows, that means the program is terminated via a call to <code>System.exit(0)</code>.
     */
    @SuppressFBWarnings("DM_EXIT")
    public void checkForProgramTermination() {
        if (windows.isEmpty()) {
            // Ends the whole JVM as soon as the last main window is removed.
            System.exit(0);
        }
    }

    /**
     * Returns an iterator over all known windows.
     */
    @Override
    public Iterator<MainWindow> iterator() {
        // Iterates over a copy, so a window may be disposed during iteration, as when quitting
        // closes every window in turn.
        return new ArrayList<>(windows).iterator();
    }

    /**
     * Returns the main windows being active for a specific file.
     * <p>
     *
     * Note: Opening a file helper twice is possible, so its current file might be opened by more than one main window.
     * As this method returns only one of these main windows - if any - a new file helper instance can sort out
     * duplicates.
     *
     * @param filename The name of the file to search the windows for.
     * @return The first found and active main window watching for this file, or <code>null</code> if there is no main
     * window watching for this file.
     */
    public MainWindow getWindowForFilename(String filename) {
        // filename must not be null, since equals is called on it.
        return windows.stream()
                .filter(window -> filename.equals(window.getFilename()))
                .findAny().orElse(null);
    }

    /**
     * Implementation of <code>SettingsListener</code>.
     */
    @Override
    public void settingsChanged(String key) {
        if ("de.fenbebex.eur.gui.toolbar.actions".equals(key)) {
            for (MainWindow window : windows) {
                // Deferred to the event dispatch thread, because settings changes may arrive from
                // other threads.
                SwingUtilities.invokeLater(() -> window.createToolbar());
            }
        }
    }

    /**
     * Sets the location of a new window based on another window.
     * <p>
     *
     * <code>parentWindow</code> will not be modified.
     *
     * @param targetWindow The window to set the location to.
     * @param parentWindow The window to take the location from.
     */
    public static void setLocationBasedOn(Window targetWindow, JFrame parentWindow) {
        if (parentWindow == null) {
            return;
        }
        // Screen size comes from the parent's graphics configuration, so the checks below use that
        // screen's width and height.
        Rectangle bounds = parentWindow.getGraphicsConfiguration().getBounds();
        int screenWidth = bounds.width;
        int screenHeight = bounds.height;

        // The new window takes the parent's size, so frameWidth and frameHeight also describe the
        // target.
        targetWindow.setSize(parentWindow.getSize());

        // where'd we be to move further right?
        int startX = parentWindow.getLocation().x;
        int startY = parentWindow.getLocation().y;
        int frameWidth = parentWindow.getWidth();
        int frameHeight = parentWindow.getHeight();

        int targetX;
        int targetY;

        // room to the right?
        if (startX + frameWidth + OFFSET_X > screenWidth) {
            targetX = startX - OFFSET_X;
        } else {
            targetX = startX + OFFSET_X;
        }

        // room below?
        if (startY + frameHeight + OFFSET_Y > screenHeight) {
            targetY = startY - OFFSET_Y;
        } else {
            targetY = startY + OFFSET_Y;
        }

        targetWindow.setLocation(targetX, targetY);
    }

    /**
     * Implementation of the look and feel listener, to set a new look and feel name to all known windows.
     */
    @Override
    public void lafHasChanged(String newLookAndFeel) {
        windows.forEach(window -> window.updateLookAndFeel(newLookAndFeel));
    }

    /**
     * Public access to fire table title changes to all windows.
     * <p>
     *
     * This method is required when a main window changes its file name and this change should appear in all other
     * windows' menus.
     */
    public void fireWindowTitlesChanged() {
        // Each window rebuilds its own windows menu, so every menu lists the current set of
        // titles.
        windows.forEach(MainWindow::createWindowsMenu);
    }
}
