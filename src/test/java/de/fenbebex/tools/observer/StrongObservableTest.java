/*
 * Checks that a StrongObservable calls its observers only after setChanged, passes itself and the
 * argument to each, and clears the changed flag once it has notified them.
 */
package de.fenbebex.tools.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StrongObservableTest {

    @Test
    public void notifiesOnlyAfterSetChanged () {
        StrongObservable observable = new StrongObservable ();
        // Each call records the observable and the argument it passed.
        List<Object[]> calls = new ArrayList<> ();
        observable.addObserver ((o, arg) -> calls.add (new Object[] { o, arg }));

        // Without setChanged the notification is dropped.
        observable.notifyObservers ("unchanged");
        assertEquals (0, calls.size ());

        observable.setChanged ();
        observable.notifyObservers ("changed");
        assertEquals (1, calls.size ());
        assertSame (observable, calls.get (0)[0]);
        assertEquals ("changed", calls.get (0)[1]);
        assertFalse (observable.hasChanged ());

        // the flag was cleared by the notification
        observable.notifyObservers ();
        assertEquals (1, calls.size ());
    }

}
