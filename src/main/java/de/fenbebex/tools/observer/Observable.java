package de.fenbebex.tools.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that observers can watch, with the API and semantics of java.util.Observable:
 * observers are held strongly, each is added once, and they are told (newest first) only after
 * setChanged(); notifying clears the changed flag.
 */
public class Observable {

    private final List<Observer> observers = new ArrayList<> ();

    private boolean changed = false;

    public synchronized void addObserver (Observer o) {
        if (o == null) {
            throw new NullPointerException ();
        }
        // Equal observers are added only once, compared with equals.
        if (!observers.contains (o)) {
            observers.add (o);
        }
    }

    public synchronized void deleteObserver (Observer o) {
        observers.remove (o);
    }

    public synchronized void deleteObservers () {
        observers.clear ();
    }

    public synchronized int countObservers () {
        return observers.size ();
    }

    /**
     * The same as notifyObservers(null), through which subclasses' overrides are used.
     */
    public void notifyObservers () {
        notifyObservers (null);
    }

    /**
     * If this object has changed, clears the flag and calls update(this, arg) of every observer.
     */
    public void notifyObservers (Object arg) {
        Observer[] current;
        synchronized (this) {
            if (!changed) {
                return;
            }
            // A snapshot taken under the lock: observers added or removed during this round do not
            // change it, and update runs outside the lock.
            current = observers.toArray (new Observer[0]);
            // Cleared before the calls, so a setChanged from within update leads to the next
            // notification.
            clearChanged ();
        }
        // Walking backwards calls the newest observers first.
        for (int i = current.length - 1; i >= 0; i--) {
            current[i].update (this, arg);
        }
    }

    protected synchronized void setChanged () {
        changed = true;
    }

    protected synchronized void clearChanged () {
        changed = false;
    }

    public synchronized boolean hasChanged () {
        return changed;
    }

}
