package de.fenbebex.eur.calculation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Partition an amount.
 */
public class PartitionCalculator {

    /** Amount to be partitioned. */
    private BigDecimal amount;

    /** The weights for the partitions. */
    private int[] weights;

    /** The sum weight, for auto adding an extra weight. */
    private Integer weightsSum;

    /**
     * The partitions result.
     */
    public static class Partitions {

        /** The partitions. */
        private final List<BigDecimal> parts = new ArrayList<>();

        /** The weights. */
        private final List<Integer> weights = new ArrayList<>();

        /** The sum of all weights. */
        private int sumParts;

        /**
         * Constructor.
         */
        private Partitions() {
        }

        /**
         * Add a new partition.
         *
         * @param part   the part
         * @param weight the weight
         */
        private void addPart(BigDecimal part, int weight) {
            parts.add(part);
            weights.add(weight);
            sumParts += weight;
        }

        /**
         * Get a part.
         *
         * @param index index of the part
         * @return the part
         */
        public BigDecimal getPart(int index) {
            return parts.get(index);
        }

        /**
         * Get a weight.
         *
         * @param index index of the weight
         * @return the weight
         */
        public int getWeight(int index) {
            return weights.get(index);
        }

        /**
         * Get the number of parts. That means, the sum of each
         * weight value.
         *
         * @return number of parts
         */
        public int getNumberOfParts() {
            return sumParts;
        }
    }

    /**
     * Set the amount to be partitioned.
     *
     * @param amount the amount
     * @return this instance
     */
    public PartitionCalculator withAmount(BigDecimal amount) {
        // Each setter may be called only once per instance; a second call throws
        // IllegalStateException.
        if (this.amount != null) {
            throw new IllegalStateException("Amount has already been set");
        }
        this.amount = amount;
        return this;
    }

    /**
     * Set the weights for the partitions. The part for the last weight
     * receives the remainder of the amount.
     *
     * @param weights the weights
     * @return this instance
     */
    public PartitionCalculator withWeights(int... weights) {
        if (this.weights != null) {
            throw new IllegalStateException("Weights have already been set");
        }
        this.weights = weights;
        return this;
    }

    /**
     * Set the sum of weights for automatically adding an extra weight for the
     * remainder. If this is not set, the sum of the given weights will be
     * taken as partitions sum.
     *
     * @param weightsSum the sum of the weights
     * @return this instance
     */
    public PartitionCalculator withWeightsSum(int weightsSum) {
        if (this.weightsSum != null) {
            throw new IllegalStateException("Weights sum has already been set");
        }
        this.weightsSum = weightsSum;
        return this;
    }

    /**
     * Partition the amount using the given data.
     *
     * @param scale the scale to use for each partition
     * @return the partitions result
     */
    public Partitions calculate(int scale) {
        // The calculation replaces the weights array when a weights sum is set, so calculate is
        // meant to run once per instance.
        if (amount == null || weights == null) {
            throw new IllegalStateException("Data missiong for partition calculation");
        }
        Partitions result = new Partitions();

        // Set auto amount weight
        final int numParts;
        if (weightsSum != null) {
            numParts = weightsSum;
            // Example: weights 1, 2 with sum 10 append a last weight of 7. A sum below the given
            // weights gives a negative last weight.
            int lastWeight = numParts - IntStream.of(weights).sum();
            // Append the missing weight up to the weights sum
            weights = Arrays.copyOf(weights, weights.length + 1);
            weights[weights.length - 1] = lastWeight;
        } else {
            numParts = IntStream.of(weights).sum();
        }
        // A total weight of zero makes divide throw ArithmeticException.
        final BigDecimal numPartsBD = BigDecimal.valueOf(numParts);
        BigDecimal remainder = amount;

        // Calculate and output all parts up to the remainder
        for (int i = 0; i < weights.length - 1; i++) {
            // Each part is amount times weight divided by the total, rounded half up. Example:
            // 100.00 with weights 1, 1, 1 at scale 2 gives 33.33, 33.33 and a remainder of 33.34.
            BigDecimal part = amount.multiply(BigDecimal.valueOf(weights[i]))
                    .divide(numPartsBD, scale, RoundingMode.HALF_UP);
            result.addPart(part, weights[i]);
            remainder = remainder.subtract(part);
        }

        // Calculate and output the remainder
        result.addPart(remainder, weights[weights.length - 1]);

        return result;
    }

}
