package de.fenbebex.guitools.components;

import java.awt.Toolkit;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;

/**
 * The editor of an {@link AutocompleteComboBox}: while the user types at the end of the text, the
 * text is completed with the first item of the list that starts with it, the completed part is
 * selected (so typing on replaces it), and the item is selected in the combo box.
 * <p>
 * In strict mode, typed text that no item starts with is refused. The text set by the program is
 * never completed.
 *
 * @param <E> The type of the list items.
 */
public class AutocompleteTextField<E> extends JTextField {
	private ComboBoxModel<E> dataList;
	private final AutocompleteComboBox<E> box;
	/**
	 * Matching ignores case and strict mode is on until the setters change them.
	 */
	private boolean caseSensitive = false;
	private boolean strict = true;

	public AutocompleteTextField (ComboBoxModel<E> dataList, AutocompleteComboBox<E> box) {
		this.dataList = dataList;
		this.box = box;
	}

	public boolean isCaseSensitive () {
		return caseSensitive;
	}

	public void setCaseSensitive (boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isStrict () {
		return strict;
	}

	public void setStrict (boolean strict) {
		this.strict = strict;
	}

	public ComboBoxModel<E> getDataList () {
		return dataList;
	}

	public void setDataList (ComboBoxModel<E> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Typed and pasted text arrives here.
	 */
	@Override
	public void replaceSelection (String content) {
		String text = getText ();
		int start = getSelectionStart ();
		int end = getSelectionEnd ();
		// The text as it would read after the edit. A null content counts as deleting the
		// selection. For example, "Ber" with the caret at 3 and "l" typed gives "Berl".
		String newText = text.substring (0, start) + (content == null ? "" : content) + text.substring (end);
		// Empty text is never looked up. Clearing the field is therefore allowed even in strict
		// mode.
		E match = newText.isEmpty () ? null : findMatch (newText);
		if (match == null) {
			if (strict && !newText.isEmpty ()) {
				Toolkit.getDefaultToolkit ().beep ();
				return;
			}
			super.replaceSelection (content);
			return;
		}
		if (end < text.length ()) {
			// typing inside the text: no completion
			super.replaceSelection (content);
			return;
		}
		// setText does not go through replaceSelection, so the completed text is not completed
		// again.
		setText (match.toString ());
		box.setSelectedValue (match);
		int length = getDocument ().getLength ();
		setCaretPosition (length);
		// The caret ends at the end and the selection reaches back to the end of the typed text.
		// For example, "Berl" completed to "Berlin" selects "in", so the next key replaces it.
		moveCaretPosition (Math.min (newText.length (), length));
	}

	/**
	 * Returns the first item whose text starts with the given prefix, or null.
	 */
	private E findMatch (String prefix) {
		if (dataList == null) {
			return null;
		}
		for (int i = 0; i < dataList.getSize (); i++) {
			E item = dataList.getElementAt (i);
			if (item == null) {
				continue;
			}
			String itemText = item.toString ();
			// regionMatches ignores case unless caseSensitive is set. An item shorter than the
			// prefix never matches.
			if (itemText != null && itemText.regionMatches (!caseSensitive, 0, prefix, 0, prefix.length ())) {
				return item;
			}
		}
		return null;
	}
}
