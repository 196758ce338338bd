/*
 * A modal dialog that embeds a save-type JFileChooser and adds a compression check box below it.
 * The dialog listens to the chooser's approve and cancel commands, stores the chosen file or null
 * and hides itself. Callers then read getSelectedFile or getSelectedFileName and doUseCompression.
 */
package de.fenbebex.eur.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class JesFileSaveDialog extends JDialog implements ActionListener {

    private final JPanel optionsPanel;
    private final JFileChooser fileChooser;
    private final JCheckBox saveCompressed = new JCheckBox(TextPool.getString("labelUseCompression"));

    /**
     * Null until a file is approved and set back to null on cancel; closing the window without
     * either button leaves it unchanged.
     */
    private File selectedFile;

    public JesFileSaveDialog(Frame parent, String startDirectory) {
        // Passing true makes the dialog modal, so setVisible(true) blocks until actionPerformed
        // hides it.
        super(parent, true);

        this.setTitle(TextPool.getString("titleSaveData"));

        this.fileChooser = new JFileChooser(startDirectory);
        this.fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        this.fileChooser.addActionListener(this);

        this.optionsPanel = new JPanel();
        this.optionsPanel.setLayout(new BoxLayout(this.optionsPanel, BoxLayout.Y_AXIS));
        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleOptions")));
        this.optionsPanel.add(this.saveCompressed);

        this.setLayout(new BorderLayout());

        this.add(this.fileChooser, BorderLayout.CENTER);
        this.add(this.optionsPanel, BorderLayout.SOUTH);

        this.pack();

        this.setLocationRelativeTo(parent);
    }

    public File getSelectedFile() {
        return this.selectedFile;
    }

    /**
     * Returns the absolute path of the approved file, or null when none is set.
     */
    public String getSelectedFileName() {
        if (this.getSelectedFile() != null) {
            return this.selectedFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public void setUseCompression(boolean useCompression) {
        this.saveCompressed.setSelected(useCompression);
    }

    public boolean doUseCompression() {
        return this.saveCompressed.isSelected();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Approve and cancel are the only chooser commands handled; both hide the dialog, and any
        // other command is ignored.
        if (JFileChooser.APPROVE_SELECTION.equals(command)) {
            this.selectedFile = this.fileChooser.getSelectedFile();
            this.setVisible(false);
        }
        if (JFileChooser.CANCEL_SELECTION.equals(command)) {
            this.selectedFile = null;
            this.setVisible(false);
        }
    }

}
