/*
 * Wraps a given panel in a collapsible panel and keeps the surrounding layout in step with it.
 * Adding or removing children of the panel lays this component out again and packs the parent
 * window. Ancestor changes only redo the layout, and hiding or showing the panel stores its
 * collapsed state in the settings.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.components.CollapsiblePanel;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class CollapsibleComponent extends CollapsiblePanel {

  public CollapsibleComponent(Window parent, JComponent taglistPanel) {
    this.createComponentTree(parent, taglistPanel);
  }
  
  private void createComponentTree(Window parent, JComponent taglistPanel) {
    this.add("Center", taglistPanel); //$NON-NLS-1$
    
    // Packing the parent window lets it grow or shrink as the panel gains or loses children.
    taglistPanel.addContainerListener(new ContainerListener() {
      @Override
      public void componentRemoved(ContainerEvent e) {
        this.doLayoutAndPack();
      }
      
      @Override
      public void componentAdded(ContainerEvent e) {
        this.doLayoutAndPack();
      }
      
      private void doLayoutAndPack() {
        CollapsibleComponent.this.doLayout();
        parent.pack();
      }
    });
    
    // Ancestor added, moved or removed only redoes this component's layout, without packing the
    // window.
    taglistPanel.addAncestorListener(new AncestorListener() {
      @Override
      public void ancestorRemoved(AncestorEvent event) {
        this.doLayoutAndPack();
      }
      
      @Override
      public void ancestorMoved(AncestorEvent event) {
        this.doLayoutAndPack();
      }
      
      @Override
      public void ancestorAdded(AncestorEvent event) {
        this.doLayoutAndPack();
      }
      
      private void doLayoutAndPack() {
        CollapsibleComponent.this.doLayout();
      }
    });
    
    // Hiding stores collapsed as true and showing stores false in the shared SettingsManager.
    taglistPanel.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentHidden(ComponentEvent e) {
        SettingsManager.getInstance().setTaglistCollapsed(true);
      }
      
      @Override
      public void componentShown(ComponentEvent e) {
        SettingsManager.getInstance().setTaglistCollapsed(false);
      }
    });
  }
}
