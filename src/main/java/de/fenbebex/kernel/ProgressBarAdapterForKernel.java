package de.fenbebex.kernel;

/**
 * This is an adapter that helps to run a ProgressBar simultaneously with
 * a Kernel. You can do this by executing the run method that actually
 * just executes the executeWork method of the Kernel.
 * 
 * It is needed that the Kernel is a Kernel that accepts no parameters
 * for work method and uses put and get to store and access data.
 *
 * @param <T>
 * 		The type of the kernel to handle.
 */
public class ProgressBarAdapterForKernel<T extends Kernel> implements Kernel, Runnable {

  /**
   * Key under which run() stores an exception thrown by the kernel. Callers read it back with get.
   */
  public static final String KERNEL_EXCEPTION = "KERNEL_EXCEPTION";
  
  /**
   * The kernel to handle.
   */
  private T kernel;
  
  /**
   * You can set the Kernel afterwards.
   */
  public ProgressBarAdapterForKernel() {
  }
  
  /**
   * Constructs the object using the Kernel given
   * as parameter.
   * 
   * @param kernel
   *    The kernel to handle.
   */
  public ProgressBarAdapterForKernel(T kernel) {
    this.kernel = kernel;
  }
  
  /**
   * Use that to set the kernel to handle.
   * 
   * @param kernel
   *    The new kernel to handle.
   */
  public void setKernel(T kernel) {
    this.kernel = kernel;
  }
  
  public T getKernel() {
    return kernel;
  }
  
  /**
   * This method is used from outside as simple adapter.
   * The task is extremely simple as all the work is
   * done by the kernel.
   */
  @Override
  public void run() {
    // With no kernel set, run does nothing. The other forwarding methods would throw
    // NullPointerException instead.
    if (kernel != null) {
      try {
        // Goes through executeWork so the kernel's concurrency guard applies. An overlapping call
        // fails with ConcurrentModificationException, and that exception is then stored.
        kernel.executeWork();
      } catch (Exception e) {
        // store the exception in the kernel so it can be read afterwards
        kernel.put(KERNEL_EXCEPTION, e);
      }
    }
  }

  /**
   * Calls the work() method using the local kernel.
   * @throws Exception 
   */
  @Override
  public T work() throws Exception {
    // The raw Kernel type returns Object, so this cast is unchecked and is only verified where the
    // caller uses the result.
    return (T) kernel.work();
  }

  /**
   * This only forwards the request.
   * @throws Exception 
   */
  @Override
  public T executeWork() throws Exception {
    return (T) kernel.executeWork();
  }


  
  /**
   * This only forwards the request.
   */
  @Override
  public void put(String key, Object value) {
    kernel.put(key, value);    
  }

  /**
   * This only forwards the request.
   */
  @Override
  public Object get(String key) {
    return kernel.get(key);
  }

}
