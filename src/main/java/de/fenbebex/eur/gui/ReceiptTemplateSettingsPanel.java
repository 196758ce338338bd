/*
 * Contract for the component that creates, shows, enables and writes back one kind of receipt
 * template for the template editor.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.ReceiptTemplate;

import java.awt.Component;

public interface ReceiptTemplateSettingsPanel<T extends ReceiptTemplate> {
	T createTemplate(String newTemplateDescription);

	void setTemplate(T template);

	void setPanelEnabled(boolean enabled);

	void saveToTemplate(T template);

	Component getComponent();

}
