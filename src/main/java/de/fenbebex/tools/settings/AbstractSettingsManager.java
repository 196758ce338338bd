/*
 * Holds string settings in two layers: defaults collected once through the subclass hook during
 * construction, and current values that override them key by key. Every typed setter funnels into
 * putValue(String,String), which runs validation and tells registered listeners when the effective
 * value of a key changes. Points, dimensions and arrays are spread over several suffixed keys, and
 * enum sets are stored as their toString text. Only current values are written to and read back
 * from an XML element of setting entries.
 */
package de.fenbebex.tools.settings;

import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.enums.EnumSetUtils;
import de.fenbebex.xmltools.XmlObjectBuilder;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class AbstractSettingsManager {
	
	// XML-Elemente
	public static final String XML_SETTINGS = "xmlsettings";
	/**
	 * Each stored entry becomes one empty setting element carrying the key and the value as
	 * attributes.
	 */
	private static final String XML_SETTING = "setting";
	private static final String XML_SETTING_ATT_KEY = "key";
	private static final String XML_SETTING_ATT_VALUE = "value";
		
	// internes Suffix fuer komplexere Typen
	private static final String SUFFIX_POINT_X = ".x";
	/**
	 * Composite values use derived keys, e.g. a Point under "win" is stored as "win.x" and
	 * "win.y", and array item 2 of "files" as "files.item.2".
	 */
	private static final String SUFFIX_POINT_Y = ".y";
	private static final String SUFFIX_DIMENSION_WIDTH = ".width";
	private static final String SUFFIX_DIMENSION_HEIGHT = ".height";
	private static final String SUFFIX_ARRAY_LENGTH = ".length";
	private static final String SUFFIX_ARRAY_ITEM = ".item.";
	
	/**
	 * Filled once in the constructor and never replaced; it is the very map setDefaultValues wrote
	 * into.
	 */
	private final Map<String,String> defaultValues;
	private Map<String,String> currentValues;

	/**
	 * False only while setDefaultValues runs, so the default puts skip validateSettings.
	 */
	private boolean validate;
	
	private final List<SettingsListener> listeners = new ArrayList<>();
	
	/**
	 * The subclass hook runs from this constructor, before any subclass field initializers, and
	 * its putValue calls land in currentValues; that map then becomes the defaults and an empty
	 * map takes its place. defaultValues is still null during the hook, which getValue guards
	 * against.
	 */
	public AbstractSettingsManager() {
		currentValues = new HashMap<>();
		validate = false;
		setDefaultValues();
		validate = true;
		this.defaultValues = currentValues;
		this.currentValues = new HashMap<>();
	}

	protected abstract void setDefaultValues();

	/**
	 * The current value wins, otherwise the default, otherwise null.
	 */
	public String getValue(String key) {
		String result = currentValues.get(key);
		if (result==null && defaultValues!=null) {
			result = defaultValues.get(key);
		}
		return result;
	}
	
	public String getDefaultValue(String key) {
		return defaultValues.get(key);
	}

	/**
	 * Notifies only when the effective value changes, defaults and validation included: with
	 * default "10" and no current value, putting "10" stores it but sends nothing.
	 */
	public void putValue(String key, String value) {
		String currentValue = getValue(key);
		currentValues.put(key, value);
		if (validate)
			validateSettings();
		String newValue = getValue(key);
		if (!Objects.equals(currentValue, newValue))
			notifyListers(key);
	}

	/**
	 * Empty hook that subclasses can override; it runs after each put once construction is done,
	 * and at the end of readSettings.
	 */
	public void validateSettings() {
		// nach dem Laden/Setzen von Werten darauf achten, dass diese sinnvoll sind.
	}
	
	//
	// Alle Einstellungen in einer XML speichern
	//

	public void writeSettings(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_SETTINGS);
		// Only current values are written, so keys still at their default are left out; entry
		// order follows the HashMap and is unspecified.
		for (Map.Entry<String,String> entry : currentValues.entrySet()) {
			writer.writeEmptyElement(XML_SETTING);
			writer.writeAttribute(XML_SETTING_ATT_KEY, entry.getKey());
			writer.writeAttribute(XML_SETTING_ATT_VALUE, entry.getValue());
		}
		writer.writeEndElement();
	}
	
	public void readSettings(XMLStreamReader reader) throws XMLStreamException {
		// Steps at most one event forward to reach a start element.
		if (!reader.isStartElement() && reader.hasNext())
			reader.next();
		// If the element is not xmlsettings, nothing is loaded and the current values stay as they
		// were.
		if (reader.hasName() && reader.isStartElement() && reader.getName().toString().equals(XML_SETTINGS)) {
			// Clearing sends no notifications; the following puts compare against the defaults.
			currentValues.clear();
			XmlObjectBuilder<AbstractSettingsManager> builder = new XmlObjectBuilder<>();
			builder.putProcessor(XML_SETTING, (xmlreader, manager) -> {
				String attrKey = xmlreader.getAttributeValue(null, XML_SETTING_ATT_KEY);
				String attrValue = xmlreader.getAttributeValue(null, XML_SETTING_ATT_VALUE);
				// Entries lacking either attribute are skipped; each loaded entry goes through
				// putValue, so listeners and validation run per entry.
				if (attrKey!=null && attrValue!=null) {
					manager.putValue(attrKey, attrValue);
				}
			});
			builder.processReader(reader, this, XML_SETTINGS);
			builder.dispose();
		}
		// Validation also runs when nothing was loaded.
		if (validate)
			validateSettings();
	}
	
	//
	// Einstellungs-Listener
	//

	/**
	 * Fuegt einen Listener fuer Aenderungen der Settings hinzu.
	 * @param listener der Listener. null wird ignoriert.
	 */
	public void addSettingsListener(SettingsListener listener) {
		if (listener!=null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeSettingsListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	private void notifyListers(String settingName) {
		// Iterates over a copy so a listener may add or remove listeners during its callback.
		List<SettingsListener> listeners = new ArrayList<>(this.listeners);
		listeners.forEach((listener) -> listener.settingsChanged(settingName));
	}
		
	//
	// Hilfsfunktionen, um Werte anderen Typs zu setzen und zu lesen
	//

	public void putValue(String key, boolean value) {
		putValue(key, String.valueOf(value));
	}
	
	public boolean getBooleanValue(String key, boolean defaultValue) {
		String value = getValue(key);
		return Numbers.getBooleanFromString(value, defaultValue);
	}

	public void putValue(String key, int value) {
		putValue(key, String.valueOf(value));
	}
	
	public int getIntValue(String key, int defaultValue) {
		String value = getValue(key);
		return Numbers.getIntFromString(value, defaultValue);
	}

	public void putValue(String key, double value) {
		putValue(key, String.valueOf(value));
	}
	
	public double getDoubleValue(String key, double defaultValue) {
		String value = getValue(key);
		return Numbers.getDoubleFromString(value, defaultValue);
	}

	public void putValue(String key, Point p) {
		// Two separate puts, so listeners may be told twice, once per coordinate key.
		putValue(key+SUFFIX_POINT_X, p.x);
		putValue(key+SUFFIX_POINT_Y, p.y);
	}
	
	public Point getPointValue(String key) {
		String xStr = getValue(key+SUFFIX_POINT_X);
		String yStr = getValue(key+SUFFIX_POINT_Y);
		// Null unless both keys resolve; a present but unreadable coordinate is parsed with 0 as
		// the fallback.
		if (xStr==null || yStr==null)
			return null;
		int x = Numbers.getIntFromString(xStr, 0);
		int y = Numbers.getIntFromString(yStr, 0);
		return new Point(x,y);
	}

	public void putValue(String key, Dimension d) {
		putValue(key+SUFFIX_DIMENSION_WIDTH, d.width);
		putValue(key+SUFFIX_DIMENSION_HEIGHT, d.height);
	}

	public Dimension getDimensionValue(String key) {
		String widthStr = getValue(key+SUFFIX_DIMENSION_WIDTH);
		String heightStr = getValue(key+SUFFIX_DIMENSION_HEIGHT);
		// Same rule as for points: either key missing gives null.
		if (widthStr==null || heightStr==null)
			return null;
		int width = Numbers.getIntFromString(widthStr, 0);
		int height = Numbers.getIntFromString(heightStr, 0);
		return new Dimension(width, height);
	}
	
	public void putValue(String key, String[] values) {
		String keyLength = key+SUFFIX_ARRAY_LENGTH;
		// Old items are removed directly from the current values, without notifying listeners, so
		// a shorter array leaves no stale items behind.
		if (currentValues.containsKey(keyLength)) {
			String keyPrefix = key+SUFFIX_ARRAY_ITEM;
			List<String> keys = currentValues.keySet()
				.stream()
				.filter((k) -> k.startsWith(keyPrefix))
				.collect(Collectors.toList());
			keys.forEach((k) -> {
				currentValues.remove(k);
			});
			currentValues.remove(keyLength);
		}
		putValue(keyLength, values.length);
		for (int i=0; i<values.length; i++) {
			// Null elements get no key, and reading them later falls back to a default or null;
			// e.g. putting {"a", null} stores length 2 and item 0 only.
			if (values[i]!=null) putValue(key+SUFFIX_ARRAY_ITEM+i, values[i]);
		}
	}

	public String[] getArrayValue(String key) {
		// A missing or unreadable length becomes -1 and yields null; a length of 0 gives an empty
		// array.
		int length = getIntValue(key+SUFFIX_ARRAY_LENGTH,-1);
		if (length>=0) {
			String[] result = new String[length];
			for (int i=0; i<length; i++) {
				String value = getValue(key+SUFFIX_ARRAY_ITEM+i);
				result[i]=value;
			}
			return result;
		}
		else
			return null;
	}
	
	/**
	 * this method exists for the use in subclasses
	 */
	protected Map<String,String> getAllSettings() {
		// Read-only view of the current values only, without defaults; it reflects later changes.
		return Collections.unmodifiableMap(currentValues);
	}

	/**
	 * this method exists for the use in subclasses
	 */
	protected void clearSettings() {
		// Removes current values without notifying listeners or validating; the defaults remain.
		currentValues.clear();
	}

	/*
	 * 
	 * Methoden zum Speichern von EnumSets
	 * 
	 */

	/**
	 * Enum Sets as Strings
	 */
	public void putValue(String key, EnumSet<?> set) {
		// Stored as the set's toString text, e.g. "[RED, BLUE]".
		putValue(key, set.toString());
	}

	/**
	 * Enum Sets as Strings; a key with neither a value nor a default gives an empty set.
	 */
	public <T extends Enum<T>> Set<T> getEnumSetValue(String key, Class<T> clazz) {
		// A key with no value reaches the parser as an empty string.
		String stringValue = Objects.toString(getValue(key), "");
		return EnumSetUtils.parseEnumSet(clazz, stringValue);
	}

	/**
	 * Enum Sets as Strings; a key with neither a value nor a default gives an empty set.
	 */
	public <T extends Enum<T>> EnumSet<T> getEnumSetValue(String key, Class<T> clazz, EnumSetUtils.ErrorResult errorResult) {
		String stringValue = Objects.toString(getValue(key), "");
		// Same as above, with errorResult handed on to the parser.
		return EnumSetUtils.parseEnumSet(clazz, stringValue, errorResult);
	}
}
