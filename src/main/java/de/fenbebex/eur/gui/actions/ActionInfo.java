/*
 * Shows the owner's name, company and business year in a small undecorated popup centred on the
 * parent window, with a button that opens the general data dialog. The same HTML text serves as
 * the action's tooltip, and generalDataChanged rebuilds it when that data changes. Each invocation
 * also records a timestamp in an event counter built with 12 and one minute. When that counter
 * notifies its subscriber, the icon switches to a highlighted variant and the settings allow
 * diagnostic functions.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.EventCounter;
import de.fenbebex.eur.gui.GeneralDataListener;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.time.Duration;
import java.time.LocalDateTime;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Action to show some general information.
 */
public class ActionInfo extends AbstractAction implements GeneralDataListener {
  /**
   * Lifetime of the popup in milliseconds: 6000 means the timer disposes the window six seconds
   * after it appears.
   */
  private static final int DISPLAY_MILLISECONDS = 6000;
  private final JFrame parent;
  private final DataCenter dataCenter;
  private final EventCounter eventCounter;

  /**
   * Constructor.
   * @param parent parent window
   * @param dataCenter contains GUI data and user information
   * used to display actual user information
   */
  public ActionInfo(JFrame parent, DataCenter dataCenter) {
    super(TextPool.getString("labelInformation"));

    this.parent = parent;
    this.dataCenter = dataCenter;
    setIcon("info.png");
    // The tooltip is a snapshot of the current data, so it stays stale until generalDataChanged
    // puts a fresh one.
    putValue(Action.SHORT_DESCRIPTION, getInfoText());
    eventCounter = new EventCounter(12, Duration.ofMinutes(1));
    // The counter passes itself to allowDiagnostics. Nothing here resets the highlighted icon or
    // the settings flag afterwards.
    eventCounter.addSubscriber(this::allowDiagnostics);
  }

  private void setIcon(String filename) {
    putValue(Action.SMALL_ICON, JesIcons.getIcon(filename, IconProvider.Size.SMALL));
    putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon(filename, IconProvider.Size.LARGE));
  }

  /**
   * Replaces both icon sizes together, so menu and toolbar views stay consistent.
   */
  private void allowDiagnostics(EventCounter eventCounter) {
    setIcon("info_highlight.png");
    SettingsManager.getInstance().setDiagnosticFunctionsAllowed();
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The timestamp is recorded before the popup is built, so every activation counts even if the
    // window is closed at once.
    eventCounter.addEvent(LocalDateTime.now());

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton editButton = new JButton(JesIcons.getIcon("input.png", IconProvider.Size.SMALL));
    editButton.addActionListener(new ActionDialogGeneralData(parent, dataCenter));
    buttonPanel.add(editButton);

    JLabel label = new JLabel(getInfoText());
    float size = label.getFont().getSize2D();
    // Enlarges the label font by 20 percent; for example, a 12-point font becomes 14.4 points.
    Font derivedFont = label.getFont().deriveFont(size * 1.2f);
    label.setFont(derivedFont);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(BorderLayout.CENTER, label);
    panel.add(BorderLayout.SOUTH, buttonPanel);
    panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    // A JWindow has no title bar or close button, so the timer and the mouse click below are the
    // only ways this code closes it.
    JWindow window = new JWindow(parent);
    window.getContentPane().setLayout(new BorderLayout());
    window.getContentPane().add(BorderLayout.CENTER, panel);
    window.doLayout();
    // The window is packed before setLocationRelativeTo, so centring uses its final size.
    window.pack();
    window.setLocationRelativeTo(parent);

    Timer timer = new Timer(DISPLAY_MILLISECONDS, event -> window.dispose());
    window.addMouseListener(new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // The timer is stopped before disposing, so it does not act on a window the user has
        // already closed.
        timer.stop();
        window.dispose();
      }

      @Override
      public void mouseEntered(MouseEvent e)  {}

      @Override
      public void mouseExited(MouseEvent e)  {}

      @Override
      public void mousePressed(MouseEvent e)  {}

      @Override
      public void mouseReleased(MouseEvent e)  {}
    }
    );
    window.setVisible(true);
    // The timer starts only after the window is visible, so the six seconds count from display.
    timer.start();
  }

  @Override
  public void generalDataChanged() {
    putValue(Action.SHORT_DESCRIPTION, getInfoText());
  }

  private String getInfoText() {
    // The table has three label/value rows, and JLabel and the tooltip both render it as HTML. A
    // colon is added here only after the business-year label.
    return "<html><table cellpadding=\"4\"><tr><td>" + TextPool.getString("labelName") + "</td><td>" + dataCenter.getOwnerName() +
        "</td></tr><tr><td>" + TextPool.getString("labelCompany") + "</td><td>" + dataCenter.getOwnerCompany() +
        "</td></tr><tr><td>" + TextPool.getString("labelBusinessYear") + ":</td><td>" + dataCenter.getBusinessYear() +
        "</td></tr></table></html>";
  }
}
