package de.fenbebex.guitools;

/**
 * 
 * Interface for objects that finally receive an input from
 * a class implementing {@link Runnable}
 *
 * @param <T> the type of class implementing {@link Runnable}
 */
public interface RunnableResultReceiver<T extends Runnable>
{
    /**
     * 
     * @param result the {@link Runnable} which has to be provided here to retrieve
     * any information from it
     */
    void processResult(T result);

}
