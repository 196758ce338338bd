/*
 * Lets a kernel run as a Runnable, for example on a thread: each run call invokes executeWork and
 * keeps its result or its exception for the getters. Earlier values are not cleared, and with no
 * kernel set run does nothing.
 */
package de.fenbebex.kernel;

public class RunnableAdapterForKernel<T> implements Runnable {

	private Kernel<T> kernel;

	private volatile T result;

	private Exception kernelExcepion;

	public RunnableAdapterForKernel() {
	}

	public RunnableAdapterForKernel(Kernel<T> kernel) {
		this.kernel = kernel;
	}

	public void setKernel(Kernel<T> kernel) {
		this.kernel = kernel;
	}

	public Kernel<T> getKernel() {
		return kernel;
	}

	@Override
	public void run() {
		if (kernel != null)
			try {
				this.result = kernel.executeWork();
			} catch (Exception e) {
				this.kernelExcepion = e;
			}
	}

	public Exception getKernelException() {
		return kernelExcepion;
	}

	public T getKernelResult() {
		return result;
	}

}
