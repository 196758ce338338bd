/*
 * Lets work run only once at a time: executeWork atomically claims a flag, calls work and clears
 * the flag in finally, so a failing work frees it too; an overlapping call throws
 * ConcurrentModificationException.
 */
package de.fenbebex.kernel;

import java.util.ConcurrentModificationException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractKernel<T> implements Kernel<T> {

	/**
	 * Atomic boolean to check if a calulation (the work) is running.
	 */
	private final AtomicBoolean calculationRunning = new AtomicBoolean(false);

	@Override
	public final T executeWork() throws Exception {
		T result = null;
		if (calculationRunning.compareAndSet(false, true))
			try {
				result = work();
			} catch (Exception e) {
				throw e;
			} finally {
				calculationRunning.set(false);
			}
		else
			throw new ConcurrentModificationException();
		return result;
	}

}
