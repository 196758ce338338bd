package de.fenbebex.guitools;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>This class provides an <tt>Action</tt> which moves the current selected item in the given {@link Direction}.
 * The target list must feature a <tt>MutableListModel</tt> or <tt>MutableComboBoxModel</tt> for data rendering.
 * 
 * <p>It is also possible to set an optional listener which is called after the ordering has changed.
 * 
 * <p>As an <tt>Action</tt> this Class nicely fits into <tt>JToolBar</tt>.
 *
 */
public class MoveListItemAction extends AbstractAction
implements ListSelectionListener
{

	/**
	 * The object to be informed if the order has changed.
	 */
	public interface ListOrderListener {
		/**
		 * This method is called if the order has changed.
		 */
		public void orderHasChanged ();
	}
	
	/**
	 * Defines the principle action this {@link MoveListItemAction} should execute.
	 * 
	 */
	public static enum Direction {
		MOVE_UP (-1),
		MOVE_DOWN (+1),
		/**
		 * Extreme offsets make getNewIndex clamp to the first or last row.
		 */
		MOVE_TO_TOP (Integer.MIN_VALUE),
		MOVE_TO_END (Integer.MAX_VALUE);
		
		private int offset;
		Direction (int o) {offset = o;}
		public int getNewIndex (int currentIndex, int size) {
			// computed as long so that the extreme offsets cannot overflow
			long newIndex = (long) currentIndex + offset;
			// Clamps into 0..size-1. Example: index 3, size 5, MOVE_TO_END gives 4; MOVE_UP at
			// index 0 gives 0. With size 0 the result is -1.
			if (newIndex < 0)
				return 0;
			if (newIndex >= size)
				return size-1;
			return (int) newIndex;
		}
	}
	
	private final JList<?> list;
	private final Direction direction;
	private final Collection<ListOrderListener> listeners = new ArrayList<>();	
	
	
	public MoveListItemAction (JList<?> list, Direction d, String title)
	{
		super (title);
		if (list==null) throw new IllegalArgumentException();
		ListModel<?> model = list.getModel();
		// Only these two model types support removing and inserting at an index, which
		// actionPerformed relies on.
		if (!(model instanceof MutableListModel) && !(model instanceof MutableComboBoxModel))
			throw new IllegalArgumentException ("JList must have a MutableListModel or MutableComboboxModel in order to be used with a MoveListItemAction");
		this.list = list;
		this.direction = d;
		// The constructor registers this action as a selection listener on the list, so the
		// enabled state follows the selection for the lifetime of the list.
		list.addListSelectionListener(this);
		setEnabledState();
	}
	
	/**
	 * Creates a new {@link MoveListItemAction}
	 * @param list - The target {@link JList} on which this action is executed
	 * @param direction - the direction this action moves an item
	 * @param title - the title of this {@link Action}
	 * @param listener - if one is set, this object is called if the order has changed.
	 */
	public MoveListItemAction (JList<?> list, Direction direction, String title, ListOrderListener listener) {
		this (list, direction, title);
		addListOrderListener(listener);
	}
	
	/**
	 * Creates a new {@link MoveListItemAction}
	 * @param list - The target {@link JList} on which this action is executed
	 * @param direction - the direction this action moves an item
	 * @param title - the title of this {@link Action}
	 * @param resourceIcon - the resource icon of this {@link Action}
	 */

	public MoveListItemAction (JList<?> list, Direction direction, String title, String resourceIcon) {
		this (list, direction, title);
		URL iconUrl = resourceIcon == null ? null : MoveListItemAction.class.getResource(resourceIcon);
		if (iconUrl != null)
			putValue(AbstractAction.SMALL_ICON, new ImageIcon(iconUrl) );
	}
	
	/**
	 * Creates a new {@link MoveListItemAction}
	 * @param list - The target {@link JList} on which this action is executed
	 * @param direction - the direction this action moves an item
	 * @param title - the title of this {@link Action}
	 * @param resourceIcon - the resource icon of this {@link Action}
	 * @param listener - if one is set, this object is called if the order has changed.
	 */
	public MoveListItemAction (JList<?> list, Direction direction, String title, String resourceIcon, ListOrderListener listener) {
		this (list, direction, title, resourceIcon);
		addListOrderListener(listener);
	}
	

	/**
	 * Enables/Disables this {@link Action} depending on its position.
	 */
	private void setEnabledState()
	{
		int index = list.getSelectedIndex();
		
		// TO_TOP and TO_END are checked directly, because clamping would report a no-op the same
		// way as a move.
		if (Direction.MOVE_TO_TOP == direction) {
			setEnabled (index > 0);
			return;
		}
		
		if (Direction.MOVE_TO_END == direction) {
			setEnabled (index>=0 && index<list.getModel().getSize()-1);
			return;
		}
		
		
		int newIndex = direction.getNewIndex(index, list.getModel().getSize());
		// Disabled when the clamped target equals the current index, for example MOVE_UP on row 0.
		setEnabled (index>=0 && index!=newIndex);
	}

	/**
	 * Performs this {@link Action} and updates the swing component
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void actionPerformed(ActionEvent e) {

		int index    = list.getSelectedIndex();
		ListModel<?>  model = list.getModel();
		int newIndex = direction.getNewIndex(index, model.getSize());
		
		// Two separate ifs: a model that implements both interfaces would be moved twice.
		if (model instanceof MutableComboBoxModel) {
			MutableComboBoxModel cbmodel = (MutableComboBoxModel)model;
			Object item = cbmodel.getElementAt(index);
			cbmodel.removeElementAt(index);
			cbmodel.insertElementAt(item,newIndex);
		}
		if (model instanceof MutableListModel) {
			MutableListModel lmodel = (MutableListModel)model;
			Object item = lmodel.getElementAt(index);
			lmodel.removeElementAt(index);
			lmodel.insertElementAt(item,newIndex);
		}
		// The item stays selected at its new position, so repeated actions keep moving it.
		list.setSelectedIndex(newIndex);
		setEnabledState();
		// Listeners are notified only when the position actually changed.
		if (index != newIndex)
			notifyListeners();
	}

	/**
	 * Callback for updating the enabled state of this {@link Action}
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		setEnabledState();
	}
	
	public void addListOrderListener (ListOrderListener listener)
	{
		// Duplicates are ignored, so one listener is called once per change.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeListOrderListener (ListOrderListener listener)
	{
		listeners.remove(listener);
	}
	
	private void notifyListeners ()
	{
		// Iterates over a copy, so listeners may add or remove listeners from inside
		// orderHasChanged.
		Collection<ListOrderListener> locallisteners = new ArrayList<>(listeners);
		for (ListOrderListener l: locallisteners)
			l.orderHasChanged();
	}
	
	
}
