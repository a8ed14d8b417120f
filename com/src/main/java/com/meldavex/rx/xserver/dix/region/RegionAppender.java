package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a region by appending regions or boxes, ideally in band order. Out-of-order input is
 * repaired when the result is taken.
 */
public interface RegionAppender extends Serializable
{
    public abstract RegionAppender append(Region region);

    public abstract RegionAppender append(Box box);

    /**
     * Gets a RegionWriter representing the final result of region appending, and resets the RegionAppender effectively leaving it blank.
     *
     * @return a RegionWriter holding the appended region
     */
    public abstract @NotNull RegionWriter getFinalResult();

    /**
     * Gets the appended region.  Some rectangle normalization is attempted in this call.
     * @return a copy of the appended region
     */
    public abstract Region getResult();

    /**
     * Normalizes the appended rectangles.
     *
     * miRegionValidate
     */
    public abstract Boolean validateRegion();
}
