package de.fenbebex.guitools.components;

import de.fenbebex.guitools.ActionForLambda;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * The class {@code JButtonForLambda} can be used for lambda expressions as constructor argument.
 * The intention is to provide an easy and handy interface to create Action classes for buttons.
 * Therefore you do not have to write a new class for every action or subaction; instead you can use a lambda expression
 * in the constructor of the button (or the action {@code ActionForLambda}).
 * <p>
 * The action is an instance of {@link ActionForLambda}.
 * This class provides a simple interface for adding action listeners to buttons.
 * See the comments there.
 */
public class JButtonForLambda extends JButton {

	/**
	 * Constructor using a consumer of {@link ActionEvent} to process the event when the button is activated.
	 * @param actionConsumer The listener to the action.
	 */
	public JButtonForLambda(Consumer<ActionEvent> actionConsumer) {
		// All constructors hand the lambda to an ActionForLambda, so text, icon and enabled state
		// come from the action and follow it if the action changes.
		super(new ActionForLambda(actionConsumer));
	}
	
	/**
	 * Constructor using a runnable to process the event when the button is activated.
	 * @param actionRunnable The listener to the action.
	 */
	public JButtonForLambda(Runnable actionRunnable) {
		// The runnable form is for handlers that do not need the event object.
		super(new ActionForLambda(actionRunnable));
	}

	/**
	 * Constructor using a name and a consumer of {@link ActionEvent} to process the event when the button is activated.
	 * @param name The button text and the name of the action (used e.g. in menu items, and used as tooltip if no tooltip is otherwise set).
	 * @param actionConsumer The listener to the action.
	 */
	public JButtonForLambda(String name, Consumer<ActionEvent> actionConsumer) {
		// The name becomes both the button text and the action name.
		super(new ActionForLambda(name, actionConsumer));
	}
	
	/**
	 * Constructor using a name and a runnable to process the event when the button is activated.
	 * @param name The button text and the name of the action (used e.g. in menu items, and used as tooltip if no tooltip is otherwise set).
	 * @param actionRunnable The listener to the action.
	 */
	public JButtonForLambda(String name, Runnable actionRunnable) {
		super(new ActionForLambda(name, actionRunnable));
	}

	/**
	 * Constructor using a name, an icon and a consumer of {@link ActionEvent} to process the event when the button is activated.
	 * @param name The button text and the name of the action (used e.g. in menu items, and used as tooltip if no tooltip is otherwise set).
	 * @param icon The icon for the button and the action.
	 * @param actionConsumer The listener to the action.
	 */
	public JButtonForLambda(String name, Icon icon, Consumer<ActionEvent> actionConsumer) {
		// The icon is stored in the action, so the button shows it through the action.
		super(new ActionForLambda(name, icon, actionConsumer));
	}
	
	/**
	 * Constructor using a name, an icon and a runnable to process the event when the button is activated.
	 * @param name The button text and the name of the action (used e.g. in menu items, and used as tooltip if no tooltip is otherwise set).
	 * @param icon The icon for the button and the action.
	 * @param actionRunnable The listener to the action.
	 */
	public JButtonForLambda(String name, Icon icon, Runnable actionRunnable) {
		super(new ActionForLambda(name, icon, actionRunnable));
	}
}
