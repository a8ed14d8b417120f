package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Efficiently union together a number of boxes
 */
public abstract class BoxCondensorBase {

    /**
     * Sort all contained box rectangles in their natural order.
     *
     * @param rawRects The list of BoxWriter rectangles in an unknown order. The list itself is left
     *                 unchanged; a new sorted list is returned.
     */
    protected static List<BoxWriter> sortRects(List<BoxWriter> rawRects) {
        // Returns a list containing the sorted elements of the
        // specified list
        BoxWriter[] writers = new BoxWriter[rawRects.size()];
        writers = rawRects.toArray(writers);

        // Uses BoxWriter's natural order. BoxCondensor's assert that left never decreases within a
        // band relies on this order.
        Arrays.sort(writers);

        // A new mutable list, so the caller's list is neither sorted nor shared.
        return new ArrayList<BoxWriter>(Arrays.asList(writers));
    }

    protected List<BoxWriter> rects;

    protected boolean overlap;

    BoxCondensorBase(@NotNull final List<BoxWriter> rawRects) {
        this.rects = sortRects(rawRects);

        this.overlap = false;
    }

    final boolean isOverlap() {
        return overlap;
    }

    /**
     * OR-ing means that once overlap is found, the flag never resets.
     */
    final void updateOverlap(boolean value) {
        overlap |= value;
    }

    @Nullable
    abstract List<BoxWriter> getResultRects();

    abstract Box getResultExtents();

}
