package de.fenbebex.eur.data;

import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.tools.ObjectCounter;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

/**
 * For counting frequencies of tags in the background. A {@link Thread} runs a
 * {@link Runnable} that takes counting jobs from a {@link BlockingQueue}.
 *
 * Each {@link Job} contains a {@link ReceiptGroup} (from parameter) and a
 * {@link Consumer} (to parameter). The tags of all receipts of the group are
 * counted in an {@link ObjectCounter}, which is then fed to the {@link Consumer}.
 */
public final class TagAggregator {

    private static class Job {
        ReceiptGroup from;
        Consumer<ObjectCounter<String>> to;

        Job(ReceiptGroup from, Consumer<ObjectCounter<String>> to) {
            this.from = from;
            this.to = to;
        }
    }

    private static class JobProcessor implements Runnable {

        /**
         * The starting capacity of each counter grows to the largest tag count seen so far, which
         * saves resizing on later jobs.
         */
        private int frequencyMapSize = 128;

        private final BlockingQueue<Job> queue;

        JobProcessor(BlockingQueue<Job> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            while(true) {
                Job job;
                try {
                    // An interrupt while waiting ends the worker for good. Later jobs stay in the
                    // queue and are never processed.
                    job = queue.take();
                } catch (InterruptedException e) {
                    return;
                }
                // A job without a group is skipped and its consumer is not called.
                if(job.from != null) {
                    ObjectCounter<String> frequencyMap = new ObjectCounter<>(frequencyMapSize);
                    List<AbstractReceipt> receipts = job.from.getReceiptList();
                    for(AbstractReceipt r : receipts) {
                        // The interrupt flag is checked for each receipt, so dispose stops even a
                        // long job early and no result is delivered.
                        if(Thread.interrupted())
                            return;
                        List<String> tags = r.getTags();
                        tags.forEach(frequencyMap::inc);
                    }
                    // The consumer is called on the worker thread, not on the thread that fed the
                    // job.
                    if(job.to != null)
                        job.to.accept(frequencyMap);
                    if(frequencyMap.size() > frequencyMapSize)
                        frequencyMapSize = frequencyMap.size();
                }
            }
        }
    }

    /**
     * Holds at most 32 pending jobs.
     */
    private final BlockingQueue<Job> queue = new ArrayBlockingQueue<>(32);

    private final Runnable worker = new JobProcessor(queue);
    private final Thread thread = new Thread(worker, "Jes.TagAggregator");

    public TagAggregator() {
        thread.start();
    }

    public void feedFrequencyData(ReceiptGroup from, Consumer<ObjectCounter<String>> to) {
        Job job = new Job(from, to);
        // Throws IllegalStateException when 32 jobs are already waiting, instead of blocking.
        queue.add(job);
    }

    /**
     * Interrupts the thread, aborting current and all following jobs.
     */
    public void dispose() {
        thread.interrupt();
    }
}
