package de.fenbebex.guitools;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.MutableComboBoxModel;

/**
* @param <E>
*
* A ComboBoxModel which does not hold the given object but rather
* its own wrapper.
*/
public class ThinkingComboBoxModel<E> extends AbstractListModel<E> implements MutableComboBoxModel<E> {
	// generic type for list items
	class ListItem<T> {
		/**
		 * Fixed items are kept in front of the non-fixed ones and are never removed when maxItems
		 * is exceeded.
		 */
		private boolean fixed;
		private T contents;

		// constructor
		public ListItem (T contents) {
			this.contents = contents;
		}

		public ListItem (T contents, boolean fixed) {
			this (contents);
			this.fixed = fixed;
		}

		// getter
		public T getItem () {
			return contents;
		}

		// setter
		public void setItem (T contents) {
			this.contents = contents;
		}

		// getter
		public boolean isFixed () {
			return fixed;
		}

		// setter
		public void setFixed (boolean fixed) {
			this.fixed = fixed;
		}

		@Override
		public String toString () {
			return contents.toString ();
		}

		@Override
		public boolean equals (Object o) {
			if (o instanceof ThinkingComboBoxModel<?>.ListItem<?>) {
				// Items compare by their toString text, so two different objects with the same
				// text count as equal. This matches how addToList finds duplicates.
				return (toString ().equals (o.toString ()));
			} else {
				return false;
			}
		}

		@Override
		public int hashCode () {
			// use hash code from contents
			return (contents.hashCode ());
		}
	} // === class ListItem<T> ====================================================

	/**
	 * The inner model holds ListItem wrappers, while getElementAt and getSelectedItem hand out the
	 * wrapped contents.
	 */
	private DefaultComboBoxModel<ListItem<E>> containerComboBoxModel = new DefaultComboBoxModel<ListItem<E>> ();
	/**
	 * A value of 0 or less means no limit on the number of items.
	 */
	private int maxItems = -1;

	// == Constructor ==
	public ThinkingComboBoxModel () {
		// call superclass
		super ();

		// initialize inner model
		containerComboBoxModel = new DefaultComboBoxModel<ListItem<E>> ();
	} // === ThinkingComboBoxModel () ============================================

	/**
	 * The limit applies only in addToList and addToEndOfList; items added through addElement are
	 * not trimmed.
	 */
	public ThinkingComboBoxModel (int maxItems) {
		// call default constructor
		this ();
		// set number of max elements
		this.maxItems = maxItems;
	} // === ThinkingComboBoxModel (int) ==========================================

	/**
	 * Fixed items move to the front in sortItems. Items added by addElement are never fixed, so
	 * this sort leaves the list as it is.
	 */
	public ThinkingComboBoxModel (List<E> items) {
		// call default constructor
		this ();

		// add all items of the given list
		for (E item: items) {
			addElement (item);
		}

		// sort the list
		sortItems ();
	} // === ThinkingComboBoxModel (List<E>) =====================================

	/**
	 * The limit is set after the items are added, so a longer list is kept whole.
	 */
	public ThinkingComboBoxModel (List<E> items, int maxItems) {
		// call items constructor
		this (items);
		// set number of max elements
		this.maxItems = maxItems;
	} // === ThinkingComboBoxModel (List<E>, int) =================================

	/**
	 * This constructor does not call this(). It relies on the field initializer for the inner
	 * model.
	 */
	public ThinkingComboBoxModel (ComboBoxModel<E> model) {
		// this constructor copies contents from a ComboBoxModel
		// copy contents
		for (int i = 0; i < model.getSize (); ++i) {
			// and copy item
			addElement (model.getElementAt (i));
		}
	} // === ThinkingComboBoxModel (ComboBoxModel<E>) =============================

	// generic methods of ComboBoxModel
	@Override
	public void addElement (E newElement) {
		containerComboBoxModel.addElement (new ListItem<E> (newElement));
	}

	@Override
	public void insertElementAt (E newElement, int index) {
		containerComboBoxModel.insertElementAt (new ListItem<E> (newElement), index);
	}

	public void addToList (E newItem) {
		// add element with not-fixed status
		addToList (newItem, false);
	} // === addToList (E) ========================================================

	public void addToList (E newItem, boolean fixed) {
		// first remove matching item from list if any
		ListItem<E> newListItem = null;
		for (int i = 0; i < containerComboBoxModel.getSize (); ++i) {
			// get this item and check for identical content
			ListItem<E> item = containerComboBoxModel.getElementAt (i);

			// check for identical content
			if (item.contents.toString ().equals (newItem.toString ())) {
				// check for fixed item
				if (item.isFixed ()) {
					// a fixed item with the same content is in the list:
					// don't add a (fixed) item with the same content
					return;
				} else {
					// found: save this item
					newListItem = item;
					// and remove it from the list
					containerComboBoxModel.removeElement (item);
					// Only the first item with matching text is removed, and it keeps its old
					// fixed flag.
					break;
				}
			}
		}
		// did we find that item?
		if (newListItem == null) {
			// no - create new item
			newListItem = new ListItem<E> (newItem, fixed);
		}

		// add at the front or after the fixed elements
		int insertIndex = 0;
		// check if this is a fixed item (to be placed after the fixeds)
		if (!newListItem.isFixed ()) {
			// no fixed item: search for the first non-fixed item
			while (insertIndex < getSize ()) {
				// get this combobox item and check for non-fixed
				ListItem<E> item = containerComboBoxModel.getElementAt (insertIndex);
				// It stops at the first non-fixed entry, so the item goes to the top of the
				// non-fixed part.
				if (!item.isFixed ()) {
					break;
				} else {
					insertIndex++;
				}
			}
		}
		// we're not searching for identical items anymore since that
		// case was handled above
		containerComboBoxModel.insertElementAt (newListItem, insertIndex);

		// test if there are too many items in the list
		if (maxItems > 0) {
			// there is a maximum
			while (containerComboBoxModel.getSize () > maxItems) {
				// yes, the list is too long: get to the end of the list
				int j = containerComboBoxModel.getSize () - 1;
				// search from the end of the list and skip all fixed items
				while ((j >= 0)
					&& (containerComboBoxModel.getElementAt (j).isFixed ())) {
					j--;
				}
				// if there is at least one item that can be removed...
				if (j >= 0) {
					// remove the last (non-fixed) item
					containerComboBoxModel.removeElementAt (j);
				} else {
					// there is none: stop removing items
					break;
				}
			}
		}

		// finally set the selection
		containerComboBoxModel.setSelectedItem (newListItem);
	} // === addToList (E, boolean) ===============================================

	public void addToEndOfList (E newItem, boolean fixed) {
		// When the list is full, the item is silently dropped; nothing is evicted here, unlike in
		// addToList.
		if (!(maxItems > 0) || (getSize () < maxItems)) {
			// wrap the new item in a listItem
			ListItem<E> newListItem = new ListItem<E> (newItem, fixed);

			if (fixed) {
				// fixed item: search first non-fixed element
				int i = 0;
				while ((i < containerComboBoxModel.getSize ())
					&& (containerComboBoxModel.getElementAt (i).fixed)) {
					i++;
				}
				// insert before it, or at the end if there is none
				containerComboBoxModel.insertElementAt (newListItem, i);

			} else {
				// add the new element to the end of the list
				containerComboBoxModel.addElement (newListItem);
			}
		}
	} // === addToEndOfList (E, boolean) ==========================================

	public void setItemContents (int index, E contents) {
		containerComboBoxModel.getElementAt (index).setItem (contents);
	} // === setItemContents (int, E) =============================================

	public void setItemFixed (int index, boolean fixed) {
		containerComboBoxModel.getElementAt (index).setFixed (fixed);
	} // === setItemFixed (int, boolean) ==========================================

	public boolean isItemFixed (int index) {
		ListItem<E> element = containerComboBoxModel.getElementAt (index);
		return (element == null) ? false : element.isFixed ();
	} // === isItemFixed (int) ====================================================

	public void setMaxItems (int maxItems) {
		this.maxItems = maxItems;
	} // === setMaxItems (int) ====================================================

	public void sortItems () {
		// move fixed items in front of non-fixed ones
		boolean again = true;
		// This is a bubble pass that swaps neighbours until no non-fixed item comes before a fixed
		// one. The relative order within each group stays the same.
		while (again) {
			again = false;
			for (int i = 0; i < getSize () - 1; ++i) {
				ListItem<E> item1 = containerComboBoxModel.getElementAt (i);
				ListItem<E> item2 = containerComboBoxModel.getElementAt (i + 1);
				if (!item1.isFixed () && item2.isFixed ()) {
					containerComboBoxModel.removeElementAt (i + 1);
					containerComboBoxModel.insertElementAt (item2, i);
					again = true;
				}
			}
		}
	} // === sortItems () =========================================================


	// == Interface for MutableComboBoxModel ==
	@Override
	public void setSelectedItem (Object anItem) {
		// The inner model compares by equals, so either a ListItem or any item with the same text
		// can be selected here.
		containerComboBoxModel.setSelectedItem (anItem);
	} // === setSelectedItem (Object) =============================================

	@SuppressWarnings ("unchecked")
	@Override
	public Object getSelectedItem () {
		Object selectedItem = containerComboBoxModel.getSelectedItem ();
		if (selectedItem != null) {
			// The inner model can also hold a non-wrapper selection passed through
			// setSelectedItem, which is returned as it is.
			if (selectedItem instanceof ThinkingComboBoxModel<?>.ListItem<?>) {
				return ((ListItem<E>) selectedItem).getItem ();
			} else {
				return selectedItem;
			}
		} else {
			// return null if nothing was selected
			return null;
		}
	} // === getSelectedItem () ==================================================


	// == Interface for AbstractListModel ==
	@Override
	public int getSize () {
		return containerComboBoxModel.getSize ();
	} // === getSize () ========================================================

	@Override
	public E getElementAt (int index) {
		return containerComboBoxModel.getElementAt (index).getItem ();
	} // === getElementAt (int) ================================================

	@Override
	public void removeElement (Object obj) {
		// the inner model holds wrappers, which compare by their text
		containerComboBoxModel.removeElement (new ListItem<Object> (obj));
	} // === removeElement (Object) =============================================

	@Override
	public void removeElementAt (int index) {
		containerComboBoxModel.removeElementAt (index);
	} // === removeElementAt (int) ==============================================

} // === class ThinkingComboBoxModel<E> ========================================
