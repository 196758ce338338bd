/*
 * A functional interface that takes three values and returns nothing.
 */
package de.fenbebex.tools;

@FunctionalInterface
public interface TriConsumer<A, B, C> {

    void apply (A a, B b, C c);

}
