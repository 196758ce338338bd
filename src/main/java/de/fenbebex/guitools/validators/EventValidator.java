package de.fenbebex.guitools.validators;

import java.util.EnumSet;
import java.util.function.Consumer;

import javax.swing.text.BadLocationException;

/**
 * Übergibt bei Änderungen der Daten den neuen Text an einen Consumer.
 */
public class EventValidator implements Validator {
	private final Consumer<String> consumer;
	private final EnumSet<InputEvent> events;
	public enum InputEvent {
		/** wenn der Consumer vom Text bei einer Einfügeaktion informiert werden
		 * will
		 */
		INSERT_EVENT,
		/** wenn der Consumer vom Text bei einer Löschaktion informiert werden
		 * will
		 */
		REMOVE_EVENT
	}
	/** Erstellt eine Instanz, die Consumer <code>consumer</code> bei allen
	 * Eingabeereignissen informiert.
	 * @param consumer Consumer, der informiert werden soll
	 */
	public EventValidator(final Consumer<String> consumer) {
		this.consumer = consumer;
		// This constructor reports both inserts and deletions.
		events = EnumSet.allOf(InputEvent.class);
	}
	/** Erstellt eine Instanz, die Consumer <code>consumer</code> bei den
	 * Ereignissen <code>events</code> informiert.
	 * @param consumer Consumer, der informiert werden soll
	 * @param events InputEvents, bei denen informiert werden soll
	 */
	public EventValidator(final Consumer<String> consumer,
			final InputEvent... events) {
		this.consumer = consumer;
		// With no events given, the consumer is never informed.
		this.events = EnumSet.noneOf(InputEvent.class);
		for (InputEvent inputEvent : events)
			this.events.add(inputEvent);
	}
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		if (!events.contains(InputEvent.INSERT_EVENT))
			return;
		StringBuilder sb;
		try {
			sb = new StringBuilder(context.document.getText(0,
					context.document.getLength()));
			// The insert sits inside the try, so when reading fails the consumer receives an empty
			// string.
			sb.insert(context.offset, context.str);
		} catch (BadLocationException b) {
			sb = new StringBuilder();
		}
		consumer.accept(sb.toString());
	}
	@Override
	public void remove(ValidatorContext context) throws ValidatorException {
		if (!events.contains(InputEvent.REMOVE_EVENT))
			return;
		StringBuilder sb;
		try {
			sb = new StringBuilder(context.document.getText(0,
					context.document.getLength()));
			// The consumer sees the text after the deletion, not before it.
			sb.delete(context.offset, context.offset + context.length);
		} catch (BadLocationException b) {
			sb = new StringBuilder();
		}
		consumer.accept(sb.toString());
	}
}
