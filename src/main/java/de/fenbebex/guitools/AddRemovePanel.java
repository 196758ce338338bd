package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Create a dialog panel where entries a dynamically be added and removed.
 * @param <T> Any GUI component which allows to enter a simple entry
 */
public abstract class AddRemovePanel<T extends Component> extends JPanel {
	private static final ImageIcon addIcon = new ImageIcon(AddRemovePanel.class.getResource("/de/fenbebex/guitools/icons/edit_add.png"));
	private static final ImageIcon removeIcon = new ImageIcon(AddRemovePanel.class.getResource("/de/fenbebex/guitools/icons/edit_remove.png"));
	private JPanel addPanel;
	private GridBagLayout layout;
	/**
	 * Order here matches row order in the grid: element i sits at gridy i, and the add button sits
	 * below the last one.
	 */
	private List<PanelElement> components = new LinkedList<PanelElement>();

	/**
	 * Internal class to contain a component and a remove button
	 */
	class PanelElement extends JPanel implements ActionListener {
		private T component;

		/**
		 * Constructor to create a new class of type PanelElement
		 * @param c The component to manage together with a remove button
		 */
		public PanelElement(T c) {
			component = c;
			createComponentTree();
		}

		/**
		 * Build GUI of component and remove button
		 */
		private void createComponentTree() {
			setLayout(new BorderLayout(10, 0));

			add(BorderLayout.CENTER, component);
			JButton button = new JButton(removeIcon);
			add(BorderLayout.EAST, button);
			// The row listens to its own button so a click removes exactly this row.
			button.addActionListener(this);
		}

		/**
		 * Get the hold component
		 * @return the held component
		 */
		public T getComponent() {
			return component;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			removePanel(this);
		}
	}

	/**
	 * Constructor to create a AddRemovePanel with no entries
	 */
	public AddRemovePanel() {
		this(true);
	}

	/**
	 * Constructor to create a AddRemovePanel
	 * @param empty A flag whether to create a non-empty list by default with an empty element or a list without fixes
	 */
	public AddRemovePanel(boolean empty) {
		createComponentTree();
		if (! empty) addPanel();
	}

	/**
	 * Generate the tree of automatically created components
	 */
	private void createComponentTree() {
		addPanel = new JPanel(new BorderLayout(10, 0));
		addPanel.add(BorderLayout.CENTER, Box.createHorizontalGlue());
		JButton button = new JButton(addIcon);
		addPanel.add(BorderLayout.EAST, button);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addPanel();
			}
		});

		layout = new GridBagLayout();
		setLayout(layout);

		// Initially the add button is the only row, at gridy 0.
		GuiTools.addComponent(this, layout, addPanel, 0, 0, 1, 1, 1.0, 0.0);
	}


	/**
	 * Add a panel
	 */
	public void addPanel() {
		// Each new row gets a fresh component from the subclass; returning a shared instance would
		// move it out of an earlier row.
		T c = getNextComponent();
		PanelElement element = new PanelElement(c);

		// The add button is taken out and re-added after the new row so it always stays last.
		remove(addPanel);
		GuiTools.addComponent(this, layout, element, 0, components.size(), 1, 1, 1.0, 0.0);
		components.add(element);
		GuiTools.addComponent(this, layout, addPanel, 0, components.size(), 1, 1, 1.0, 0.0);

		// Revalidate and repaint are needed after changing children of a visible container, or the
		// new row does not appear.
		revalidate();
		repaint();
	}

	/**
	 * Remove one of the holden panels
	 * @param element The panel to remove
	 */
	public void removePanel(PanelElement element) {
		// Remaining rows and the add button are moved up so gridy again matches the list order.
		remove(element);
		components.remove(element);
		int row = 0;
		for (PanelElement e : components) {
			GridBagConstraints gbc = layout.getConstraints(e);
			gbc.gridy = row++;
			layout.setConstraints(e, gbc);
		}
		GridBagConstraints addGbc = layout.getConstraints(addPanel);
		addGbc.gridy = row;
		layout.setConstraints(addPanel, addGbc);
		revalidate();
		repaint();
	}

	/**
	 * Get the used List of all components of type T
	 * @return List of type T of all components
	 */
	public List<T> getListComponents() {
		// Returns a new list in display order; changing it does not add or remove rows.
		List<T> result = new LinkedList<T>();
		for (PanelElement e : components) {
			result.add(e.getComponent());
		}
		return result;
	}

	/**
	 * Get one instance of the type of components for use
	 * @return One instance of the component for use
	 */
	protected abstract T getNextComponent();
}
