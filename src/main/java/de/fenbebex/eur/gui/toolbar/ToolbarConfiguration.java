/*
 * Converts toolbar layouts between lists of ToolbarElement and comma-separated constant names, and
 * holds the default layout. toString joins the names with commas and fromString maps them back, so
 * the two round-trip. An empty list gives "" and reads back as an empty list.
 */
package de.fenbebex.eur.gui.toolbar;

import de.fenbebex.tools.CollectionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ToolbarConfiguration {
	/**
	 * Elements may repeat; SEPARATOR appears three times here.
	 */
	public static final List<ToolbarElement> DEFAULT_TOOLBAR =
			CollectionFactory.listOf( ToolbarElement.ACTION_OPEN,
					ToolbarElement.ACTION_SAVE,
					ToolbarElement.ACTION_RECEIPTINPUT,
					ToolbarElement.SEPARATOR,
					ToolbarElement.ACTION_CALCTAX,
					ToolbarElement.ACTION_CALCACCOUNTSUMS,
					ToolbarElement.ACTION_RECEIPTLIST,
					ToolbarElement.ACTION_DEPRECIATIONLIST,
					ToolbarElement.ACTION_POOLLIST,
					ToolbarElement.SEPARATOR,
					ToolbarElement.ACTION_FIRSTPLUGIN,
					ToolbarElement.SEPARATOR,
					ToolbarElement.ACTION_ADDSEARCHPANEL,
					ToolbarElement.ACTION_ADDSTANDARDSEARCH,
					ToolbarElement.GLUE,
					ToolbarElement.ACTION_INFO
					);

	private ToolbarConfiguration() {}

	public static List<ToolbarElement> fromString(String toolbarConfig)
	{
		String[] parts = toolbarConfig.split(",");
		List<ToolbarElement> result = new ArrayList<>(parts.length);
		for (String part : parts) {
			try {
				// Parts are not trimmed, so "ACTION_OPEN, ACTION_SAVE" keeps only ACTION_OPEN,
				// because valueOf rejects the second part with its leading space.
				ToolbarElement element = ToolbarElement.valueOf(part);
				result.add(element);
			} catch (IllegalArgumentException e) {
				// unknown element names are skipped
			}
		}
		return result;
	}

	public static String toString(List<ToolbarElement> toolbarConfig)
	{
		return toolbarConfig.stream().map(e -> e.name()).collect(Collectors.joining(","));
	}
}
