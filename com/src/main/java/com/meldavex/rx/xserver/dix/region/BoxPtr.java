package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Index cursor into a region's rects. When the region has no rects list, index 0 points at the
 * extents box.
 */
class BoxPtr {
    // NOTE: this handle holds on to the region, so don't keep it around any longer than you absolutely have to
    //  (you don't want to prevent a region from being cleaned up).
    protected final RegionImpl ptrRegion;
    // NOTE: this handle holds on to the list, so don't keep it around any longer than you absolutely have to
    //  (you don't want to prevent lists from being cleaned up).
    @Nullable
    protected final List<BoxWriter> ptrRects;
    private final int maxIndex;
    private int ptrIndex;
    @Nullable
    private BoxWriter boxForIndex;

    //----------------------------------------------------------------------------------------------------
    // construction
    //----------------------------------------------------------------------------------------------------

    BoxPtr(BoxPtr r) {
        ptrRegion = r.ptrRegion;
        ptrRects = r.ptrRects;
        maxIndex = r.maxIndex;
        ptrIndex = r.ptrIndex;
        boxForIndex = r.boxForIndex;
    }

    BoxPtr(RegionImpl region, int n) {
        ptrRegion = region;
        ptrRects = region.rects;
        // A null list gives maxIndex 0, so only index 0 (the extents) is valid. An empty list
        // gives -1, so every index is out of range.
        maxIndex = (ptrRects == null ? 0 : (ptrRects.size() - 1));
        ptrIndex = n;
        setBoxForIndex();
    }

    /**
     * Out-of-range indices leave boxForIndex null. getBoxWriter then throws, and the coordinate
     * getters throw NullPointerException.
     */
    private void setBoxForIndex() {
        if (ptrIndex < 0 || ptrIndex > maxIndex)
            boxForIndex = null;
        else
            boxForIndex = (ptrRects != null ? ptrRects.get(ptrIndex) : ptrRegion.extents);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("ptrRegion={");
        builder.append(ptrRegion);
        builder.append('}');

        builder.append(", ");
        builder.append("ptrRects");
        if (ptrRects == null) {
            builder.append('=');
            builder.append("null");
        }
        else {
            builder.append(".size()=");
            builder.append(ptrRects.size());
        }

        builder.append(", ");
        builder.append("ptrIndex=");
        builder.append(ptrIndex);

        return builder.toString();
    }

    //----------------------------------------------------------------------------------------------------
    // implementation
    //----------------------------------------------------------------------------------------------------

    public int getIndex() {
        return ptrIndex;
    }

    void decrement() {
        ptrIndex--;
        setBoxForIndex();
    }

    /**
     * Returns the first pointer past the run of boxes sharing this box's y1, stopped at maxRect.
     * With y1 values 10, 10, 20 and a start at 0, it gives index 2.
     */
    public BoxPtr findBandEnd(BoxPtr maxRect) {
        assert ptrRegion == maxRect.ptrRegion;
        assert ptrIndex <= maxRect.ptrIndex;

        BoxPtr result = new BoxPtr(this);
        if (result.isNotEqual(maxRect)) {
            short bandY = getY1();
            do {
                result.increment();
            }
            while (result.isNotEqual(maxRect) && result.getY1() == bandY);
        }

        return result;
    }

    void increment() {
        ptrIndex++;
        setBoxForIndex();
    }

    final Box getBox() {
        return getBoxWriter();
    }

    /**
     * Pull out underlying rect
     * @return The non-null element that this wrapper class points to.
     */
    protected final BoxWriter getBoxWriter() {
        if (boxForIndex != null)
            return boxForIndex;
        throw new IllegalStateException("corrupt BoxPtr: " + toString());
    }

    public boolean isBelowOrRightOf(BoxPtr other) {
        return isBelow(other) || isRightOf(other);
    }

    /**
     * A box whose top equals the other's bottom counts as below.
     */
    public boolean isBelow(BoxPtr other) {
        return getY1() >= other.getY2();
    }

    short getY1() {
        return boxForIndex.getY1();
    }

    short getY2() {
        return boxForIndex.getY2();
    }

    /**
     * Same band only, and it starts at or after the other box's right edge.
     */
    public boolean isRightOf(BoxPtr other) {
        return getY1() == other.getY1() && getY2() == other.getY2() && getX1() >= other.getX2();
    }

    boolean isNotEqual(BoxPtr box) {
        return !isEqual(box);
    }

    public boolean isEqual(BoxPtr other) {
        // Equal only if the indices are equal and both point into the same region.
        return ptrIndex == other.ptrIndex && ptrRegion == other.ptrRegion;
    }

    short left() {
        return getX1();
    }

    short getX1() {
        return boxForIndex.getX1();
    }

    /**
     * Any bias is accepted; out-of-range results hold no box.
     */
    public BoxPtr plus(int bias) {
        BoxPtr result = new BoxPtr(this);
        result.ptrIndex += bias;
        result.setBoxForIndex();
        return result;
    }

    short right() {
        return getX2();
    }

    short getX2() {
        return boxForIndex.getX2();
    }
}
