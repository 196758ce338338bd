package de.fenbebex.eur.receipt;

import static org.junit.Assert.assertEquals;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of the receipt classes that a user sees through the jobs.
 */
public class ReceiptRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	/** Job 32: the tags of a split receipt template are kept when the file is saved and opened again. */
	@Test
	public void splitTemplateTagsSurviveSaveAndOpen () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		SplitReceiptTemplate template = new SplitReceiptTemplate ("Tanken");
		template.setPayments (new ArrayList<> ());
		template.setTaglist (List.of ("Auto", "Reise"));
		dataCenter.getReceiptTemplateList ().add (template);
		File file = new File (tmp.getRoot (), "year.eux");
		dataCenter.writeAllData (file.getPath (), false);

		DataCenter read = DataCenter.create ();
		FileDataHandler.readAllData (read, file.getPath ());
		List<SplitReceiptTemplate> templates = read.getReceiptTemplateList ().getReceiptTemplates (SplitReceiptTemplate.class);
		assertEquals (1, templates.size ());
		assertEquals (List.of ("Auto", "Reise"), templates.get (0).getTaglist ());
		for (DataCenter d : new DataCenter[] { dataCenter, read }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}
}
