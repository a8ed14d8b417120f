package com.meldavex.rx.service.domain.node;

/**
 * An {@link Averager} that calculates a exponential moving average of values
 * provided.
 */
public class ExponentialMovingAverage implements Averager
{
    /**
     * The marker is the negative of the smallest positive float, so it differs from 0 and from
     * ordinary samples.
     */
    private static final float INITIAL_VALUE = -Float.MIN_VALUE;

    // The weight of the new item
    private final float weight;

    // The running average of the item values
    private float currentAverage;

    /**
     * Create a new average over the given number of samples
     */
    public ExponentialMovingAverage( Integer aSampleCount )
    {
        // For example, 9 samples give a weight of 2/(1+9) = 0.2. A null sample count throws when
        // it is unboxed.
        weight = 2.0f / (1 + aSampleCount);
        currentAverage = INITIAL_VALUE;
    }

    /**
     * Updates the moving average with the provided value.
     *
     * @param aNewValue         The value to add to the average
     * @return float            The current average.
     */
    @Override
    public synchronized float update( float aNewValue )
    {
        // The current average holds the initial marker value until we actually
        // have some data to dig through.
        if (currentAverage == INITIAL_VALUE)
        {
            // The first sample becomes the average itself, so there is no drift up from the
            // marker.
            currentAverage = aNewValue;
        }
        else
        {
            // Calculate the new exponential moving average
            currentAverage = ((aNewValue - currentAverage) * weight) +
                             currentAverage;
        }

        // For example, with a weight of 0.2, an average of 10 and a new value of 20 give 10 +
        // (20-10)*0.2 = 12.
        return currentAverage;
    }

    /**
     * Return the current average value
     *
     * @return float            The current average.
     */
    @Override
    public synchronized float getAverage()
    {
        return currentAverage;
    }

    /**
     * Reset the current average
     */
    @Override
    public synchronized void reset()
    {
        this.currentAverage = INITIAL_VALUE;
    }
}
