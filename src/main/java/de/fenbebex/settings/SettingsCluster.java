/*
 * Groups settings under a cluster name, keyed by each setting's own name. The cluster observes
 * every setting it holds and passes each change on to its own observers, so one listener on the
 * cluster sees all setting changes. It is written as a settingscluster element with one setting
 * child per entry. Reading matches the cluster name and applies each stored text to the existing
 * setting of that name; names it does not hold are skipped.
 */
package de.fenbebex.settings;

import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.tools.observer.StrongObservable;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SettingsCluster extends StrongObservable implements Observer {

	public static final String XML_SETTINGS_CLUSTER = "settingscluster";

	public static final String XML_SETTINGS_CLUSTER_NAME = "name";

	private Map<String, Setting<?>> settings = new HashMap<>();

	private final String clusterName;

	public SettingsCluster(String name) {
		this.clusterName = name;
	}

	/**
	 * A setting whose name is already present replaces the map entry, but the replaced setting
	 * stays observed by this cluster.
	 */
	public void putSetting(final Setting<?> setting) {
		settings.put(setting.getName(), setting);
		setting.addObserver(this);
	}

	public void deleteSetting(final Setting<?> setting) {
		if (setting != null) {
			setting.deleteObserver(this);
			settings.remove(setting.getName());
		}
	}

	public Collection<String> getSettingKeys() {
		// The returned key set is the map's live view, so removing a key removes that setting.
		return settings.keySet();
	}

	public Setting<?> getSetting(final String name) {
		return settings.get(name);
	}

	public Object getSettingValue(final String name) {
		Setting<?> setting = getSetting(name);
		if (setting != null)
			return setting.getCurrentValue();
		else
			return null;
	}

	@SuppressWarnings("unchecked")
	public <T> void setSettingValue(final String name, T value) {
		Setting<T> setting = (Setting<T>) getSetting(name);
		if (setting != null) {
			// The classes must match exactly. For example, a setting holding Integer 3 rejects 5L,
			// because Long differs from Integer. A null value throws NullPointerException, and an
			// unknown name is ignored.
			if(!value.getClass().equals(setting.getCurrentValue().getClass()))
				throw new IllegalArgumentException("Setting " + name + " in cluster " + clusterName + " is not of type " + value.getClass().getName());
			setting.setCurrentValue(value);
		}
	}

	public String getClusterName() {
		return clusterName;
	}

	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_SETTINGS_CLUSTER);
		writer.writeAttribute(XML_SETTINGS_CLUSTER_NAME, getClusterName());
		Set<String> keys = settings.keySet();
		for (String key : keys) {
			Setting<?> setting = getSetting(key);
			if (setting != null)
				setting.writeToXml(writer);
		}
		writer.writeEndElement();
	}

	public void readFromXml(XMLStreamReader reader) throws XMLStreamException {
		if (!XmlTools.isStartElement(reader, XML_SETTINGS_CLUSTER))
			return;
		// Data for another cluster is left alone, so several clusters can be tried against the
		// same reader position.
		if (!getClusterName().equals(XmlTools.getAttributeValue(reader, XML_SETTINGS_CLUSTER_NAME)))
			return;
		
		XmlObjectBuilder<SettingsCluster> builder = new XmlObjectBuilder<>();
		
		// Each setting element's text goes through the String setter, so it is converted to the
		// type of that setting's default, maximum or minimum.
		builder.putProcessor(Setting.XML_SETTING, (xmlreader, cluster) -> {
			String settingName = XmlTools.getAttributeValue(reader, Setting.XML_SETTING_NAME);
			String settingValue = reader.getElementText();
			if (settingName != null) {
				Setting<?> setting = cluster.getSetting(settingName);
				if (setting != null)
					setting.setCurrentValue(settingValue);
			}
		});

		builder.processReader(reader, this, SettingsCluster.XML_SETTINGS_CLUSTER);
		builder.dispose();
	}

	public void getFromCluster(SettingsCluster cluster) {
		// This cluster takes the other cluster's map object itself, so both clusters then share
		// the same entries. This cluster is not registered as an observer of those settings.
		this.settings = cluster.settings;
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notification argument is dropped, so cluster observers learn that something changed
		// but not which setting.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Calculates a copy of this settings cluster with the same name. Observers of
	 * this cluster are not taken over. The same setting objects are put into the
	 * new cluster, which registers itself as their observer.
	 * 
	 * @return Copy of this cluster.
	 */
	public SettingsCluster getCopy() {
		SettingsCluster result = new SettingsCluster(clusterName);
		// Each shared setting then notifies both this cluster and the copy.
		for(Setting<?> entry : settings.values())
			result.putSetting(entry);
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder res = new StringBuilder("Settings cluster for ");
		res.append(clusterName).append('\n');
		// HashMap order is unspecified, so the order of lines here and of elements in writeToXml
		// can vary.
		for(Map.Entry<String, Setting<?>> entry : settings.entrySet())
			res.append(entry.getKey()).append(" -> ").append(entry.getValue().getCurrentValue()).append('\n');
		return res.toString();
	}

}
