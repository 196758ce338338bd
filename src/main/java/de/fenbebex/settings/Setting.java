/*
 * Holds a named value with optional minimum, maximum and default, plus label texts shown before
 * and after it. Setting the value notifies observers. Text input is turned into the value's type
 * through that type's String constructor. The value is stored as an XML element whose text is the
 * value's toString, and it can be read back as a plain string setting.
 */
package de.fenbebex.settings;

import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.observer.StrongObservable;
import de.fenbebex.xmltools.XmlTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Specific setting for setting up variables or functioning modes.
 */
public class Setting<T> extends StrongObservable {

	public static final String XML_SETTING = "setting";

	public static final String XML_SETTING_NAME = "name";

	private String descriptionTextPrefix;

	private String descriptionTextPostfix;

	private final String name;

	private T currentValue;

	private T minValue;

	private T maxValue;

	private T defaultValue;

	public Setting(String name, T minValue, T maxValue, T defaultValue, String descriptionTextPrefix,
			String descriptionTextPostfix) {
		super();
		this.name = name;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;
		// The current value starts at the default, which is why getCopy gives a setting with its
		// default value and not the current one.
		this.currentValue = defaultValue;
		this.descriptionTextPrefix = descriptionTextPrefix;
		this.descriptionTextPostfix = descriptionTextPostfix;
	}

	/**
	 * Private reduced constructor for storing string based settings at XML
	 * initialization.
	 * 
	 * @param name
	 *            Name of setting.
	 * @param value
	 *            Initial value as string.
	 */
	private Setting(String name, T value) {
		super();
		this.name = name;
		this.currentValue = value;
	}

	public String getDescriptionTextPrefix() {
		return descriptionTextPrefix;
	}

	public String getDescriptionTextPostfix() {
		return descriptionTextPostfix;
	}

	public String getName() {
		return name;
	}

	public T getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(T newValue) {
		currentValue = newValue;
		setChanged();
		notifyObservers();
	}

	/**
	 * The target class comes from the last non-null field checked, so the default wins over the
	 * maximum and the maximum wins over the minimum. For example, with an Integer default, "42"
	 * becomes new Integer("42") and is stored with notification; "abc" fails inside the
	 * constructor, its cause is logged and the value is left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void setCurrentValue(String newValue) {
		Class<T> c = null;
		if (minValue != null)
			c = (Class<T>) minValue.getClass();
		if (maxValue != null)
			c = (Class<T>) maxValue.getClass();
		if (defaultValue != null)
			c = (Class<T>) defaultValue.getClass();
		// A setting built by the private XML constructor has none of the three fields, so it
		// always ends here.
		if (c == null)
			throw new IllegalArgumentException("Could not get class for setting " + getName());
		Constructor<T> constructor = null;
		try {
			constructor = c.getConstructor(String.class);
		} catch (Exception e) {
			LoggingManager.logException(this.getClass(), e);
			return;
		}
		T newValueInstance = null;
		try {
			newValueInstance = constructor.newInstance(newValue);
		} catch (InvocationTargetException e) {
			LoggingManager.logException(this.getClass(), e.getTargetException());
		} catch (Exception e) {
			LoggingManager.logException(this.getClass(), e);
		}
		// A missing constructor or a failed conversion leaves the old value in place and sends no
		// notification.
		if (newValueInstance != null)
			setCurrentValue(newValueInstance);
	}

	public T getMinValue() {
		return minValue;
	}

	public T getMaxValue() {
		return maxValue;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_SETTING);
		writer.writeAttribute(XML_SETTING_NAME, getName());
		// A null current value makes toString throw a NullPointerException here.
		writer.writeCharacters(getCurrentValue().toString());
		writer.writeEndElement();
	}

	@SuppressWarnings("rawtypes")
	static Object readFromXml(XMLStreamReader reader, Class c) throws XMLStreamException {
		if (!XmlTools.isStartElement(reader, XML_SETTING))
			return null;
		String name = XmlTools.getAttributeValue(reader, XML_SETTING_NAME);
		String contents = reader.getElementText();
		// getElementText moves the reader to the end of the element. The result has only a name
		// and text; bounds, default and labels stay null.
		Setting<String> result = new Setting<>(name, contents);		
		return result;
	}
	
	/**
	 * Calculate a fresh setting object without observers and with the start values
	 * from this.
	 * 
	 * @return A fresh setting object without any observers.
	 */
	public Setting<T> getCopy() {
		// Observers are not copied, and the current value restarts at the default.
		return new Setting<>(name, minValue, maxValue, defaultValue, descriptionTextPrefix, descriptionTextPostfix);
	}
	
	@Override
	public String toString() {
		// Shows the default value, not the current one.
		return name + " -> " + defaultValue;
	}

}
