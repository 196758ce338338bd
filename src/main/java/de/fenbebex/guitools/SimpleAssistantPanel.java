package de.fenbebex.guitools;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Panels für einen <code>SimpleAssistant</code> müssen dieses Interface
 * implementieren.
 */
public interface SimpleAssistantPanel {
	
	/**
	 * Kann vom <code>SimpleAssistant</code> verwendet werden, um
	 * die Aktionen der Buttons an diesem <code>SimpleAssistantPanel</code> zu
	 * ändern.
	 * @param nextAction Die Aktion, die beim Betätigen des Weiter-Buttons
	 * ausgeführt werden muss.
	 */
	public void setNextAction(Action nextAction);
	
	/**
	 * Wird vom <code>SimpleAssistant</code> eingesetzt, um anzuzeigen, ob
	 * das <code>SimpleAssistantPanel</code> aktuell eingeblendet wird.
	 * @param nowShowing <code>true</code>, wenn das Panel eingeblendet wird,
	 * <code>false</code>, wenn es ausgeblendet wird.
	 */
	public void panelNowShowing(boolean nowShowing);
	
	/**
	 * Set to false when the panel is shown or stepped back from, and to true when the user moves
	 * past it or finishes.
	 */
	public void setFinished(boolean flag);
	
	/**
	 * The assistant saves data only if this returns true for every panel.
	 */
	public boolean isFinished();
	
	/**
	 * Diese Methode wird vom Assistant aufgerufen, wenn der Assistent beendet wird.
	 */
	public void saveDialogData();
	
	/**
	 * Wird vom Assistenten verwendet, um das Panel anzuzeigen.
	 * @return der Titel des Panels
	 */
	public String getTitle();
	
	/**
	 * Wird vom Assistenten verwendet, um das Eingabepanel anzuzeigen.
	 * @return Das Eingabe-<code>JPanel</code>.
	 */
	public JPanel getComponent();
	
	/**
	 * Der Text, der in der Datenanzeige dieses Eingabe-Panels erscheint.
	 * @return den Text für die Anzeige
	 */
	public String getInformationText();
	
	/**
	 * Überprüft, ob ein gerade laufender Dateneingabevorgang abgebrochen
	 * werden darf.
	 * @return darf zum jetzigen Zeitpunkt der Assistent abgebrochen werden?
	 */
	public boolean mayBeCancelled();
	
	/**
	 * Eine Gelegenheit für das SimpleAssistantPanel, um z.B. von Listenern
	 * abzumelden.
	 *
	 */
	public void dispose();

}
