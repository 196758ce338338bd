/*
 * Lets the user build an ordered list of calculation plugins as one page of an assistant, then
 * stores that list in the shared DataCenter. The constructor copies the incoming plugins into a
 * Vector that the displayed list model is built over. The buttons add plugins from DataProvider's
 * catalog, create or edit them in the modal PluginDialog, remove them, or move them by one
 * position. Most changes then call enableButtons, which recomputes which buttons apply and, once
 * setNextAction has supplied an action, enables it only while the list is non-empty.
 * saveDialogData writes the Vector to DataCenter and marks the data as changed.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.calculation.plugins.AbstractEurPlugin;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.StringBufferPlugin;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DataProvider;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.MutableListModel;
import de.fenbebex.guitools.PushUpPanel;
import de.fenbebex.guitools.SimpleAssistantPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public class PluginEditor extends PushUpPanel implements SimpleAssistantPanel {

  private Frame parent;
  /**
   * Working list of plugins that the list model is built over; getTaxList and saveDialogData both
   * hand out this same Vector.
   */
  private Vector<AbstractEurPlugin> pluginList;
  private JList pluginListDisplay;
  private JButton newButton;
  private JButton editButton;
  private JButton removeButton;
  private JButton moveUpButton;
  private JButton moveDownButton;
  private JComboBox pluginListSelection;
  private JButton applySelectedTaxListButton;
  private JButton importTaxListButton;
  
  /**
   * Changed only through setFinished; nothing in this class sets it on its own.
   */
  private boolean isFinished = false;
  /**
   * Next action of the surrounding assistant; it stays null until setNextAction is called, and
   * enableButtons skips it while it is null.
   */
  private Action okAction = null;

/**
 * Modal editor for one plugin's title and HTML contents. Pressing OK builds a new
 * StringBufferPlugin from both fields; cancelling or closing the window leaves plugin null, which
 * tells callers that nothing should change.
 */
class PluginDialog extends JDialog {
  
    private JTextField pluginTitleInput = new JTextField(40);
    private RSyntaxTextArea pluginContents = new RSyntaxTextArea();
    private EurPlugin plugin = null;
    
    public PluginDialog() {
      // The true flag makes the dialog modal, so setVisible in the callers blocks until dispose is
      // called.
      super(parent, "Neuer Steuersatz", true);
      pluginContents.setSyntaxEditingStyle(
          RSyntaxTextArea.SYNTAX_STYLE_HTML);
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout(10,10));
      topPanel.setBorder(BorderFactory.createTitledBorder("Plugin-Titel"));
      topPanel.add("Center", pluginTitleInput);
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      
      buttonPanel.add(new JButton(new AbstractAction("OK") {
        public void actionPerformed(ActionEvent ev) {
          // A new object is created even when editing, so the plugin given to the second
          // constructor is not modified here; the caller swaps the new one into the list.
          plugin = new StringBufferPlugin(
              pluginTitleInput.getText(),
              pluginContents.getText()
              );
          dispose();
        }
      }));
      buttonPanel.add(new JButton(new AbstractAction("Abbrechen") {
        public void actionPerformed(ActionEvent ev) {
          dispose();
        }
      }));
      JPanel centerPanel = new JPanel(new BorderLayout(10,10));
      // The fixed 400 by 300 minimum and preferred sizes decide how large pack makes the editing
      // area.
      centerPanel.add("Center", new RTextScrollPane(pluginContents) {
        public Dimension getMinimumSize() {
          return new Dimension(400,300);
        }
        public Dimension getPreferredSize() {
          return new Dimension(400,300);
        }
      });
      centerPanel.setBorder(BorderFactory.createTitledBorder("Plugin-Inhalt"));
      setLayout(new BorderLayout());
      add("North", topPanel);
      add("Center", centerPanel);
      add("South", buttonPanel);
      pack();
      GuiTools.centerWindow(this);
    }
    
    /**
     * Prefills both fields from an existing plugin, then packs and centers again because the
     * loaded text can change the layout size.
     */
    public PluginDialog(EurPlugin plugin) {
      this();
      pluginTitleInput.setText(plugin.getPluginTitle());
      pluginContents.setText(plugin.getPluginContents().toString());
      pack();
      GuiTools.centerWindow(this);
    }
    
    public EurPlugin getPlugin() {
      return plugin;
    }
    
  }

  /**
   * Stores each incoming plugin's getCopy result rather than the caller's object; a null
   * collection simply gives an empty list.
   */
  public PluginEditor(Window parent, Collection<AbstractEurPlugin> pluginList) {
    
    if (pluginList != null) {
      this.pluginList = new Vector<AbstractEurPlugin>();
      for (AbstractEurPlugin p : pluginList) {
        this.pluginList.add(p.getCopy());
      }
    } else {
      this.pluginList = new Vector<AbstractEurPlugin>();
    }
    pluginListDisplay = new JList(new MutableListModel(this.pluginList));
    pluginListDisplay.setBorder(BorderFactory.createEtchedBorder());
    
    newButton = new JButton(new AbstractAction("Neu...") {
        
        @Override
        public void actionPerformed(ActionEvent ev) {
          PluginDialog d = new PluginDialog();
          d.setVisible(true);
          // A null result means the dialog was cancelled or closed, so the list is left unchanged.
          if (d.getPlugin() != null) {
            ((MutableListModel)pluginListDisplay.getModel()).addElement(d.getPlugin());
            enableButtons();
          }
        }
    });
      
    editButton = new JButton(new AbstractAction("Bearbeiten...") {
        @Override
      public void actionPerformed(ActionEvent e) {
        EurPlugin plugin =
          (EurPlugin)pluginListDisplay.getSelectedValue();
        if (plugin != null) {
          PluginDialog d = new PluginDialog(plugin);
          d.setVisible(true);
          if (d.getPlugin() != null) {
            // The edited plugin replaces the old one at the same index, removed first and then
            // inserted, so the order of the other plugins is kept.
            int index = pluginListDisplay.getSelectedIndex();
            MutableListModel m =
              (MutableListModel)pluginListDisplay.getModel();
            m.removeElementAt(index);
            m.insertElementAt(d.getPlugin(), index);
          }
        }
      }
    });
    
    removeButton = new JButton(new AbstractAction("Löschen") {
      @Override
      public void actionPerformed(ActionEvent ev) {
        // getSelectedIndex gives -1 when nothing is selected, and nothing is removed in that case.
        int index = pluginListDisplay.getSelectedIndex();
        if (index >= 0) {
          ((MutableListModel)pluginListDisplay.getModel()).removeElementAt(index);
          enableButtons();
        }
      }
    });
    
    
    
    // There is no bounds check here because enableButtons enables this button only when sel > 0.
    // For example, index 2 is removed, reinserted at 1 and reselected, so repeated clicks keep
    // moving the same plugin upward.
    moveUpButton = new JButton(new AbstractAction("Nach oben") {
      @Override
      public void actionPerformed(ActionEvent ev) {
        int index = pluginListDisplay.getSelectedIndex();
        MutableListModel m = (MutableListModel)pluginListDisplay.getModel();
        Object o = m.getElementAt(index);
        m.removeElementAt(index);
        m.insertElementAt(o, index-1);
        pluginListDisplay.setSelectedIndex(index-1);
        enableButtons();
      }
    });
    
    // Enabled only above the last row. With three plugins and row 1 selected, the plugin moves to
    // row 2 and is reselected, and the button then disables because 2 is the last index.
    moveDownButton = new JButton(new AbstractAction("Nach unten") {
      @Override
        public void actionPerformed(ActionEvent ev) {
          int index = pluginListDisplay.getSelectedIndex();
          MutableListModel m = (MutableListModel)pluginListDisplay.getModel();
          Object o = m.getElementAt(index);
          m.removeElementAt(index);
          m.insertElementAt(o, index+1);
          pluginListDisplay.setSelectedIndex(index+1);
          enableButtons();
        }
      });
    
    // Each selection change refreshes the button states that the edit, remove and move handlers
    // rely on.
    pluginListDisplay.addListSelectionListener(new ListSelectionListener() {
      @Override
    public void valueChanged(ListSelectionEvent e) {
        enableButtons();
      }
    });
    
    JPanel buttonPanel = new JPanel(new GridLayout(5,1,5,5));
    buttonPanel.add(newButton);
    buttonPanel.add(editButton);
    buttonPanel.add(removeButton);
    buttonPanel.add(moveUpButton);
    buttonPanel.add(moveDownButton);
    
    JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add("North", buttonPanel);
    
    GridBagLayout gbl = new GridBagLayout();
    JPanel topPanel = new JPanel(gbl);
    
    // The combo box offers the catalog of ready-made plugins held by DataProvider.
    pluginListSelection = new JComboBox(DataProvider.pluginCollection);
    applySelectedTaxListButton = new JButton(
        new AbstractAction("Hinzufügen...") {
          public void actionPerformed(ActionEvent ev) {
            AbstractEurPlugin pluginToAdd =
                (AbstractEurPlugin)pluginListSelection.getSelectedItem();
            if (pluginToAdd == null)
              return;
            ((MutableListModel)pluginListDisplay.getModel()).addElement(pluginToAdd.getCopy());
            enableButtons();
          }
        });
    importTaxListButton = new JButton("Importieren...");
    GuiTools.addComponent(topPanel, gbl, pluginListSelection, 0, 0, 1, 1, 1.0, 1.0);
    GuiTools.addComponent(topPanel, gbl, applySelectedTaxListButton, 1, 0, 1, 1, 0.0, 1.0);
    GuiTools.addComponent(topPanel, gbl, importTaxListButton, 2, 0, 1, 1, 0.0, 1.0);
    
    setLayout(new BorderLayout(10,10));
    add("Center", new JScrollPane(pluginListDisplay));
    add("East", rightPanel);
    add("North", topPanel);
    // With nothing selected yet, this first call disables edit, remove and both move buttons.
    enableButtons();
  }
  
  /**
   * Derives the button states from the selected index: edit and remove need any selection, up
   * needs a row above, and down needs a row below. For five plugins with sel 4, down is disabled
   * while up stays enabled.
   */
  private void enableButtons() {
    int sel = pluginListDisplay.getSelectedIndex();
    editButton.setEnabled(sel>=0);
    removeButton.setEnabled(sel>=0);
    moveDownButton.setEnabled(
        sel>=0 && sel < pluginListDisplay.getModel().getSize()-1);
    moveUpButton.setEnabled(sel>0);
    // The assistant can only move on once the list holds at least one plugin.
    if (okAction != null) {
      okAction.setEnabled(pluginListDisplay.getModel().getSize() > 0);
    }
  }
  
  /**
   * Returns the working Vector itself, not a copy.
   */
  public Vector<AbstractEurPlugin> getTaxList() {
    return pluginList;
  }

  /*
   * Methods from the SimpleAssistantPanel interface
   */
  
  public JPanel getPanel() {
    return this;
  }
  
  public String getTitle() {
    return "Plugin-Einstellungen";
  }

  public boolean isFinished() {
    return isFinished;
  }
  public void setFinished(boolean finished) {
    isFinished = finished;
  }

  @Override
  public void setNextAction(Action okAction) {
    this.okAction = okAction;
  }

  /**
   * Stores this same Vector object in DataCenter, then flags the data as changed.
   */
  public void saveDialogData() {
    DataCenter.getInstance().setPluginList(pluginList);
    DataCenter.getInstance().setDataChanged(true);
  }
  
  /**
   * German HTML help text for this assistant page, with umlauts written as HTML entities.
   */
  public String getInformationText() {
    return "<h2>Plugins</h2><p>Mit Plugins wird in <b>Jes</b> die Berechnung der Einnahmen-&Uuml;berschu&szlig;-Rechnung realisiert. Sie sollten hier mindestens ein Plugin hinzuf&uuml;gen - und zwar abh&auml;ngig vom gew&auml;hlten Kontenrahmen und den gew&auml;hlten Steuers&auml;tzen. (Siehe Liste im oberen Bereich.)</p><p>Technisch gesehen ist ein <b>Jes</b>-Plugin ein HTML-Dokument mit eingebetteten Berechnungs-Anweisungen. Nach kurzer Einarbeitung k&ouml;nnen Sie auch eigene Plugins entwerfen oder existierende Plugins an eigene Bed&uuml;rfnisse (z.B. neue Konten) anpassen.</p><p>Sie m&uuml;ssen jetzt noch kein Plugin ausw&auml;hlen, k&ouml;nnen dann aber noch keine E&Uuml;R berechnen. Die Auswahl eines Plugins kann jederzeit im Programm nachgeholt werden.</p>";
  }

}
