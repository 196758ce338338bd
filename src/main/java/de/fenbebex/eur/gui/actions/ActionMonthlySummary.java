/*
 * Lets the user choose which blocks of the monthly summary to build, and whether to include tax
 * accounts, through an OK/Cancel dialog. After confirmation it runs a summary kernel with the
 * selected blocks and shows the resulting HTML. Each checkbox position maps to the enum constant
 * at the same index, so the localized labels must match the enum in count and order.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelMonthlySummary;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.kernel.Kernel;
import de.fenbebex.tools.LoggingManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Action to setup and create a table of totals for each month, for a quarter or a year.
 */
public class ActionMonthlySummary extends AbstractToolbarAction {
  private final JFrame parent;
  private final DataCenter dataCenter;

  /**
   * Constructor.
   * @param parent parent window
   * @param dataCenter holds the file data
   */
  public ActionMonthlySummary(JFrame parent, DataCenter dataCenter) {
    super(TextPool.getString("menuMonthlySummary"),
        JesIcons.getIcon("month.png", IconProvider.Size.SMALL),
        JesIcons.getIcon("month.png", IconProvider.Size.LARGE));
    this.parent = parent;
    this.dataCenter = dataCenter;
    putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    String[] labels = TextPool.getArray("MONTHLY_SUMMARY_BLOCKS");
    // The array is sized by the enum while the loop fills it by label count. The two counts must
    // be equal: extra labels would overflow the array, and too few would leave null entries for
    // the loop at 454.
    JCheckBox[] selectBlocks = new JCheckBox[KernelMonthlySummary.TableBlocks.values().length];
    // One row per label, with a 6-pixel vertical gap.
    JPanel panel1 = new JPanel(new GridLayout(labels.length, 1, 0, 6));
    for (int i = 0; i < labels.length; i++) {
      // Every block starts selected.
      selectBlocks[i] = new JCheckBox(labels[i], true);
      panel1.add(selectBlocks[i]);
    }
    panel1.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleMonthlySummarySelectBlocks")));

    // Tax accounts are excluded unless the user ticks this box.
    JCheckBox selectUseTaxAccounts = new JCheckBox(TextPool.getString("labelMonthlySummaryUseTaxAccounts"), false);
    JPanel panel2 = new JPanel(new GridLayout(1, 1, 0, 6));
    panel2.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleMonthlySummaryTaxAccounts")));
    panel2.add(selectUseTaxAccounts);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(BorderLayout.CENTER, panel1);
    panel.add(BorderLayout.SOUTH, panel2);
    StandardDialog dialog = StandardDialog.createStandardDialog(
        parent,
        TextPool.getString("titleMonthlySummarySelectBlocks"),
        StandardDialog.Buttons.BUTTONS_OK_CANCEL,
        panel);
    dialog.setVisible(true);
    // The checkbox states are read only after the dialog is disposed.
    dialog.dispose();

    if (dialog.isCancelled()) {
      return;
    }
    List<KernelMonthlySummary.TableBlocks> selectedBlocks = new ArrayList<>();
    for (int i = 0; i < selectBlocks.length; i++) {
      if (selectBlocks[i].isSelected()) {
        // Index i maps to the i-th enum constant. For example, ticking boxes 0 and 2 selects the
        // first and third constants.
        selectedBlocks.add(KernelMonthlySummary.TableBlocks.values()[i]);
      }
    }
    boolean includeTaxAccounts = selectUseTaxAccounts.isSelected();
    // If nothing is ticked, an empty block array is passed to the kernel.
    Kernel<HtmlContext> kernel = new KernelMonthlySummary(dataCenter, includeTaxAccounts, selectedBlocks.toArray(new KernelMonthlySummary.TableBlocks[0]));
    HtmlContext html = null;
    try {
      html = kernel.executeWork();
    } catch (Exception e) {
      // A failure is only logged; html stays null, so no view opens.
      LoggingManager.logException(getClass(), e);
    }
    if (html != null) {
      HtmlView.showHTML(html);
    }
  }
}
