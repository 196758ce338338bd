/*
 * Checks that the extension filter compares name endings without regard to case, and matches a
 * compound extension such as .eux.gz whole, not by its last part alone. It also checks that
 * directories are accepted.
 */
package de.fenbebex.guitools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExtensionFileFilterTest {

	@Test
	public void compoundExtensionIsMatchedWhole () {
		ExtensionFileFilter filter = new ExtensionFileFilter ("data", ".eux", ".eux.gz");
		assertTrue (filter.accept (new File ("Year2024.EUX.GZ")));
		assertFalse (filter.accept (new File ("backup.gz")));
		assertTrue (filter.accept (new File (System.getProperty ("java.io.tmpdir"))));
	}
}
