package de.fenbebex.eur.gui.start;

import de.fenbebex.tools.LoggingManager;

/**
 * Responsible for presenting the {@link StartupDialog}, loading a file if necessary,
 * and displaying the {@link MainWindow}.
 *
 */
public class JesRunnable implements Runnable {

	/**
	 * no args constructor
	 */
	public JesRunnable() {
		super();
	}
	
	@Override
	public void run() {
		// Exceptions are logged instead of escaping, so a failure in the startup sequence does not
		// propagate out of the event thread.
		try {
			Startup.startupInteractionSequence();
		} catch (Exception e) {
			LoggingManager.logException(Jes.class, e);
		}
	}

}
