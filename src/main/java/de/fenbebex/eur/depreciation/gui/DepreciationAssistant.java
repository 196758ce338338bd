/*
 * Builds a dialog panel in which a receipt's depreciation method is chosen and configured, with a
 * table that recalculates as inputs change. setupStrategies creates four candidate strategies in a
 * fixed order and wraps each in an editor from the factory; the candidate whose class matches the
 * given strategy is rebuilt around that strategy. createComponentTree lays out the table, the card
 * panels keyed by candidate index and the initial observer registrations, and connectListeners
 * then wires the checkbox, the type combo box and the purchase date. Notifications from the
 * observed strategy and the extra depreciation refresh the table, saveDialogData hands the
 * selected candidate to the receipt, and dispose removes this panel as observer.
 */
package de.fenbebex.eur.depreciation.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.ExtraDepreciationByPercent;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.renderer.MoneyCellRenderer;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.guitools.components.PushUpPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.tools.observer.StrongObservable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import net.nextencia.dj.swingsuite.SwingSuiteUtilities;

public class DepreciationAssistant extends AbstractStandardDialogPanel implements Observer {
  
  /**
   * Candidate strategies; an index here is also the combo box index, the editor index and the card
   * name in settingsPanel.
   */
  private AbstractDepreciationStrategy[] testStrategies;
  /**
   * Starts as the strategy passed in, becomes the editor's strategy of the same class in
   * setupStrategies, and is replaced by the combo box listener on every type change.
   */
  private AbstractDepreciationStrategy currentStrategy;
  /**
   * One instance shared by every candidate while the checkbox is selected, so switching the type
   * keeps the extra depreciation's edits.
   */
  private ExtraDepreciation extraDepreciation;
  private final AbstractReceipt receipt;
  
  private final JComboBox<String> strategyTypeInput = new JComboBox<String>(TextPool.getArray("DEPRECIATION_TYPES")); // NOI18N
  private final JCheckBox useExtraDepreciation = new JCheckBox(TextPool.getString("labelUseExtraDepreciation")); // NOI18N
  private final JTabbedPane depreciationSettings = new JTabbedPane();
  private JPanel panelRightTop;
  private JPanel panelRight;
  private final JPanel settingsPanel = new JPanel(new CardLayout());
  private final JPanel extraDepreciationPanel = new JPanel(new CardLayout());
  private final JDateChooser purchaseDateInput = new JDateChooser();
  private ExtraDepreciationEditPanel editorExtraDepreciation;
  private AbstractDepreciationEditor editorDepreciation[];
  private JTableExtended calculationTable;
  private DepreciationStrategyCalculationTableModel tableModel;
  
  /**
   * When false, dialogOpens disables the input panels and saveDialogData returns without touching
   * the receipt.
   */
  private final boolean editAllowed;
  private final LocalizationManager localizationManager;
  private final DataCenter dataCenter;
  private final BusinessYear currentYear;
  
  /**
   * Standardkonstruktor
   *
   * @param currentStrategy Die zu editierende Abschreibungsform
   */
  public DepreciationAssistant(final AbstractDepreciationStrategy currentStrategy, final AbstractReceipt receipt, 
      final DataCenter dataCenter, final LocalizationManager localizationManager) {
    // Editing is allowed by default.
    this(currentStrategy, receipt, dataCenter, localizationManager, true);
  }
  
  public DepreciationAssistant(final AbstractDepreciationStrategy currentStrategy, final AbstractReceipt receipt, 
      final DataCenter dataCenter, final LocalizationManager localizationManager, final boolean editAllowed) {
    this.dataCenter = dataCenter;
    this.currentYear = dataCenter.getBusinessYear();
    this.localizationManager = localizationManager;
    this.editAllowed = editAllowed;
    this.currentStrategy = currentStrategy;
    this.receipt = receipt;
    // The order is required: createComponentTree reads the editors and candidates built by
    // setupStrategies, and connectListeners runs last so that setting initial values does not fire
    // listeners.
    setupStrategies();
    createComponentTree();
    connectListeners();
  }
  
  private void setupStrategies() {
    final BusinessYear startYear = currentStrategy.getStartYear(); 
    final int numYears = currentStrategy.getNumYears();
    final Date originalReceiptDate = currentStrategy.getOriginalReceiptDate();
    
    // Prozentsatz für die degressive Abschreibung ermitteln
    final BigDecimal percent = new BigDecimal(250).setScale(2).divide(new BigDecimal(numYears), RoundingMode.HALF_UP);
    
    // Jahr ermitteln, ab dem degressiv in linear umgestellt werden wird
    BusinessYear startYearLinear = startYear.followingYear(numYears - EurConstants.ONEHUNDRED.divide(percent, RoundingMode.HALF_UP).intValue() + 1);
    // The offset is numYears minus the truncated quotient of one hundred divided by the percent,
    // plus one; for numYears 10 the percent is 25.00, the quotient 4 and the linear switch falls
    // seven years after the start. A quotient whose intValue is 0 would give numYears plus one,
    // which this clamps to numYears. numYears must not be zero, otherwise the percent division
    // throws ArithmeticException.
    if (!startYearLinear.isBeforeOrEqual(startYear.followingYear(numYears))) {
      startYearLinear = startYear.followingYear(numYears);
    }
    
    // The order below must match the item order of the combo box, because selection indexes this
    // array directly.
    testStrategies = new AbstractDepreciationStrategy[4];
    
    // Grundmuster für lineare Abschreibung erzeugen (dies muss die erste Strategie sein!)
    testStrategies[0] = new LinearDepreciationStrategy(startYear, numYears, receipt, originalReceiptDate, currentYear);
    
    // Grundmuster für degressive Abschreibung erzeugen (dies muss die zweite  Strategie sein!)
    final SettingsCluster settings = dataCenter.getDepreciationSettings(DecliningBalanceDepreciationStrategy.class); 
    // The computed percent is used unless the configured maxValue is lower; with numYears 5 the
    // computed 50.00 is replaced whenever maxValue is below 50.00.
    BigDecimal decliningPercent = percent;
    final BigDecimal decliningMaxPercent = (BigDecimal) settings.getSetting("maxValue").getCurrentValue(); // NOI18N
    if (Numbers.isNegative(decliningMaxPercent.subtract(decliningPercent))) {
      decliningPercent = decliningMaxPercent;
    }
    testStrategies[1] = new DecliningBalanceDepreciationStrategy(startYear, numYears, decliningPercent, startYearLinear, receipt);
    
    // Grundmuster für Festbeträge erzeugen (dies muss die dritte Strategie sein!)
    testStrategies[2] = new DefinedAmountsDepreciationStrategy(startYear, numYears, receipt);
    
    // Grundmuster für GWG erzeugen(dies muss die vierte Strategie sein!)
    testStrategies[3] = new NullDepreciationStrategy(startYear);
    // This constructor takes no receipt, so the receipt is attached afterwards like the others
    // receive it in their constructors.
    testStrategies[3].setMasterReceipt(receipt);
    
    final DepreciationEditorFactory factory = new ConcreteDepreciationEditorFactory();
    editorDepreciation = new AbstractDepreciationEditor[testStrategies.length];
    // Each candidate gets an editor; for the candidate whose class equals the given strategy's
    // class exactly, that editor is replaced by one built on the given strategy. The slot then
    // takes the editor's strategy, so the array, editor and table all refer to the same object.
    for (int i = 0; i < testStrategies.length; i++) {
      editorDepreciation[i] = factory.getDepreciationEditor(dataCenter, testStrategies[i], receipt, localizationManager);
      if (currentStrategy.getClass() ==  testStrategies[i].getClass()) {
        editorDepreciation[i] = factory.getDepreciationEditor(dataCenter, currentStrategy, receipt, localizationManager);
        currentStrategy = editorDepreciation[i].getDepreciationStrategy();
      }
      testStrategies[i] = editorDepreciation[i].getDepreciationStrategy();
    }
    // Expiry date and reason come from the given strategy, so they survive a change of
    // depreciation type.
    for (final AbstractDepreciationStrategy strategy : testStrategies) {
      strategy.setExpiresDate(currentStrategy.getExpiresDate());
      strategy.setExpiresReason(currentStrategy.getExpiresReason());
    }

    // The existing extra depreciation's original amount is reset to the receipt amount excluding
    // tax, and the same object is set on every candidate.
    if (currentStrategy.hasExtraDepreciation()) {
      final ExtraDepreciation copyOfCurrentExtraDepreciation = currentStrategy.getExtraDepreciation().getCopy(); 
      copyOfCurrentExtraDepreciation.setOriginalAmount((BigDecimal) receipt.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX));
      editorExtraDepreciation = new ExtraDepreciationEditPanel(copyOfCurrentExtraDepreciation, dataCenter, localizationManager);
      for (final DepreciationStrategy strategy : testStrategies) {
        strategy.setExtraDepreciation(copyOfCurrentExtraDepreciation);
      }
    } else {
      // Without an extra depreciation a percent-based one is prepared for the editor, running from
      // the start year for the configured maxYears or 5 when that setting is null; candidates only
      // receive it when the checkbox is selected.
      final SettingsCluster extraDepSettings = dataCenter.getDepreciationSettings(ExtraDepreciation.class);
      final Integer extraDepNumYears = (Integer) extraDepSettings.getSettingValue("maxYears");
      final ExtraDepreciationByPercent newExtraDepreciation = new ExtraDepreciationByPercent(currentStrategy.getStartYear(), extraDepNumYears != null ? extraDepNumYears : 5);
      newExtraDepreciation.setOriginalAmount((BigDecimal) receipt.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX));
      editorExtraDepreciation = new ExtraDepreciationEditPanel(newExtraDepreciation, dataCenter, localizationManager);
    }
    
    // The object held by the editor is observed so that its edits refresh the table.
    extraDepreciation = editorExtraDepreciation.getExtraDepreciation();
    extraDepreciation.addObserver(this);
  }
  
  private void createComponentTree() {
    // linker Teil (Berechnungstabelle)
    final JPanel panelLeft = new JPanel(new BorderLayout(0, 10));
    panelLeft.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationCalculation")));
    // The model is switched to another strategy by the combo box listener.
    tableModel = new DepreciationStrategyCalculationTableModel(currentStrategy,
        SettingsManager.getInstance().getDateFormat());
    calculationTable = new JTableExtended(tableModel);
    // Column 0 keeps the default renderer; all later columns are shown as money.
    for (int i = 1; i < tableModel.getColumnCount(); i++) {
      calculationTable.getColumnModel().getColumn(i).setCellRenderer(new MoneyCellRenderer(() -> localizationManager));
    }
    calculationTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panelLeft.add(new JScrollPane(calculationTable), BorderLayout.CENTER); 
    
    
    // rechter, oberer Teil
    panelRight = new JPanel(new BorderLayout(10, 10));
    final JPanel purchaseDatePanel = new JPanel(new BorderLayout(10, 0));
    purchaseDatePanel.add(BorderLayout.WEST, new JLabel(TextPool.getString("labelDatePurchased"))); // NOI18N
    purchaseDatePanel.add(BorderLayout.CENTER, purchaseDateInput);
    
    panelRightTop = new JPanel();
    panelRightTop.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleGeneral"))); // NOI18N
    panelRightTop.setLayout(new GridLayout(3,1, 0, 4));
    panelRightTop.add(purchaseDatePanel);
    panelRightTop.add(strategyTypeInput);
    panelRightTop.add(useExtraDepreciation);
    panelRight.add(panelRightTop, BorderLayout.NORTH);
    
    
    panelRight.add(depreciationSettings, BorderLayout.CENTER);
    
    // alles zusammenbauen
    setLayout(new BorderLayout(0,0));
    final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelLeft, panelRight);
    add(splitPane, BorderLayout.CENTER);
    
    // Panel für Einstellungen der Abschreibungsart erzeugen
    for (int i = 0; i < editorDepreciation.length; i++) {
      editorDepreciation[i].setupPanel();
      final PushUpPanel p = new PushUpPanel(editorDepreciation[i]);
      settingsPanel.add(p, Integer.toString(i));
    }
    
    // Card "0" is an empty placeholder and card "1" the editor; the checkbox switches between
    // them.
    extraDepreciationPanel.add(new JPanel(), "0");
    extraDepreciationPanel.add(editorExtraDepreciation, "1"); // NOI18N
    
    depreciationSettings.insertTab(TextPool.getString("titleDepreciation"), null, settingsPanel, null, 0); // NOI18N
    depreciationSettings.insertTab(TextPool.getString("titleExtraDeprecitaion"), null, extraDepreciationPanel, null, 1); // NOI18N
    
    // aktuelle Abschreibungsform auswählen
    for (int i = 0; i < testStrategies.length; i++) {
      // Selecting here runs before connectListeners, so the item listener does not fire; the
      // matching candidate's observers are therefore registered by hand, the same way the listener
      // does later.
      if (testStrategies[i].getClass() == currentStrategy.getClass()) {
        strategyTypeInput.setSelectedIndex(i);
        setSettingsPanel(Integer.toString(i));
        final StrongObservable observable = testStrategies[i];
        if (observable != null) {
          observable.addObserver(this);
          if (editorDepreciation[i] instanceof Observer) {
            final Observer observer = (Observer) editorDepreciation[i];
            observable.addObserver(observer);
          }
        }
      }
    }
    
    // erweiterte Abschreibung
    useExtraDepreciation.setSelected(currentStrategy.hasExtraDepreciation());
    if (currentStrategy.hasExtraDepreciation()) {
      setExtraDepreciationPanel("1");
    }
    
    // Wert des Kaufdatums setzen
    purchaseDateInput.setCalendar(currentStrategy.getOriginalReceiptDate().toJavaCalendar());
    purchaseDateInput.setDateFormatString(SettingsManager.getInstance().getDateFormat().getFormatString());
  }

  private void connectListeners() {
    // Änderung bei erweiterter Abschreibung
    useExtraDepreciation.addActionListener((final ActionEvent event) -> {
      // The local name shadows the field, which is why the field is reached through
      // DepreciationAssistant.this.
      final boolean useExtraDepreciation = DepreciationAssistant.this.useExtraDepreciation.isSelected();
      setExtraDepreciationPanel(useExtraDepreciation ? "1" : "0");
      // Passing null detaches the extra depreciation from all candidates while the field keeps it,
      // so selecting the checkbox again restores the previous edits.
      for (final DepreciationStrategy ds : testStrategies) {
        ds.setExtraDepreciation(useExtraDepreciation ? extraDepreciation : null);
      }
      updateCalculation();
    });
      
    // Listener, um Abschreibungsart zu ändern
    strategyTypeInput.addItemListener((final ItemEvent e) -> {
      final int item = strategyTypeInput.getSelectedIndex();
      final AbstractDepreciationStrategy selectedStrategy = testStrategies[item];
      final AbstractDepreciationEditor selectedStrategyEditor = editorDepreciation[item];
      setSettingsPanel(Integer.toString(item));
      // bisherige Beobachtung des Rechners löschen
      for (final DepreciationStrategy ds : testStrategies) {
        if (ds instanceof StrongObservable) {
          final StrongObservable observable = (StrongObservable) ds;
          observable.deleteObserver(DepreciationAssistant.this);
          for (final AbstractDepreciationEditor editor : editorDepreciation) {
            if (editor instanceof Observer) {
              observable.deleteObserver((Observer) editor);
            }
          }
        }
      }
      if (selectedStrategy instanceof StrongObservable) {
        final StrongObservable observable = (StrongObservable) selectedStrategy;
        observable.addObserver(DepreciationAssistant.this);
        if (selectedStrategyEditor instanceof Observer) {
          observable.addObserver((Observer) selectedStrategyEditor);
        }
      }
      // The model then reads the newly selected candidate; the previous candidate keeps its own
      // settings if chosen again.
      currentStrategy = selectedStrategy;
      tableModel.setDepreciationStrategy(selectedStrategy);
    });
        

    // Listener auf das Kaufdatum
    purchaseDateInput.getDateEditor().addPropertyChangeListener("date", (final PropertyChangeEvent e) -> { // NOI18N
      // Every candidate receives the new date so a later type change keeps it, then the type
      // selection is re-evaluated.
      final Date newDate = Date.getDate(purchaseDateInput.getCalendar());
      for (final DepreciationStrategy ds : testStrategies) {
        ds.setOriginalReceiptDate(newDate, currentYear);
      }
      enableStrategyTypeSelection();
    });
  }
  
  private void enableStrategyTypeSelection() {
    // Enabled only while the current business year is not after the strategy's start year.
    strategyTypeInput.setEnabled(currentYear.isBeforeOrEqual(currentStrategy.getStartYear()));
  }
  
  private void setSettingsPanel(final String title) {
    final CardLayout cl = (CardLayout) settingsPanel.getLayout();
    cl.show(settingsPanel, title);
  }
  
  private void setExtraDepreciationPanel(final String title) {
    final CardLayout cl = (CardLayout) extraDepreciationPanel.getLayout();
    cl.show(extraDepreciationPanel, title);
  }
  
  @Override
  public void dialogOpens() {
    SwingSuiteUtilities.autoFitTableColumns(calculationTable, Integer.MAX_VALUE);
    // Unless diagnostic functions are active, type and purchase date are locked once depreciation
    // began in an earlier business year.
    if (!SettingsManager.getInstance().isDiagnosticFunctionsActive() &&
        currentStrategy.getStartYear().isBefore(currentYear)) {
      strategyTypeInput.setEnabled(false);
      purchaseDateInput.setEnabled(false);
    }
    if (currentStrategy.hasExtraDepreciation()) {
      final ExtraDepreciation e = currentStrategy.getExtraDepreciation();
      // Checks the years from the start year up to but excluding the current year; if any has a
      // positive extra percent, the checkbox is disabled. For a start two years back, those two
      // years are checked.
      for (BusinessYear year = currentStrategy.getStartYear(); year.isBefore(currentYear); year = year.followingYear()) {
        if (Numbers.isPositive(e.getPercentForYear(year))) {
          useExtraDepreciation.setEnabled(false);
        } 
      }
    }
    // Read-only mode disables every input area but leaves the table usable.
    if (!editAllowed) {
      GuiTools.setAllComponentsEnabled(panelRightTop, false);
      GuiTools.setAllComponentsEnabled(settingsPanel, false);
      GuiTools.setAllComponentsEnabled(extraDepreciationPanel, false);
    }
  }

  @Override
  public void saveDialogData() {
    if (!editAllowed) {
      return;
    }
    // The cast requires each candidate to be a StrongObservable; the registrations are removed
    // before the editors write their data.
    for (final DepreciationStrategy ds : testStrategies) {
      final StrongObservable o = (StrongObservable) ds;
      if (o != null) {
        o.deleteObserver(this);
      }
    }
    // All editors save, not just the selected one; the receipt then receives only the candidate at
    // the selected combo box index.
    for (final AbstractDepreciationEditor editor : editorDepreciation) {
      editor.saveDialogData();
    }
    editorExtraDepreciation.saveDialogData();
    final int item = strategyTypeInput.getSelectedIndex();
    receipt.setDepreciationStrategy(testStrategies[item]);
  }

  @Override
  public String getTitle() {
    // Unlike the other labels, this title is not taken from TextPool.
    return "Assistent"; // NOI18N
  }
  
  private void updateCalculation() {
    // The model rereads its strategy and the columns are refit to the new content widths.
    tableModel.fireTableDataChanged();
    SwingSuiteUtilities.autoFitTableColumns(calculationTable, Integer.MAX_VALUE);
  }

  // Benachrichtigung für Aktualisierungen von der Quelle
  @Override
  public void update(final Observable o, final Object arg) {
    // Source and argument are ignored; any notification leads to a full refresh.
    updateCalculation();
  }
  
  // Alle Beobachter löschen
  @Override
  public void dispose() {
    // Removes this panel from each candidate and from the extra depreciation of candidates that
    // hold one.
    for (final AbstractDepreciationStrategy ds : testStrategies) {
      if (ds.hasExtraDepreciation()) {
        ds.getExtraDepreciation().deleteObserver(this);
      }
      ds.deleteObserver(this);
    }
    // currentStrategy differs from every candidate when no candidate class matched it exactly, so
    // it is cleared separately.
    if (currentStrategy != null) {
      currentStrategy.deleteObserver(this);
    }
  }
}
