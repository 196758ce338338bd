/*
 * Builds a two-part dialog for editing saved searches. The upper part is a list of copies of the
 * provider's searches, with move, remove, rename and set-standard buttons. The lower part shows
 * the selected search's logical operator and contents, plus an auto-start checkbox. All edits
 * touch only the copies. processResult then replaces the provider's searches with the edited list
 * and hands over the standard mark. getPanels must run before processResult, because it creates
 * the shared fields listManager, standardSearch and chkAutoStart.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SearchesManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.gui.search.SavedSearchRenderer;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.ListManager;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.SingleLineTextInputDialog;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Action to edit the list of saved searches.
 */
public class ActionManageSearches extends StandardDialogAction {
  private static final int SEARCHES_LIST_ROWS = 20;
  private static final int DISPLAY_AREA_ROWS = 8;
  private final SearchesManager provider;
  /**
   * Recreated by every getPanels call and set to null once processResult has copied its list back.
   */
  private ListManager<SavedSearch> listManager;
  /**
   * The copy that carries the standard mark. setSelectedSearchAsStandard clears the previous
   * holder, so at most one copy keeps this reference.
   */
  private SavedSearch standardSearch;
  private JCheckBox chkAutoStart;
  private final DataCenter dataCenter;

  /**
   * Constructor.
   * @param parent parent window
   * @param dataCenter holds the file data
   * @param provider holds the saved searches
   */
  public ActionManageSearches(JFrame parent, DataCenter dataCenter, SearchesManager provider) {
    super(
        TextPool.getString("menuManageSearches"),
        JesIcons.ICON_MENU_MANAGE,
        null,
        parent,
        TextPool.getString("menuManageSearches"));
    this.dataCenter = dataCenter;
    this.provider = provider;
  }

  @Override
  public List<StandardDialogPanel> getPanels() {
    // Read-only area, eight rows high, filled by searchSelected.
    JTextArea displayArea = new JTextArea();
    displayArea.setEditable(false);
    displayArea.setRows(DISPLAY_AREA_ROWS);
    chkAutoStart = new JCheckBox(TextPool.getString("labelSearchAutoStart"));
    StandardDialogPanel bottomPanel = new AbstractStandardDialogPanel() {
      @Override
      public Component getComponent() {
        // The layout is built when getComponent is called, not when the panel is constructed.
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSearchContents")));
        add(BorderLayout.CENTER, new JScrollPane(displayArea));
        add(BorderLayout.SOUTH, chkAutoStart);
        return this;
      }
    };

    List<SavedSearch> searches = provider.getSearches();
    // Reset so that a standard search from an earlier opening of the dialog does not linger.
    standardSearch = null;
    int size = searches.size();
    List<SavedSearch> manageableList = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      // Copies are edited, so the provider's own objects change only through processResult. If
      // several searches are flagged standard, the last one in list order becomes standardSearch.
      SavedSearch search = searches.get(i).getCopy();
      manageableList.add(search);
      if (search.isStandard()) {
        standardSearch = search;
      }
    }
    listManager = new ListManager<>(manageableList);
    listManager.setCellRenderer(new SavedSearchRenderer());
    listManager.getListComponent().setPreferredSize(new Dimension(200, 200));
    listManager.setVisibleRowCount(SEARCHES_LIST_ROWS);
    // "Name" is the key behind Action.NAME, so these calls relabel the list manager's buttons.
    listManager.getMoveUpAction().putValue("Name", TextPool.getString("buttonMoveUp"));
    listManager.getMoveDownAction().putValue("Name", TextPool.getString("buttonMoveDown"));
    listManager.getRemoveAction().putValue("Name", TextPool.getString("buttonRemove"));

    AbstractAction setStandard = new ActionForLambda(TextPool.getString("buttonSetStandardSearch"), this::setSelectedSearchAsStandard);
    // The rename button calls removeSearch, which asks for a new title.
    AbstractAction renameSearch = new ActionForLambda(TextPool.getString("buttonRename"), this::removeSearch);
    // Every selection change refreshes the detail area, the checkbox and the enabled state of both
    // buttons.
    listManager.addListSelectionListener(e -> searchSelected(displayArea, setStandard, renameSearch));
    // The checkbox writes straight onto the selected copy, and does nothing when no copy is
    // selected.
    chkAutoStart.addActionListener(e -> setSelectedSearchAutoStart(chkAutoStart.isSelected()));

    StandardDialogPanel topPanel = listManager.getSimpleManagerPanel(
        TextPool.getString("menuManageSearches"),
        renameSearch,
        setStandard);
    // Called once by hand so the panels show the initial selection state before any selection
    // event fires.
    searchSelected(displayArea, setStandard, renameSearch);

    List<StandardDialogPanel> panels = new ArrayList<>(2);
    panels.add(topPanel);
    panels.add(bottomPanel);
    return panels;
  }

  private void setSelectedSearchAutoStart(boolean selected) {
    SavedSearch search = listManager.getSelectedItem();
    if (search != null) {
      search.setAutoStart(selected);
    }
  }

  private void searchSelected(JTextArea displayArea, AbstractAction setStandard, AbstractAction renameSearch) {
    SavedSearch search = listManager.getSelectedItem();

    if (search != null) {
      LocalizationManager localizationManager = LocalizationManagerFactory.getScreenLocalization(dataCenter);
      // The operator's ordinal indexes the localized array, so the array needs one entry per enum
      // constant in declaration order.
      String logicalOperatorText = TextPool.getArray("SEARCH_LOGICAL_OPERATOR")[search.getLogicalOperator().ordinal()];
      String contents = search.getSearchContentsAsString(dataCenter, localizationManager);
      displayArea.setText(logicalOperatorText + ":\n" + contents);
      // Scrolls back to the top so long contents start at their first line.
      displayArea.scrollRectToVisible(new Rectangle(0, 0));
      chkAutoStart.setSelected(search.isAutoStart());
      chkAutoStart.setEnabled(true);
    } else {
      // With no selection, the area is cleared and the checkbox is unchecked and disabled.
      displayArea.setText(null);
      chkAutoStart.setSelected(false);
      chkAutoStart.setEnabled(false);
    }

    renameSearch.setEnabled(search != null);
    setStandard.setEnabled(search != null);
  }

  @Override
  protected void processResult(List<StandardDialogPanel> panels) {
    // The list in its current order, after any moves and removals.
    List<SavedSearch> items = listManager.getList();
    int size = items.size();
    // The provider is cleared and refilled so that order changes and removals carry over. The
    // edited copies become the provider's searches.
    provider.clearSearches();
    for (int i = 0; i < size; i++) {
      provider.addSearch(items.get(i));
    }
    provider.setStandard(standardSearch);
    // Releases the list manager; the next getPanels call builds a new one.
    listManager = null;
  }

  private void setSelectedSearchAsStandard() {
    SavedSearch search = listManager.getSelectedItem();
    if (search == null) {
      return;
    }

    // Works as a toggle. If copy A is standard, pressing the button on A clears the mark. Pressing
    // it on B moves the mark from A to B.
    if (search == standardSearch) {
      // remove mark 'standard search' if it had been
      // set for this search
      search.setStandard(false);
      standardSearch = null;
    } else {
      // remove mark 'standard search' from previously marked
      // search and put it on the current one
      if (standardSearch != null) {
        standardSearch.setStandard(false);
      }
      search.setStandard(true);
      standardSearch = search;
    }
    // Refreshes the list so the renderer shows the changed marks.
    listManager.refreshList();
  }

  private void removeSearch() {
    SavedSearch search = listManager.getSelectedItem();
    if (search == null) {
      return;
    }
    String title = search.getTitle();
    title = SingleLineTextInputDialog.showInputDialog(
        getParent(),
        TextPool.getString("titleRenameSavedSearch"),
        TextPool.getString("labelSearchName"),
        title,
        false);
    // A cancelled dialog (null) or an empty name leaves the title unchanged.
    if (title != null && !title.isEmpty()) {
      search.setTitle(title);
      listManager.refreshList();
    }
  }
}
