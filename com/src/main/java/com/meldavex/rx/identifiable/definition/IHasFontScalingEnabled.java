package com.meldavex.rx.identifiable.definition;

/**
 * Implemented by elements that support Java2D font scaling.
 */
public interface IHasFontScalingEnabled
{

    /**
     * Gets whether this element supports font scaling.
     *
     * @return whether font scaling is enabled
     */
    boolean isFontScalingEnabled( );
}
