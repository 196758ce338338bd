/*
 * Runs one attachment round trip through the receipt table's popup. A small text file is added to
 * a receipt, the year is saved as a zip and read into a new DataCenter, the attachment is checked,
 * and it is saved under a new name. Before and After switch the global attachment setting on and
 * then restore its old value, because SettingsManager is one shared instance. File choosers and
 * the check's message box are answered through ModalAnswer, registered on the event thread just
 * before the popup item that opens them is clicked.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAddAction;
import de.fenbebex.eur.gui.actions.attachment.AttachmentCheckAction;
import de.fenbebex.eur.gui.actions.attachment.AttachmentSaveAsAction;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 9: an attachment added from the receipt popup is stored in the .eux file, comes back when
 * the file is read, passes the checksum check and can be saved elsewhere.
 */
public class AttachmentJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	/**
	 * The setting as it was before the test; restoreSetting puts it back.
	 */
	private boolean attachmentsAllowed;

	@Before
	public void allowAttachments () {
		attachmentsAllowed = SettingsManager.getInstance ().attachmentsAllowed ();
		SettingsManager.getInstance ().setAttachmentsAllowed (true);
	}

	@After
	public void restoreSetting () {
		SettingsManager.getInstance ().setAttachmentsAllowed (attachmentsAllowed);
	}

	@Test (timeout = 60000)
	public void anAttachmentSurvivesSaveAndReopenWithItsChecksum () throws Exception {
		// The scan's bytes are the reference for both the checksum and the saved copy.
		File scan = tmp.newFile ("beleg.txt");
		Files.write (scan.toPath (), "Quittung 42".getBytes (StandardCharsets.UTF_8));
		File eux = new File (tmp.getRoot (), "year.eux");

		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			AbstractReceipt receipt = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 6, 1), 111, "10.00", "Quittung");
			onEventThread (() -> {
				// The chooser answer is registered before the click that opens the chooser.
				choose (scan);
				driver.popupItem (receipt, AttachmentAddAction.class).doClick ();
			});
			// The attachment arrives in the background, so this polls up to 200 times 50 ms.
			for (int i = 0; i < 200 && !receipt.hasAttachments (); i++) {
				Thread.sleep (50);
			}
			assertEquals ("beleg.txt", receipt.getAttachments ().get (0).getFilename ());
			// Written while the first driver is still open.
			driver.dataCenter.writeAllData (eux.getPath (), false);
		}
		try (ZipFile zip = new ZipFile (eux)) {
			// The .eux file is read as a zip, and with one attachment it must hold exactly two
			// entries.
			assertEquals (2, zip.stream ().map (ZipEntry::getName).count ());
		}

		DataCenter reopened = DataCenter.create ();
		FileDataHandler.readAllData (reopened, eux.getPath ());
		try (ReceiptTableDriver driver = new ReceiptTableDriver (reopened)) {
			// The only receipt of the reopened year.
			AbstractReceipt receipt = reopened.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().findFirst ().get ();
			ModalAnswer<?>[] check = new ModalAnswer<?>[1];
			onEventThread (() -> {
				check[0] = ModalAnswer.option (JOptionPane.OK_OPTION);
				driver.popupItem (receipt, AttachmentCheckAction.class).doClick ();
			});
			check[0].check ();
			// The expected sum is the SHA-1 of the original file in hex with a SHA1: prefix. It
			// fills both slots of the message, so the stored and the recomputed sum must agree.
			String sha1 = "SHA1:" + HexFormat.of ().formatHex (MessageDigest.getInstance ("SHA-1").digest (Files.readAllBytes (scan.toPath ())));
			assertEquals (String.format (TextPool.getString ("msgAttachmentCheckOk"), sha1, sha1), check[0].getMessage ());

			File copy = new File (tmp.getRoot (), "kopie.txt");
			onEventThread (() -> {
				choose (copy);
				driver.popupItem (receipt, AttachmentSaveAsAction.class).doClick ();
			});
			assertTrue (copy.isFile ());
			// The saved copy must match the original byte for byte.
			assertArrayEquals (Files.readAllBytes (scan.toPath ()), Files.readAllBytes (copy.toPath ()));
		}
	}

	/** Answers the next file chooser with {@code file}. */
	private static void choose (File file) {
		ModalAnswer.next (JDialog.class, dialog -> {
			JFileChooser chooser = find (JFileChooser.class, dialog, c -> true);
			// Both setters are called, so the chooser yields the file whether the action reads the
			// single or the multiple selection.
			chooser.setSelectedFiles (new File[] { file });
			chooser.setSelectedFile (file);
			chooser.approveSelection ();
		});
	}
}
