package de.fenbebex.eur.test;

import java.lang.reflect.Type;

/**
 * This interface should be used, if a method should be tested to deliver expected result.
 * If for example a testcase should be invoked to verify that a created object of class A
 * contains the expected data, then a non-static inner class B should be created which extends
 * A with arguments for the constructor and which implements this interface. The catched data are 
 * returned by getTestableResult and the expected type is returned by getTestableResultType.
 * 
 * @param <T> The result type of the produced result
 */
public interface Testable<T> {
    
    /**
     * Type used by Gson to deserialize the expected JSON. It must match the real generic type of
     * the result.
     */
    Type getTestableResultType();
    /**
     * The value compared against the expected JSON.
     */
    T getTestableResult();
}
