package de.fenbebex.tools.observer;

/**
 * Base class of the program's observed model objects (receipts, depreciation strategies,
 * settings): holds its observers strongly and passes itself to their update method.
 */
public class StrongObservable extends Observable {

}
