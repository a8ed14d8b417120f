package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/// A region made up of boxes kept in y-band order.
@EqualsAndHashCodeDetectorPragma(skipEquals=true, skipHashCode=true)
class RegionImpl implements Region {
    /**
     * Shared by every caller of EMPTY_REGION, so nothing may write to its extents or rects.
     */
    @NotNull public static final RegionImpl EMPTY_REGION = new RegionImpl();

    /// The bounding box of this region.
    @NotNull protected BoxWriter extents;

    /// The rectangles that make up this region. If `null`, the region is a single rectangle the size of
    /// `extents`.
    @Nullable protected List<BoxWriter> rects;

    /// Construct a [RegionImpl] with NIL extents
    RegionImpl() {
        initConstruction();
    }

    /// Construct a [RegionImpl] containing a single rect.
    RegionImpl(Box extents) {
        initConstruction(extents);
    }

    /** The general-purpose constructor. */
    protected final void initConstruction() {
        this.extents = new BoxWriter();
        this.rects = null;
    }

    /** The general-purpose constructor. */
    protected final void initConstruction(Box newExtents) {
        this.extents = new BoxWriter(newExtents);
        this.rects = null;
    }

    /// Copy constructor.
    public RegionImpl(RegionImpl original) {
        copyConstruction(original);
    }

    /** The copy constructor. */
    protected final void copyConstruction(@Nullable RegionImpl src) {
        // A null source gives a single-rect region over Box.EMPTY_BOX rather than throwing.
        if (src == null) {
            initConstruction(Box.EMPTY_BOX);
        }
        else {
            // Copy the basic stuff
            extents = new BoxWriter(src.extents);
            // A region with no rects list stays that way, so equals treats the copy like its
            // source.
            if (src.hasNoRects()) rects = null;
            else {
                // Copy the rects in the source (as BoxWriters so we can reuse this in a mutable RegionWriter)
                List<BoxWriter> srcRects = src.rects;
                rects = new ArrayList<>();
                assert srcRects != null;
                for (BoxWriter box : srcRects) {
                    rects.add(box.copy());
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // implementation of Region

    /// Returns the region's extent.
    @Override
    public @NotNull Box getExtents() {
        return extents;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RegionImpl)) return false;
        RegionImpl that = (RegionImpl)obj;

        // Assume unequal until shown otherwise.
        boolean result = false;

        // If the basics are equal, the details might not be the same...which depends
        // on how they were derived. That is, the regions might not have the same boxes
        // in them, but might render the same. It's important to be correct - the assumption
        // is that if equals says they're the same and hashCode says they're the same, then
        // that's exactly what they are.
        if (extents.equals(that.extents)) {
            // A region holding a rects list never equals one without, even when both cover the
            // same area, because the list branch needs hasRects on both sides.
            if (hasNoRects() && that.hasNoRects()) {
                result = true;
            }
            else {
                // Must have the same number of boxes
                result = (hasRects() && that.hasRects() && rects.size() == that.rects.size());

                if (result) {
                    result = equalsAllBoxes(that);
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = extents.hashCode();
        // A null list hashes as 0. Two regions without rects then hash by extents alone, which
        // matches equals treating them as equal when extents match.
        result = 31*result + (rects != null ? rects.hashCode() : 0);
        return result;
    }

    /**
     * Callers must have checked that both lists are non-null and the same size, or rects2.next()
     * would throw. Boxes are compared in list order, so the same boxes in another order compare
     * unequal.
     */
    private boolean equalsAllBoxes(RegionImpl reg2) {
        boolean result = true;
        assert rects != null;
        ListIterator<BoxWriter> rects1 = rects.listIterator();
        List<BoxWriter> reg2Rects = reg2.rects;
        assert reg2Rects != null;
        ListIterator<BoxWriter> rects2 = reg2Rects.listIterator();
        while (rects1.hasNext()) {
            Box box1 = rects1.next();
            Box box2 = rects2.next();
            if (!box1.equals(box2)) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("region:");
        builder.append(extents);
        if (hasRects()) {
            builder.append(' ').append(rects.size()).append(" rect");
            if (rects.size() != 1) builder.append('s');
            // Up to four boxes are printed in full. Five or more print only the first and the
            // last, e.g. "7 rects A to B".
            switch (rects.size()) {
                case 0: break;
                case 1:
                case 2:
                case 3:
                case 4:
                    for (BoxWriter box : rects)
                        builder.append(' ').append(box);
                    break;
                default:
                    builder.append(' ').append(rects.get(0))
                            .append(" to ").append(rects.get(rects.size()-1));
                    break;
            }
        }
        return builder.toString();
    }

    /// Iterator
    @Override
    public Iterator<Box> iterator() {
        return getBoxes().iterator();
    }

    /// Do we have -the number of- rects?
    @Override
    public final boolean hasRects() {
        return !hasNoRects();
    }
    @Override
    public final boolean hasNoRects() { return rects == null; }

    /// Returns true if region contains a point at x and y.
    @Override
    public boolean containsPoint(int x, int y) {
        return (boxThatContainsPoint(x, y) != null);
    }

    /// If one of the rects contains the specified point, return it.
    @Nullable protected Box boxThatContainsPoint(int x, int y) {
        assert isValidRegion();
        Box result = null;

        // With no rects list, the extents box is the whole region.
        if (!hasNoRects()) {
            assert rects != null;
            // Rects are sorted by top edge, so the scan stops at the first box starting below y.
            // No later box can contain the point.
            for (Box box : rects) {
                // We are assuming the rects are in band order
                if (box.getY1() > y)
                    break;
                if (box.isPointInBox(x, y)) {
                    result = box;
                    break;
                }
            }
        }
        else if (extents.isPointInBox(x, y)) {
            result = extents;
        }

        return result;
    }

    /// Check that the region is non-overlapping and sorted in y-band order.
    public boolean isValidRegion() {
        boolean result;
        if (!extents.isValid()) {
            result = false;
        }
        else if (isNIL()) {
            result = true;
        }
        else if (hasNoRects()) {
            result = true;
        }
        else {
            assert rects != null;
            Iterator<BoxWriter> iter = rects.iterator();
            // The list has at least one box here, because an empty list is NIL and was handled
            // above.
            Box nextBox = iter.next();
            int x1 = nextBox.getX1();
            int x2 = nextBox.getX2();
            int y1 = nextBox.getY1();
            // y1 comes from the first box and y2 from the last, which relies on band order. x1 and
            // x2 are widened over every box.
            int y2 = rects.get(rects.size()-1).getY2();
            Box previousBox = nextBox;
            boolean allGoodRects = !nextBox.isEmpty();

            // Rectangles must be in y-band order, left to right within a band.
            while (iter.hasNext() && allGoodRects) {
                nextBox = iter.next();
                x1 = Math.min(nextBox.getX1(), x1);
                x2 = Math.max(nextBox.getX2(), x2);
                if (nextBox.isEmpty()) {
                    allGoodRects = false;
                }
                else if (nextBox.getY1() < previousBox.getY1()) {
                    allGoodRects = false;
                }
                else if (nextBox.getY1() == previousBox.getY1()) {
                    // Within a band, boxes may touch (x1 == previous x2) but not overlap or go
                    // back in x. They must also share the band's bottom edge.
                    if (nextBox.getX1() < previousBox.getX2() || nextBox.getY2() != previousBox.getY2()) {
                        allGoodRects = false;
                    }
                }
                else {
                    // Y-band is greater than previous
                    if (nextBox.getY1() < previousBox.getY2()) {
                        // A new band must start at or below the bottom of the previous box.
                        allGoodRects = false;
                    }
                }

                // Maintain last
                previousBox = nextBox;
            }

            // The computed bounds only have to fit inside extents, not equal them. Boxes spanning
            // (0,0)-(10,5) pass with extents (0,0)-(20,20).
            result = (allGoodRects
                && extents.subsumes(new Box(x1, y1, x2, y2)));
        }
        return result;
    }

    /// Is the region a nil region?
    public boolean isNIL() {
        // NIL has two forms: no list with empty extents, or an empty list.
        if (rects == null) {
            // TODO: RETHINK: It seems like there should only be one valid
            // representation of NIL
            return extents.isEmpty();
        }
        return (rects.size() == 0);
    }

    /// Get all the boxes in the region ordered in y-band order.
    @Override
    public final List<Box> getBoxes() {
        List<Box> result;
        // The list is new on each call, but it holds the same box objects as rects.
        if (hasRects()) {
            assert rects != null;
            result = new ArrayList<>(rects.size());
            for (Box box : rects) {
                result.add(box);
            }
        }
        else {
            result = new ArrayList<>(1);
            // Empty extents with no rects yields an empty list, which matches getNumRects
            // returning 0.
            if (!extents.isEmpty()) {
                result.add(extents);
            }
        }
        return result;
    }

    /// Get the number of [RawRECTANGLE]s this region will serialize into.
    @Override
    public int getNumRects() {
        int result;
        // This must agree with getBoxes, since the array builders below size their arrays by it.
        if (isNIL()) result = 0;
        else if (hasNoRects()) result = 1;
        else {
            assert rects != null;
            result = rects.size();
        }
        return result;
    }

    /// Does the region have anything in it at all?
    @Override
    public boolean isNotEmpty() {
        return !isNIL();
    }
    @Override
    public boolean isEmpty() {
        return isNIL();
    }

    /// Check how the specified rectangle (box) intersects the region.
    /// * @param box bounding box to check for overlap
    /// * @return [IntersectionResult] describing intersection
    @Override
    public IntersectionResult rectIn(Box box) {
        IntersectionResult result;
        if (isNIL()) {
            result = IntersectionResult.OUTSIDE;
        }
        else if (hasNoRects()) {
            result = rectInExtents(box);
        }
        else {
            result = rectInBands(box);
        }
        return result;
    }

    private IntersectionResult rectInExtents(Box box) {
        IntersectionResult result;
        if (extents.subsumes(box)) {
            // No need to check bands because there is only one
            result = IntersectionResult.INSIDE;
        }
        else if (extents.overlaps(box)) {
            result = IntersectionResult.PART;
        }
        else {
            result = IntersectionResult.OUTSIDE;
        }
        return result;
    }

    private IntersectionResult rectInBands(Box box) {
        boolean partIn = false;
        boolean partOut = false;

        // (x, y) is the first point of box not yet shown to be covered. It walks down band by band
        // and goes back to box's left edge each time a band covers box's full width. Example: box
        // (0,0)-(10,10) against one rect (0,0)-(10,5) leaves y=5, so partOut is set and the result
        // is PART.
        int x = box.getX1();
        int y = box.getY1();

        assert rects != null;
        for (Box rect: rects) {
            if (partIn && partOut) break; // short-circuit optimization

            // Can stop when band starts after bounding box
            if (rect.getY1() >= box.getY2())
                break;

            // Skip boxes before bounding box
            if (rect.getY2() <= y)
                continue;

            // A gap between the covered part and this band's top means part of box lies outside.
            if (rect.getY1() > y) {
                partOut = true;
                y = rect.getY1();
            }
            if (rect.getX2() <= x) {
                continue; // box is left of bounding box
            }
            // A gap to the left of this rect within the band leaves part of box uncovered.
            if (rect.getX1() > x) {
                partOut = true;
            }
            if (rect.getX1() < box.getX2()) {
                partIn = true;
            }
            // This rect reaches box's right edge, so the band is covered. Later rects in the same
            // band then have Y2 <= y and are skipped above.
            if (rect.getX2() >= box.getX2()) {
                y = rect.getY2();
                x = box.getX1();
                continue;
            }

            // This rect stops short of box's right edge, so some of box at this height is
            // uncovered.
            partOut = true;
        }

        // Coverage ended before box's bottom edge.
        if (y < box.getY2())
            partOut = true;

        IntersectionResult result;
        if (!partIn) {
            result = IntersectionResult.OUTSIDE;
        }
        else if (partOut) {
            result = IntersectionResult.PART;
        }
        else {
            result = IntersectionResult.INSIDE;
        }

        return result;
    }

    protected BoxPtr getBox(int i) {
        return new BoxPtr(this, i);
    }
    protected BoxPtr getFirst() {
        return getBox(0);
    }

    protected int findMaxBand() {
        int result = 0;

        if (hasRects()) {
            int nThisBand = 0;
            short yThisBand = 0;

            assert rects != null;
            for (Box box : rects) {
                // The nThisBand check stops the first box from matching the initial yThisBand of
                // 0. Tops 0,0,0,5,5 give 3. With no rects list the result is 0.
                if (nThisBand != 0 && box.getY1() == yThisBand) {
                    nThisBand += 1;
                }
                else {
                    result = Math.max(nThisBand, result);
                    yThisBand = box.getY1();
                    nThisBand = 1;
                }
            }
            result = Math.max(nThisBand, result);
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // implementation of Shape

    /// Return an AWT area for this region.
    @Override
    public Area asArea() {
        Area result = new Area();
        for (Box box : this) {
            result.add(box.asArea());
        }
        return result;
    }

    /// Get the bounds of this region - analogous to "extents".
    @Override
    public Rectangle getBounds() {
        return extents.asRectangle();
    }
    @Override
    public Rectangle2D getBounds2D() {
        return getBounds();
    }

    /// According to the AWT contract - "Tests if the interior of the Shape
    /// entirely contains the specified 2D point (x,y)."
    @Override
    public boolean contains(double x, double y) {
        // The casts truncate toward zero, so x = -0.5 is tested as column 0.
        return containsPoint((int)x, (int)y);
    }
    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    /// According to the AWT contract - "Tests if the interior of the Shape
    /// intersects the interior of a specified rectangular area. The rectangular
    /// area is considered to intersect the Shape if any point is contained in
    /// both the interior of the Shape and the specified rectangular area."
    @Override
    public boolean intersects(double x, double y, double w, double h) {
        // Width and height are added before truncating, so x=1.5, w=2 gives the edges 1 and 3.
        RegionImpl given = new RegionImpl(new Box((int)x, (int)y, (int)(x+w), (int)(y+h)));
        RegionWriter temp = RegionUtil.intersect(this, given);
        return temp.isNotEmpty();
    }
    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /// According to the AWT contract - "Tests if the interior of the Shape
    /// entirely contains the specified rectangular area. All coordinates that lie
    /// inside the rectangular area must lie within the Shape for the entire
    /// rectangular area to be considered contained within the Shape."
    @Override
    public boolean contains(double x, double y, double w, double h) {
        RegionImpl given = new RegionImpl(new Box((int)x, (int)y, (int)(x+w), (int)(y+h)));
        RegionWriter temp = RegionUtil.intersect(this, given);
        // True only when clipping the rectangle to this region leaves the whole rectangle.
        return temp.equals(given);
    }
    @Override
    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /// Get a path iterator.
    /// `null` for an identity transform.
    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return new RegionPathIterator(this.extents, this, at);
    }

    /// Get a path iterator.
    /// `null` for an identity transform.
    /// `flatness` the maximum distance that control points can vary from
    /// the line before the line is subdivided
    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    /// Deep copy of the region.
    @Override public Object clone() throws CloneNotSupportedException {
        // super.clone() leaves both fields pointing at this region's objects, so each is rebuilt
        // below. A null rects list is already null in the clone.
        RegionImpl result = (RegionImpl)super.clone();

        // NOW instantiate what needs to be cloned newly, rather than
        // what we ended up with from the super.clone() call.
        result.extents = new BoxWriter(this.extents);
        if (this.rects != null) {
            List<BoxWriter> resultRects = new ArrayList<>();
            for (BoxWriter rect : this.rects) {
                resultRects.add(new BoxWriter(rect)); // clone the rect
            }
            result.rects = resultRects;
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // implementation of RegionValued

    /// Create the RXCOM rectangles for the RXCOM region.
    @Override
    public RawRECTANGLE[] asRectangles() {
        // The array is sized by getNumRects, which must equal the number of boxes the iterator
        // yields, or the loop overruns or leaves null slots.
        RawRECTANGLE[] rawRects = new RawRECTANGLE[getNumRects()];
        int i=0;
        for (Box box : this) {
            rawRects[i] = new RawRECTANGLE(box);
            i += 1;
        }
        return rawRects;
    }

    /// Create the XRECTANGLEs for the RXCOM region.
    @Override
    public XRectangle[] asXRectangles() {
        XRectangle[] rectangles = new XRectangle[getNumRects()];
        int i=0;
        for (Box rect : this) {
            rectangles[i] = new XRectangle(rect);
            i += 1;
        }
        return rectangles;
    }

    /// Return the region as an array of Boxes.
    @Override
    public Box[] asBoxes() {
        int ix = 0;
        Box[] boxes = new Box[getNumRects()];
        for (Box box : this) {
            boxes[ix++] = box;
        }
        return boxes;
    }

}
