package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.kernels.KernelReadEuxFile;
import de.fenbebex.eur.kernels.KernelReadEuxFileAsRunnable;
import de.fenbebex.guitools.ProgressBarForRunnable;
import de.fenbebex.guitools.RunnableResultReceiver;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.TransferBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Frame;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Erzeugt einen neuen ProgressBalken, der den Importvorgang im Hintergrund {@link KernelReadEuxFileAsRunnable}
 * ausführt, überwacht und danach die gelieferten Daten verarbeitet.
 */
public class ProgressBarForReadEuxFile
		extends ProgressBarForRunnable<KernelReadEuxFileAsRunnable>
		implements RunnableResultReceiver<KernelReadEuxFileAsRunnable> {

	private final DataCenter dataCenter;
	
	private Runnable onFailure;
	private Runnable onSuccess;

	/**
	 *
	 * @param parent - übergeordnetes Fenster
	 * @param fileToOpen - Filename
	 * @param dataCenter - die Datenverwaltung
	 */
	public ProgressBarForReadEuxFile(Frame parent, String fileToOpen, DataCenter dataCenter) {
		super(parent, new KernelReadEuxFileAsRunnable(
				new KernelReadEuxFile(fileToOpen)));
		this.dataCenter = dataCenter;
		// This object acts as its own receiver, so processResult handles the worker's outcome.
		setResultReceiver(this);
		setTitle(TextPool.getString("titleAppNameX11"));

	}

	/**
	 * Verarbeitet das Ergebnis des Hintergrund-Importvorgangs. Die Rohdaten werden an den
	 * {@link FileDataHandler} übergeben, der sie in das DataCenter übernimmt.
	 *
	 * @param result Das KernelReadEuxFileAsRunnable mit den Daten als TransferBundle, die der Kernel zurückgibt
	 */

	@Override
	@SuppressFBWarnings("DM_EXIT")
	public void processResult(KernelReadEuxFileAsRunnable result) {
		// Exception behandeln:
		Exception e = result.getKernelException();
		// Kernel failure: shows the exception message, or a generic read error when that message
		// is null or empty, then stops.
		if (e != null) {
			LoggingManager.logException(getClass(), e);
			String message = e.getMessage();
			if ((message == null) || message.isEmpty()) {
				message = TextPool.getString("msgReadError");
			}
			JOptionPane.showMessageDialog(
					getParent(),
					message,
					TextPool.getString("titleErrorMessage"),
					JOptionPane.ERROR_MESSAGE
			);
			if (onFailure != null) {
				onFailure.run();
			}
			return;
		}

		try {
			TransferBundle kernelResult = result.getKernelResult();
			if (kernelResult != null) {
				// A null result skips loading and the MESSAGES lookup below.
				FileDataHandler.getAllDataFromKernel(dataCenter, kernelResult);
			}
		} catch (Exception ex) {
			LoggingManager.logException(getClass(), ex);
			String message = TextPool.getString("msgErrorGettingDataFromKernel");
			JOptionPane.showMessageDialog(
					getParent(),
					message,
					TextPool.getString("titleErrorMessage"),
					JOptionPane.ERROR_MESSAGE
			);
			if (onFailure != null) {
				onFailure.run();
			}
			return;
		}

		// The message list is read a second time from the kernel result, if it is present
		// there.
		final TransferBundle bundle = result.getKernelResult();
		@SuppressWarnings("unchecked") final List<String> messages = (bundle == null) ? null : (List<String>) bundle
																						  .get("MESSAGES");
		if ((messages != null) && !messages.isEmpty()) {
			StringBuilder builder = new StringBuilder("<html><ul><li>");
			for (String s : messages) {
				builder.append(s).append("</li><li>");
			}
			// Removes the last "<li>" (4 characters) left by the loop before the list is closed.
			// Example: for ["a"] the text becomes "<html><ul><li>a</li></ul></html>".
			builder.delete(builder.length() - 4, builder.length());
			builder.append("</ul></html>");
			// Kernel messages are shown, but the load still counts as a success and onSuccess runs
			// afterwards.
			JOptionPane.showMessageDialog(
					getParent(),
					builder,
					TextPool.getString("titleErrorMessage"),
					JOptionPane.ERROR_MESSAGE
			);
		}
		if (onSuccess != null) {
			onSuccess.run();
		}
	}

	public void setOnFailure(Runnable onFailure) {
		this.onFailure = onFailure;
	}

	public void setOnSuccess(Runnable onSuccess) {
		this.onSuccess = onSuccess;
	}
}
