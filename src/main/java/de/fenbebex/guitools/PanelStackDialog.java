/*
 * Shows a modal dialog that stacks the added panels above an OK and Cancel button row and records
 * how it was closed. Callers add panels first, then call setVisible, which lays the panels out and
 * blocks until the dialog is disposed. OK asks every panel to save its data before closing. Cancel
 * and Escape close without saving. getResult then reports the outcome.
 */
package de.fenbebex.guitools;

import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PanelStackDialog extends JDialog {
    /**
     * These are the values getResult can return; until a button is pressed the result field holds
     * 0, which matches neither.
     */
    public static final int OK_RESULT = 1;
    public static final int CANCEL_RESULT = 2;

    private Frame parent;
    /**
     * The order in which panels were added sets both their top-to-bottom placement and the order
     * in which their data is saved.
     */
    private List<StandardDialogPanel> panels = new ArrayList<StandardDialogPanel>();
    private JButton okButton, cancelButton;
    private int result;

    public PanelStackDialog(Frame parent, final String title) {
        super(parent, title);
        setModal(true);
        this.parent = parent;

        setLayout(new BorderLayout(0, 10));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okButton = new JButton(new AbstractAction(TextPool.getString("buttonOk")) {
            public void actionPerformed(ActionEvent e) {
                // Every panel saves before the result is set and the dialog disposed, so a caller
                // that sees OK_RESULT can read the saved data from each panel.
                for(StandardDialogPanel sdp : panels) {
                    sdp.saveDialogData();
                }
                result = OK_RESULT;
                dispose();
            }
        });
        cancelButton = new JButton(new AbstractAction(TextPool.getString("buttonCancel")) {
            public void actionPerformed(ActionEvent e) {
                result = CANCEL_RESULT;
                dispose();
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // The Center region stays empty until setVisible fills it with the panel stack.
        add("South", buttonPanel);

        addCancelByEscapeKey();
        // Enter pressed inside the dialog runs the OK action as well.
        getRootPane().setDefaultButton(okButton);
    }

    public void addPanel(StandardDialogPanel panel) {
        panels.add(panel);
        // Each panel receives the same action the OK button runs, so it can save and close the
        // dialog as if OK were pressed.
        panel.setOkAction(okButton.getAction());
    }

    /**
     * The stack is built from the panels present at this moment, so addPanel must come first, and
     * each call adds a fresh stack to the Center region; panels go in column 0, one per row, from
     * row 0.
     */
    public void setVisible(boolean visibility) {
        GridBagLayout gbl = new GridBagLayout();
        JPanel panelStack = new JPanel(gbl);

        int y = 0;
        for(StandardDialogPanel sdp : panels) {
            GuiTools.addComponent(panelStack, gbl, sdp.getComponent(), 0, y++, 1, 1, 0.0, 0.0);
        }
        add("Center", panelStack);

        // Packing after the stack is added sizes the dialog to its panels; because the dialog is
        // modal, super.setVisible(true) blocks until it is disposed.
        pack();
        setLocationRelativeTo(parent);
        super.setVisible(visibility);
    }

    public int getResult() {
        return result;
    }


    private void addCancelByEscapeKey() {
        final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        int noModifiers = 0;
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
        // Using the root pane's ancestor-of-focused map lets Escape work whichever component
        // inside the dialog has focus; false in the keystroke makes it fire on key press.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(escapeKey, CANCEL_ACTION_KEY);
        AbstractAction cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The dialog closes without saving or setting result, so result keeps its earlier
                // value, 0 if no button was pressed.
                closeDialog();
            }
        };
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
    }

    private void closeDialog() {
        dispose();
    }
}
