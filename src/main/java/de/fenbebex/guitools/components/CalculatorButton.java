/*
 * Shows a calculator icon that, when clicked, opens or closes a small undecorated window just
 * below itself. The window holds an expression field, a clear icon and an OK icon. Confirming a
 * valid expression with OK or Enter hides the window, writes the field's text into the target text
 * field and focuses it, while Escape only hides the window. The window is built once on first use
 * and kept for later toggles, and getCalculatorAction offers the same opening as a reusable
 * action.
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.UIManager;

public class CalculatorButton extends JLabel {
  private static final Icon ICON_CALCULATOR = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/calc.png"));
  private static final Icon ICON_CLEAR = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/clear_left.png"));
  private static final Icon ICON_OK = new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/button_ok.png"));
  private final JTextField targetTextField;
  private JWindow window;
  private Action calculatorAction;
  private NumberFormat tooltipFormat;

  public CalculatorButton(JTextField targetTextField) {
    super(ICON_CALCULATOR);
    this.targetTextField = targetTextField;
    connectListeners();
  }

  private void connectListeners() {
    this.addMouseListener(new MouseListener() {
      @Override
      public void mouseReleased(MouseEvent e) {

      }

      @Override
      public void mousePressed(MouseEvent e) {

      }

      @Override
      public void mouseExited(MouseEvent e) {

      }

      @Override
      public void mouseEntered(MouseEvent e) {

      }

      @Override
      public void mouseClicked(MouseEvent e) {
        handleCalculatorButton();
      }
    });
  }

  /**
   * A click while the window is showing hides it; otherwise the window is shown, and it is built
   * first if it does not exist yet.
   */
  private void handleCalculatorButton() {
    if (window != null && window.isShowing()) {
      window.setVisible(false);
    } else {
      showCalculatorBox();
    }
  }

  /**
   * Walks up the parent chain to the enclosing window, which becomes the popup's owner. The result
   * is null while the button is not inside a window.
   */
  private Window getTopWindow() {
    Container parent = getParent();
    while (parent != null && !(parent instanceof Window)) {
      parent = parent.getParent();
    }
    return (Window)parent;
  }

  private JWindow createInputWindow() {
    JWindow window = new JWindow(getTopWindow());
    Color borderColor = UIManager.getColor("controlText");
    window.getRootPane().setBorder(BorderFactory.createLineBorder(borderColor));
    ExpressionTextField textField = new ExpressionTextField(20);
    // The format is handed over only when the window is built, so a setTooltipFormat call after
    // the first opening does not reach the expression field.
    textField.setTooltipFormat(this.tooltipFormat);

    JLabel labelClear = new JLabel(ICON_CLEAR);
    JLabel labelOk = new JLabel(ICON_OK);
    MouseListener mouseListener = new MouseListener() {
      @Override
      public void mouseReleased(MouseEvent e) {

      }

      @Override
      public void mousePressed(MouseEvent e) {

      }

      @Override
      public void mouseExited(MouseEvent e) {

      }

      @Override
      public void mouseEntered(MouseEvent e) {

      }

      @Override
      public void mouseClicked(MouseEvent e) {
        Component clickedLabel = e.getComponent();
        if (clickedLabel == labelClear) {
          textField.setText("");
        }
        // textField.getText is the ExpressionTextField override, so the target receives the
        // evaluated value formatted with that format, not the typed expression.
        if (clickedLabel == labelOk && textField.isValidExpression()) {
          String input = textField.getText();
          CalculatorButton.this.window.setVisible(false);
          handleOk(input);
        }
      }
    };
    labelClear.addMouseListener(mouseListener);
    labelOk.addMouseListener(mouseListener);
    // OK starts disabled. The input updater below switches it on and off as the text becomes valid
    // or invalid, and the click handler checks validity again anyway.
    labelOk.setEnabled(false);
    KeyListener keyListener = new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {

      }

      @Override
      public void keyReleased(KeyEvent e) {

      }

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getExtendedKeyCode() == KeyEvent.VK_ENTER && textField.isValidExpression()) {
          String input = textField.getText();
          CalculatorButton.this.window.setVisible(false);
          handleOk(input);
        }
        if (e.getExtendedKeyCode() == KeyEvent.VK_ESCAPE) {
          CalculatorButton.this.window.setVisible(false);
        }
      }
    };
    textField.addKeyListener(keyListener);
    new TextFieldInputUpdater(textField, source -> labelOk.setEnabled(textField.isValidExpression()));

    window.setLayout(new FlowLayout());
    window.add(textField);
    window.add(labelClear);
    window.add(labelOk);
    window.pack();
    // Centres the window over the icon, then shifts it down by the icon's height so it opens just
    // below.
    window.setLocationRelativeTo(this);
    Point location = window.getLocation();
    window.setLocation(location.x, location.y + getHeight());
    return window;
  }

  private void showCalculatorBox() {
    if (this.window == null) {
      this.window = createInputWindow();
    }
    this.window.setVisible(true);
  }

  /**
   * Runs after the window is hidden, and the focus request returns keyboard input to the target
   * field.
   */
  private void handleOk(String input) {
    targetTextField.setText(input);
    targetTextField.requestFocus();
  }

  public void setTooltipFormat(NumberFormat tooltipFormat) {
    this.tooltipFormat = tooltipFormat;
  }

  /**
   * Created once and cached, so every caller shares the same action object and its icons.
   */
  public Action getCalculatorAction() {
    if (calculatorAction == null) {
      calculatorAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          showCalculatorBox();
        }
      };
      calculatorAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(GuiTools.class.getResource("/de/fenbebex/guitools/icons/calc32.png")));
      calculatorAction.putValue(Action.SMALL_ICON, ICON_CALCULATOR);
      calculatorAction.putValue(Action.NAME, "Rechner");
    }
    return calculatorAction;
  }
}
