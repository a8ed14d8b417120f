/*
 * Finds where to place a window of a requested position and size so that it lies inside the union
 * of the monitor rectangles, moving it and, if needed, shrinking it. getBestLocation turns the
 * client area into a frame rectangle by adding decoration insets, passes it to
 * constrainWindowToMonitors, and strips the insets from the result. When the frame is not already
 * inside the screen region, candidates come from three sources: sliding outside window corners
 * horizontally or vertically onto the region, shrinking from window corners, and, only when no
 * full-size slide fits, anchoring at the outer corners of the monitor layout. getBestCandidate
 * then keeps the largest candidate and breaks ties by distance from the requested position. The
 * screen region is built once in the constructor and every step tests against it.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.Gravity;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowLocator {
    /**
     * Diagonal one-pixel offsets, each paired with the gravity a corner has when the region lies
     * in that direction. For example, (1,1) means the region extends right and down, so a window
     * anchored there grows from its north-west corner. getCornerGravity probes with these offsets,
     * and sizeWindowForCorner uses their signs as the direction a window grows away from a corner.
     */
    private static final CornerData[] CORNER_TESTS = new CornerData[] {
            new CornerData(new Point( 1, 1), Gravity.NorthWestGravity),
            new CornerData(new Point( 1,-1), Gravity.SouthWestGravity),
            new CornerData(new Point(-1, 1), Gravity.NorthEastGravity),
            new CornerData(new Point(-1,-1), Gravity.SouthEastGravity)
    };

    private final int requestedX;
    private final int requestedY;
    private final int requestedWidth;
    private final int requestedHeight;
    private final boolean isDecoratedWindow;
    private final Dimension minDecoratedClientSize;
    private final Insets decoratedInsets;
    private final Rectangle[] monitors;

    /**
     * Union of all monitor rectangles; every containment test and edge walk runs against it.
     */
    private final Region region;

    /**
     * Only the bounding extents of the union are tested, so a window in a gap between monitors
     * that still lies within those extents counts as overlapping. The box takes two corners, which
     * is why width and height are added to the origin.
     */
    public static boolean isOverlapOfVirtualDesktop(int requestedX, int requestedY, int requestedWidth, int requestedHeight,
                                                    final Rectangle[] monitors) {
        final Box windowBox = new Box(requestedX, requestedY, requestedX + requestedWidth, requestedY + requestedHeight);
        return getScreenRegion(monitors).getExtents().overlaps(windowBox);
    }

    public static Region getScreenRegion(final Rectangle[] monitors) {
        final RegionAppender appender = RegionFactory.getInstance().createRegionAppender();
        for (final Rectangle monitor : monitors)
            appender.append(new Box(monitor));
        return appender.getResult();
    }
    /**
     *
     * @param monitors the rectangles of the monitor, in a consistent top left origin coordinate system
     */
    public WindowLocator(final int requestedX, final int requestedY, final int requestedWidth, final int requestedHeight,
                         final boolean isDecoratedWindow,
                         final Dimension minDecoratedClientSize,
                         final Insets decoratedInsets,
                         final Rectangle[] monitors) {
        this.requestedX = requestedX;
        this.requestedY = requestedY;
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
        this.isDecoratedWindow = isDecoratedWindow;
        this.minDecoratedClientSize = minDecoratedClientSize;
        this.decoratedInsets = decoratedInsets;
        this.monitors = monitors;
        this.region = getScreenRegion(monitors);
    }

    public Rectangle getBestLocation() {
        // Total decoration size on each axis. It is added to the client size to get the frame size
        // and subtracted again afterwards; it is zero for undecorated windows, so their client and
        // frame rectangles coincide.
        int hInsets = (this.isDecoratedWindow ? (this.decoratedInsets.left + this.decoratedInsets.right) : 0);
        int vInsets = (this.isDecoratedWindow ? (this.decoratedInsets.top + this.decoratedInsets.bottom) : 0);

        int bestX = this.requestedX;
        int bestY = this.requestedY;
        int bestWidth = this.requestedWidth;
        int bestHeight = this.requestedHeight;

        // Shifts from client origin to frame origin; for example, insets left 4 and top 24 move a
        // client at (100,100) to a frame at (96,76).
        if (this.isDecoratedWindow) {
            bestX -= this.decoratedInsets.left;
            bestY -= this.decoratedInsets.top;
        }
        if (this.isDecoratedWindow) {
            // The minimum client size is enforced before constraining, but constraining may still
            // shrink the window below it.
            bestWidth = Math.max(bestWidth, this.minDecoratedClientSize.width);
            bestHeight = Math.max(bestHeight, this.minDecoratedClientSize.height);
        }
        //:: remove any screen overlaps (we operate with size for internal purposes)
        final Rectangle requested = new Rectangle(bestX, bestY, bestWidth + hInsets, bestHeight + vInsets);
        final Rectangle result = constrainWindowToMonitors(requested);
        bestX = result.x;
        bestY = result.y;
        // Frame size minus the inset totals gives back the client size.
        bestWidth = result.width - hInsets;
        bestHeight = result.height - vInsets;
        //:: Add back any decoration insets
        if (this.isDecoratedWindow) {
            // Reverses the earlier shift, so the returned rectangle describes the client area
            // rather than the frame.
            bestX += this.decoratedInsets.left;
            bestY += this.decoratedInsets.top;
        }
        return new Rectangle(bestX, bestY, bestWidth, bestHeight);
    }
    @NotNull
    private Rectangle constrainWindowToMonitors(final Rectangle requested) {
        // A frame already wholly on screen is returned as the same object, unchanged.
        if (this.region.asArea().contains(requested))
            return requested;
        // Outer corners of the monitor layout, used only in the fallback when no full-size slide
        // fits.
        final List<CornerData> corners = findCorners();
        // Window corners in the order NW, SW, NE, SE. getHorVCandidates pairs the i-th corner with
        // the i-th pair of vectors, so this order must match the vectors array. The right and
        // bottom corners use x + width and y + height, one past the window's last pixel.
        final CornerData[] windowCorners = new CornerData[] {
                new CornerData(requested.getLocation(), Gravity.NorthWestGravity),
                new CornerData(new Point(requested.x, requested.y + requested.height),  Gravity.SouthWestGravity),
                new CornerData(new Point(requested.x + requested.width, requested.y),   Gravity.NorthEastGravity),
                new CornerData(new Point(requested.x + requested.width, requested.y + requested.height),   Gravity.SouthEastGravity)
        };
        final List<Rectangle> candidates = new ArrayList<Rectangle>();
        final List<Rectangle> resizeCandidates = new ArrayList<Rectangle>(); //: this is for situations where only a resize will fit
        // Two directions per corner, each pointing from that corner toward the window's inside:
        // the NW corner steps right or down, the SE corner left or up. Repeated vectors belong to
        // different corners.
        final Point[] vectors = {
            new Point(1,0), new Point(0,1),
            new Point(1,0), new Point(0,-1),
            new Point(-1,0), new Point(0,1),
            new Point(-1,0), new Point(0,-1)
        };
        //:: Along here, if the window intersects a screen, we will at least size it to fit, so we don't need to check that
        getHorVCandidates(requested, candidates, resizeCandidates, windowCorners, vectors);
        // Full-size slides win outright; shrunk placements and layout-corner anchors are
        // considered only when no slide produced a fitting window.
        if (candidates.isEmpty()) {
            candidates.addAll(resizeCandidates);
            //:: Go through each discovered corner of interest
            getCornerCandidates(corners, requested, candidates);
            assert !candidates.isEmpty();
        }
        return getBestCandidate(candidates, requested);
    }

    /**
     * Keeps only monitor corners that are outer corners of the whole layout. For example, a corner
     * shared by two side-by-side monitors has inside pixels on both sides, so getCornerGravity
     * rejects it.
     */
    private List<CornerData> findCorners() {
        final List<CornerData> result = new ArrayList<CornerData>();
        for (final Rectangle monitor : this.monitors) {
            final Point[] monitorCorners = new Point[] {
                    monitor.getLocation(),
                    new Point(monitor.x, monitor.y + monitor.height),

                    new Point(monitor.x + monitor.width, monitor.y),
                    new Point(monitor.x + monitor.width, monitor.y + monitor.height)
            };
            for (final Point corner : monitorCorners) {
                final Gravity gravity = getCornerGravity(corner);
                if (gravity != null)
                    result.add(new CornerData(corner, gravity));
            }
        }
        return result;
    }
    /**
     * @return null if not a corner, the general location of the corner if it is
     */
    @Nullable
    private Gravity getCornerGravity(final Point point) {
        Gravity result = null;
        for (final CornerData cornerTest : CORNER_TESTS) {
            // A point counts as a corner only when exactly one of its four diagonal neighbours is
            // in the region. For a lone monitor at (0,0,1920,1080), point (0,0) has only (1,1)
            // inside and gets NorthWestGravity, while a point on a straight edge has two
            // neighbours inside and yields null.
            if (this.region.containsPoint(point.x + cornerTest.point.x, point.y + cornerTest.point.y)) {
                if (result == null)
                    result = cornerTest.gravity;
                else {
                    // A second hit marks an edge or interior point, so the loop stops and null is
                    // returned.
                    result = null;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * This function gets candidates for screens to at least intersect on the horizontal or vertical axes
     */
    protected void getHorVCandidates(final Rectangle requested, final List<Rectangle> candidates,
            final List<Rectangle> resizeCandidates, final CornerData[] windowCorners, final Point[] vectors) {
        // The loop below is fixed at four corners; with the eight vectors from
        // constrainWindowToMonitors, nVectorsPerCorner is 2.
        assert (vectors.length % windowCorners.length == 0);
        final int nVectorsPerCorner = (vectors.length / windowCorners.length);

        for (int i = 0; i < 4; ++i) {
            final CornerData windowCorner = windowCorners[i];
            // An outside corner is slid onto the region along each of its vectors; a corner
            // already inside becomes the anchor for a shrunk window instead.
            if (!this.region.contains(windowCorner.point)) {
                for (int j = 0; j < nVectorsPerCorner; ++j) {
                    final Point vector = vectors[(nVectorsPerCorner * i) + j];
                    final Point point = moveToEdge(windowCorner.getPoint(), vector);
                    if (point != null) {
                        // moveToEdge stops on the first pixel inside the region. When walking left
                        // or up, that pixel is the window's last pixel, while the corner point (x
                        // + width or y + height) lies one past it, so one is added.
                        if (vector.x < 0) //: Scoot back in if needed
                            point.x += 1;
                        if (vector.y < 0) //: Scoot back in if needed
                            point.y += 1;
                        // The slid corner and its gravity give the top-left of a full-size window;
                        // if that window does not fit wholly, a shrunk window anchored at the same
                        // point goes to resizeCandidates.
                        final Point nwPoint = convertPointToNWCorner(requested.getSize(), windowCorner.gravity, point);
                        final Rectangle candidateRect = new Rectangle(nwPoint.x, nwPoint.y, requested.width, requested.height);
                        //:: If it fits completely in the screen, add it
                        if (this.region.asArea().contains(candidateRect))
                            candidates.add(candidateRect);
                        else {
                            sizeWindowForCorner(new CornerData(point, windowCorner.gravity), requested, resizeCandidates);
                        }
                    }
                }
            } else {
                sizeWindowForCorner(windowCorner, requested, resizeCandidates);
            }
        }
    }

    /**
     * Steps from location by delta until it crosses the region's edge (into the region if it starts outside,
     * out of it if it starts inside) and returns the first point past the edge, or null if none is reached
     * within the region's extents
     */
    @Nullable
    private Point moveToEdge(final Point location, final Point delta) {
        // Starting outside means the walk looks for the first pixel inside; starting inside, it
        // looks for the first pixel outside.
        final boolean enterCheck = !this.region.contains(location);
        final Box extents = this.region.getExtents();
        final int minY, maxY, minX, maxX;

        if (delta.y == 0) {
            if (delta.x == 0)
                throw new IllegalArgumentException("Delta x and y cannot both be zero");
            // An axis-aligned walk can only meet the region if the fixed coordinate lies within
            // the extents; otherwise null is returned without walking.
            if ((extents.getY1() <= location.y) && (location.y <= extents.getY2())) {
                minY = location.y;
                maxY = location.y;
                // Bounds run from the start to the extent edge in the walking direction; for
                // example, starting at x=2000 and walking left with extents 0..1920 gives minX 0
                // and maxX 2000.
                minX = (delta.x > 0 ? location.x : (int) extents.getX1());
                maxX = (delta.x > 0 ? (int) extents.getX2() : location.x);
            } else
                return null;
        } else if (delta.x == 0) {
            if ((extents.getX1() <= location.x) && (location.x <= extents.getX2())) {
                minX = location.x;
                maxX = location.x;
                minY = (delta.y > 0 ? location.y : (int) extents.getY1());
                maxY = (delta.y > 0 ? (int) extents.getY2() : location.y);
            } else
                return null;
        } else {
            minY = (delta.y > 0 ? location.y : (int) extents.getY1());
            maxY = (delta.y > 0 ? (int) extents.getY2() : location.y);
            minX = (delta.x > 0 ? location.x : (int) extents.getX1());
            maxX = (delta.x > 0 ? (int) extents.getX2() : location.x);
        }

        final Point result = new Point(location);
        // The first step happens before any test, so the start point itself is never returned;
        // once a step leaves the bounds, the walk ends with null.
        do {
            result.x += delta.x;
            result.y += delta.y;
            if (enterCheck) { //: Walking into the region
                if (this.region.contains(result))
                    return result;
            } else { //: Walking out of the region
                if (!this.region.contains(result))
                    return result;
            }
        } while ((result.x >= minX) && (result.x <= maxX) && (result.y >= minY) && (result.y <= maxY));
        return null;
    }

    /**
     * Turns a corner point and its gravity into the top-left of a rectangle of the given size; for
     * example, an SE corner at (1920,1080) with size 800x600 gives (1120,480). For
     * NorthWestGravity the same Point object is returned.
     */
    private Point convertPointToNWCorner(final Dimension size, final Gravity gravity, final Point point) {
        final Point result;
        switch (gravity) {
        case NorthWestGravity:
            result = point;
            break;
        case SouthWestGravity:
            result = new Point(point.x, point.y - size.height);
            break;
        case NorthEastGravity:
            result = new Point(point.x - size.width, point.y);
            break;
        case SouthEastGravity:
            result = new Point(point.x - size.width, point.y - size.height);
            break;
        default:
            throw new IllegalArgumentException("Invalid corner gravity: " + gravity);
        }
        return result;
    }

    /**
     * Adds a resized candidate if it finds it fits at a spacing of <= to window
     */
    private void sizeWindowForCorner(final CornerData corner, final Rectangle requested, final List<Rectangle> candidates) {
        // The starting point is the window's own pixel at that corner: right and bottom corner
        // points lie one past the last pixel, so one is subtracted on those sides.
        final Point startingPoint;
        switch (corner.gravity) {
        case NorthWestGravity:
            startingPoint = corner.getPoint();
            break;

        case SouthWestGravity:
            startingPoint = new Point(corner.point.x, corner.point.y - 1);
            break;

        case NorthEastGravity:
            startingPoint = new Point(corner.point.x - 1, corner.point.y);
            break;

        case SouthEastGravity:
            startingPoint = new Point(corner.point.x - 1, corner.point.y - 1);
            break;

        default:
            throw new IllegalStateException("Invalid gravity: " + corner.gravity);
        }
        //:: Ok, we'll just work from the NW corner here, and manually do the reflection

        final CornerData cornerTest = getCornerTestData(corner.gravity);
        final Rectangle candidate = new Rectangle();
        // Each side is capped at the free run from the starting pixel to the region's edge in the
        // direction the window grows. For example, an NW corner at (100,100) whose walk right
        // first leaves the region at x=1920 allows min(requested width, 1820).
        candidate.width = getHDistanceToEdge(requested.width, startingPoint, cornerTest.point.x);
        candidate.height = getVDistanceToEdge(requested.height, startingPoint, cornerTest.point.y);
        // Placement uses the corner point, not the starting pixel. The shrunk window is kept only
        // if it lies wholly in the region, so a run that crosses into a notch of the layout can
        // still be rejected.
        final Point point = convertPointToNWCorner(candidate.getSize(), corner.gravity, corner.point);
        candidate.x = point.x;
        candidate.y = point.y;
        //:: If the candidate fits in the screen region, add it
        if (this.region.asArea().contains(candidate))
            candidates.add(candidate);
    }

    /** Returns the vector for a corner gravity */
    private static CornerData getCornerTestData(final Gravity gravity) {
        for (final CornerData cornerTest : CORNER_TESTS) {
            if (cornerTest.gravity == gravity)
                return cornerTest;
        }
        throw new IllegalArgumentException("Unsupported gravity for corners: " + gravity);
    }

    private int getHDistanceToEdge(final int requestedDistance, final Point startingPoint, final int adjX) {
        final Point edge = moveToSureEdge(startingPoint, new Point(adjX, 0));
        // Multiplying by adjX (1 or -1) makes the distance positive in either direction; for
        // example, starting at x=1919 and walking left to an edge at -1 gives 1920.
        return Math.min(requestedDistance, (edge.x - startingPoint.x) * adjX);
    }
    /**
     * Wraps moveToEdge for walks that callers expect to reach an edge; the null case is checked
     * only by an assert.
     */
    @NotNull
    private Point moveToSureEdge(final Point location, final Point delta) {
        final Point result = moveToEdge(location, delta);
        assert result != null;
        return result;
    }
    private int getVDistanceToEdge(final int requestedDistance, final Point startingPoint, final int adjY) {
        final Point edge = moveToSureEdge(startingPoint, new Point(0, adjY));
        return Math.min(requestedDistance, (edge.y - startingPoint.y) * adjY);
    }
    private void getCornerCandidates(final List<CornerData> corners, final Rectangle requested, final List<Rectangle> candidates) {
        //:: Determine if the corner works, if the corner is a corner of interest to the window
        for (final CornerData corner : corners) {
            // Each layout corner anchors a full-size window by its gravity; for example, a
            // south-east screen corner takes the window's bottom-right. If that window does not
            // fit wholly, a shrunk window at the same corner is tried.
            final Point point = convertPointToNWCorner(requested.getSize(), corner.gravity, corner.point);
            final Rectangle candidate = new Rectangle(point.x, point.y, requested.width, requested.height);
            //: If this fits entirely on a monitor, then use this as a candidate
            if (this.region.contains(candidate))
                candidates.add(candidate);
            else //: Resize this as a position
                sizeWindowForCorner(corner, requested, candidates);
        }
    }
    /**
     * Gets the best candidate location out of the passed screens
     */
    @NotNull
    private Rectangle getBestCandidate(final List<Rectangle> candidates, final Rectangle requested) {
        assert !candidates.isEmpty();
        double bestDistance = Double.MAX_VALUE;
        long bestSize = 0;
        Rectangle result = null;
        for (final Rectangle candidate : candidates) {
            //:: First go on size (to minimize resizing!), second go on distance
            final long size = candidate.width * candidate.height;
            final double distance = candidate.getLocation().distance(requested.getLocation());
            if (size > bestSize) {
                result = candidate;
                bestDistance = distance;
                bestSize = size;
            } else if ((size == bestSize) && (distance < bestDistance)) {
                result = candidate;
                bestDistance = distance;
            }
        }
        assert result != null;
        return result;
    }

    /**
     * Pairs a point with the gravity telling which way a window extends from it; getPoint returns
     * a fresh Point, so changing it leaves the stored point as it was.
     */
    private static class CornerData {
        private final Point point;
        private final Gravity gravity;

        private CornerData(final Point point, final Gravity gravity) {
            this.point = point;
            this.gravity = gravity;
        }

        private Point getPoint() {
            return new Point(this.point);
        }
    }
}
