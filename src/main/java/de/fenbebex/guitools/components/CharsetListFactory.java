/*
 * Builds a JList or JComboBox filled with every charset the running Java platform reports, in the
 * name order of Charset.availableCharsets, with one charset preselected.
 */
package de.fenbebex.guitools.components;

import java.nio.charset.Charset;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;

public class CharsetListFactory {
  public static JList<Charset> getAsJList() {
    JList<Charset> list = new JList<>();
    DefaultListModel<Charset> listModel = new DefaultListModel<>();
    list.setModel(listModel);
    Charset.availableCharsets().values().forEach(listModel::addElement);
    // The platform default is selected first, and the overloads below replace it with the
    // requested charset. The true flag scrolls the list to the selection.
    list.setSelectedValue(Charset.defaultCharset(), true);
    return list;
  }

  public static JList<Charset> getAsJList(Charset selectedCharset) {
    JList<Charset> list = getAsJList();
    list.setSelectedValue(selectedCharset, true);
    return list;
  }

  public static JList<Charset> getAsJList(String selectedCharsetName) {
    // Charset.forName throws for an illegal or unsupported name, so no list is built in that case.
    Charset charset = Charset.forName(selectedCharsetName);
    return getAsJList(charset);
  }

  public static JComboBox<Charset> getAsJComboBox() {
    JComboBox<Charset> comboBox = new JComboBox<>();
    DefaultComboBoxModel<Charset> comboBoxModel = new DefaultComboBoxModel<>();
    comboBox.setModel(comboBoxModel);
    Charset.availableCharsets().values().forEach(comboBoxModel::addElement);
    // The platform default is the starting selection here too, and the overloads below replace it.
    comboBox.setSelectedItem(Charset.defaultCharset());
    return comboBox;
  }

  public static JComboBox<Charset> getAsJComboBox(Charset selectedCharset) {
    JComboBox<Charset> comboBox = getAsJComboBox();
    comboBox.setSelectedItem(selectedCharset);
    return comboBox;
  }

  public static JComboBox<Charset> getAsJComboBox(String selectedCharsetName) {
    Charset charset = Charset.forName(selectedCharsetName);
    return getAsJComboBox(charset);
  }
}
