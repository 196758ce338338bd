package de.fenbebex.guitools;

import de.fenbebex.guitools.components.PushUpPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Manages a {@link JList} and can create
 * a panel with an allocated set of Action buttons
 * to move up, move down and remove one of the items.
 * A Generic parameter defines which class is managed.
 * Subclasses of {@link Controller} can check for every item
 * whether it is available for the three actions.
 * 
 *
 * @param <T> defines which type of object is managed
 */
public class ListManager<T>  
{
        
        /**
         * Base class for vetoing the three list actions. Each default returns true, so a subclass
         * only overrides the checks it needs; any one controller returning false disables the
         * action for the selected item.
         */
        public abstract class Controller
        {
                protected boolean mayBeMovedUp(int index, T item)
                {
                        return true;
                }
                protected boolean mayBeMovedDown(int index, T item)
                {
                        return true;
                }
                protected boolean mayBeRemoved(int index, T item)
                {
                        return true;
                }
        }
        
        
        /**
         * The JList
         */
        private JList<T> listComponent;
        /**
         * The ScrollPane containing the JList
         */
        private JScrollPane scroller;
        /**
         * The moveUpAction is triggered by the up button.
         * If the current selected item is the first one,
         * the move up button is deactivated.
         */
        private Action moveUpAction;
        /**
         * The moveDownAction is triggered by the down button.
         * If the current selected item is the last one,
         * the move down button is deactivated.
         */
        private Action moveDownAction;
        /**
         * The removeAction is triggered by the remove button.
         * If no item is selected,
         * the remove button is deactivated.
         */
        private Action removeAction;
        
        
        /**
         * A list of controller objects.
         * Each of the three actions calls the corresponding method:<br>
         * <tt> boolean mayBeMovedUp(int index, T item) </tt><br>
         * <tt> boolean mayBeMovedDown(int index, T item) </tt><br>
         * <tt> boolean mayBeRemoved(int index, T item) </tt><br><br>
         * If ONE of these methods returns <tt>FALSE</tt>, the
         * action is deactivated for the selected item.
         */
        private final List<Controller> controllers = new ArrayList<>();
        
        
        /**
         * The single model behind the JList; every mutation goes through it, so the list repaints
         * from its own data events.
         */
        private final DefaultListModel<T> items = new DefaultListModel<>();
        
        
        /**
         * 
         * @param  items the items from which a list should be initialized
         */
        public ListManager(List<T> items)
        {
                // Items are copied into the model one by one; later changes to the passed list do
                // not reach the JList.
                items.forEach(this.items::addElement);
                // Order matters: enableActions reads the actions and the list, so both must exist
                // before it runs, and the selection listener installed here would fail if it fired
                // before createActions.
                createComponents();
                createActions();
                enableActions();
        }
        
        private void createComponents()
        {
                listComponent = new JList<>(items);
                scroller = new JScrollPane(listComponent);
                // Every selection change recomputes which buttons are enabled, so the buttons
                // track the current item.
                listComponent.addListSelectionListener(e -> enableActions());
        }
        
        private void createActions()
        {
                moveUpAction = new ActionForLambda("Move up", this::moveUp);
                moveDownAction = new ActionForLambda("Move down", this::moveDown);
                removeAction = new ActionForLambda("Remove", this::removeItem);
        }
        
        
        
        
        /**
         * Moves by removing and re-inserting, then reselecting the new index so repeated clicks
         * keep moving the same item. The selected index is removed, so with duplicate items
         * the selected entry is the one taken out.
         */
        private void moveItem(T item, int toIndex)
        {
                items.remove(listComponent.getSelectedIndex());
                items.add(toIndex, item);
                listComponent.setSelectedIndex(toIndex);
                enableActions();
        }
        
        
        /**
         * After removal the same index now points at the following item; if the last item was
         * removed, the selection steps back one. Example: size 3, removing index 2 leaves size 2,
         * so index 1 is selected. Removing the only item gives index -1, which clears the
         * selection.
         */
        private void removeItem(T item, int index)
        {
               items.remove(index);
               // Equivalent to index >= size after removal.
               if (index > items.getSize() - 1)
               {
                       index = items.getSize() - 1;
               }
                listComponent.setSelectedIndex(index);
                enableActions();
        }
        
        
        /**
         * Sets each action from the position first, then lets controllers veto it. Controllers are
         * only asked when the position already allows the action, and only for a selected item.
         */
        private void enableActions()
        {
                int index = listComponent.getSelectedIndex();
                moveUpAction.setEnabled(index > 0);
                // Moving down needs a selection that is not the last row; with an empty list this
                // is false because size - 1 is -1.
                moveDownAction.setEnabled(index >= 0 && index < listComponent.getModel().getSize() - 1);
                removeAction.setEnabled(index >= 0);
                if (index >= 0)
                {
                        T item = items.get(index);
                        if (moveUpAction.isEnabled())
                        {
                                for (Controller c : controllers)
                                {
                                        if (!c.mayBeMovedUp(index, item))
                                        {
                                                moveUpAction.setEnabled(false);
                                                break;
                                        }
                                }                               
                        }
                        if (moveDownAction.isEnabled())
                        {
                                for (Controller c : controllers)
                                {
                                        if (!c.mayBeMovedDown(index, item))
                                        {
                                                moveDownAction.setEnabled(false);
                                                break;
                                        }              
                                }              
                        }
                        
                        if (removeAction.isEnabled())
                        {
                                for (Controller c : controllers)
                                {
                                        if (!c.mayBeRemoved(index, item))
                                        {
                                                removeAction.setEnabled(false);
                                                // Returns rather than breaks; this is the last
                                                // check, so both end the method the same way.
                                                return;              
                                        }              
                                }              
                        }                       
                }
        }
        
        
        
        /**
         * Adds a controller that can veto the three actions for the selected item.
         *
         * @param controller the controller to ask
         */
        public void addController(Controller controller)
        {
                controllers.add(controller);
                enableActions();
        }

        /**
         * Returns the ScrollPane containing the list.
         * If there are not enough rows to display, the
         * ScrollPane shows up a scrollbar.
         * 
         * @return the ScrollPane containing the list
         */
        public JComponent getListComponent()
        {
                // this method returns the scroller instead of listComponent
                // because there will be a surrounding scrollpane if
                // we return the listComponent when it is added to a container
                return scroller;
        }
        
        /**
         * 
         * @param visibleRowCount The number of rows to be shown
         * in the list before a scrollbar gets activated.
         */
        public void setVisibleRowCount(int visibleRowCount)
        {
                // Affects the preferred viewport height of the scroll pane.
                listComponent.setVisibleRowCount(visibleRowCount);
        }
        
        /**
         * 
         * @param cellRenderer The ListCellRenderer to be used
         * with the list component
         */
        
        public void setCellRenderer(ListCellRenderer<T> cellRenderer)
        {
                listComponent.setCellRenderer(cellRenderer);
        }
        
        
        /**
         * 
         * @param listener a ListSelectionListener to be notified
         * of list selection events
         */
        public void addListSelectionListener(ListSelectionListener listener)
        {
                listComponent.addListSelectionListener(listener);
        }
        
        
        /**
         * 
         * @param listener a ListSelectionListener which should no longer
         * be notified of list selection events
         */
        public void removeListSelectionListener(ListSelectionListener listener)
        {
                listComponent.removeListSelectionListener(listener);
        }
        
        /**
         * 
         * @return the Action triggered by the up button
         */
        public Action getMoveUpAction()
        {
                return moveUpAction;
        }
        /**
         * Sets the Action to be triggered by the
         * up button 
         * @param moveUpAction another Action
         */
        public void setMoveUpAction(Action moveUpAction)
        {
                // Only replaces the field; buttons already built by getSimpleManagerPanel keep the
                // old Action, and enableActions updates the new one afterwards.
                this.moveUpAction = moveUpAction;
        }
        
        /**
         * 
         * @return the Action triggered by the down button
         */
        public Action getMoveDownAction()
        {
                return moveDownAction;
        }
        /**
         * Sets the Action to be triggered by the
         * down button 
         * @param moveDownAction another Action
         */
        public void setMoveDownAction(Action moveDownAction)
        {
                this.moveDownAction = moveDownAction;
        }
        
        
        /**
         * 
         * @return the Action triggered by the remove button
         */
        public Action getRemoveAction()
        {
                return removeAction;
        }
        
        /**
         * Sets the Action to be triggered by the
         * remove button 
         * @param removeAction another Action
         */
        public void setRemoveAction(Action removeAction)
        {
                this.removeAction = removeAction;
        }
        
        
        /**
         * 
         * @return a List containing the current ListElements as a copy of the internal list content
         */
        public List<T> getList()
        {
                // Builds a fresh list, so callers may change the result without touching the
                // JList.
                int size =  items.getSize();
                ArrayList<T> result = new ArrayList<>(size);
                for (int i = 0; i < size; i++)
                {
                        result.add(items.get(i));
                }
                return result;
        }
        
        /**
         * 
         * @return the selected item or null if no item was selected
         */
        public T getSelectedItem()
        {
                return listComponent.getSelectedValue();
        }
        
        /**
         * Reinvalidates and repaints the list
         */
        public void refreshList()
        {
                // Needed when items changed internally without a model event, such as an item
                // whose displayed text changed.
                listComponent.invalidate();
                listComponent.repaint();
        }
        

        
        /**
         * Generates a simple manager panel containing the list and
         * the three default actions (up, down, remove).
         * 
         * @param title the title of the manager panel
         * @return the StandardPanel displaying the list
         */
        public StandardDialogPanel getSimpleManagerPanel(String title)
        {
                return getSimpleManagerPanel(title, null);
        }
        
        
        /**
         * Generates a simple manager panel containing the list and
         * the three default actions (up, down, remove).
         * 
         * @param title the title of the manager panel
         * @param actions a set of actions (e.g. "import" or "export") to be showed up
         * AFTER the three default actions (up, down, remove)
         * @return the StandardPanel displaying the list
         */
        public StandardDialogPanel getSimpleManagerPanel(String title, Action ... actions)
        {

                JPanel panel = new JPanel(new BorderLayout(10, 0));
                
                // Three rows for up, down and remove, plus one row per extra action. Example: two
                // extra actions give a 5 by 1 grid.
                int numGridRows = 3; 
                // A null varargs array, as passed by the one-argument overload, means no extra
                // actions.
                if (actions != null)
                {
                        numGridRows += actions.length;
                }
                JPanel buttonPanel = new JPanel(new GridLayout(numGridRows, 1, 0, 10));
                buttonPanel.add(new JButton(moveUpAction));
                buttonPanel.add(new JButton(moveDownAction));
                buttonPanel.add(new JButton(removeAction));
                if (actions != null)
                {
                        Arrays.stream(actions)
                                .map(JButton::new)
                                .forEach(buttonPanel::add);
                }
                panel.add(BorderLayout.CENTER, scroller);
                // PushUpPanel wraps the button column, so the grid is not stretched to the list
                // height.
                panel.add(BorderLayout.EAST, new PushUpPanel(buttonPanel));
                // With a null title there is no border, and getTitle then also returns null.
                if (title != null)
                {
                        panel.setBorder(BorderFactory.createTitledBorder(title));
                }
                
                // The same scroller is reused, so the list can sit in only one panel at a time;
                // calling this again moves it.
                return new AbstractStandardDialogPanel()
                {
                        @Override
                        public String getTitle()
                        {
                                return title;
                        }
                        
                        @Override
                        public Component getComponent()
                        {
                                return panel;
                        }
                };
                
        }

        /**
         * Adds an item to the end of
         * the list model of the underlying JList
         * 
         */
        public void addItem(T item)
        {
                // Adds through the model, which notifies the JList, but the enabled state of the
                // actions is not recomputed until the selection changes.
                items.addElement(item);
        }
        
        
        /*
         * handler methods for the action buttons
         */
        
        private void moveUp()
        {
                int index = listComponent.getSelectedIndex();
                // Also covers index -1, since nothing is selected. items.get(-1) would throw
                // there, but the action is disabled while nothing is selected.
                if (index == 0) return;
                T item = items.get(index);
                // Controllers are checked again here because an action may fire even when it was
                // set enabled earlier.
                for (Controller c : controllers)
                {
                        if (!c.mayBeMovedUp(index, item)) // no chance to swap
                        {
                                return;
                        }
                }
                moveItem(item, index - 1);
                
        }

        private void moveDown()
        {
                int index = listComponent.getSelectedIndex();
                // On an empty list with no selection, -1 equals size - 1, so the method returns.
                if (index == listComponent.getModel().getSize() - 1) return;
                T item = items.get(index);
                for (Controller c : controllers)
                {
                        if (!c.mayBeMovedDown(index, item)) // no chance to swap
                        {
                                return ;
                        }
                }
                moveItem(item, index + 1);
        }

        private void removeItem()
        {
                int index = listComponent.getSelectedIndex();
                if (index < 0) return;
                T item = items.get(index);
                for (Controller c : controllers)
                {
                        if (!c.mayBeRemoved(index, item)) // removal not allowed
                        {
                                return ;
                        }
                }
                removeItem(item, index);
        }

        
        
}
