package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.Nullable;

/// Marks a [Region], but allows access to some or all
/// of the region internals.
/// Essentially extends Region with mutating operations on existing
/// regions. In general there is some implementation that is both
/// [RegionWriter] and [Region].
public interface RegionWriter extends Region {

    // Intersect
    void intersect(Region regA, Region regB);
    /// Intersect this region and another.
    void intersect(Region region);

    // Subtraction
    void subtract(Region regA, Region regB);
    /// Subtract another region from this one.
    void subtract(Region region);

    // Union
    void union(Region regA, Region regB);
    /// Union this region with another.
    void union(Region region);

    /**
     * Accepts null per its annotation.
     */
    void copy(@Nullable Region region);
    void empty();
    /// Clear the region itself with an empty one and clear the extents.
    void reset();
    void reset(Box box);
    /**
     * Offsets are ints, while Box coordinates are read as shorts.
     */
    void translate(int x, int y);

}
