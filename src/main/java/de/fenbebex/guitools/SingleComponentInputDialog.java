package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Ein einfacher Dialog, um ein JComponent zur Auswahl anzubieten.
 * Dieser Dialog ist geeignet, um z.B. eine Auswahl aus einem Baum
 * oder aus einer Tabelle vornehmen zu lassen.
 */
public class SingleComponentInputDialog extends JDialog{
	
	/**
	 * Das JPanel, das im StandardDialog angezeigt wird.
	 */
	static class InputPanel extends AbstractStandardDialogPanel{
		
		private String title;
		private JComponent component;
		private JComponent result;
		
		/**
		 * Legt ein InputPanel für diesen StandardDialog an.
		 * @param title der Titel des InputPanels
		 * @param component die Komponente, die im InputPanel angezeigt wird
		 */
		public InputPanel(String title, JComponent component) {
			super();
			this.title = title;
			this.component = component;
			setBorder(BorderFactory.createTitledBorder(title));
			setLayout(new BorderLayout(10, 0));
			add("Center", component);
		}

		@Override
		public void saveDialogData() {
			// Keeps the component itself as the result, so callers read the selection from it
			// after the dialog closes.
			this.result = component;
		}

		public Component getComponent() {
			return this;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Left empty: any selection is accepted, so OK is never disabled.
		 */
		public void setOkAction(Action okAction) {
		}
		
		public JComponent getResult() {
			return result;
		}
		
	}
	
	
	private SingleComponentInputDialog() {
	}
	
	/**
	 * Öffnet einen Eingabedialog mit der übergebenen Komponente.
	 * @param parent der übergeordnete <code>Frame</code>
	 * @param title der Titel des Dialogs
	 * @param component die anzuzeigende Komponente
	 * @return die Komponente, wenn der Dialog bestätigt wurde, sonst <code>null</code>
	 */
	public static JComponent showInputDialog(
			Frame parent, 
			String title, 
			JComponent component) {
		InputPanel inputPanel = new InputPanel(title, component);
		StandardDialog dialog = new StandardDialog(parent, title, inputPanel);
		// Expected to block until the dialog closes, so the result is read afterwards.
		dialog.setVisible(true);
		// 1: Dialog wurde bestätigt
		if(dialog.getResult() == 1){
			// result is set only in saveDialogData(), so it stays null if the panel did not save.
			return inputPanel.getResult();
		}
		return null;
	}	
	
	

}
