/*
 * Shows a modal dialog that renders HTML text in a read-only, scrollable editor pane, with an OK
 * button and optional extra action buttons. Clicking OK or pressing Escape disposes the dialog.
 * Because the dialog is modal, a caller's setVisible(true) blocks until one of those happens.
 */
package de.fenbebex.guitools.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A simple modal dialog displaying a (HTML) text and a single OK-button.
 * 
 *
 */
public class SimpleTextDisplayDialog extends JDialog {
	
	public SimpleTextDisplayDialog(Window parent, String title, String text) {
		// The cast passes a null array rather than an array holding one null element, so the check
		// in the other constructor skips the extra button row.
		this(parent, title, text, (Action[])null);
	}
	
	public SimpleTextDisplayDialog(Window parent, String title, String text, Action... extraactions) {
		super(parent, title);
		
		setModal(true);
		
		getContentPane().setLayout(new BorderLayout(0, 10));
		// The "text/html" content type makes the pane render the text as HTML rather than plain
		// characters.
		final JEditorPane jep = new JEditorPane("text/html", text);
		jep.setBackground(getBackground());
		jep.setEditable(false);
		final JScrollPane jsp = new JScrollPane(jep);
		jsp.setBorder(null);
		getContentPane().add("Center", jsp);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		final JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bottomButtonPanel.add(new JButton(new AbstractAction("OK") {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();			
			}						
		}));
		buttonPanel.add("South", bottomButtonPanel);
		// Extra buttons go in a row above the OK button; each action supplies its own label and
		// behaviour.
		if (extraactions != null) {
			final JPanel topButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			for(Action action: extraactions) {
				topButtonPanel.add(new JButton(action));
			}
			buttonPanel.add("North", topButtonPanel);
		}
		getContentPane().add("South", buttonPanel);
		pack();
		// This replaces the packed size with a third of the screen width and half its height, so a
		// 1920x1080 screen gives a 640x540 dialog whatever the text length.
		setSize(Toolkit.getDefaultToolkit().getScreenSize().width / 3,
				Toolkit.getDefaultToolkit().getScreenSize().height / 2);
		
		// Abbrechen via ESC
		final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		final int noModifiers = 0;
		// The false argument binds the key press rather than its release.
		KeyStroke escapeKey = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, noModifiers, false );
		// WHEN_IN_FOCUSED_WINDOW fires the binding whichever child component holds focus.
		InputMap inputMap = getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put( escapeKey, CANCEL_ACTION_KEY );
		AbstractAction cancelAction = new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
		    	dispose();
		    }
		};
		getRootPane().getActionMap().put( CANCEL_ACTION_KEY, cancelAction );
		// This runs after pending events, so the scroll position is reset to the top once the pane
		// has been laid out.
		SwingUtilities.invokeLater(() -> jsp.getVerticalScrollBar().getModel().setValue(0));
		// Centring comes after setSize so that it uses the final size.
		setLocationRelativeTo(parent);
	}

}
