/*
 * Resizes a combo box's popup each time it opens. The popup shows all items, or as many whole
 * items as fit between the combo box and the bottom of the available screen area.
 * extendComboBoxPopup attaches a listener instance to the box, and only the will-become-visible
 * callback does any work.
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.GuiTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AutoLengthPopupComboBox<E> implements PopupMenuListener {
  private final JComboBox<E> comboBox;
  private final JList<E> listForRenderer = new JList<>();

  private AutoLengthPopupComboBox(JComboBox<E> comboBox) {
    this.comboBox = comboBox;
    this.comboBox.addPopupMenuListener(this);
  }

  public static <E> void extendComboBoxPopup(JComboBox<E> comboBox) {
    new AutoLengthPopupComboBox<>(comboBox);
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
    // NOP
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    // NOP
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    // Row height is measured by rendering the first model element with the box's own renderer on a
    // scratch list, and every item is assumed to have that height.
    Component listCellComponent = comboBox.getRenderer().getListCellRendererComponent(listForRenderer,
                                                                                      comboBox.getModel().getElementAt(0),
                                                                                      0,
                                                                                      false,
                                                                                      false);
    int maxListHeight = listCellComponent.getPreferredSize().height * comboBox.getItemCount();
    // The popup is reached through the look and feel's accessible children, and sizing happens
    // only when its first child is a scroll pane.
    Object popup = comboBox.getUI().getAccessibleChild(comboBox, 0);
    Component c = ((Container)popup).getComponent(0);
    if (c instanceof JScrollPane) {
      JScrollPane scrollPane = (JScrollPane)c;
      Point componentLocation = comboBox.getLocationOnScreen();
      int screenHeight = GuiTools.getAvailableScreenHeight();
      int itemHeight = listCellComponent.getPreferredSize().height;
      // Only the space below the combo box counts. Example: rows of 20 px and 30 items give 600
      // px; a screen height of 1000 with the box at y 700 and 25 px high leaves 275 px, so 13 rows
      // and a 260 px list.
      int availableHeight = screenHeight - componentLocation.y - comboBox.getHeight();
      int maxListItems;
      int maxScrollpaneHeight;
      if (maxListHeight < availableHeight) {
        maxListItems = maxListHeight / itemHeight;
        maxScrollpaneHeight = maxListItems * itemHeight;
      } else {
        maxListItems = availableHeight / itemHeight;
        maxScrollpaneHeight = maxListItems * itemHeight;
      }
      // When fewer than five rows fit, the popup keeps its default size and row count.
      if (maxListItems >= 5) {
        comboBox.setMaximumRowCount(maxListItems);
        Dimension size = new Dimension(scrollPane.getPreferredSize().width, maxScrollpaneHeight);
        scrollPane.setPreferredSize(size);
        scrollPane.setMaximumSize(size);
        scrollPane.getViewport().setViewSize(size);
        scrollPane.revalidate();
      }
    }
  }
}
