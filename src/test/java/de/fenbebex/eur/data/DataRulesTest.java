package de.fenbebex.eur.data;

import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of the data classes that a user sees through the jobs.
 */
public class DataRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	/** Jobs 3 and 9: a folder chosen for attachments after a file was opened marks the file changed. */
	@Test
	public void aFolderChosenAfterOpeningMarksTheFileChanged () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		File file = new File (tmp.getRoot (), "year.eux");
		// The year is written and read back, so the check runs on a year opened from a file.
		dataCenter.writeAllData (file.getPath (), false);

		DataCenter read = DataCenter.create ();
		FileDataHandler.readAllData (read, file.getPath ());
		// Clears the changed flag, so only the folder choice below can set it again.
		read.setDataChanged (false);
		read.putDirectoryToMapper (DirectoryServiceMapper.ServiceType.ATTACHMENT, tmp.getRoot ().getPath ());
		assertTrue (read.dataHasChanged ());
		// Each data center closes its file context before it is disposed.
		for (DataCenter d : new DataCenter[] { dataCenter, read }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}
}
