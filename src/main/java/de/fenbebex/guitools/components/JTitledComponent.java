package de.fenbebex.guitools.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel that puts the given component in the center of the panel.
 * In addition, the panel has a titled border using the argument text.
 * Therefore this panel is used to put several components with different titled borders onto a form of e.g. a dialog.
 */
public class JTitledComponent extends JPanel {

    /**
     * Initializes the container with a component and a title.
     * @param component The component to put into the center.
     * @param title The title of the component.
     */
    public JTitledComponent(Component component, String title) {
	super();
	// BorderLayout with the component in the center lets it fill all space inside the border.
	setLayout(new BorderLayout());
	add(BorderLayout.CENTER, component);
	// The title is only shown in the border and not on the component.
	setBorder(BorderFactory.createTitledBorder(title));
    }
    
}
