package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/// The AWT path iterator for a region.
public class RegionPathIterator implements PathIterator {
    /**
     * -1 lies outside the PathIterator SEG_* values, so it cannot clash with them.
     */
    protected static final int SEG_DONE = -1;

    protected final AffineTransform transform;

    /// One segment list for each X coordinate starting at firstX.
    @NotNull protected final SegmentList[] verticalSegments;
    protected final short firstX;

    /// One segment list for each Y coordinate starting at firstY.
    protected final SegmentList[] horizontalSegments;
    protected final short firstY;

    protected int segType;

    /// Iterator state, and split state
    protected short iterX, iterY, subAreaX, subAreaY;

    /// Entry point info for the iterator.  For vertical entries, the index is the
    /// x offset into verticalSegments.  For horizontal entries, it is the y offset
    /// into horizontalSegments.
    protected short entryIndex;
    @Nullable protected Segment entrySegment;
    protected boolean entryVertical;

    /**
     * Constructs a new <code>RegionPathIterator</code> for the specified
     * region with the specified <code>AffineTransform</code>.
     * @param extents the extents of the region
     * @param region the region
     * @param transform the <code>AffineTransform</code> for the shape
     *  or <code>null</code> if no transform is to be applied
     */
    public RegionPathIterator(Box extents, Iterable<Box> region, AffineTransform transform) {
        this.transform = transform;

        // There is one slot per integer edge coordinate from x1 through x2 inclusive, so a width
        // of 10 needs 11 slots. Every box must lie inside extents or its index is out of range.
        this.verticalSegments = new SegmentList[extents.getWidth()+1];
        this.firstX = extents.getX1();

        this.horizontalSegments = new SegmentList[extents.getHeight()+1];
        this.firstY = extents.getY1();

        for (Box box : region) {
            short x1 = box.getX1();
            short y1 = box.getY1();
            short x2 = box.getX2();
            short y2 = box.getY2();

            // Each rectangle is combined into a union of segments.
            addSegment(verticalSegments, firstX, x1, y1, y2);
            addSegment(horizontalSegments, firstY, y2, x1, x2);
            addSegment(verticalSegments, firstX, x2, y2, y1);
            addSegment(horizontalSegments, firstY, y1, x2, x1);
        }

        initNextSubArea();
    }

    // AWT style iterators are hard to implement so several precomputed
    // results are needed.  Below are functions to find segments.

    private void initNextSubArea() {

        // Find the first down segment and use its starting point to initialize
        // iterating.  If no down segments a complete iteration has occurred.
        findFirstDownSegment();
        // No ascending vertical segment is left, so every sub-path has been produced.
        if (entrySegment == null) {
            segType = SEG_DONE;
            iterX = 0;
            iterY = 0;
        }
        else {
            segType = SEG_MOVETO;

            // Start at the vertical entry segment
            assert entryVertical;
            iterX = (short)(entryIndex + firstX);
            iterY = entrySegment.start;
        }
        // The start point is kept so that LINETO can tell when the loop has closed.
        subAreaX = iterX;
        subAreaY = iterY;
    }

    private static void addSegment(SegmentList[] segments, short firstCoord,
                            short band, short start, short end) {
        Segment addSeg = new Segment(start, end);
        short index = (short)(band - firstCoord);
        SegmentList segs = segments[index];
        if (segs == null) {
            segs = new SegmentList();
            segs.add(addSeg);
            segments[index] = segs;
        }
        else {
            ListIterator<Segment> iter = segs.listIterator();
            while (iter.hasNext()) {
                Segment listSegment = iter.next();
                // Each list is kept ordered by low, and segments wholly before the new one are
                // skipped.
                if (listSegment.high <= addSeg.low) continue;
                // The new segment lies wholly before this one. It is inserted at that index, then
                // the method returns at once, because the list was changed without the iterator.
                if (listSegment.low >= addSeg.high) {
                    segs.add(iter.previousIndex(), addSeg);
                    return;
                }
                // On overlap the list segment is replaced by those xor pieces that overlap it or
                // start before it. Any part of the new segment past listSegment.high carries on to
                // the next entry.
                iter.remove();
                for (Segment replacement : listSegment.xor(addSeg)) {
                    if (replacement.overlaps(listSegment) ||
                        replacement.low < listSegment.low)
                        iter.add(replacement);
                }

                // We added the current segment, but check high first
                if (listSegment.high >= addSeg.high) return;

                // Start a new one at the high
                addSeg = new Segment(listSegment.high, addSeg.high, addSeg.ascending);
            }

            // Whatever part of the new segment lies past every existing one goes at the end.
            iter.add(addSeg);
        }
    }

    /**
     * Picks, over all vertical lines, the ascending first segment with the lowest low. On ties the
     * leftmost line wins because of the strict <. The segment is removed so no sub-path starts
     * from it again.
     */
    private void findFirstDownSegment() {
        short indexResult = -1;
        Segment segmentResult = null;

        for (short index = 0; index < verticalSegments.length; index++) {
            List<Segment> segs = verticalSegments[index];
            if (segs == null || segs.isEmpty()) continue;

            Segment temp = segs.get(0);
            if (temp != null && temp.ascending) {
                if (segmentResult == null || temp.low < segmentResult.low) {
                    indexResult = index;
                    segmentResult = temp;
                }
            }
        }

        entryIndex = indexResult;
        entrySegment = segmentResult;
        entryVertical = true;

        if (entrySegment != null) verticalSegments[entryIndex].remove(0);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // implementation of PathIterator

    @Override
    public int getWindingRule() {
        return WIND_NON_ZERO;
    }

    @Override
    public boolean isDone() {
        return (segType == SEG_DONE);
    }
    @Override
    public void next() {
        switch (segType) {
            case SEG_DONE:
                break;
            // The first line follows the entry vertical segment to its stop, then looks for the
            // joining edge, horizontal first.
            case SEG_MOVETO:
                // Must now go up.
                segType = SEG_LINETO;
                iterY = entrySegment.stop;
                findNextHorizontal();
                if (entrySegment == null)
                    findNextVertical();
                assert entrySegment != null;
                break;
            case SEG_LINETO:
                if (entryVertical)
                    iterY = entrySegment.stop;
                else
                    iterX = entrySegment.stop;

                // Check for loop completion
                if (iterX == subAreaX && iterY == subAreaY) {
                    segType = SEG_CLOSE;
                    break;
                }

                // After a vertical edge a horizontal one is tried first, and after a horizontal
                // edge a vertical one. The other direction is the fallback.
                if (entryVertical) {
                    findNextHorizontal();
                    if (entrySegment == null)
                        findNextVertical();
                }
                else {
                    findNextVertical();
                    if (entrySegment == null)
                        findNextHorizontal();
                }
                break;
            case SEG_CLOSE:
                initNextSubArea();
                break;
            default:
                throw new IllegalStateException("Invalid segment state: "+segType);
        }
    }

    /**
     * Takes the segment on row iterY that starts at iterX and removes it, so each edge is used
     * once. If there is none, entrySegment is null.
     */
    private void findNextHorizontal() {
        short index = (short)(iterY - firstY);
        List<Segment> segs = horizontalSegments[index];
        if (segs != null && !segs.isEmpty()) {
            Iterator<Segment> iter = segs.iterator();
            while (iter.hasNext()) {
                Segment seg = iter.next();
                if (seg.start == iterX) {
                    entryIndex = index;
                    entrySegment = seg;
                    entryVertical = false;
                    iter.remove();
                    return;
                }
            }
        }

        // No more
        entryIndex = -1;
        entrySegment = null;
        entryVertical = false;
    }

    private void findNextVertical() {
        short index = (short)(iterX - firstX);
        List<Segment> segs = verticalSegments[index];
        if (segs != null && !segs.isEmpty()) {
            Iterator<Segment> iter = segs.iterator();
            while (iter.hasNext()) {
                Segment seg = iter.next();
                if (seg.start == iterY) {
                    entryIndex = index;
                    entrySegment = seg;
                    entryVertical = true;
                    iter.remove();
                    return;
                }
            }
        }

        // No more
        entryIndex = -1;
        entrySegment = null;
        entryVertical = true;
    }

    @Override
    public int currentSegment(float[] coords) {
        // Six doubles is the PathIterator coords size. Only MOVETO and LINETO copy their two
        // values back.
        double[] doubles = new double[6];
        int result = currentSegment(doubles);
        final int nParms = (result == SEG_MOVETO || result == SEG_LINETO) ? 2 : 0;
        for (int i=0; i < nParms; i++)
            coords[i] = (float)doubles[i];
        return result;
    }
    @Override
    public int currentSegment(double[] coords) {

        int numPoints; // Numbers of points in coord array to apply transform
        switch (segType) {
            case SEG_DONE:
                throw new NoSuchElementException("Region iterator out of bounds");
            case SEG_MOVETO:
            case SEG_LINETO:
                coords[0] = iterX;
                coords[1] = iterY;
                numPoints = 1;
                break;
            default:
                numPoints = 0;
                break;
        }

        // A null transform means identity. Only the one point is transformed.
        if (numPoints > 0 && transform != null)
            transform.transform(coords, 0, coords, 0, numPoints);

        return segType;
    }

}
