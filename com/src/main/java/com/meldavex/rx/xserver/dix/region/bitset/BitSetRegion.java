package com.meldavex.rx.xserver.dix.region.bitset;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionPathIterator;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class implements an X region using Bitmaps per row. The implementation implements the same
 * semantics of the original implementation, with the bands being horizontal rows. This means that
 * it produces identical results despite the underlying data representation is different.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class BitSetRegion implements RegionWriter {
    /**
     * A static empty rows instance we can use whenever we want an empty rows array; this allows us to share
     * one array object instead of allocating many.
     */
    private final static OffsetIntBitSet EMPTY_ROWS[] = new OffsetIntBitSet[0];

    /**
     * The current rows. Rows may be null if they are empty.
     */
    private OffsetIntBitSet[] rows;

    /**
     * The index of our first row; this is necessary because our first row may not start at zero.
     */
    private int firstRow;

    /**
     * The extents of this region. We calculate this lazily as needed, and cache it as long as we can. The value
     * is null when it is stale, and will be recalculated on the next access.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private Box extents;

    /**
     * A collection of rectangles for this region. This is only valid if getBoxes() was called after the last
     * modification to the region, making the data stale. This will be null when it is stale.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private List<Box> rects;

    /**
     * An efficient flag that indicates if this region is completely empty, regardless of whether the extents
     * are valid or not.
     */
    private boolean empty;

    /**
     * Constructs a new empty region.
     */
    public BitSetRegion() {
        // Initialize to the empty region.
        empty();
    }

    /**
     * Constructs a new region covering the given extents.
     *
     * @param extents The extents to set as the new extents.
     */
    public BitSetRegion(Box extents) {
        // Initialize the instance by constructing to the given size.
        initConstruction(extents);
    }

    /**
     * Constructor that initializes the region by copying the given region's contents.
     *
     * @param original The original region to copy. If this is null, the new region will be left empty and
     *                 initialized to something so it is ready for operation.
     */
    public BitSetRegion(BitSetRegion original) {
        // Copy construct
        copyConstruction(original);
    }

    /**
     * This method sets up the instance variables on ourself to be initialized as a single box row structure.
     * In this case, the box will be set as our extents, and every row inside it shares a single row with
     * bits set from x1 to x2.
     *
     * @param newExtents The box that the new region covers.
     */
    protected final void initConstruction(Box newExtents) {
        // empty() runs first, so the caches are dropped and an invalid box leaves an empty region.
        empty();

        if (!newExtents.isValid()) {
            return;
        }

        // Create our rows array
        rows = new OffsetIntBitSet[newExtents.getY2() - newExtents.getY1()];
        this.firstRow = newExtents.getY1();

        // Initialize the base row, which is inside our extents
        OffsetIntBitSet baseRow = new OffsetIntBitSet();
        baseRow.set(newExtents.getX1(), newExtents.getX2());

        // Assign the one scanline to the other scanlines.
        for (int y = newExtents.getY1(); y < newExtents.getY2(); y++) {
            // Every row holds the same instance, the shared-instance layout the rest of the class
            // relies on.
            rows[y - this.firstRow] = baseRow;
            // A zero-width box keeps empty true even though the rows are non-null. A zero-height
            // box never enters this loop and stays empty.
            empty = (newExtents.getX2() <= newExtents.getX1());
        }
    }

    /**
     * This method sets up the instance variables on ourself to be initialized as a copy of the given region.
     *
     * @param src The original region to copy as the base of this copy operation.
     */
    protected final void copyConstruction(BitSetRegion src) {
        // empty() replaces this.rows before src is read, so src must not be this region. Both copy
        // methods return early for that case.
        empty();

        if (src != null) {
            rows = new OffsetIntBitSet[src.rows.length];
            this.firstRow = src.firstRow;

            OffsetIntBitSet previousSourceRow = null;
            OffsetIntBitSet previousDestRow = null;
            for (int i = 0; i < rows.length; i++) {
                OffsetIntBitSet row = src.rows[i];

                if (row != null) {
                    // If our rows are identical, then maintain this identical instance invariant in the destination.
                    if (row != previousSourceRow) {
                        previousSourceRow = row;
                        // One new copy is made per run of a shared source instance. The copy keeps
                        // the same sharing as src and holds none of its row objects.
                        previousDestRow = new OffsetIntBitSet(row);
                    }

                    rows[i] = previousDestRow;
                    // empty follows the rows actually copied, not src.empty.
                    empty = false;
                }
            }
        }
    }

    /**
     * This returns the smallest axis aligned rectangle that encloses this entire region. The extents are allowed
     * to have zero areas (width or height).
     * <p>
     * If this returns a Box with area == 0 then this is the empty region, which equals no area.
     * <p>
     * If you need to discern between the results of a non-empty region with an area of zero (such as 0x512), and
     * the empty region, then you can check the numRects value which will be 0 for the empty set, and 1 for the
     * 0x512 area case.
     *
     * @return A Box that represents the bounding area of this region.
     */
    @Override
    @NotNull
    public Box getExtents() {
        // If we have no cached extents, then calculate it.
        if (this.extents == null) {
            this.extents = calculateExtents();
        }

        // Use our calculated extents
        return this.extents;
    }

    /**
     * Calculate the extents of this region.
     *
     * @return The calculated extents.
     */
    private Box calculateExtents() {
        if (empty) {
            return new Box();
        }

        // The x limits start at the opposite ends of the 16-bit range, so the first row examined
        // sets both. y1 = Integer.MIN_VALUE means no row seen yet.
        int x1 = Short.MAX_VALUE;
        int x2 = Short.MIN_VALUE;
        int y1 = Integer.MIN_VALUE;
        int y2 = y1;
        OffsetIntBitSet previousRow = null;

        // Iterate through our rows; the first non-null row gives y1 and the last one gives y2.
        for (int i = 0; i < rows.length; i++) {
            OffsetIntBitSet row = rows[i];

            if (row != null) {
                // Update our min and max yi bandwidth for the row being non-null.
                if (y1 == Integer.MIN_VALUE) {
                    y1 = i + firstRow;
                }
                // y2 is the last non-null row and is made exclusive in the returned box. Example:
                // firstRow 10 with non-null indexes 0..2 gives y from 10 to 13.
                y2 = i + firstRow;

                // Update the row if it is different than the previous row.
                if (row != previousRow) {
                    // A shared instance gives the same x range, so only a change of instance is
                    // examined.
                    previousRow = row;

                    // Determine if our leftmost or rightmost x coordinates should be updated.
                    int x = row.nextSetBit(row.getBitOffset());

                    // If no bits are set (which should never happen in our logic) then assume the initial offset.
                    if (x == Integer.MIN_VALUE) {
                        x = row.getBitOffset();
                    }

                    if (x1 > x) {
                        x1 = x;
                    }

                    x = row.length() + row.getBitOffset();
                    if (x2 < x) {
                        x2 = x;
                    }
                }
            }
        }

        // Return the extents as a box.
        return new Box(x1, y1, x2, y2 + 1);
    }

    /**
     * Standard equality.
     */
    @Override
    public boolean equals(Object obj) {
        // Same object -> equality (fast check)
        if (this == obj) {
            return true;
        }

        // Require same type.
        if (!(obj instanceof BitSetRegion)) {
            return false;
        }

        // If we have different empty flags, then we are not equal.
        BitSetRegion that = (BitSetRegion) obj;
        if (this.empty != that.empty) {
            return false;
        }

        // Determine which row group starts with the lowest yi coordinate, so put the lowest on the left size.
        OffsetIntBitSet[] rows1, rows2;
        int row1first, row2first;
        // Ordering by firstRow lets one loop start at the lower first row. Rows outside either
        // array count as null, so regions differing only in leading or trailing null rows compare
        // equal.
        if (that.firstRow < this.firstRow) {
            rows1 = that.rows;
            row1first = that.firstRow;

            rows2 = this.rows;
            row2first = this.firstRow;
        } else {
            rows1 = this.rows;
            row1first = this.firstRow;

            rows2 = that.rows;
            row2first = that.firstRow;
        }

        // Determine the maximum row for the two sets. For the pairs we compare, we have three cases:
        // - both are null
        // - one of them is not null but the other is null
        // - both are not null and are compared.
        int maxRow = Math.max(this.firstRow + this.rows.length, that.firstRow + that.rows.length);
        OffsetIntBitSet prevRow1 = null;
        OffsetIntBitSet prevRow2 = null;
        for (int i = row1first; i < maxRow; i++) {
            // We start with two null sets.
            OffsetIntBitSet row1 = null;
            OffsetIntBitSet row2 = null;

            // Grab our sets as needed and when valid. We will use two nulls if either set is not valid.
            if (i - row1first >= 0 && i - row1first < rows1.length) {
                row1 = rows1[i - row1first];
            }

            if (i - row2first >= 0 && i - row2first < rows2.length) {
                row2 = rows2[i - row2first];
            }

            // If both are null, then they are equal.
            if (row1 == null) {
                // If the other one is non-null, then we fail to match.
                if (row2 != null) {
                    return false;
                }

                continue;
            }

            // If the second one is null and the first one isn't... we fail to match.
            if (row2 == null) {
                return false;
            }

            // We have non-null rows for both, so compare them.
            // We use an identical instance check as an optimization; we can skip comparing values
            // for two rows that are actually the same instance. (We are relying on the fact that
            // the code that sets a row to an existing row actually uses the exact same instance.
            // This identical instance invariant is set up and enforced as needed).
            if (row1 != prevRow1 || row2 != prevRow2) {
                // Update the rows for future compares.
                prevRow1 = row1;
                // The pair changes only when at least one side moves to another instance. A pair
                // already found equal need not be compared again.
                prevRow2 = row2;

                // Compare our rows.
                if (!row1.equals(row2)) {
                    return false;
                }
            }
        }

        // We have equality!
        return true;
    }

    @Override
    /**
     * Overridden hashCode
     */
    public int hashCode() {
        int result = 1;

        // Calculate a hash code over the row values. We optimize our computation of the
        // hashcode by using the identical instance variant to skip adding in the same hash code
        // more than once.
        OffsetIntBitSet prevRow = null;
        int prevHashCode = 0;
        int first = firstNonNullIndex();
        int last = lastNonNullIndex();
        for (int i = Math.max(first, 0); i <= last; i++) {
            OffsetIntBitSet row = rows[i];
            // Append a hashCode value multiplied to account for empty rows, and the identical instance
            // invariant.
            if (row == null) {
                // Null rows still change the result, so the number and position of rows affect the
                // hash.
                result = 31 * result; // Answer something other than "1" for an empty hashcode.
            } else {
                // Update our previous row if needed.
                if (row != prevRow) {
                    prevRow = row;
                    // The row hash is computed once per run of a shared instance.
                    prevHashCode = row.hashCode();
                }
                result = 31 * result + prevHashCode;
            }
        }

        // Add in our empty indicator and the position of our first non-null row
        result = 31 * result + (first < 0 ? 0 : firstRow + first);
        result = 31 * result + (empty ? 1 : 0);

        return result;
    }

    /**
     * Returns a string representation of the region, which is only the extents information.
     *
     * @return The String representation of the Region.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("region:");
        // Cached extents are used when present, but a new value is not stored, so printing leaves
        // the caches as they were.
        builder.append(extents == null ? calculateExtents() : extents);
        return builder.toString();
    }

    @Override
    public Iterator<Box> iterator() {
        return getBoxes().iterator();
    }

    @Override
    public List<Box> getBoxes() {
        // The list is built on first use after a change, and mutators clear rects so the next call
        // rebuilds it. The returned list is the cached instance itself.
        if (rects == null) {
            createBoxes();
        }
        return rects;
    }

    /**
     * Rows become Y-X banded boxes. Consecutive rows with identical bits form one band, and each
     * run of set bits in a band becomes one box, left to right. Example: rows 3 and 4 with bits
     * 2..4, and row 6 with the same bits, give (2,3,5,5) and then (2,6,5,7), because row 5 breaks
     * adjacency.
     */
    private void createBoxes() {
        // Our boxes are null at the start. This is due to our lazy calculation of boxes. We wait until
        // a client actually asks for boxes before we calculate them.
        rects = new ArrayList<>();
        int y1 = 0;
        int y2 = 0;
        OffsetIntBitSet firstRowInBand = null;
        for (int i = 0; i < rows.length; i++) {
            OffsetIntBitSet row = rows[i];

            // Skip null (empty) rows.
            if (row == null) {
                continue;
            }

            // Get the baseline for this new band case (one row = one band)
            if (firstRowInBand == null) {
                y1 = firstRow + i;
                y2 = y1 + 1;
                firstRowInBand = row;
            } else if (firstRow + i == y2 && firstRowInBand.identicalBits(row)) {
                // If we are adjacent to the next row and have the same row sets, then we can
                // merge this row into the current band.
                ++y2;
            } else {
                // Either we were not adjacent to the last non-null row, or we had different bits
                // set. Either way, we flush our current band so that we can start a new one with
                // the current row that we are looking at.
                flushBand(y1, y2, firstRowInBand);

                // Start our new band.
                y1 = firstRow + i;
                y2 = y1 + 1;
                firstRowInBand = row;
            }
        }

        // Flush the last band if we have one queued up, but has not yet been flushed.
        if (firstRowInBand != null) {
            flushBand(y1, y2, firstRowInBand);
        }
    }

    private void flushBand(int y1, int y2, OffsetIntBitSet row) {
        // The search starts at the lowest bit. After each run it resumes at the clear bit that
        // ended it, which also serves as the exclusive right edge of the box.
        int lastClearBit = Integer.MIN_VALUE;

        for (; ; ) {
            // Get the next run
            int x1 = row.nextSetBit(lastClearBit);

            // If there is no more bits, this band is done.
            if (x1 == Integer.MIN_VALUE) {
                break;
            }

            // Determine where this run stops.
            lastClearBit = row.nextClearBit(x1 + 1);

            // Each run becomes one rectangle of the band
            assert rects != null;
            rects.add(new Box(x1, y1, lastClearBit, y2));
        }
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    @Override
    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * A region of exactly one box reports no rects.
     */
    @Override
    public boolean hasRects() {
        // Our logic is: a region has rects only if it has more than one box.
        return getBoxes().size() > 1;
    }

    @Override
    public boolean hasNoRects() {
        return !hasRects();
    }

    @Override
    /**
     * Get the number of rectangles we have for this region, or 0 for the empty set.
     */
    public int getNumRects() {
        if (isEmpty()) {
            return 0;
        }

        // Return the number of rectangles
        return getBoxes().size();
    }

    /**
     * Indicate if the point coordinate is contained within our region. The x,y coordinates are the absolute
     * X and Y coordinates, in other words, they are already adjusted by any offsets.
     *
     * @param x The horizontal position of the point being tested.
     * @param y The vertical position of the point being tested.
     * @return true if the point described by x,y coordinates are in this region, false otherwise.
     */
    @Override
    public boolean containsPoint(int x, int y) {
        // Just ask if the row contain's the coordinate. Since we must have a row to proceed, check the validity
        // of it first.
        if (y - firstRow < 0 || y - firstRow >= rows.length) {
            return false;
        }

        // If the row for the coordinate is null, then nothing matches. Return false since 'row' is empty.
        OffsetIntBitSet row = rows[y - firstRow];
        if (row == null) {
            return false;
        }

        // Ask the row if it contains the x coordinate
        return row.get(x);
    }

    /**
     * Determine if a given box is inside our region.
     * <p>
     * Returns <b>INSIDE</b> if all of the box is inside the region, <b>OUTSIDE</b> if none is and
     * <b>PART</b> if some is.
     *
     * @param box The box to test for inclusion.
     * @return The {@link IntersectionResult} value indicating the result of the operation.
     */
    @Override
    public IntersectionResult rectIn(Box box) {
        IntersectionResult result;
        if (isEmpty()) {
            // If we are empty, then box cannot be in it.
            result = IntersectionResult.OUTSIDE;
        } else {
            // determine if the box is inside bands.
            result = boxInBands(box);
        }
        return result;
    }

    private IntersectionResult boxInBands(Box box) {
        // Extract our coordinates out of the box to reduce the number of accessor calls.
        return inBands(box.getX1(), box.getY1(), box.getX2(), box.getY2());
    }

    /**
     * This method indicates if the pure integer box will be INSIDE, PART, or OUTSIDE the intersection with this
     * region of row sets.
     *
     * @param x1 The left x coordinate.
     * @param y1 The top y coordinate.
     * @param x2 The right x coordinate.
     * @param y2 The bottom y coordinate.
     * @return One of several result values indicating the state of the region inside the bands.
     */
    private IntersectionResult inBands(int x1, int y1, int x2, int y2) {
        // Always begin with the starting Y (vertical position).
        int y = y1;

        // Are parts of the rectangle (area) given inside and/or outside of the region?
        boolean partIn = false;
        boolean partOut = false;

        // Start with the lowest line.
        OffsetIntBitSet prevRow = null;
        // i starts at 0 when the box begins above firstRow. The loop stops at the box bottom, at
        // the array end, or once both flags are set, since the answer is then PART.
        for (int i = Math.max(0, y - firstRow); i < y2 - firstRow && !(partIn && partOut) && i < rows.length; i++) {
            // The row to scan for intersections
            OffsetIntBitSet row = rows[i];

            // Skip empty rows.
            if (row == null) {
                continue;
            }

            // If the row is discontiguous from the last one, the skipped rows are outside the region.
            if (i + firstRow > y) {
                // y is the row after the last non-null row scanned, so a jump means box rows with
                // no bits. Because y starts at y1, box rows above firstRow are also caught here.
                partOut = true;
            }

            // Start at 1 after the row we just scanned (if there is one)
            y = i + firstRow + 1;

            // If we have a repeated row, it gives the same answer as last time. We
            // know this will work because we have the "identical instance" invariant
            // maintained in all rows.
            if (row != prevRow) {
                // Update for the next run (skip our repeat code)
                prevRow = row;

                // Find the first set bit starting at x1
                int set = row.nextSetBit(x1);

                // If it is outside the band given, then this row doesn't intersect the box.
                if ((set == Integer.MIN_VALUE) || (set >= x2)) {
                    // No set bit at or after x1, or the first one at x2 or beyond, means this row
                    // covers none of the box's columns.
                    partOut = true;
                    continue;
                }

                // There are set bits within x1-x2, so we intersected at least once.
                partIn = true;

                // A first set bit right of x1 leaves columns x1 up to set - 1 outside the region.
                if (set > x1) {
                    partOut = true;
                } else {
                    // The run starts at x1; check that it reaches x2.
                    int clear = row.nextClearBit(x1);
                    // nextClearBit(x1) ends the run covering x1. Example: bits 2..9 set and box x
                    // from 3 to 8 give clear = 10, so the row covers the box.
                    if (clear < x2) {
                        // There is a gap BEFORE we get to x2, so the run came up short.
                        partOut = true;
                    }
                }
            }
        }

        // If we were unable to make sure our area was contained
        // in the area of our rows array, then we have to say that.
        if (y < y2) {
            // Box rows below the last non-null row scanned, or past the array, are outside. A
            // zero-height box never enters the loop, so partIn stays false and the result is
            // OUTSIDE.
            partOut = true;
        }

        // Determine our return value
        IntersectionResult result;
        if (!partIn) {
            result = IntersectionResult.OUTSIDE;
        } else if (partOut) {
            result = IntersectionResult.PART;
        } else {
            result = IntersectionResult.INSIDE;
        }

        return result;
    }

    @Override
    public Area asArea() {
        Area result = new Area();
        for (Box box : this) {
            result.add(box.asArea());
        }
        return result;
    }

    @Override
    public RawRECTANGLE[] asRectangles() {
        List<Box> boxList = getBoxes();
        RawRECTANGLE[] rawRects = new RawRECTANGLE[boxList.size()];
        int i = 0;
        for (Box box : boxList) {
            rawRects[i] = new RawRECTANGLE(box);
            i++;
        }
        return rawRects;
    }

    @Override
    public XRectangle[] asXRectangles() {
        List<Box> boxList = getBoxes();
        XRectangle[] rectangles = new XRectangle[boxList.size()];
        int i = 0;
        for (Box box : boxList) {
            rectangles[i] = new XRectangle(box);
            i++;
        }
        return rectangles;
    }

    @Override
    public Box[] asBoxes() {
        List<Box> boxes = getBoxes();

        assert rects != null;
        return boxes.toArray(new Box[rects.size()]);
    }

    @Override
    public Rectangle getBounds() {
        return getExtents().asRectangle();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return getBounds();
    }

    /**
     * Tests if the specified coordinates are inside the boundary of the <code>Shape</code>.
     *
     * @param x The X coordinate to be tested.
     * @param y The Y coordinate to be tested
     * @return <code>true</code> if the specified coordinates are inside the
     * <code>Shape</code> boundary; <code>false</code> otherwise.
     */
    @Override
    public boolean contains(double x, double y) {
        // Casts truncate toward zero, so -0.5 is tested as column 0.
        return containsPoint((int) x, (int) y);
    }

    /**
     * Tests if a specified {@link Point2D} is inside the boundary of the <code>Shape</code>.
     *
     * @param p A point to test.
     * @return <code>true</code> if the specified <code>Point2D</code> is inside the
     * <code>Shape</code> boundary or false if not.
     */
    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    /**
     * Tests if the interior of the <code>Shape</code> intersects the interior of a specified rectangular
     * area. The rectangular area is considered to intersect the <code>Shape</code> if any point is contained
     * in both the interior of the <code>Shape</code> and the specified rectangular area.
     *
     * @param x The X coordinate of the upper-left corner of the specified rectangular area.
     * @param y The Y coordinate of the upper-left corner of the specified rectangular area.
     * @param w The width of the specified rectangular area.
     * @param h The height of the specified rectangular area.
     * @return <code>true</code> if the interior of the <code>Shape</code> and the interior of the specified
     * rectangular area intersect; <code>false</code> if the <code>Shape</code> does not intersect the
     * rectangular area or <code>w</code> or <code>h</code> is less than or equal to zero.
     */
    @Override
    public boolean intersects(double x, double y, double w, double h) {
        if (isEmpty()) {
            return false;
        }

        // Casts truncate toward zero. A negative width or height is clamped to zero below.
        int x1 = (int) x;
        int x2 = (int) (x + w);
        int y1 = (int) y;
        int y2 = (int) (y + h);

        // Limit the ends.
        if (x2 < x1) {
            x2 = x1;
        }
        if (y2 < y1) {
            y2 = y1;
        }

        // If all are the same, then we have zero area.
        if (x1 == x2 && y1 == y2) {
            // Only a box with both sides zero returns here. A box with one zero side continues,
            // but no set bit can fall in [x1, x2) when they are equal.
            return false;
        }

        OffsetIntBitSet prevRow = null;
        for (int i = Math.max(0, y1 - firstRow); i < y2 - firstRow && i < rows.length; i++) {
            // The row to scan for intersections
            OffsetIntBitSet row = rows[i];

            // Skip null and repeat rows.
            if (row == null || row == prevRow) {
                continue;
            }

            // Find the first set bit in this set
            prevRow = row;
            int set = row.nextSetBit(x1);

            // set < x1 also catches the Integer.MIN_VALUE result for no set bit.
            if (set < x1 || set >= x2) {
                // Jump right to the next row
                continue;
            }

            // We intersected because the first set bit by definition must be involved in an intersecting bit.
            return true;
        }

        return false;
    }

    /**
     * Tests if the interior of the <code>Shape</code> intersects the interior of a specified
     * {@link Rectangle2D}. The {@code Rectangle2D} is considered to intersect the {@code Shape} if any
     * point is contained in both the interior of the {@code Shape} and the {@code Rectangle2D}.
     *
     * @param r A specified <code>Rectangle2D</code>
     * @return <code>true</code> if the interior of the <code>Shape</code> and the interior of the specified
     * <code>Rectangle2D</code> intersect; <code>false</code> if the
     * <code>Rectangle2D</code> does not intersect the <code>Shape</code>.
     */
    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /**
     * Tests if the interior of the <code>Shape</code> entirely contains the specified rectangular area. All
     * coordinates that lie inside the rectangular area must lie within the <code>Shape</code> for the
     * entire rectangular area to be considered contained within the <code>Shape</code>.
     *
     * @param x The x coordinate of the upper left corner of the specified rectangular area.
     * @param y The y coordinate of the upper left corner of the specified rectangular area.
     * @param w The width of the specified rectangular area.
     * @param h The height of the specified rectangular area.
     * @return <code>true</code> if the interior of the <code>Shape</code> entirely contains the specified
     * rectangular area; <code>false</code> otherwise.
     */
    @Override
    public boolean contains(double x, double y, double w, double h) {
        int x1 = (int) x;
        int x2 = (int) (x + w);
        int y1 = (int) y;
        int y2 = (int) (y + h);

        if (x2 < x1) {
            x2 = x1;
        }
        if (y2 < y1) {
            y2 = y1;
        }

        // No empty check is needed. An empty region has no rows, so inBands reports OUTSIDE, and a
        // zero-area box also yields false.
        return inBands(x1, y1, x2, y2) == IntersectionResult.INSIDE;
    }

    /**
     * Tests if the interior of the <code>Shape</code> entirely contains the specified
     * <code>Rectangle2D</code>.
     *
     * @param r The specified <code>Rectangle2D</code>
     * @return <code>true</code> if the interior of the <code>Shape</code> entirely contains the specified
     * <code>Rectangle2D</code>; <code>false</code> otherwise.
     */
    @Override
    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /**
     * Returns an iterator object that iterates along the <code>Shape</code> boundary and provides access to the
     * geometry of the <code>Shape</code> outline. If an optional <code>AffineTransform</code> is specified, the
     * coordinates returned in the iteration are transformed accordingly. Each call to this method returns a
     * fresh <code>PathIterator</code> object.
     *
     * @param at an optional <code>AffineTransform</code> to be applied to the coordinates as they are returned
     *           in the iteration, or <code>null</code> if untransformed coordinates are desired.
     * @return A new <code>PathIterator</code> object.
     */
    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return new RegionPathIterator(getExtents(), this, at);
    }

    /**
     * Returns an iterator object that iterates along the <code>Shape</code> boundary and provides access to a
     * flattened view of the <code>Shape</code> outline geometry.
     * <p>
     * If an optional <code>AffineTransform</code> is specified, the coordinates returned in the iteration are
     * transformed accordingly.
     *
     * @param transform an optional <code>AffineTransform</code> to be applied to the coordinates as they are
     *                  returned in the iteration, or <code>null</code> if untransformed coordinates are desired.
     * @param flatness  the maximum distance that the line segments used to
     *                  approximate the curved segments are allowed to deviate from any point on the original
     *                  curve.
     * @return A new <code>PathIterator</code> object.
     */
    @Override
    public PathIterator getPathIterator(AffineTransform transform, double flatness) {
        return new FlatteningPathIterator(getPathIterator(transform), flatness);
    }

    /**
     * Creates a new object of the same class and with the same contents as this object.
     *
     * @return A clone of this instance.
     * @throws CloneNotSupportedException if the object's class does not support the Cloneable interface.
     * @see Cloneable
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() shares the rows array and row instances with this region, so both are
        // replaced. Each run of one shared instance gets one new copy, and the caches are cleared
        // so they are rebuilt on demand.
        BitSetRegion result = (BitSetRegion) super.clone();

        OffsetIntBitSet prevSrcRow = null;
        OffsetIntBitSet prevDestRow = null;

        // When cloning, we will reset anything that should be reconstituted on demand. For the clone, we
        // will construct a row-level clone using an identical instance invariant that must be maintained
        // in our row collection.
        result.extents = null;
        result.rects = null;
        result.rows = new OffsetIntBitSet[rows.length];
        result.firstRow = this.firstRow;
        result.empty = this.empty;

        // Fill in the rows exactly by row index
        for (int i = 0; i < rows.length; i++) {
            OffsetIntBitSet row = rows[i];

            if (row != null) {
                // If our rows are identical, then maintain this identical instance invariant in the destination.
                if (row != prevSrcRow) {
                    // Maintain our previous source and dest rows.
                    prevSrcRow = row;
                    prevDestRow = new OffsetIntBitSet(row);
                }

                // Copy the instance previously determined into our cloned region and row.
                result.rows[i] = prevDestRow;
            }
        }

        // Return our clone.
        return result;
    }

    /**
     * Makes the region empty.
     */
    @Override
    public void empty() {
        // rows is never null after this. The shared zero-length array stands for no rows, and
        // firstRow 0 keeps the index arithmetic defined.
        rows = EMPTY_ROWS;
        extents = null;
        rects = null;
        firstRow = 0;
        empty = true;
    }

    public void copy(BitSetRegion src) {
        if (src == null || src == this) {
            return;
        }

        // Copy our source to ourself, replacing all previously set data.
        copyConstruction(src);
    }

    /**
     * Make the region empty.
     */
    @Override
    public void reset() {
        empty();
    }

    /**
     * Make the region empty and then copy the given extents into it.
     */
    @Override
    public void reset(Box newExtents) {
        assert newExtents.isValid();

        // Free any existing rects and set our firstRow
        empty();

        initConstruction(newExtents);
    }

    /**
     * Copy the given Region into this region.
     */
    @Override
    public void copy(@Nullable Region src) {
        if (src == null || src == this) {
            return;
        }

        // Any Region that is not a BitSetRegion fails this cast with ClassCastException.
        copyConstruction((BitSetRegion) src);
    }

    /**
     * Returns -1 when the empty flag is set or no row is non-null.
     */
    private int firstNonNullIndex() {
        if (!empty) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int lastNonNullIndex() {
        if (!empty) {
            for (int i = rows.length - 1; i >= 0; i--) {
                if (rows[i] != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    private interface WorkItemCallback {
        void perform(int startRow, int endRow, int prevStartRow, OffsetIntBitSet row1, OffsetIntBitSet row2, boolean inPlace);
    }

    /**
     * This method returns a callback that will set the row bit data for the region, given two regions as a
     * source. If both rows are valid, then we intersect the bit content of those rows and update the
     * region we are setting.
     */
    private WorkItemCallback getIntersectionCallback() {
        return new WorkItemCallback() {
            @Override
            public void perform(int startRow, int endRow, int prevStartRow, OffsetIntBitSet row1, OffsetIntBitSet row2, boolean inPlace) {
                // If both rows are non-null, intersect. Otherwise, we end up with a new null row
                // since this element does not intersect.
                OffsetIntBitSet newRow = null;

                if (row1 != null && row2 != null) {
                    // A copy is taken unless in place, because the source row may belong to
                    // another region or to rows outside this group.
                    newRow = inPlace ? row1 : new OffsetIntBitSet(row1);
                    newRow.intersect(row2);

                    // If this row is empty, mark it null.
                    if (newRow.isEmpty()) {
                        newRow = null;
                    }
                }

                // We should be non-empty if we found at least one non-null row.
                if (newRow != null) {
                    // empty is only ever cleared here. Callers set it to true, or call empty(),
                    // before the walk, so it ends true only when every group produced null.
                    empty = false;
                }

                // Update all the rows
                for (int i = startRow; i <= endRow; i++) {
                    // Every row of the group gets the same instance, or null, which keeps the
                    // shared-instance layout the other methods rely on to skip repeats. Only rows
                    // startRow..endRow are written, and determineWorkload has already read past
                    // them. So an in-place walk over this.rows never disturbs a row it has yet to
                    // read.
                    rows[i - firstRow] = newRow;
                }
            }
        };
    }

    /**
     * This method returns a callback that will set the row bit data for the region, given two regions as a
     * source. The bits of the second row are subtracted from the first row and the result is stored in the
     * region we are setting.
     */
    private WorkItemCallback getSubtractionCallback() {
        return new WorkItemCallback() {
            @Override
            public void perform(int startRow, int endRow, int prevStartRow, OffsetIntBitSet row1, OffsetIntBitSet row2, boolean inPlace) {
                // If the first row is non-null, subtract the second from it. Otherwise, we end up with a
                // new null row since there is nothing to subtract from.
                OffsetIntBitSet newRow = null;

                if (row1 != null) {
                    newRow = inPlace ? row1 : new OffsetIntBitSet(row1);
                    newRow.subtract(row2);

                    // If this row is empty, mark it null.
                    if (newRow.isEmpty()) {
                        newRow = null;
                    }
                }

                // We should be non-empty if we found at least one non-null row.
                if (newRow != null) {
                    empty = false;
                }

                // Update all the rows
                for (int i = startRow; i <= endRow; i++) {
                    rows[i - firstRow] = newRow;
                }
            }
        };
    }

    /**
     * This method returns a callback that will set the row bit data for the region, given two regions as a
     * source. The bits of the two rows are united and the result is stored in the region we are setting.
     */
    private WorkItemCallback getUnionCallback() {
        return new WorkItemCallback() {
            @Override
            public void perform(int startRow, int endRow, int prevStartRow, OffsetIntBitSet row1, OffsetIntBitSet row2, boolean inPlace) {
                // Unite the second row into the first row; if there is no first row, use a copy of the second.
                OffsetIntBitSet newRow = null;

                if (row1 != null) {
                    newRow = inPlace ? row1 : new OffsetIntBitSet(row1);
                    newRow.union(row2);

                    // If this row is empty, mark it null.
                    if (newRow.isEmpty()) {
                        newRow = null;
                    }
                } else if (row2 != null && !row2.isEmpty()) {
                    // With no first row, the result is a copy of the second row, so this region
                    // never shares a row instance with the other region.
                    newRow = new OffsetIntBitSet(row2);
                }

                // We should be non-empty if we found at least one non-null row.
                if (newRow != null) {
                    empty = false;

                    // We need to check if our prevStartRow is valid. If it is valid, and we have a valid
                    // previous row and our new row is identical to that previous row content, then merge
                    // this row into that previous row.
                    int logicalPrevStartRow = prevStartRow - firstRow;
                    if (logicalPrevStartRow >= 0 && logicalPrevStartRow < rows.length) {
                        OffsetIntBitSet prevRow = rows[logicalPrevStartRow];
                        if (prevRow != null && prevRow.equals(newRow)) {
                            // Merge into the previous row.
                            newRow = prevRow;
                        }
                    }
                }

                // Update all the rows
                for (int i = startRow; i <= endRow; i++) {
                    rows[i - firstRow] = newRow;
                }
            }
        };
    }

    /**
     * This method returns a callback that will translate the region horizontally to the left or to the right by
     * the given dx amount. Negative move the region left by the amount and positive values move it to the
     * right.
     */
    private WorkItemCallback getTranslateCallback(int deltaX) {
        return new WorkItemCallback() {
            private final int dx = deltaX;

            @Override
            public void perform(int startRow, int endRow, int prevStartRow, OffsetIntBitSet row1, OffsetIntBitSet row2, boolean inPlace) {
                // Generate our translated row
                OffsetIntBitSet newRow = null;

                if (row1 != null) {
                    // The translated row is always a fresh instance, whatever inPlace says. Runs
                    // are moved one at a time: with dx = 4, bits set from 10 to 15 become bits set
                    // from 14 to 19.
                    newRow = new OffsetIntBitSet();

                    // Copy each run of set bits from the source row into the translated row,
                    // shifted by dx.
                    int nextSet = Integer.MIN_VALUE;
                    for (; ; ) {
                        // Integer.MIN_VALUE as the start searches from the lowest bit. It is also
                        // the value nextSetBit returns when no set bit remains.
                        nextSet = row1.nextSetBit(nextSet);

                        // If no more bits are set, we are done with this row
                        if (nextSet == Integer.MIN_VALUE) {
                            break;
                        }

                        int nextClear = row1.nextClearBit(nextSet);
                        newRow.set(nextSet + dx, nextClear + dx);
                        // The next search starts at the clear bit that ended this run, so each run
                        // is copied once.
                        nextSet = nextClear;
                    }

                    // If the translated new row is empty, return null.
                    if (newRow.isEmpty()) {
                        newRow = null;
                    }
                }

                // Update all the rows
                for (int i = startRow; i <= endRow; i++) {
                    rows[i - firstRow] = newRow;
                }
            }
        };
    }

    /**
     * Walks rows minRow..maxRow inclusive. It groups consecutive rows whose source pair (row1,
     * row2) are the same two instances, and calls the callback once per group with an inclusive
     * row range. Rows outside either source array count as null. So the work grows with the number
     * of instance changes, not with the region height.
     */
    private void determineWorkload(OffsetIntBitSet[] rows1, int region1FirstRow, OffsetIntBitSet[] rows2, int region2FirstRow, int minRow, int maxRow, boolean canBeInPlace, WorkItemCallback callback) {
        OffsetIntBitSet lastRow1 = null;
        OffsetIntBitSet lastRow2 = null;
        boolean first = true;

        // Now we walk each row of the two regions, mapping into each set and iterating
        // while they both contain the same row.
        int flushStart = Integer.MAX_VALUE;
        // flushStart and prevStart start at Integer.MAX_VALUE. If the loop never runs, flushStart
        // stays above maxRow and the final flush is skipped. The first group gets
        // Integer.MAX_VALUE as its previous start, which lands outside the rows array in the union
        // callback's bounds check.
        int prevStart = Integer.MAX_VALUE;
        for (int i = minRow; i <= maxRow; i++) {
            // Grab the left element for the row
            OffsetIntBitSet row1;
            int row1Index = i - region1FirstRow;
            if (row1Index < 0 || row1Index >= rows1.length) {
                row1 = null;
            } else {
                row1 = rows1[row1Index];
            }

            // Grab the right element for the row
            OffsetIntBitSet row2;
            int row2Index = i - region2FirstRow;
            if (row2Index < 0 || row2Index >= rows2.length) {
                row2 = null;
            } else {
                row2 = rows2[row2Index];
            }

            // If our values change, then we need to flush. That is, if the left
            // or the right row is different then what we were just processing
            // against, then we need to process the bits and reset our row-scan.
            if (lastRow1 != row1 || lastRow2 != row2) {
                // If this isn't our first pass, then we need to process the previous rows across the
                // range of rows we found identical.
                if (!first) {
                    // In-place mutation of lastRow1 is allowed only when the next row no longer
                    // holds that same instance. Otherwise the rows still to be walked, which share
                    // it, would read bits already changed. Example: rows 5..9 share instance A and
                    // row2 changes at row 7. The group 5..6 must work on a copy of A, because rows
                    // 7..9 still read A.
                    callback.perform(flushStart, i - 1, prevStart, lastRow1, lastRow2, canBeInPlace && lastRow1 != row1);
                }

                // Update for the next pass when we have a changed result.
                lastRow1 = row1;
                lastRow2 = row2;
                first = false;
                // prevStart becomes the first row of the group just flushed. The union callback
                // reads that row to merge equal neighbouring groups.
                prevStart = flushStart;
                flushStart = i;
            }
        }

        // Flush the points we have up to maxRow for the last set.
        if (flushStart <= maxRow) {
            // The last group has no following rows that could share its row1 instance, so the
            // caller's canBeInPlace applies unchanged.
            callback.perform(flushStart, maxRow, prevStart, lastRow1, lastRow2, canBeInPlace);
        }
    }

    /**
     * Intersect reg1 and reg2 into this region.
     */
    @Override
    public void intersect(Region reg1, Region reg2) {
        // Cast all the arguments to be of the concrete class
        final BitSetRegion region1 = (BitSetRegion) reg1;
        final BitSetRegion region2 = (BitSetRegion) reg2;

        // We can only intersect if the two regions are non-empty.
        if (region1.isEmpty() || region2.isEmpty()) {
            // We are intersecting 'nothing'. So we cause ourself to be empty and we will be done.
            empty();
            return;
        }

        // Grab our regions.
        OffsetIntBitSet[] rows1 = region1.rows;
        // The source arrays are captured before empty() below replaces this.rows, so this region
        // may itself be reg1 or reg2.
        int region1FirstRow = region1.firstRow;
        OffsetIntBitSet[] rows2 = region2.rows;
        int region2FirstRow = region2.firstRow;

        // Determine the range of rows we will need to iterate over the intersection. Since we are
        // doing an intersection, only rows that are in both are needed.
        int minRow = Math.max(region1.firstNonNullIndex() + region1FirstRow, region2.firstNonNullIndex() + region2FirstRow);
        // Only rows both regions can cover are kept. Example: non-null rows 10..20 and 15..30 give
        // 15..20 and a six-row result array.
        int maxRow = Math.min(region1.lastNonNullIndex() + region1FirstRow, region2.lastNonNullIndex() + region2FirstRow);

        // Regions whose rows don't overlap vertically have an empty intersection.
        if (maxRow < minRow) {
            empty();
            return;
        }

        // Prepare our new result. We cause ourself to be cleared; this is important because we
        // don't want to maintain the existing rows, so we initialize our set to null or empties.
        empty();
        // The array is sized exactly to the overlap, and the walk assigns every row of it.
        rows = new OffsetIntBitSet[maxRow - minRow + 1];
        firstRow = minRow;
        determineWorkload(rows1, region1FirstRow, rows2, region2FirstRow, minRow, maxRow, false, getIntersectionCallback());
    }

    /**
     * Intersect this region and reg2.
     */
    @Override
    public void intersect(Region reg2) {
        BitSetRegion other = (BitSetRegion) reg2;

        // Not much to do if we are empty; the result is empty.
        if (isEmpty()) {
            return;
        }

        // If the other is empty, the result is empty.
        if (other.isEmpty()) {
            empty();
            return;
        }

        // In-place intersection keeps the current array size. Rows outside the other region see a
        // null row2 and become null.
        extents = null;
        rects = null;
        empty = true; // The callback clears this when it produces a non-empty row.

        // Now we walk each intersection of the two regions, mapping into each set and iterating
        // while they both contain the same row.
        determineWorkload(rows, firstRow, other.rows, other.firstRow, firstRow, firstRow + rows.length - 1, true, getIntersectionCallback());
    }

    /**
     * Subtracts subtrahend out of minuend.
     */
    @Override
    public void subtract(Region minuend, Region subtrahend) {
        // Cast all the arguments to be of the concrete class
        final BitSetRegion regM = (BitSetRegion) minuend;
        final BitSetRegion regS = (BitSetRegion) subtrahend;

        if (regM == regS) {
            // Subtract a region from itself results in an empty result
            empty();
            return;
        }

        // If the regS region is empty, then we just use the content of regM
        if (regS.isEmpty()) {
            // When regM is this region, copy() returns early and the region already holds the
            // answer.
            copy(regM);
            return;
        }

        // If the minuend is empty, then the result is empty.
        if (regM.isEmpty()) {
            empty();
            return;
        }

        // Grab our regions.
        OffsetIntBitSet[] rowsM = regM.rows;
        // The source arrays are captured before empty() below, so this region may be the minuend
        // or the subtrahend.
        int region1FirstRow = regM.firstRow;
        OffsetIntBitSet[] rowsS = regS.rows;
        int region2FirstRow = regS.firstRow;

        // Prepare our new result
        empty();
        // The result keeps the minuend's row span, since subtraction can only remove bits.
        rows = new OffsetIntBitSet[rowsM.length];
        firstRow = region1FirstRow;
        determineWorkload(rowsM, region1FirstRow, rowsS, region2FirstRow, firstRow, firstRow + rows.length - 1, false, getSubtractionCallback());
    }

    /**
     * Subtracts subtrahend out of this region.
     */
    @Override
    public void subtract(Region subtrahend) {
        BitSetRegion region = (BitSetRegion) subtrahend;

        // If we are subtracting ourself, the result is empty.
        if (region == this) {
            empty();
            return;
        }

        // If the other is empty, then we don't need to do anything
        if (region.isEmpty()) {
            return;
        }

        // If we are empty, we don't need to subtract.
        if (isEmpty()) {
            return;
        }

        extents = null;
        rects = null;
        empty = true; // The callback clears this when it produces a non-empty row.

        // Subtract the rows into our existing rows
        determineWorkload(rows, firstRow, region.rows, region.firstRow, firstRow, firstRow + rows.length - 1, true, getSubtractionCallback());
    }

    /**
     * Set the region to the union between Region reg1 and Region reg2.
     */
    @Override
    public void union(Region reg1, Region reg2) {
        // Cast all the arguments to be of the concrete class
        final BitSetRegion region1 = (BitSetRegion) reg1;
        final BitSetRegion region2 = (BitSetRegion) reg2;

        // If they are the same region, copy that region into ourself
        if (region1 == region2) {
            // When region1 is this region, copy() returns early and the contents stay as they are.
            copy(region1);
            return;
        }

        // If the left region is empty, then we just use the right region's content
        if (region1.isEmpty()) {
            copy(region2);
            return;
        }

        // If the right is empty, then the left wins
        if (region2.isEmpty()) {
            copy(region1);
            return;
        }

        // Grab our regions.
        OffsetIntBitSet[] rows1 = region1.rows;
        // The source arrays are captured before empty() below, so this region may be reg1 or reg2.
        int region1FirstRow = region1.firstRow;
        OffsetIntBitSet[] rows2 = region2.rows;
        int region2FirstRow = region2.firstRow;

        // Determine how many rows we are going to be dealing with
        int minRow = Math.min(region1.firstNonNullIndex() + region1FirstRow, region2.firstNonNullIndex() + region2FirstRow);
        // The range spans the non-null rows of both regions. Example: rows 10..20 and 15..30 give
        // 10..30, a 21-row array.
        int maxRow = Math.max(region1.lastNonNullIndex() + region1FirstRow, region2.lastNonNullIndex() + region2FirstRow);

        // Prepare our new result
        empty();
        rows = new OffsetIntBitSet[maxRow - minRow + 1];
        firstRow = minRow;
        determineWorkload(rows1, region1FirstRow, rows2, region2FirstRow, minRow, maxRow, false, getUnionCallback());
    }

    /**
     * Union reg2 into this region.
     */
    @Override
    public void union(Region reg2) {
        BitSetRegion region2 = (BitSetRegion) reg2;

        // Unioning ourself with ourself is a no-op.
        if (this == region2) {
            return;
        }

        // If the right (input param) is empty, then we keep our content
        if (region2.isEmpty()) {
            return;
        }

        // If we are an empty set, we make ourself a copy of the "right" set
        if (empty) {
            copy(region2);
            return;
        }

        // Grab the other region.
        OffsetIntBitSet[] rows2 = region2.rows;
        int region2FirstRow = region2.firstRow;

        // Determine how many rows we are going to be dealing with to cover both sets.
        int lastRow = firstRow + lastNonNullIndex();
        // Our own span starts at firstRow, leading null rows included, but ends at our last
        // non-null row.
        int minRow = Math.min(firstRow, region2FirstRow + region2.firstNonNullIndex());
        int maxRow = Math.max(lastRow, region2FirstRow + region2.lastNonNullIndex());

        // If we are enlarging the rows array, allocate a larger one and copy our rows
        // into it at the right position.
        if (minRow < firstRow || (maxRow - minRow + 1) > rows.length) {
            // Grows when the other region reaches above firstRow or needs more rows than exist.
            // Example: firstRow 10, length 5, last non-null index 3 (lastRow 13), other rows
            // 8..15. That gives a new array of 8, with rows 10..13 copied to index 2. Rows after
            // lastRow are null and are not copied.
            OffsetIntBitSet[] rows1 = rows;
            rows = new OffsetIntBitSet[maxRow - minRow + 1];

            // Copy ours into the new space at the right position.
            System.arraycopy(rows1, 0, rows, firstRow - minRow, lastRow - firstRow + 1);
            firstRow = minRow;
        }

        extents = null;
        rects = null;
        empty = true; // The callback clears this when it produces a non-empty row.
        // In-place union is allowed because determineWorkload mutates a row only once no later row
        // shares that instance. If the array was not grown, rows past maxRow are left untouched.
        determineWorkload(rows, firstRow, rows2, region2FirstRow, minRow, maxRow, true, getUnionCallback());
    }

    /**
     * Translate a region by the given X and Y values.
     */
    @Override
    public void translate(int dx, int dy) {
        // Reset all our cache's since we have to move them all
        extents = null;
        // Both caches are dropped before any early return. The vertical move only changes
        // firstRow, because rows are stored relative to it, and it applies even to an empty
        // region.
        rects = null;

        // Adjust our basis by the movement
        firstRow += dy;

        // No horizontal movement? Then we are done.
        if (dx == 0) {
            return;
        }

        // If we are empty, then we can't do anything
        if (isEmpty()) {
            return;
        }

        // rows2 is EMPTY_ROWS, so every row2 is null and groups break only where the row1 instance
        // changes. Each shared instance is shifted once, and the result is shared by the same
        // rows. firstRow has already moved by dy, so reads and writes use the same base.
        determineWorkload(rows, firstRow, EMPTY_ROWS, 0, firstRow, firstRow + rows.length - 1, true, getTranslateCallback(dx));
    }

    /**
     * Validate the identical instance invariant of the rows.
     *
     * @return the row where we fail the identical row test, or -1 if none fails.
     */
    protected final int validate() {
        // Returns index i when rows i-1 and i are distinct instances with equal bits. Rows
        // separated by a null are never compared, since a null resets prevRow.
        OffsetIntBitSet prevRow = null;

        for (int i = 0; i < rows.length; i++) {
            // The same instance as the previous row keeps the invariant.
            if (rows[i] == prevRow) {
                continue;
            }

            // Null rows cannot break the invariant.
            if (prevRow == null || rows[i] == null) {
                prevRow = rows[i];
                continue;
            }

            // If the values are equal, but not actually the same instance; that should be impossible
            // and indicates that this row was not a result from the proper logic and is in error.
            if (prevRow.equals(rows[i])) {
                return i;
            }

            // Next row to validate against
            prevRow = rows[i];
        }

        // If we get here, we aren't in an invalid state since we couldn't detect the bad invariant.
        return -1;
    }
}
