/*
 * work holds the computation giving T; executeWork is the call that runs it.
 */
package de.fenbebex.kernel;

public interface Kernel<T> {

	public T work() throws Exception;

	public T executeWork() throws Exception;

}
