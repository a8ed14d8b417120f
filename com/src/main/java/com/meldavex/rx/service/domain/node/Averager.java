package com.meldavex.rx.service.domain.node;

/**
 * Tracks a running average of float values.
 */
public interface Averager
{
    /**
     * Update the average value for an item stored in the container
     *
     * @param aNewValue The new value with which to update
     * @return Float The newly updated average
     */
    float update( float aNewValue );

    /**
     * Return the current average.
     *
     * @return Float The current average.
     */
    float getAverage();

    /**
     * Reset the average value to empty
     */
    void reset();
}
