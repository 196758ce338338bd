package de.fenbebex.eur.depreciation;

import de.fenbebex.tools.observer.StrongObservable;

/**
 * Abstract base class for an observable depreciation stub.
 * 
 */
public abstract class DepreciationStub extends StrongObservable {

}
