package de.fenbebex.guitools;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides the ability to handle the enabeled-state of components depending on a {@code JCheckBox} or {@code JCheckBoxMenuItem}. It is possible to
 * enable or disable the state of components via checkbox.
 * <p>
 * This class generates a listener on a {@code JCheckBox} or {@code JCheckBoxMenuItem}, so the state of the components can automatically applied when the user
 * press the checkbox. It is possible to set a boolean value, whether the components should be treated as enabled (true) when the state of the checkbox is
 * checked or as disabled.
 * <p>
 * Example:<br>
 * We only want to enable the components if there is an item selected in the list. So we choose to treat the components as checked if the checbox has the
 * state "selected". (Constructor with two arguments or default constructor with one argument).
 *
 * <pre>
 * JList&lt;Demo&gt; list = new JList&lt;&gt;();
 * JCheckBoxMenuItem checkBox = new JCheckBoxMenuItem();
 *
 * // Enable the components, if an item in the list is selected.
 * ComponentEnabler enabler1 = new ComponentEnabler(checkBoxItem, true); // same as new ComponentEnabler(checkBoxItem)
 * enabler1.addAction(new ActionForLambda("remove", e -&gt; model.removeElementAt(list.getSelectedIndex())));
 * list.addListSelectionListener(e -&gt; enabler1.setComponentsEnabled(list.getSelectedIndex() &gt; -1));
 *
 * // Disable the components, if an item in the list is selected.
 * ComponentEnabler enabler2 = new ComponentEnabler(checkBoxItem, false);
 * enabler2.addComponent(list);
 * enabler2.addAction(new ActionForLambda("spring", e -&gt; model.addElement(idx + ": " + new Random().nextInt(1000))));
 * list.addListSelectionListener(e -&gt; enabler2.setComponentsEnabled(list.getSelectedIndex() &gt; -1));
 * </pre>
 *
 *
 */
public class ComponentEnabler {
	/**
	 * Components are enabled when the checked state equals this flag. With false, a checked box
	 * disables them and an unchecked box enables them.
	 */
	private final boolean enabledStateIfChecked;

	private final ArrayList<Component> components = new ArrayList<>();
	private final ArrayList<Action> actions = new ArrayList<>();
	private final EnablerListener enablerListener;

	/**
	 * One listener instance serves both event types. Each event re-reads the current selection, so
	 * receiving several events for one click is harmless.
	 */
	private class EnablerListener implements ActionListener, ChangeListener {
		private final BooleanSupplier selectionSupplier;

		public EnablerListener(BooleanSupplier selectionSupplier) {
			this.selectionSupplier = selectionSupplier;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setEnabledState();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			setEnabledState();
		}

		/**
		 * Both event types land here. The state always comes from the checkbox, never from the
		 * event.
		 */
		private void setEnabledState() {
			updateComponents();
		}

		public boolean getSelectedState() {
			return selectionSupplier.getAsBoolean();
		}
	}


	/**
	 * Creates a new enabler-instance, which enables the components when the checkbox is checked.
	 * <p>
	 * It is possible to enable or disable components, depending on the state of the checkbox. If the checkbox is checked, the components are enabled or
	 * disabled.
	 *
	 * @param checkBox the checkbox to use as controller for the enabled-state of the components
	 */
	public ComponentEnabler(JCheckBox checkBox) {
		this(checkBox, true);
	}

	/**
	 * Creates a new enabeler-instance, which is bound to a {@code JCheckBox}. When the checkbox is being pressed, the enabled-state of the managed components is
	 * being applied.
	 * <p>
	 * It is possible to enable or disable components, depending on the state of the checkbox. If the checkbox is checked, the components are enabled or
	 * disabled, depending on {@code enabledStateIfChecked}.
	 *
	 * @param checkBox the checkbox to use as controller for the enabled-state of the components
	 * @param enabledStateIfChecked defines, whether the checkbox enables the components when it is being checked or not.
	 */
	public ComponentEnabler(JCheckBox checkBox, boolean enabledStateIfChecked) {
		this.enabledStateIfChecked = enabledStateIfChecked;
		// The supplier reads the checkbox every time, so no selection state is cached in this
		// class.
		enablerListener = new EnablerListener(() -> checkBox.isSelected());

		checkBox.addActionListener(enablerListener);
		// The change listener also catches programmatic setSelected calls, which fire no action
		// event.
		checkBox.addChangeListener(enablerListener);
	}


	/**
	 * Creates a new enabler-instance, which enables the components when the checkbox item is checked.
	 * <p>
	 * It is possible to enable or disable components, depending on the state of the checkbox. If the checkbox is checked, the components are enabled or
	 * disabled.
	 *
	 * @param checkboxMenuItem the the checkboxitem to use as controller for the enabled-state of the components
	 */
	public ComponentEnabler(JCheckBoxMenuItem checkboxMenuItem) {
		this(checkboxMenuItem, true);
	}

	/**
	 * Creates a new enabeler-instance, which is bound to a {@code JCheckBoxMenuItem}. When the checkboxmenuitem is being pressed, the enabled-state of the
	 * managed components is being applied.
	 * <p>
	 * It is possible to enable or disable components, depending on the state of the checkboxmenuitem. If the checkboxmenuitem is checked, the components are
	 * enabled or disabled, depending on {@code enabledStateIfChecked}.
	 *
	 * @param checkboxMenuItem the the checkboxmenuitem to use as controller for the enabled-state of the components
	 * @param enabledStateIfChecked defines, whether the checkboxmenuitem enables the components when it is being checked or not.
	 */
	public ComponentEnabler(JCheckBoxMenuItem checkboxMenuItem, boolean enabledStateIfChecked) {
		this.enabledStateIfChecked = enabledStateIfChecked;
		enablerListener = new EnablerListener(() -> checkboxMenuItem.isSelected());

		// Only an action listener is registered here. A programmatic setSelected on the menu item
		// is applied at the next update, not immediately.
		checkboxMenuItem.addActionListener(enablerListener);
	}

	/**
	 * Adds a component to the list to be managed.
	 * <p>
	 * After the component is added, the currently set enabled-state is applied to the components.
	 *
	 * @param c the component to be added
	 */
	public void addComponent(Component c) {
		// Duplicates are allowed, and adding immediately applies the checkbox's current state to
		// every managed item, not just the new one.
		components.add(c);
		updateComponents();
	}

	/**
	 * Removes a component from the list of components to be managed.
	 *
	 * @param c the component to remove
	 */
	public void removeComponent(Component c) {
		// Removal leaves the component in whatever enabled state it last received, and only the
		// first occurrence is removed.
		components.remove(c);
	}

	/**
	 * Adds an action.
	 * <p>
	 * After the action is added, the currently set enabled-state is applied to the action.
	 *
	 * @param a the action to be added
	 */
	public void addAction(Action a) {
		// As with components, adding re-applies the checkbox state to everything managed.
		actions.add(a);
		updateComponents();
	}

	/**
	 * Removes an action from the list of actions to be managed.
	 *
	 * @param a the action to remove
	 */
	public void removeAction(Action a) {
		// The removed action keeps its last enabled state.
		actions.remove(a);
	}

	/**
	 * Sets the enabled-state of all components and all actions depending on the given checked-state and {@code enabledStateIfChecked}.<br>
	 * Normally all components and actions are enabled, when this was not explicitly changed somewhere.
	 *
	 * @param checked whether the checkbox is checked or not
	 */
	public void setComponentsEnabled(boolean checked) {
		// This is checked == enabledStateIfChecked. For example, flag false and checked true gives
		// disabled, and flag false and checked false gives enabled.
		boolean enable;
		if (checked) {
			enable = enabledStateIfChecked;
		}
		else {
			enable = !enabledStateIfChecked;
		}

		// A value passed in directly, such as a list-selection result, holds only until the next
		// checkbox event or add call, which re-reads the checkbox.
		for (Component c : components) {
			c.setEnabled(enable);
		}
		for (Action a : actions) {
			a.setEnabled(enable);
		}
	}

	/**
	 * Gets the current enabled-state from checkbox and sets the enabled-state to all components.
	 */
	private void updateComponents() {
		// This uses the live checkbox selection, not the last value given to setComponentsEnabled.
		boolean selectedState = enablerListener.getSelectedState();
		setComponentsEnabled(selectedState);
	}
}
