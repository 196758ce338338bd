/*
 * Filters receipts whose ID contains a typed text, ignoring case. An input updater mirrors the
 * text field into searchText, which selectReceipt matches against. The raw field text is saved to
 * the settings map, and loading sets both the field and searchText.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link AbstractReceiptSearcher} which only searches for {@link Receipt}s whose ID contains the given (fixed) text.
 * <p>
 * Note that the search is not case-sensitive.
 *
 */
@Searcher(index = ReceiptSearcherFactory.SEARCH_OPTION_ID, attribute = "receiptid")
public class ReceiptIDReceiptSearcher extends AbstractReceiptSearcher
{
	private static final String ATTRIBUTE_TEXT = "text";

	private JTextField inputSearchText;

	/**
	 * An empty search text matches every receipt whose ID is not null.
	 */
	private String searchText = "";

	public ReceiptIDReceiptSearcher(final DataCenter dataCenter)
	{
		super(dataCenter);

		createComponentTree();
		connectListeners();
	}

	private void createComponentTree()
	{
		inputSearchText = new JTextField(20);

		setLayout(new BorderLayout(10, 0));
		add(BorderLayout.WEST, new JLabel(TextPool.getString("labelSearchContains")));
		add(BorderLayout.CENTER, inputSearchText);
	}

	private void connectListeners()
	{
		// Stored upper-cased; matching ignores case, so this does not change which receipts match.
		new TextFieldInputUpdater(inputSearchText, textField -> searchText = textField.getText().toUpperCase());
	}

	@Override
	public boolean selectReceipt(final Receipt r)
	{
		final String receiptID = r.getId();
		// StringUtils.containsIgnoreCase returns false for a null ID. Example: search text "ab"
		// matches ID "R-AB12".
		return StringUtils.containsIgnoreCase(receiptID, searchText);
	}

	@Override
	public String getDescription(final LocalizationManager localizationManager)
	{
		return super.getDescription(localizationManager) + TextPool.getString("labelReceiptId") + " " + TextPool.getString("labelSearchContains") + " \"" + inputSearchText.getText() + "\"";
	}

	@Override
	public AbstractReceiptSearcher getCopy()
	{
		final ReceiptIDReceiptSearcher result = new ReceiptIDReceiptSearcher(getDataCenter());
		result.inputSearchText.setText(inputSearchText.getText());
		// Copied directly along with the field text, so the copy matches the same receipts without
		// waiting for an input update.
		result.searchText = searchText;
		result.setInverted(isInverted());
		return result;
	}

	@Override
	public Map<String, String> getSearcherSettings()
	{
		final Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_TEXT, inputSearchText.getText());
		return result;
	}

	@Override
	void putSearcherSettings(final Map<String, String> attributes)
	{
		if (!hasCorrectTypeAttribute(attributes))
		{
			return;
		}

		final String text = attributes.get(ATTRIBUTE_TEXT);
		if (text != null)
		{
			// Set directly rather than through the field's input updater.
			searchText = text;
			inputSearchText.setText(text);
		}
	}
}
