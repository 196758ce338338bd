/*
 * Shows a modal dialog with read-only HTML text in a borderless scroll pane and an OK button that
 * closes it. The dialog is sized from the screen and centred on its parent. Once already queued
 * events have run, the text is scrolled back to the top.
 */
package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SimpleAboutBox extends JDialog {

    public SimpleAboutBox(Window parent, String title, String text) {
        super(parent, title);
        setModal(true);
        getContentPane().setLayout(new BorderLayout(0, 10));
        final JEditorPane jep = new JEditorPane("text/html", text);
        // The text gets the dialog's background colour instead of the editor's own.
        jep.setBackground(getBackground());
        jep.setEditable(false);
        final JScrollPane jsp = new JScrollPane(jep);
        jsp.setBorder(null);
        getContentPane().add("Center", jsp);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));
        getContentPane().add("South", buttonPanel);

        pack();
        // This replaces the packed size with a third of the screen width and half its height, for
        // example 640 by 540 on a 1920 by 1080 screen.
        setSize(Toolkit.getDefaultToolkit().getScreenSize().width / 3, Toolkit.getDefaultToolkit().getScreenSize().height / 2);

        // invokeLater defers the scroll reset until events already queued have run, leaving the
        // view at the top of the text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jsp.getVerticalScrollBar().getModel().setValue(0);
            }
        });

        setLocationRelativeTo(parent);
    }

}
