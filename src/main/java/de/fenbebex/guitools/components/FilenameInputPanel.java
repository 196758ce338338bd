/*
 * Lays out an optional left component, a file name text field and a browse button in one row. The
 * text field, filter and start directory are passed to GuiTools.getFileBrowseButton to obtain the
 * button. The accessors and listener methods all go straight to that text field.
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.validators.Validator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class FilenameInputPanel extends JPanel {
  private final JTextField filenameInput = new JTextField();
  private final JButton browseButton;

  public FilenameInputPanel(JComponent leftComponent, FileFilter filter, File directory) {
    setLayout(new BorderLayout(10, 0));
    if (leftComponent != null) {
      add("West", leftComponent);
    }
    add("Center", filenameInput);
    browseButton = GuiTools.getFileBrowseButton(this, filenameInput, filter,
                                                directory);
    add("East", browseButton);
  }

  public FilenameInputPanel(JComponent leftComponent, FileFilter filter, File directory, String buttonText) {
    this(leftComponent, filter, directory);
    this.browseButton.setText(buttonText);
  }

  public String getFilename() {
    return filenameInput.getText();
  }

  public void setFilename(String filename) {
    filenameInput.setText(filename);
  }

  public void addDocumentListener(DocumentListener l) {
    filenameInput.getDocument().addDocumentListener(l);
  }

  public void removeDocumentListener(DocumentListener l) {
    filenameInput.getDocument().removeDocumentListener(l);
  }

  public void addValidator(Validator validator) {
    // No reference to the hook is kept here, so a validator cannot be detached through this panel.
    new ValidatorHook(filenameInput, validator);
  }

  @Override
  public void setEnabled(boolean enabled) {
    filenameInput.setEnabled(enabled);
    browseButton.setEnabled(enabled);
  }
}
