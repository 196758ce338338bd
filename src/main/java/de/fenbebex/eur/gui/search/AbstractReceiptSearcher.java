package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Base for receipt search criteria. It holds the inverted flag and the settings map keyed by
 * ATTRIBUTE_TYPE and ATTRIBUTE_INVERTED.
 */
public abstract class AbstractReceiptSearcher extends JPanel implements ReceiptSearcher {
	static final String ATTRIBUTE_TYPE = "type";
	static final String ATTRIBUTE_INVERTED = "inverted";

	private boolean inverted;
	private final DataCenter dataCenter;
	
	public AbstractReceiptSearcher(DataCenter dataCenter) {
		this.dataCenter = dataCenter;
	}

    @Override
	public boolean isInverted() {
		return inverted;
	}

    @Override
	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	/**
	 * Must return an independent searcher with the same settings, including the inverted flag.
	 */
	public abstract AbstractReceiptSearcher getCopy();
	/**
	 * This method *MUST* be overwritten in subclasses to add *all* search
	 * settings to the result map under the keys that are specified in
	 * the according constants.
	 * @return HashMap with attribute names as keys and Strings as values
	 */
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = new HashMap<>();
		result.put(ATTRIBUTE_TYPE, getTypeAttributeValueFromAnnotation());
		result.put(ATTRIBUTE_INVERTED, Boolean.toString(inverted));
		return result;
	}
	/**
	 * Restores settings from a map made by getSearcherSettings. Implementations should ignore maps
	 * whose type attribute does not match.
	 */
	abstract void putSearcherSettings(Map<String, String> attributes);
	public String getTypeAttributeValueFromAnnotation() {
		// Every concrete subclass needs the @Searcher annotation. Without it, annotation is null
		// and this line throws.
		Searcher annotation = this.getClass().getAnnotation(Searcher.class);
		String attribute = annotation.attribute();
		return attribute;
	}
	public boolean hasCorrectTypeAttribute(Map<String, String> attributes) {
		// False when the map has no type entry, because a non-null string never equals null.
		return getTypeAttributeValueFromAnnotation().equals(attributes.get(ATTRIBUTE_TYPE));
	}
	public String getDescription(LocalizationManager localizationManager) {
		// When inverted, the description gets a localized "not" prefix, and subclasses append
		// their own text after it.
		return isInverted() ? TextPool.getString("textNot") + ": " : "";
	}

	public DataCenter getDataCenter() {
		return dataCenter;
	}
}
