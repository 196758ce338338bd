/*
 * Lets the user build and arrange the list of calculation plugins inside an assistant dialog,
 * working on a local list built from getCopy of each plugin passed in. Buttons and dialogs add
 * plugins from the standard set, from a remote index, from an import action, or as new HTML or XML
 * plugins. Every change goes through the JList's MutableListModel and sets dataHasChanged.
 * saveDialogData hands the list to the DataCenter and marks its data changed only after a change,
 * while mayBeCancelled asks before discarding changes. The constructor registers the panel as a
 * plugin-list listener and dispose unregisters it, so the two calls must stay paired.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PlainHTMLPlugin;
import de.fenbebex.eur.calculation.plugins.PluginLoader;
import de.fenbebex.eur.calculation.plugins.PluginsListListener;
import de.fenbebex.eur.calculation.plugins.PluginsReceiver;
import de.fenbebex.eur.calculation.plugins.StandardPluginsProvider;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.gui.PluginListRenderer;
import de.fenbebex.eur.calculation.plugins.gui.RemotePluginSelectionPanel;
import de.fenbebex.eur.calculation.plugins.gui.XMLPluginEditPanel;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.gui.actions.ActionImportPlugins;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.MoveListItemAction;
import de.fenbebex.guitools.MutableListModel;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.dialogs.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.nextencia.dj.swingsuite.JComboButton;
import net.nextencia.dj.swingsuite.JWidePopupComboBox;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Serves both as a plugins-list listener, replacing its working list when the DataCenter reports a
 * new one, and as a plugins receiver that appends imported plugins.
 */
public class CalculationPluginEditor extends AbstractSimpleAssistantPanel implements PluginsListListener,
    PluginsReceiver {
  
  /**
   * Dialog for creating or editing an HTML-only plugin.
   */
  private static class PlainHTMLPluginDialog extends JDialog {
    private final JTextField pluginTitleInput = new JTextField(40);
    private final RSyntaxTextArea pluginContents = new RSyntaxTextArea();
    /**
     * Stays null until OK is pressed, so callers read null as cancelled, which also covers closing
     * the window.
     */
    private EurPlugin plugin;
    private final Window parent;
    
    /** 
     * Creates a new PlainHTMLPluginDialog.
     * 
     * @param parent
     */
    public PlainHTMLPluginDialog(Window parent) {
      super(parent, TextPool.getString("titleNewTax")); //$NON-NLS-1$
      // Modal, so setVisible in the callers blocks until dispose and getPlugin can be read right
      // afterwards.
      this.setModal(true);
      this.parent = parent;
      
      pluginContents.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_HTML);
      
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout(10, 10));
      topPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelPluginTitle"))); //$NON-NLS-1$
      topPanel.add("Center", pluginTitleInput); //$NON-NLS-1$
      
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.add(new JButtonForLambda(TextPool.getString("buttonOk"), e -> {
          // Builds a fresh plugin from the current inputs instead of changing the plugin passed
          // in, so an edit yields a new object.
          plugin = new PlainHTMLPlugin(pluginTitleInput.getText(), new StringBuffer(pluginContents.getText()));
          dispose();
      }));
      buttonPanel.add(new JButtonForLambda(TextPool.getString("buttonCancel"), this::dispose)); //$NON-NLS-1$
      
      final Dimension rtextPaneSize = new Dimension(400, 300);
      RTextScrollPane rtextPane = new RTextScrollPane(pluginContents);
      rtextPane.setMinimumSize(rtextPaneSize);
      rtextPane.setPreferredSize(rtextPaneSize);
      
      JPanel centerPanel = new JPanel(new BorderLayout(10, 10));
      centerPanel.add("Center", rtextPane); //$NON-NLS-1$
      centerPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelPluginContents"))); //$NON-NLS-1$
      
      this.setLayout(new BorderLayout());
      this.add("North", topPanel); //$NON-NLS-1$
      this.add("Center", centerPanel); //$NON-NLS-1$
      this.add("South", buttonPanel); //$NON-NLS-1$
      
      this.pack();
      this.setLocationRelativeTo(parent);
    }
    
    /** 
     * Creates a new PlainHTMLPluginDialog.
     * 
     * @param parent
     * @param plugin
     */
    public PlainHTMLPluginDialog(Window parent, PlainHTMLPlugin plugin) {
      this(parent);
      
      this.pluginTitleInput.setText(plugin.getPluginTitle());
      this.pluginContents.setText(plugin.getPluginContents(null, null).toString());
      // Packs and recenters again because the filled-in title and text can change the preferred
      // size.
      this.pack();
      this.setLocationRelativeTo(this.parent);
    }
    
    /**
     * @return the plugin
     */
    public EurPlugin getPlugin() {
      return this.plugin;
    }

  }

  private final Window parent;
  private final AccountList<BookingAccount> bookingAccountList;
  private final AccountList<TaxAccount> taxAccountList;
  
  /**
   * Reassigned in pluginsListHasChanged together with a new list model, so any reference to the
   * old list goes stale.
   */
  private List<EurPlugin> pluginList;
  
  private final JList<EurPlugin> pluginListDisplay;
  
  private final JComboButton newButton;
  private final JButton editButton;
  private final JButton removeButton;
  private final JButton convertXMLtoHTMLButton;
  private final JButton loadFromInternetButton;
  
  private final JWidePopupComboBox<PluginLoader> pluginListSelection;
  private final JButton addSelectedPluginButton;
  private final JButton importPluginButton;

  /**
   * Only stored here; the assistant sets and reads it through setFinished and isFinished.
   */
  private boolean isFinished;
  /**
   * Set by every action in this class that changes the list and never cleared; it drives the
   * prompt in mayBeCancelled and the setDataChanged call in saveDialogData.
   */
  private boolean dataHasChanged;
  
  /** The URL with the index for existing plugins on the internet */
  private static final URL SOURCE_URL;
  static {
    URL tempUrl;
    // On a malformed URL the field becomes null, which keeps the internet button disabled in
    // enableButtons.
    try {
      tempUrl = new URL("https://plugins.example/2/plugins.xml"); //$NON-NLS-1$
    } catch (MalformedURLException e) {
      tempUrl = null;
    }
    SOURCE_URL = tempUrl;
  }
  
  /** A map assigning plugin classes to their editor */
  private Map<Class<? extends EurPlugin>, Function<EurPlugin, EurPlugin>> editorMap;

  private final DataCenter dataCenter;

  /** 
   * Creates a new CalculationPluginEditor.
   * 
   * @param parent
   * @param dataCenter
   * @param pluginList
   */
  public CalculationPluginEditor(Window parent, DataCenter dataCenter, Collection<EurPlugin> pluginList) {
    this.parent = parent;
    this.dataCenter = dataCenter;
    
    this.bookingAccountList = dataCenter.getBookingAccountList();
    this.taxAccountList = dataCenter.getTaxAccountList();
    
    // A null collection yields an empty list instead of failing.
    if(pluginList != null) {
      this.pluginList = getCopies(pluginList);
    } else {
      this.pluginList = new ArrayList<>();
    }
    
    // The model is built on pluginList, and all later edits go through this model by casting it to
    // MutableListModel.
    this.pluginListDisplay = new JList<>(new MutableListModel<>(this.pluginList));
    this.pluginListDisplay.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.pluginListDisplay.setBorder(BorderFactory.createEtchedBorder());
    this.pluginListDisplay.setCellRenderer(new PluginListRenderer());
    
    // Shows the modal HTML dialog and inserts its result at the top (index 0); cancelling leaves
    // the list and the changed flag as they were.
    Action newHTMLPLuginAction = new ActionForLambda(TextPool.getString("buttonNewHTMLPlugin"), e -> {
        PlainHTMLPluginDialog d = new PlainHTMLPluginDialog(this.parent);
        d.setVisible(true);
        if(d.getPlugin() != null) {
          ((MutableListModel<EurPlugin>) this.pluginListDisplay.getModel()).insertElementAt(d.getPlugin(), 0);
          this.enableButtons();
          this.dataHasChanged = true;
        }
    });
    
    Action newXMLPLuginAction = new ActionForLambda(TextPool.getString("buttonNewXMLPlugin"), e -> {
        // Opens an XML plugin panel with the screen localization, the account lists and an unnamed
        // default title; the dialog is disposed once closed and a non-null result goes to the top
        // of the list.
        XMLPluginEditPanel panel = new XMLPluginEditPanel(this.parent, LocalizationManagerFactory.getScreenLocalization(this.dataCenter), 
            this.bookingAccountList, this.taxAccountList, TextPool.getString("labelPluginUnnamed")); //$NON-NLS-1$
        StandardDialog dialog = new StandardDialog(this.parent, TextPool.getString("titleXMLPluginEdit"), panel); //$NON-NLS-1$
        dialog.setVisible(true);
        dialog.dispose();
        if(panel.getPlugin() != null) {
          ((MutableListModel<EurPlugin>) this.pluginListDisplay.getModel()).insertElementAt(panel.getPlugin(), 0);
          this.enableButtons();
          this.dataHasChanged = true;
        }
    });
    
    JPopupMenu buttonpopup = new JPopupMenu();
    buttonpopup.add(newXMLPLuginAction);
    buttonpopup.add(newHTMLPLuginAction);
    
    this.newButton = new JComboButton(TextPool.getString("buttonNew"), true);
    this.newButton.setArrowPopupMenu(buttonpopup);
    // Clicking the main part of the combo button starts a new XML plugin; the arrow opens the
    // popup offering both XML and HTML.
    this.newButton.addActionListener(newXMLPLuginAction);
    this.editButton = new JButtonForLambda(TextPool.getString("buttonEdit"), this::editPlugin);
    this.removeButton = new JButtonForLambda(TextPool.getString("buttonRemove"), this::removeSelectedPlugin);
    this.convertXMLtoHTMLButton = new JButtonForLambda(TextPool.getString("buttonConvertXMLtoHTMLPlugin"), this::convertSelectedPluginToHTML);
    this.loadFromInternetButton = new JButtonForLambda(TextPool.getString("buttonLoadPluginsFromInternet"), this::loadPluginsFromInternet);
    // The move actions work directly on the JList.
    JButton moveUpButton = new JButton(new MoveListItemAction(this.pluginListDisplay, 
        MoveListItemAction.Direction.MOVE_UP, TextPool.getString("buttonMoveUp")));
    JButton moveDownButton = new JButton(new MoveListItemAction(this.pluginListDisplay, 
        MoveListItemAction.Direction.MOVE_DOWN, TextPool.getString("buttonMoveDown")));

    // Every selection change re-evaluates which buttons are enabled.
    this.pluginListDisplay.addListSelectionListener(e -> this.enableButtons());

    // Seven rows, one for each button added below.
    JPanel buttonPanel = new JPanel(new GridLayout(7, 1, 5, 5));
    buttonPanel.add(this.loadFromInternetButton);
    buttonPanel.add(this.newButton);
    buttonPanel.add(this.editButton);
    buttonPanel.add(this.removeButton);
    buttonPanel.add(this.convertXMLtoHTMLButton);
    buttonPanel.add(moveUpButton);
    buttonPanel.add(moveDownButton);

    JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add("North", buttonPanel);

    GridBagLayout gbl = new GridBagLayout();
    JPanel topPanel = new JPanel(gbl);
    
    this.pluginListSelection = new JWidePopupComboBox<>();
    
    // Filled once from the standard plugins; each entry is a PluginLoader, and its plugin is
    // fetched only when added.
    for(PluginLoader pluginLoader : StandardPluginsProvider.getStandardPlugins()) {
      this.pluginListSelection.addItem(pluginLoader);
    }
    
    this.addSelectedPluginButton = new JButtonForLambda(TextPool.getString("buttonAddNoDots"), this::addSelectedPlugin);
    this.importPluginButton = new JButton(new ActionImportPlugins(this.parent, dataCenter, this));

    // The combo box takes the spare width (weightx 1.0) while both buttons keep their preferred
    // width (weightx 0.0).
    GuiTools.addComponent(topPanel, gbl, this.pluginListSelection, 0, 0, 1, 1, 1.0, 1.0);
    GuiTools.addComponent(topPanel, gbl, this.addSelectedPluginButton, 1, 0, 1, 1, 0.0, 1.0);
    GuiTools.addComponent(topPanel, gbl, this.importPluginButton, 2, 0, 1, 1, 0.0, 1.0);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add("Center", new JScrollPane(this.pluginListDisplay)); //$NON-NLS-1$
    centerPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAllPlugins"))); //$NON-NLS-1$
    this.setLayout(new BorderLayout(10, 10));
    this.add("Center", centerPanel); //$NON-NLS-1$
    this.add("East", rightPanel); //$NON-NLS-1$
    this.add("North", topPanel); //$NON-NLS-1$

    // Must be undone by dispose, which removes this listener again.
    dataCenter.addPluginsListListener(this);

    // Nothing is selected yet, so edit, remove and convert start disabled.
    this.enableButtons();
  }
  
  private List<EurPlugin> getCopies(Collection<EurPlugin> pluginList) {
    // Maps each element through getCopy into a new list.
    return pluginList.stream().map(EurPlugin::getCopy).collect(Collectors.toList());
  }
  
  private void enableButtons() {
    int sel = this.pluginListDisplay.getSelectedIndex();
    this.editButton.setEnabled(sel >= 0);
    this.removeButton.setEnabled(sel >= 0);
    // Conversion is offered only when the selection is an XMLPlugin.
    this.convertXMLtoHTMLButton.setEnabled(sel >= 0 && this.pluginListDisplay.getSelectedValue() instanceof XMLPlugin);
    this.loadFromInternetButton.setEnabled(SOURCE_URL != null);
  }

  /**
   * @return the list of plugins
   */
  public List<EurPlugin> getPluginList() {
    return this.pluginList;
  }

  @Override
  public String getTitle() {
    return TextPool.getString("titleSettingsPlugins"); //$NON-NLS-1$
  }

  @Override
  public boolean isFinished() {
    return this.isFinished;
  }

  @Override
  public void setFinished(boolean finished) {
    this.isFinished = finished;
  }

  @Override
  public void saveDialogData() {
    // The list is handed over even without changes; only the setDataChanged call depends on the
    // flag.
    dataCenter.setPluginList(this.pluginList);
    if(this.dataHasChanged) {
      dataCenter.setDataChanged();
    }
  }

  @Override
  public String getInformationText() {
    return TextPool.getString("informationPluginList"); //$NON-NLS-1$
  }
  
  @Override
  public boolean mayBeCancelled() {
    // Without changes the dialog closes without asking; with changes only a YES answer lets it
    // close.
    if(this.dataHasChanged) {
      int res = JOptionPane.showConfirmDialog(this.parent, TextPool.getString("msgUnsavedData"), //$NON-NLS-1$
          TextPool.getString("titleDialogClosing"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
      return res == JOptionPane.YES_OPTION;
    } else {
      return true;
    }
  }
  
  @Override
  public void dispose() {
    dataCenter.removePluginsListListener(this);
  }

  @Override
  public void pluginsListHasChanged(List<EurPlugin> plugins) {
    // Replaces the list and the model with copies of the reported list; dataHasChanged keeps its
    // value.
    this.pluginList = getCopies(plugins);
    this.pluginListDisplay.setModel(new MutableListModel<>(this.pluginList));
  }

  private void removeSelectedPlugin() {
    // The index is -1 when nothing is selected, and then nothing happens.
    int index = this.pluginListDisplay.getSelectedIndex();
    if(index >= 0) {
      ((MutableListModel<?>) this.pluginListDisplay.getModel()).removeElementAt(index);
      this.enableButtons();
      this.dataHasChanged = true;
    }
  }
  
  private void convertSelectedPluginToHTML() {
    EurPlugin plugin = this.pluginListDisplay.getSelectedValue();
    if(plugin != null) {
      EurPlugin result = null;
      
      if(plugin instanceof XMLPlugin) {
        LocalizationManager reportLocalization = LocalizationManagerFactory.getReportLocalization(this.dataCenter);
        // The new title is the old title plus a localized suffix, and the contents come from the
        // XML plugin's getPluginContents called with the data center and the report localization.
        result = new PlainHTMLPlugin(plugin.getPluginTitle() + " " + //$NON-NLS-1$
            TextPool.getString("pluginTitleConvertedFromXML"),  //$NON-NLS-1$
            plugin.getPluginContents(this.dataCenter, reportLocalization));
      }
      
      if(result != null) {
        int index = this.pluginListDisplay.getSelectedIndex();
        @SuppressWarnings("unchecked")
        MutableListModel<EurPlugin> m = (MutableListModel<EurPlugin>) this.pluginListDisplay.getModel();
        // Inserted right after the original, which stays in place: a selection at index 2 puts the
        // converted plugin at 3.
        m.insertElementAt(result, index + 1);
        this.dataHasChanged = true;
      }
    }
  }

  private void loadPluginsFromInternet() {
    RemotePluginSelectionPanel panel;
    try {
      // If creating the panel throws FileNotFoundException, the method returns without showing
      // anything.
      panel = new RemotePluginSelectionPanel(this.parent, SOURCE_URL, this.dataCenter.getBusinessYear());
    } catch (FileNotFoundException ex) {
      panel = null;
    }
    
    if(panel == null) {
      return;
    }
    
    StandardDialog dialog = new StandardDialog(this.parent, TextPool.getString("titleRemotePlugins"), panel); //$NON-NLS-1$
    dialog.setVisible(true);
    // Read after the modal dialog has closed; null means nothing to add.
    List<EurPlugin> result = panel.getSelectedPlugins();
    
    if(result != null) {
      @SuppressWarnings("unchecked")
      MutableListModel<EurPlugin> m = (MutableListModel<EurPlugin>) this.pluginListDisplay.getModel();
      for(EurPlugin plugin : result) {
        // Inserting each plugin at 0 reverses their order: selecting A, B, C leaves C, B, A at the
        // top.
        m.insertElementAt(plugin, 0);
      }
      this.dataHasChanged = true;
    }
  }


  /**
   * Built lazily on the first edit and reused afterwards; callers get an unmodifiable view. Keys
   * are exact classes.
   */
  private Map<Class<? extends EurPlugin>, Function<EurPlugin, EurPlugin>> initializeEditorMap() {
    if(this.editorMap == null) {
      this.editorMap = new HashMap<>();
      // Opens the HTML dialog filled with the plugin's title and contents and returns its new
      // plugin, or null if OK was not pressed.
      this.editorMap.put(PlainHTMLPlugin.class, (Function<EurPlugin, EurPlugin>) p -> {
        PlainHTMLPluginDialog d = new PlainHTMLPluginDialog(this.parent, (PlainHTMLPlugin) p);
        d.setVisible(true);
        return d.getPlugin();
      });
      // Hands the plugin to an XML edit panel, disposes the dialog after it closes and returns
      // whatever panel.getPlugin yields; editPlugin ignores null.
      this.editorMap.put(XMLPlugin.class, (Function<EurPlugin, EurPlugin>) p -> {
        XMLPluginEditPanel panel = new XMLPluginEditPanel(this.parent, LocalizationManagerFactory.getScreenLocalization(this.dataCenter),
          bookingAccountList, taxAccountList, (XMLPlugin) p);
        Dialog dialog = new StandardDialog(this.parent, TextPool.getString("titleXMLPluginEdit"), panel); //$NON-NLS-1$
        dialog.setVisible(true);
        dialog.dispose();
        return panel.getPlugin();
      });
    }
    return Collections.unmodifiableMap(this.editorMap);
  }
  
  private void editPlugin() {
    EurPlugin plugin = this.pluginListDisplay.getSelectedValue();
    if(plugin != null) {
      EurPlugin result = null;
      Map<Class<? extends EurPlugin>, Function<EurPlugin, EurPlugin>> editorMap = initializeEditorMap();
      // The lookup uses the exact runtime class, so a plugin whose class is not a key finds no
      // editor and the edit button does nothing.
      Function<EurPlugin, EurPlugin> editor = editorMap.get(plugin.getClass());
      if(editor != null) {
        // The editor works on a copy, so the listed plugin is untouched when editing yields null.
        result = editor.apply(plugin.getCopy());
        if(result != null) {
          int index = this.pluginListDisplay.getSelectedIndex();
          @SuppressWarnings("unchecked")
          MutableListModel<EurPlugin> m = (MutableListModel<EurPlugin>) this.pluginListDisplay.getModel();
          // Replaces the entry at the same position by removing and then inserting: an edited
          // plugin at index 4 stays at 4.
          m.removeElementAt(index);
          m.insertElementAt(result, index);
          this.dataHasChanged = true;
        }
      }
    }
  }

  private void addSelectedPlugin() {
    // The cast is needed because getSelectedItem returns Object.
    PluginLoader pluginToAdd = (PluginLoader) this.pluginListSelection.getSelectedItem();
    
    // With no selection, or a loader that yields no plugin, nothing is added.
    if(pluginToAdd == null || pluginToAdd.getPlugin() == null) {
      return;
    }

    ((MutableListModel<EurPlugin>) this.pluginListDisplay.getModel()).insertElementAt(pluginToAdd.getPlugin(), 0);
    this.enableButtons();
    this.dataHasChanged = true;
  }

  @Override
  public void handleNewPlugins(List<EurPlugin> plugins) {
    // Imported plugins are appended at the end, while every other addition goes to the top.
    for(EurPlugin plugin : plugins) {
      ((MutableListModel<EurPlugin>) this.pluginListDisplay.getModel()).addElement(plugin);
    }
    this.enableButtons();
    this.dataHasChanged = true;
  }

}
