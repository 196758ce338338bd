/*
 * Shows a vertical stack of rows, each holding a component of type T with a remove button beside
 * it, followed by a row with a single add button. Pressing add asks the subclass for a fresh
 * component through getNextComponent and inserts it above the add button. Pressing a row's remove
 * button takes that row out again. Rows are placed by a GridBagLayout and also kept in the
 * components list, which getListComponents reads in insertion order.
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.GuiTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AddRemovePanel<T extends Component> extends JPanel {
  private static final ImageIcon ADD_ICON = new ImageIcon(AddRemovePanel.class.getResource("/de/fenbebex/guitools/icons/edit_add.png"));
  private static final ImageIcon REMOVE_ICON = new ImageIcon(AddRemovePanel.class.getResource("/de/fenbebex/guitools/icons/edit_remove.png"));

  private JPanel addPanel;
  private GridBagLayout layout;
  private final List<PanelElement> components = new ArrayList<>();
  /**
   * Grid row for the next inserted element. It starts at 0 and only grows, so rows freed by
   * removePanel are not reused.
   */
  private int nextRow;

  /**
   * Inner rather than static, so its remove button can call the enclosing panel's removePanel for
   * this exact row.
   */
  class PanelElement extends JPanel implements ActionListener {
    private final T component;

    public PanelElement(T c) {
      this.component = c;
      createComponentTree();
    }

    private void createComponentTree() {
      setLayout(new BorderLayout(10, 0));
      add("Center", component);
      JButton button = new JButton(REMOVE_ICON);
      add("East", button);
      button.addActionListener(this);
    }

    public T getComponent() {
      return component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      removePanel(this);
    }
  }

  public AddRemovePanel() {
    this(true);
  }

  /**
   * With createEmpty false, one row is added at once. getNextComponent then runs before the
   * subclass constructor body, so it must not rely on subclass fields.
   */
  public AddRemovePanel(boolean createEmpty) {
    createComponentTree();
    if (!createEmpty) {
      addPanel();
    }
  }

  private void createComponentTree() {
    addPanel = new JPanel(new BorderLayout(10, 0));
    addPanel.add("Center", Box.createHorizontalGlue());
    JButton button = new JButton(ADD_ICON);
    addPanel.add("East", button);
    button.addActionListener(e -> addPanel());
    layout = new GridBagLayout();
    setLayout(layout);
    GuiTools.addComponent(this, layout, addPanel, 0, 0, 1, 1, 1.0,
                          0.0);
  }

  public void addPanel() {
    addPanel(getNextComponent());
  }

  public void addPanel(T component) {
    PanelElement element = new PanelElement(component);
    // The add button is taken out and put back one row lower so it stays below the last element.
    // For example, the first call puts the element in row 0 and the button in row 1.
    remove(addPanel);
    // The new row goes into grid row nextRow, below every row used so far; the add button moves
    // to the row after it.
    GuiTools.addComponent(this, layout, element, 0, nextRow++, 1, 1, 1.0, 0.0);
    components.add(element);
    GuiTools.addComponent(this, layout, addPanel, 0, nextRow, 1, 1, 1.0, 0.0);
    revalidate();
    repaint();
  }

  public void removePanel(PanelElement element) {
    remove(element);
    components.remove(element);
    revalidate();
    repaint();
  }

  public List<T> getListComponents() {
    List<T> result = new ArrayList<>(components.size());
    for(PanelElement e : components) {
      result.add(e.getComponent());
    }
    return result;
  }

  protected abstract T getNextComponent();
}
