/*
 * Forwards a text field's document events to a list of listeners. The constructor registers this
 * object on the field's document, and every insert, remove or attribute change then calls each
 * listener with the field.
 */
package de.fenbebex.guitools.events;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Watches a text field for changes and notifies listeners
 * 
 */
public class TextFieldInputUpdater implements DocumentListener {

	private JTextField textField;

	/**
	 * An ArrayList keeps duplicates, so a listener added twice is called twice per change, and
	 * removeListener drops only one occurrence.
	 */
	private Collection<TextFieldInputUpdateListener> listeners = new ArrayList<>();

	public TextFieldInputUpdater( JTextField textField ) {
		this.textField = textField;
		this.textField.getDocument().addDocumentListener( this );
	}

	public TextFieldInputUpdater( JTextField textField, TextFieldInputUpdateListener listener ) {
		this( textField );
		this.listeners.add( listener );
	}

	@Override
	public void changedUpdate( DocumentEvent e ) {
		runListeners();
	}

	@Override
	public void insertUpdate( DocumentEvent e ) {
		runListeners();
	}

	@Override
	public void removeUpdate( DocumentEvent e ) {
		runListeners();
	}

	public void addListener( TextFieldInputUpdateListener listener ) {
		listeners.add( listener );
	}

	public void removeListener( TextFieldInputUpdateListener listener ) {
		listeners.remove( listener );
	}

	private void runListeners() {
		// Listeners get the text field rather than the event, so they read the current text
		// themselves.
		for ( TextFieldInputUpdateListener listener : listeners )
			listener.textFieldHasChanged( textField );
	}

}
