package de.fenbebex.guitools;

import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action for handling lambda-expressions.
 *
 *
 */
public class ActionForLambda extends AbstractAction {

	/**
	 * Every constructor ends up here. The Runnable variants wrap the runnable and ignore the
	 * event.
	 */
	private final Consumer<ActionEvent> actionConsumer;

	/**
	 * Creates a new action for a lambda-expression using a {@code Consumer<ActionEvent>}.
	 * <p>
	 * example:
	 *
	 * <pre>
	 * behaviorTab.add("remove", new ActionForLambda(e -> model.removeElementAt(list.getSelectedIndex())));
	 * </pre>
	 *
	 * @param actionConsumer the lambda to execute by the action when the action is invoked
	 */
	public ActionForLambda(Consumer<ActionEvent> actionConsumer) {
		// Null is rejected at construction, so a missing handler fails when the action is built,
		// not when it is first triggered.
		this.actionConsumer = Objects.requireNonNull(actionConsumer);
	}

	/**
	 * Creates a new action for a lambda-expression using a {@code Runnable}.
	 * <p>
	 * example using methodreference:
	 *
	 * <pre>
	 * behaviorTab.add("remove", new ActionForLambda(this::doWork));
	 * </pre>
	 *
	 * @param actionRunnable the Runnable to execute by the action when the action is invoked
	 */
	public ActionForLambda(Runnable actionRunnable) {
		// This check is needed because the wrapping lambda would capture a null runnable and fail
		// only when the action fires.
		Objects.requireNonNull(actionRunnable);
		this.actionConsumer = e -> actionRunnable.run();
	}

	/**
	 * Creates a new named action for a lambda-expression using a {@code Consumer<ActionEvent>}.
	 * <p>
	 * example:
	 *
	 * <pre>
	 * behaviorTab.add("remove", new ActionForLambda("remove", e -> model.removeElementAt(list.getSelectedIndex())));
	 * </pre>
	 *
	 * @param name the name of the action
	 * @param actionConsumer the lambda to execute by the action when the action is invoked
	 */
	public ActionForLambda(String name, Consumer<ActionEvent> actionConsumer) {
		super(name);
		this.actionConsumer = Objects.requireNonNull(actionConsumer);
	}

	/**
	 * Creates a new named action for a lambda-expression using a {@code Runnable}.
	 * <p>
	 * example using methodreference:
	 *
	 * <pre>
	 * behaviorTab.add(new ActionForLambda("spring", this::doWork));
	 * </pre>
	 *
	 * @param name the name of the action
	 *
	 * @param actionRunnable the Runnable to execute by the action when the action is invoked
	 */
	public ActionForLambda(String name, Runnable actionRunnable) {
		super(name);
		Objects.requireNonNull(actionRunnable);
		this.actionConsumer = e -> actionRunnable.run();
	}

	/**
	 * Creates a new named action with icon for a lambda-expression using a {@code Consumer<ActionEvent>}.
	 * <p>
	 * example:
	 *
	 * <pre>
	 * behaviorTab.add("remove", new ActionForLambda("remove", icon, e -> model.removeElementAt(list.getSelectedIndex())));
	 * </pre>
	 *
	 * @param name the name of the action
	 * @param icon the icon of the action
	 * @param actionConsumer the lambda to execute by the action when the action is invoked
	 */
	public ActionForLambda(String name, Icon icon, Consumer<ActionEvent> actionConsumer) {
		// AbstractAction stores this icon under SMALL_ICON only. No LARGE_ICON_KEY is set here.
		super(name, icon);
		this.actionConsumer = Objects.requireNonNull(actionConsumer);
	}

	/**
	 * Creates a new named action with icon for a lambda-expression using a {@code Runnable}.
	 * <p>
	 * example using methodreference:
	 *
	 * <pre>
	 * behaviorTab.add(new ActionForLambda("spring", icon, this::doWork));
	 * </pre>
	 *
	 * @param name the name of the action
	 * @param icon the icon for the action
	 * @param actionRunnable the Runnable to execute by the action when the action is invoked
	 */
	public ActionForLambda(String name, Icon icon, Runnable actionRunnable) {
		super(name, icon);
		Objects.requireNonNull(actionRunnable);
		this.actionConsumer = e -> actionRunnable.run();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Exceptions thrown by the consumer are not caught. They propagate to whoever dispatches
		// the event.
		actionConsumer.accept(e);
	}
}
