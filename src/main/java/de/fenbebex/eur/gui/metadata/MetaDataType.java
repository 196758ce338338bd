/*
 * Lists the kinds of document metadata the program can read. Each kind has a display title, an
 * optional factory for its settings panel and an on/off flag. The flags live in one static array
 * indexed by ordinal, start out all true, and are saved and restored as one XML element per kind.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlTools;

import java.util.Map;
import java.util.function.Function;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public enum MetaDataType {

	ZUGFERD("ZUGFeRD", ZUGFeRDSettingsPanel::new);

	/**
	 * Shared by all constants; slot ordinal() belongs to the constant at that position.
	 */
	private static boolean[] isActive;

	private String title;
	private Function<DataCenter, StandardDialogPanel> settingsPanelProvider;

	// XML constants
	public static final String XML_SETTINGS_METADATA_SETTINGS              = "metadata";
	private static final String XML_SETTINGS_METADATA_SETTINGS_ATT_TYPE    = "type";
	private static final String XML_SETTINGS_METADATA_SETTINGS_ATT_ACTIVE  = "active";



	static {
		// Runs after all constants exist, so values().length is final here; every kind starts
		// active until settings say otherwise.
		isActive = new boolean[values().length];
		for (int i = 0; i < isActive.length; i++) {
			isActive[i] = true;
		}
	}



	private MetaDataType(String title) {
		this.title = title;
	}



	private MetaDataType(String title, Function<DataCenter, StandardDialogPanel> settingsPanelProvider) {
		this.title = title;
		this.settingsPanelProvider = settingsPanelProvider;
	}



	public void setActive(boolean active) {
		isActive[ordinal()] = active;
	}



	public boolean isActive() {
		return isActive[ordinal()];
	}



	@Override
	public String toString() {
		return title;
	}



	public boolean hasSettingsPanel() {
		return settingsPanelProvider != null;
	}



	/**
	 * Precondition: hasSettingsPanel() is true, since the one-argument constructor leaves the
	 * provider null. Each call builds a new panel.
	 */
	public StandardDialogPanel getSettingsPanel(DataCenter dataCenter) {
		return settingsPanelProvider.apply(dataCenter);
	}



	/**
	 * The type attribute holds name(), e.g. "ZUGFERD", not the title, so readFromXML can map it
	 * back with valueOf.
	 */
	public static void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		for (MetaDataType type : values()) {
			XmlTools.writeXmlElement(writer, XML_SETTINGS_METADATA_SETTINGS, null, new Attribute[] {
				new Attribute(XML_SETTINGS_METADATA_SETTINGS_ATT_TYPE, type.name()),
				new Attribute(XML_SETTINGS_METADATA_SETTINGS_ATT_ACTIVE, Boolean.toString(type.isActive()))
			});
		}
	}



	public static void readFromXML(XMLStreamReader reader) {
		// Handles only the element the reader is positioned on; the caller drives the loop.
		if (XmlTools.isStartElement(reader, XML_SETTINGS_METADATA_SETTINGS)) {
			Map<String, String> attributes = XmlTools.getAttributes(reader);
			String type = attributes.get(XML_SETTINGS_METADATA_SETTINGS_ATT_TYPE);
			boolean isActive = Numbers.getBooleanFromString(attributes.get(XML_SETTINGS_METADATA_SETTINGS_ATT_ACTIVE), true);
			if (type != null) {
				// The type must match a constant name exactly, or valueOf throws
				// IllegalArgumentException; elements without a type are skipped.
				MetaDataType.valueOf(type).setActive(isActive);
			}
		}
	}

}
