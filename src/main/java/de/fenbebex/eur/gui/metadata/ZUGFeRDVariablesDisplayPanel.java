/*
 * Supplies the ZUGFeRD specifics for the variables display: which files carry metadata, the
 * variable names in enum declaration order, and their values read from a file.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.DataCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

public class ZUGFeRDVariablesDisplayPanel extends AbstractMetaDataVariablesDisplayPanel {

	public ZUGFeRDVariablesDisplayPanel(DataCenter dataCenter) {
		super(dataCenter);
	}



	@Override
	protected boolean hasMetaData(File file) {
		return ZUGFeRD.containsZUGFeRD(file);
	}



	@Override
	protected String[] getVariableNames() {
		ZUGFeRDVariablesProvider[] values = ZUGFeRDVariablesProvider.values();
		String[] result = new String[values.length];
		int i = 0;
		for (ZUGFeRDVariablesProvider value : values) {
			result[i++] = value.name();
		}
		return result;
	}



	@Override
	protected Map<String, String> getVariableValues(File file) {

		try (FileInputStream inputStream = new FileInputStream(file)) {

			ZUGFeRDImporter importer = new ZUGFeRDImporter(inputStream);
			// Yields null for files without metadata or that cannot be opened; the stream closes
			// when the try block ends.
			if (!importer.containsMeta()) return null;
			return MetaDataVariablesProvider.getVariablesMap(importer, ZUGFeRDVariablesProvider.class);

		} catch (IOException ignore) {}

		return null;

	}

}
