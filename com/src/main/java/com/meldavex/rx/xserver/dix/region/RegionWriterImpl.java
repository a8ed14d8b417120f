package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.ArrayList;
import java.util.ListIterator;

import org.jetbrains.annotations.Nullable;

/**
 * Internal implementation base class for {@link com.meldavex.rx.xserver.dix.region.RegionWriter}.
 *
 */
class RegionWriterImpl extends RegionImpl implements RegionWriter {
    protected static final int MIN_RECTANGLE_ALLOCATION = 16;

    @Nullable
    public static final RegionWriterImpl NONE = null;

    /**
     * Does not incur allocation of the rects list.
     */
    RegionWriterImpl() {
        super();
    }

    /**
     * Either produces a region with no rectangles (as <code>original</code> has no rectangles), or
     * duplicates <code>original</code> rectangles and extents.
     *
     * @param original existing region (with or without rectangles).
     */
    RegionWriterImpl(RegionImpl original) {
        super(original);
    }

    /** Used to initialize to NIL or a one-rectangle region. */
    RegionWriterImpl(Box extents) {
        super(extents);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void empty() {
        // Collapses the extents to zero size at their current origin.
        extents.setX2(extents.getX1());
        extents.setY2(extents.getY1());
        emptyRects();
    }

    protected void emptyRects() {
        rects = null;
    }

    @Override
    public void intersect(Region reg1, Region reg2) {
        final RegionImpl impl1 = (RegionImpl)reg1;
        final RegionImpl impl2 = (RegionImpl)reg2;

        assert impl1.isValidRegion() : impl1.toString();
        assert impl2.isValidRegion() : impl2.toString();

        //
        // Check for trivial reject.
        //
        if (impl1.isNIL() ||
            impl2.isNIL() ||
            !impl1.extents.overlaps(impl2.extents)) {
            empty();
        } else if (impl1.hasNoRects() &&
                   impl2.hasNoRects()) {
            // Works on a copy so neither operand's extents are changed mid-computation. Either
            // operand may be this region.
            final BoxWriter temp = new BoxWriter(impl1.extents);
            temp.intersect(impl2.extents);
            extents = temp;
            emptyRects();
        } else if (impl2.hasNoRects() &&
                   impl2.extents.subsumes(impl1.extents)) {
            // When reg2 is a single rectangle covering reg1, the intersection is reg1 itself.
            copy(impl1);
        } else if (impl1.hasNoRects() &&
                   impl1.extents.subsumes(impl2.extents)) {
            copy(impl2);
        } else {
            // regionOperation leaves extents unset, so they are recomputed from the resulting
            // rectangles.
            regionOperation(impl1, impl2, MiIntersect.INSTANCE);
            setExtents();
        }
        assert isValidRegion() : toString();
    }

    @Override
    public void intersect(Region reg2) {
        intersect(this, reg2);
    }

    @Override
    public void subtract(Region subtrahend) {
        subtract(this, subtrahend);
    }

    @Override
    public void union(Region reg2) {
        union(this, reg2);
    }

    /**
     * Sets the destination region to mirror another region.
     *
     * @param src null is allowed.
     */
    @Override
    public void copy(@Nullable Region src) {
        // Copying onto itself would gain nothing, so it is skipped.
        if ((src == null) || (src == this)) {
            // no action.
            // null - no region to copy.
        } else {
            this.copyConstruction((RegionImpl)src);
        }
    }

    /**
     * Algorithm:
     * <ol>
     * <li>Walk both regions band by band.</li>
     * <li>Where bands of the two regions overlap vertically, generate rectangles via <code>handleOverlap</code>.</li>
     * <li>Where a band lies in only one region, keep it if the operation asks for it.</li>
     * <li>Append any leftover rectangles, coalescing adjacent bands as they are added.</li>
     * </ol>
     *
     * @param region1         operand 1.
     * @param region2         operand 2.
     * @param overlapFunc      handles overlapping bands and tells which one-sided bands to keep.
     * @return true if <code>handleOverlap</code> reported an overlap.
     * @postcondition bounding extents is not set, as may be calculated by evaluating the resulting rects.
     */
    protected Boolean regionOperation(Region region1, Region region2, IOverlapProcedure overlapFunc) {
        final RegionImpl reg1 = (RegionImpl)region1;
        final RegionImpl reg2 = (RegionImpl)region2;
        // Both operands must be non-empty.
        assert reg1.getNumRects() != 0;
        assert reg2.getNumRects() != 0;

        // Exclusive end pointer, one past the last box.
        final BoxPtr r1End = reg1.getBox(reg1.getNumRects());
        final BoxPtr r2End = reg2.getBox(reg2.getNumRects());
        boolean hadOverlap = false;

        BoxPtr r1 = reg1.getFirst();
        BoxPtr r2 = reg2.getFirst();

        BoxPtr r1BandEnd = r1.findBandEnd(r1End);
        BoxPtr r2BandEnd = r2.findBandEnd(r2End);

        rects = null; // start fresh.
        // Capacity guess: twice the larger operand's rectangle count. For example, 3 and 5
        // rectangles give 10, and allocateRectsEmpty adds 1, so the list starts at 11.
        allocateRectsEmpty(Math.max(r1End.getIndex(), r2End.getIndex()) << 1); // estimate to avoid unnecessary expansions.
        int prevBandIndex = 0;
        // Starting at the higher of the two first tops makes the first one-sided portion begin at
        // its own top, since its top is max(y1, yBottom).
        short yBottom = (short)Math.min(r1.getY1(), r2.getY1());

        do {
            // r1 and r2 at left edge of band but neither is within the band yet.
            final short r1BandY = r1.getY1();
            final short r2BandY = r2.getY1();

            // The region whose band starts higher contributes only the part above the other band's
            // top, and only if the operation keeps bands found in one region alone.
            if (r1BandY < r2BandY) {
                // r1 starts above r2, only append the span above r2 that r1 is inside of
                prevBandIndex = maybeKeepOneSidedPortion(overlapFunc.isSaveBandsOnlyInRegion1(), r1, r1BandEnd, r2BandY, prevBandIndex, yBottom);
            } else if (r2BandY < r1BandY) {
                prevBandIndex = maybeKeepOneSidedPortion(overlapFunc.isSaveBandsOnlyInRegion2(), r2, r2BandEnd, r1BandY, prevBandIndex, yBottom);
            } // else congruent bands

            // The overlap strip runs from the lower of the two band tops to the higher of the two
            // band bottoms. It is empty when the bands do not meet vertically.
            final short yTop = (short)Math.max(r1BandY, r2BandY);
            // low end of interband, bottom of band if no second band
            yBottom = (short)Math.min(r1.getY2(), r2.getY2());

            if (yBottom > yTop) {
                // Records where this band starts in rects, so coalesce can compare it with the
                // band before it.
                final int bandIndex = rects.size();
                hadOverlap |= overlapFunc.handleOverlap(
                        rects,
                        new BoxPtr(r1), r1BandEnd,
                        new BoxPtr(r2), r2BandEnd,
                        yTop, yBottom);
                prevBandIndex = coalesce(prevBandIndex, bandIndex);
            }

            // advance to next bands
            if (r1.getY2() == yBottom) {
                r1 = r1BandEnd;
                r1BandEnd = r1.findBandEnd(r1End);
            }
            if (r2.getY2() == yBottom) {
                r2 = r2BandEnd;
                r2BandEnd = r2.findBandEnd(r2End);
            }
        } while (!r1.isEqual(r1End) && !r2.isEqual(r2End));

        // Whatever remains of either region lies below the other region and is one-sided.
        appendAnyRemaining(overlapFunc.isSaveBandsOnlyInRegion1(), r1, r1BandEnd, r1End, yBottom, prevBandIndex);
        appendAnyRemaining(overlapFunc.isSaveBandsOnlyInRegion2(), r2, r2BandEnd, r2End, yBottom, prevBandIndex);

        // A result of 0 or 1 rectangles is stored as extents alone, with no rects list.
        maybeSimplifyRectsToExtentsOnly();

        return hadOverlap;
    }

    protected void maybeSimplifyRectsToExtentsOnly() {
        assert rects != null;
        switch (rects.size()) {
            case 0:
                reset();
                break;
            case 1:
                reset(rects.get(0)); // initialize in place
                break;
            default:
                // keep rects
        }
    }

    protected void appendAnyRemaining(
            boolean keepThisIfOneSided,
            BoxPtr thisBandRect, BoxPtr thisBandEndRect,
            BoxPtr regionEndRect,
            short prevBandBottom,
            int prevBandIndex) {

        if ((thisBandRect.isNotEqual(regionEndRect)) && keepThisIfOneSided) {
            // The first remaining band may have been partly emitted already, so it is clipped at
            // the bottom of the last processed band.
            final short top = (short)Math.max(thisBandRect.getY1(), prevBandBottom);
            final short bot = thisBandRect.getY2();
            appendAndCoalesceOneSidedBand(thisBandRect, thisBandEndRect, top, bot, prevBandIndex);
            // Bands after the first are copied unchanged, without coalescing.
            appendRects(thisBandEndRect, regionEndRect);
        }
    }

    /** Appends copies of the rectangles from <code>r</code> up to <code>rEnd</code>. */
    protected void appendRects(BoxPtr r, BoxPtr rEnd) {
        while (r.isNotEqual(rEnd)) {
            assert rects != null;
            rects.add(new BoxWriter(r.getBox()));
            r.increment();
        }
    }

    /** Appends the part of this band lying between the previous band bottom and the other region's next band. */
    protected int maybeKeepOneSidedPortion(
            boolean keepThisIfOneSided,
            BoxPtr thisBandRect, BoxPtr thisBandEndRect,
            short nextOtherBand,
            int prevBandIndex,
            short prevBandBottom) {

        if (keepThisIfOneSided) {
            final short top = (short)Math.max(thisBandRect.getY1(), prevBandBottom);
            // stop where the other region's band begins
            final short bot = (short)Math.min(thisBandRect.getY2(), nextOtherBand);
            prevBandIndex = appendAndCoalesceOneSidedBand(thisBandRect, thisBandEndRect, top, bot, prevBandIndex);
        }

        return prevBandIndex;
    }

    /**
     * @param prevBandIndex top of coalesce region before new additions.
     * @return needed for recording prev index for next band's coalesce, since the coalesced result min
     * is less than the band end due to being confluent with a prior band.
     */
    protected int appendAndCoalesceOneSidedBand(BoxPtr thisBandRect, BoxPtr thisBandEndRect, short top, short bot, int prevBandIndex) {
        // Nothing is appended when the band is fully covered above top, that is when top >= bot.
        if (top < bot) {
            assert rects != null;
            final int bandIndex = rects.size();
            appendNonOverlapping(thisBandRect, thisBandEndRect, top, bot); // dup band
            prevBandIndex = coalesce(prevBandIndex, bandIndex);
        }
        return prevBandIndex;
    }

    /**
     * (Low-level implementation)
     * Appends rectangles with the same vertical boundaries to own list.  Sometimes the y coordinates are used
     * before and/or after region 1/2 to represent the bands that are missing as a result of one side lying above
     * the other.
     *
     * @param rEndIndex   exclusive end of list used for virtually all BoxPtr scans as is the case with getBox(getNumRects())
     * @param y1 inclusive
     * @param y2 exclusive
     */
    protected void appendNonOverlapping(BoxPtr r, BoxPtr rEndIndex, short y1, short y2) {
        assert y1 < y2;
        assert r.isNotEqual(rEndIndex);

        // Each appended box keeps its x span and takes the band's y1 and y2. The caller's pointer
        // is copied so it does not move.
        final BoxPtr myR = new BoxPtr(r);
        do {
            assert rects != null;
            rects.add(new BoxWriter(myR.getX1(), y1, myR.getX2(), y2)); // append dup band
            myR.increment();
        } while (myR.isNotEqual(rEndIndex));
    }

    /**
     * @param prevStart beginning of previous band in rects.
     * @param curStart  beginning of current band in rects.
     * @return index of the beginning of the coalesced band.  this becomes prevBandIndex to pass to the next call of coalesced.
     */
    protected int coalesce(int prevStart, int curStart) {
        // Merges the newly appended band into the previous one when they touch vertically and have
        // the same x spans. For example, [0,10)x[0,5) followed by [0,10)x[5,8) becomes
        // [0,10)x[0,8).
        int result = curStart; // default to no coalesced band
        final int bandRects = curStart - prevStart;
        // The current band must be the last one in rects, so its size is the list size minus
        // curStart.
        if (
                (bandRects != 0) && // to protect against not ever having a band
                        // current band must have as many rectangles as the previous one
                        (bandRects == (getNumRects() - curStart))
                ) {
            final BoxPtrWriter pPrevBox = new BoxPtrWriter(this, prevStart);
            final BoxPtr pCurBox = getBox(curStart);
            if (
                // bands touch vertically (1 test)
                    (pPrevBox.getY2() == pCurBox.getY1()) &&
                            // boxes match up horizontally (bandRects tests)
                            isBoxesInBandsAligned(pPrevBox, pCurBox, bandRects)) {
                mergeBands(pPrevBox, pCurBox, bandRects);
                // Returning prevStart lets the next band merge into the already merged band.
                result = prevStart;
            }
        }
        return result;
    }

    /**
     * Advances both pointers by bandRects. mergeBands relies on that, since it starts from these
     * advanced positions.
     */
    protected boolean isBoxesInBandsAligned(BoxPtr pPrevBox, BoxPtr pCurBox, int bandRects) {
        while (bandRects-- > 0) {
            if ((pPrevBox.left() != pCurBox.left()) ||
                    (pPrevBox.right() != pCurBox.right())) {
                return false;
            }
            pPrevBox.increment();
            pCurBox.increment();
        }
        return true;
    }

    protected void mergeBands(BoxPtrWriter pPrevBox, BoxPtr pCurBox, int bandRects) {
        // Works backward from the end of both bands. Each removal takes the current last element,
        // so earlier indices stay valid.
        while (bandRects-- > 0) {
            pPrevBox.decrement();
            pCurBox.decrement();
            pPrevBox.setY2(pCurBox.getY2());
            assert rects != null;
            rects.remove(pCurBox.getIndex());
        }
    }

    /** Recompute extents from the current rectangles. */
    protected void setExtents() {
        // Extents-only regions already hold correct extents. Lists of 0 or 1 box fall back to the
        // extents-only form.
        if (hasRects()) {
            assert rects != null;
            if (rects.size() == 0) {
                empty();
            } else if (rects.size() == 1) {
                reset(rects.get(0));
            } else {
                extents.empty();
                for (BoxWriter box : rects) {
                    extents.extend(box);
                }
            }
        }
    }

    /** Allocates the rects list holding the extents, if there is none. */
    protected void allocateRectsIfNone(int n) {
        if (hasNoRects()) {
            allocateRectsWithExtents(n);
        }
    }

    /** Allocates the rects list holding the extents as its one rectangle. */
    protected void allocateRectsWithExtents(int n) {
        allocateRectsEmpty(n);
        assert rects != null;
        // Turns an extents-only region into an explicit list whose single rectangle is the
        // extents.
        rects.add(extents.copy());
    }

    protected void allocateRectsEmpty(int n) {
        // +1 so that some coalescing can occur before needing re-allocating.
        n++;
        // Example: n = 0 becomes 1 after the increment, then is raised to the minimum of 4.
        if (n < 4) {
            n = 4;
        }

        rects = new ArrayList<BoxWriter>(n);
    }

    /**
     * Use when will merge in a bunch of rectangles.
     */
    @Override
    public void reset() {
        initConstruction();
    }

    /**
     * Initializes a region with a single rectangle.
     *
     * @param newExtents can be NIL
     */
    @Override
    public void reset(Box newExtents) {
        assert newExtents.isValid();
        initConstruction(newExtents);
    }

    /**
     * @param minuend     operand 1
     * @param subtrahend  operand 2
     */
    @Override
    public void subtract(Region minuend, Region subtrahend) {
        final RegionImpl regM = (RegionImpl)minuend;
        final RegionImpl regS = (RegionImpl)subtrahend;

        assert regM.isValidRegion();
        assert regS.isValidRegion();

        //
        // Check for trivial reject
        //
        if (regM.isNIL() ||
            regS.isNIL() ||
            !regM.extents.overlaps(regS.extents)) {
            // With no overlap, the difference is the minuend unchanged.
            copy(regM);
        } else if (regM == regS || regM.equals(regS)) {
            // A region minus itself is empty.
            empty();
        } else {
            regionOperation(regM, regS, MiSubtract.INSTANCE);

            //
            // Can't alter newReg's extents before we call regionOperation() because it
            // might be one of the source regions and regionOperation() depends on the
            // extents of those regions being the same. Besides, this way there's no checking
            // against rectangles that will be nuked due to coalescing, so we have to
            // examine fewer rectangles.
            //
            setExtents();
        }
        assert isValidRegion() : toString();
    }

    @Override
    public void translate(int dx, int dy) {
        // A zero shift changes nothing.
        if ((dx == 0) && (dy == 0)) {
            return;
        }
        extents.translate(dx, dy);
        if (extents.isEmpty()) {
            // Won't be any rectangles since it is within extents.
            emptyRects();
        } else if (hasRects()) {
            assert rects != null;
            final ListIterator<BoxWriter> iter = rects.listIterator();
            while (iter.hasNext()) {
                final BoxWriter rect = iter.next();
                rect.translate(dx, dy);
                // Rectangles that are empty after the shift are dropped, keeping the list free of
                // empty boxes.
                if (rect.isEmpty()) {
                    // discard rectangles that became empty
                    iter.remove();
                }
            }
        }
    }

    /**
     * Ensures this region is the union of the two regions.
     */
    @Override
    public void union(Region reg1, Region reg2) {
        final RegionImpl impl1 = (RegionImpl)reg1;
        final RegionImpl impl2 = (RegionImpl)reg2;

        assert impl1.isValidRegion();
        assert impl2.isValidRegion();

        // Same region on both sides: the union is that region
        if (impl1 == impl2) {
            // The union of a region with itself is that region.
            copy(impl1);
        } else {
            // Evaluation stops at the first shortcut that applies, and that check has already
            // written the result.
            if (wasFirstNilSoCopiedSecond(impl1, impl2) ||
                    wasFirstNilSoCopiedSecond(impl2, impl1) ||
                    doesFirstSubsumeSoCopiedFirst(impl1, impl2) ||
                    doesFirstSubsumeSoCopiedFirst(impl2, impl1)) {
                // handled in a called method
            } else {
                regionOperation(impl1, impl2, MiUnion.INSTANCE);

                // The extents of a union are the bounds of both operands' extents.
                extents.setX1((short)Math.min(impl1.extents.getX1(), impl2.extents.getX1()));
                extents.setY1((short)Math.min(impl1.extents.getY1(), impl2.extents.getY1()));
                extents.setX2((short)Math.max(impl1.extents.getX2(), impl2.extents.getX2()));
                extents.setY2((short)Math.max(impl1.extents.getY2(), impl2.extents.getY2()));
            }
        }

        assert isValidRegion() : toString();
    }

    /** If the first region is empty, copies the second one and returns true. */
    protected boolean wasFirstNilSoCopiedSecond(Region reg1, Region reg2) {
        // Tests isEmpty, not isNIL. The copy is skipped when this region already is reg2.
        final boolean result = reg1.isEmpty();
        if (result && (this != reg2)) {
            copy(reg2);
        }
        return result;
    }

    protected boolean doesFirstSubsumeSoCopiedFirst(RegionImpl reg1, RegionImpl reg2) {
        // A single-rectangle region covering the other's extents is the whole union.
        final boolean result = reg1.hasNoRects() && reg1.extents.subsumes(reg2.extents);
        if (result && (this != reg1)) {
            // region 1 alone is the union
            copy(reg1);
        }
        return result;
    }

}
