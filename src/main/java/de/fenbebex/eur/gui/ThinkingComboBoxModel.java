package de.fenbebex.eur.gui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**<p>
 * A Combo Box Model/List item which has auto--AddToList functionality.<br/>
 * Features:<br/>
 * <br/>
 * Arbitrary items, where new ones can be added using addToList(Object item) if they do not already exist,
 * or are moved to the top if they exist as changeable items. Fixed items are never moved or removed
 * automatically.<br/>
 * Limiting the maximum of elements, again with still having the fixed elements on top<br/>
 *
 */
@SuppressWarnings("serial")
public class ThinkingComboBoxModel extends DefaultComboBoxModel {

	/** Maximal number of items in this list. Use negative value to allow any number of items. */
	private int maxItems = -1;

	/**
	 * Inner class for list entries.
	 *
	 */
	static class ListItem {
		/** If this item is fixed or can be moved/removed automatically */
		private boolean fixed = false;
		/** The item on its own */
		private Object item;

		/**
		 * Creates a List item, without fixing.
		 *
		 * @param item  the item to add
		 */
		public ListItem(Object item) {
			this.item = item;
		}

		/**
		 * Creates a List item, directly fixed or not.
		 *
		 * @param item   the item to add
		 * @param fixed  the fixed state
		 */
		public ListItem(Object item, boolean fixed) {
			this(item);
			this.fixed = fixed;
		}

		/**
		 * Gets the inner item value.
		 *
		 * @return the item
		 */
		public Object getItem() { return item; }

		/**
		 * Sets the inner item value.
		 *
		 * @param item the item
		 */
		public void setItem(Object item) { this.item = item; }

		/**
		 * Returns the fixed state.
		 *
		 * @return the fixed state
		 */
		public boolean isFixed() { return fixed; }

		/**
		 * Sets the fixed state. 
		 *
		 * @param fixed the fixed state
		 */
		public void setFixed(boolean fixed) {
			this.fixed = fixed;
		}

		/**
		 * Returns the items toString representation
		 *
		 * @return the inner items toString value
		 */
		@Override
		public String toString() {
			return item.toString();
		}

		/**
		 * Provides a special equals method comparing two ListItems.
		 *
		 * @param o  the listitem to compare to
		 *
		 * @return true if they are lok alike, without comparing the fixed states
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ListItem) {
				// Equality uses the displayed text only and ignores the fixed state, so
				// removeElement matches by text.
				return (toString().equals(o.toString()));
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.item.hashCode();
		}

	}

	/**
	 * Default constructor without max item number.
	 */
	public ThinkingComboBoxModel() {
		super();
	}

	/**
	 * Constructor with max item number.
	 *
	 * @param maxItems  the maximum number of entries
	 */
	public ThinkingComboBoxModel(int maxItems) {
		super();
		this.maxItems = maxItems;
	}

	/**
	 * Constructor with initial list of items.
	 *
	 * @param items  the initial items as vector
	 */
	public ThinkingComboBoxModel(Vector items) {
		super();
		// The vector's elements go through addElement, so plain elements are wrapped as non-fixed
		// ListItems for sortItems and the casts to work.
		for (Object o : items) {
			this.addElement(o);
		}
		sortItems();
	}

	/**
	 * Constructor with initial list of items.
	 *
	 * @param items    the initial items as vector
	 * @param maxItems the maximum count of items
	 */
	public ThinkingComboBoxModel(Vector items, int maxItems) {
		this(items);
		// The limit is set after the items are stored, so it is first enforced by the next
		// addToList call.
		this.maxItems = maxItems;
	}

	/**
	 * Constructor that copies all elements of an existing ComboBoxModel. All of them will be non-fixed elements.
	 *
	 * @param cm  the ComboBoxModel to copy from
	 */
	public ThinkingComboBoxModel(ComboBoxModel cm) {
		super();

		for (int i = 0; i < cm.getSize(); i++) {
			// This goes through addElement, so plain elements become non-fixed. Elements that are
			// already ListItems keep their fixed state.
			this.addElement(cm.getElementAt(i));
		}
	}

	/**
	 * Add a non-fixed elem.
	 *
	 * @param elem  the element to add
	 */
	@Override public void addElement(Object elem) {
		// Wrapping here keeps the invariant that every stored element is a ListItem, which all the
		// casts in this class rely on.
		if (elem instanceof ListItem) {
			super.addElement(elem);
		} else {
			super.addElement(new ListItem(elem));
		}
	}

	/**
	 * Insert a non-fixed item at the given index.
	 *
	 * @param elem  the element to insert
	 * @param index the index to insert the element at
	 */
	@Override public void insertElementAt(Object elem, int index) {
		if (elem instanceof ListItem) {
			super.insertElementAt(elem, index);
		} else {
			super.insertElementAt(new ListItem(elem), index);
		}
	}

	/**
	 * Add one nonfixed item.<br/>
	 * If the item is in the list as nonfixed, it will be moved to the top of the nonfixed items and selected.<br/>
	 * If the item is already in the list as fixed, nothing is done.<br/>
	 * If the item is new and the number of maximum items is not reached, it will be added with nonfixed<br/>
	 * If the new item is new and the number of maximum items is reached, the last nonfixed item is<br/>
	 * removed and the new item is added at the top<br/>
	 *<br/>
	 * @param item	The new item to be added (textual comparison is used to find an existing entry)
	 */
	public void addToList(Object item) {
		this.addToList(item, false);
	}

	/**
	 * Adds a new item to the list, depending on the fixed state.
	 *
	 * @param item   the item to add or select
	 * @param fixed  if this item should be fixed
	 */
	public void addToList(Object item, boolean fixed) {
		ListItem listItem = null;
		ListItem eli;

		// Find item
		for (int i = 0; i < this.getSize(); i++) {
			eli = (ListItem)this.getElementAt(i);

			// Matching is by toString text, so the first entry with equal text counts as the
			// existing one.
			if (eli.toString().equals(item.toString())) {
				if (eli.isFixed()) {
					listItem = eli;
				} else {
					// remove, reinsert, nonfixed
					this.removeElement(eli);
					listItem = eli;
				}
				break;
			}
		}

		// listItem is existing and fixed -> do nothing
		if (listItem == null) {
			// Only a brand-new item gets the requested fixed state. An existing non-fixed item
			// stays non-fixed even when fixed is true.
			listItem = new ListItem(item, fixed);
		} else if (listItem.isFixed()) {
			return;
		}

		// Add listItem to list at the place most appropriate

		// Find insertion point - a non-fixed item goes before the first non-fixed item, a fixed item goes to the top
		int i = 0;
		// A fixed new item stays at index 0. For example, with [F1, F2, a, b] and fixed false, the
		// loop stops at index 2, so the item lands before a. If no entry matches, it is appended
		// at the end.
		if (! listItem.isFixed()) {
			for (i = 0; i < this.getSize(); i++) {
				eli = (ListItem)this.getElementAt(i);

				if (eli.isFixed() == listItem.isFixed()) {
					break;
				}
			}
		}

		// Insert
		this.insertElementAt(listItem, i);

		// If this list has a maximum number of entries, remove oldest entry above maximum from list (if any)
		if (maxItems > 0) {
			// Zero or negative means unlimited. For example, with max 3, [F1, a, b] plus c becomes
			// [F1, c, a, b], and then b is removed. If only fixed entries remain, the list may
			// stay above the maximum.
			while (this.getSize() > maxItems) {
				int j = this.getSize()-1;

				// jump over fixed entries if existing
				while (j >= 0 && ((ListItem)this.getElementAt(j)).isFixed()) {
					j--;
				}

				// if no entries could be found, no entries can be removed and the loop breaks
				if (j < 0) {
					break;
				}

				// otherwise remove the last non-fixed entry above maximum
				this.removeElementAt(j);
			}
		}

		// select the recently added item (or the one which already existed)
		this.setSelectedItem(listItem);
	}

	/**
	 * Sets the new contents of a listitem at the given index.
	 *
	 * @param index     the index of the item
	 * @param contents  the new contents
	 */
	public void setItemContents(int index, Object contents) {
		((ListItem)this.getElementAt(index)).setItem(contents);
	}

	/**
	 * Sets the fixed state of the item at the given index.
	 *
	 * @param index  the index
	 * @param fixed  the fixed state
	 */
	public void setItemFixed(int index, boolean fixed) {
		((ListItem)this.getElementAt(index)).setFixed(fixed);
	}

    /**
     * Returns the fixed state of the item at the given index.
     *
     * @param index  the index
     *
     * @return the fixed state
     */
    public boolean isItemFixed(int index) {
        return ((ListItem)getElementAt(index)).isFixed();
    }

	/**
	 * Sets the maximum items in this model. Use negative number values to allow any count of maintained items.
	 *
	 * @param maxItems  the new maximum number of items
	 */
	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	/**
	 * Sorts items by the following rule:
	 *
	 * for all whose fixed state is equal, it's defined by insertion order.
	 * All whose fixed state is true are placed before those whose fixed state is false.
	 */
	public void sortItems() {
		// Adjacent swaps move fixed items forward and never swap two items of equal state, so the
		// order inside each group is kept. Each swap fires remove and insert events.
		ListItem eli1;
		ListItem eli2;
		boolean sorting = true;

		while (sorting) {
			sorting = false;
			// move any fixed items to the front
			for (int i = 0; i < this.getSize() - 1; i++) {
				eli1 = (ListItem)this.getElementAt(i);
				eli2 = (ListItem)this.getElementAt(i + 1);

				if ((eli1.isFixed() == false) && (eli2.isFixed() == true)) {
					this.removeElementAt(i + 1);
					this.insertElementAt(eli2, i);
					sorting = true;
				}
			}
		}
	}

}
