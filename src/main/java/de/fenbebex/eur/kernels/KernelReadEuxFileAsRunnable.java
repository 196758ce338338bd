/*
 * Lets a KernelReadEuxFile run as a Runnable by handing it to RunnableAdapterForKernel with
 * TransferBundle as its result type.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.kernel.RunnableAdapterForKernel;
import de.fenbebex.tools.TransferBundle;

/**
 * Runnable adapter around a <code>KernelReadEuxFile</code>.
 */
public class KernelReadEuxFileAsRunnable
        extends RunnableAdapterForKernel<TransferBundle> {

    public KernelReadEuxFileAsRunnable(KernelReadEuxFile k) {
        super(k);
    }
}
