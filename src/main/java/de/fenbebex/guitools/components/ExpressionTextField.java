/*
 * A text field whose content is an arithmetic expression checked and evaluated by DoubleParser.
 * Listeners on a TextFieldInputUpdater refresh the tooltip and turn the text red while the
 * expression does not parse. getText returns the evaluated result formatted with the tooltip
 * format instead of the raw text.
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.parser.DoubleParser;
import de.fenbebex.parser.DoubleParserImpl;
import de.fenbebex.parser.ScannerImpl;

import java.awt.Color;
import java.io.StringReader;
import java.text.NumberFormat;

import javax.swing.JTextField;

public class ExpressionTextField extends JTextField {
  private Color textColor;
  private NumberFormat tooltipFormat;

  public ExpressionTextField() {
    super();
    connectListeners();
  }

  public ExpressionTextField(int columns) {
    super(columns);
    connectListeners();
  }

  public ExpressionTextField(String text, int columns) {
    super(text, columns);
    // An initial text that does not parse is dropped.
    if (!isValidExpression()) {
      setText("");
    }
    connectListeners();
  }

  public ExpressionTextField(String text) {
    super(text);
    if (!isValidExpression()) {
      setText("");
    }
    connectListeners();
  }

  private void connectListeners() {
    TextFieldInputUpdater updater = new TextFieldInputUpdater(this);
    updater.addListener(textField -> updateTooltip());
    updateTooltip();
    // The foreground is captured once here and restored whenever the text becomes valid again.
    textColor = getForeground();
    updater.addListener(textField -> updateTextColor());
  }

  private void updateTextColor() {
    if (isValidExpression()) {
      setForeground(textColor);
    } else {
      setForeground(Color.RED);
    }
  }

  private void updateTooltip() {
    String outputText;
    // This is the overridden getText, which is empty when the expression fails, so getValue below
    // is only reached for a parsable expression.
    String text = getText();
    if (tooltipFormat != null && !text.isEmpty()) {
      outputText = tooltipFormat.format(getValue());
      setToolTipText(outputText);
    } else {
      setToolTipText(text);
    }
  }

  public boolean isValidExpression() {
    DoubleParser parser = getParser();
    // A fresh parser runs over the raw text. Any exception counts as invalid, and the computed
    // value is discarded.
    try {
      parser.parse();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private DoubleParser getParser() {
    // super.getText reads the raw characters, because the override would format the parsed value
    // and call back into this method.
    String text = super.getText();
    DoubleParser parser = new DoubleParserImpl(new ScannerImpl(new StringReader(text)));
    return parser;
  }

  private double getValue() {
    return getParser().parse();
  }

  @Override
  public String getText() {
    try {
      return tooltipFormat.format(getValue());
    } catch (Exception e) {
      return "";
    }
  }

  public void setTooltipFormat(NumberFormat tooltipFormat) {
    this.tooltipFormat = tooltipFormat;
  }
}
