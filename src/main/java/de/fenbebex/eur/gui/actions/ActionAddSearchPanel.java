package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.search.SavedSearch;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action to add a new search panel to the main window's main search tab. A menu entry for this action created with
 * a saved search has the name of that search.
 * <p>
 *
 * If using the constructor without a search, the panel will be an empty search panel. Otherwise that one clicked at in
 * the menu.
 *
 * @see SavedSearch
 */
public class ActionAddSearchPanel extends AbstractAction {

    /**
     * The main window the action belongs to.
     */
    private final MainWindow mainWindow;

    /**
     * The saved search to be added when performing the action.
     */
    private SavedSearch savedSearch;

    /**
     * Creates a new <code>ActionAddSearchPanel</code> instance for an empty search panel.
     *
     * @param mainWindow The main window the action belongs to.
     */
    public ActionAddSearchPanel(MainWindow mainWindow) {
        // Without a saved search, savedSearch stays null and addSearchPanel gets null, which gives
        // an empty panel.
        super(TextPool.getString("menuAddSearchPanel"));
        putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
        putValue(Action.SMALL_ICON, JesIcons.ICON_MENU_SEARCH);
        putValue(Action.LARGE_ICON_KEY, JesIcons.ICON_SEARCH_LARGE);
        this.mainWindow = mainWindow;
    }

    /**
     * Creates a new <code>ActionAddSearchPanel</code> instance using a saved search.
     *
     * @param mainWindow The main window the action belongs to.
     * @param search The search to be added when performing the action.
     * @param isStandard Whether the search is a standard search, which selects the icons.
     */
    public ActionAddSearchPanel(MainWindow mainWindow, SavedSearch search, boolean isStandard) {
        // Sets the default name and icons first; the lines below then override them with the
        // search's title and icons.
        this(mainWindow);
        putValue(Action.NAME, search.getTitle());
        putValue(Action.SHORT_DESCRIPTION, search.getTitle());
        putValue(Action.SMALL_ICON, isStandard ? JesIcons.ICON_MENU_STANDARD_SEARCH : JesIcons.ICON_MENU_SAVED_SEARCH);
        putValue(Action.LARGE_ICON_KEY, isStandard ? JesIcons.ICON_STANDARD_SEARCH_LARGE : JesIcons.ICON_SAVED_SEARCH_LARGE);
        savedSearch = search;
    }

    /**
     * Adds a new search panel to the main window's main search tab (maintablePanel).
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each action call adds a new panel, even for the same saved search.
        mainWindow.getMainTablePanel().addSearchPanel(savedSearch);
    }

}
