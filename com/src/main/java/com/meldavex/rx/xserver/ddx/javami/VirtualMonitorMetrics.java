/*
 * Describes one logical screen spanning several monitors by merging their rectangles. The
 * constructor computes three boxes: the full bounds, as the union box of all full bounds; an outer
 * usable box enclosing every usable area; and an inner box, the largest rectangle lying wholly
 * inside the combined usable areas. It then picks which box serves as the usable bounds. DPI
 * values come from the first monitor, and the monitor array is kept so each monitor's usable
 * rectangle can be reported. Every value is fixed after construction and takes part in equals and
 * hashCode.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Monitor metrics for a virtual monitor made up of multiple physical monitors
 */

public class VirtualMonitorMetrics implements MonitorMetrics
{
    @NotNull private final Rectangle fullBounds;
    @NotNull private final Rectangle usableBounds;
    @NotNull private final Rectangle outerUsableBounds;
    @NotNull private final Rectangle innerUsableBounds;

    private final int horizontalDPI;
    private final int verticalDPI;
    @NotNull private final MonitorMetrics[] physicalMonitors;

    public VirtualMonitorMetrics(MonitorMetrics... monitors) { this(false, false, monitors); }

    /**
     * Rejects a null or empty monitor list, because every calculation below starts from the first
     * element. Without inboarding, the usable bounds are simply the full bounds.
     */
    public VirtualMonitorMetrics(boolean enableInboarding, boolean isHideTitleBar, @Nullable MonitorMetrics... monitors)
    {
        if (monitors == null || monitors.length < 1)
            throw new IllegalArgumentException("Must have at least one monitor");

        fullBounds = calculateTotalBounds(monitors);
        outerUsableBounds = calculateTotalUsableBounds(monitors);
        innerUsableBounds = calculateLargestVisibleExtents(monitors);

        if (enableInboarding)
        {
            /* The outer bounds are used when the title bar is hidden or the monitors' usable
             * areas add up to at least the outer bounds' area; otherwise the largest
             * rectangle that lies entirely within the monitors is used. */
            if (isHideTitleBar || calculateMonitorBoundedArea(monitors) >= (outerUsableBounds.width * outerUsableBounds.height))
            {
                usableBounds = outerUsableBounds;
            }
            else
            {
                usableBounds = innerUsableBounds;
            }
        } else
        {
            usableBounds = fullBounds;
        }

        Dimension dpis = calculateDPIs(monitors);

        this.horizontalDPI = dpis.width;
        this.verticalDPI = dpis.height;
        this.physicalMonitors = monitors;
    }

    @NotNull
    private Dimension calculateDPIs(MonitorMetrics... monitors)
    {
        // Only the first monitor's DPI is used; the other monitors' values are not consulted.
        return new Dimension(monitors[0].getHorizontalDPI(), monitors[0].getVerticalDPI());
    }

    @NotNull private Rectangle calculateTotalBounds(@NotNull MonitorMetrics... monitors)
    {
        int monitorIndex = 0;
        Rectangle largestBounds = new Rectangle(monitors[monitorIndex++].getFullBounds());
        while (monitorIndex < monitors.length)
        {
            // Folding union over every full bound gives the smallest rectangle enclosing them all,
            // including any gaps between monitors.
            largestBounds = largestBounds.union(monitors[monitorIndex++].getFullBounds());
        }
        return largestBounds;
    }

    @Override
    @NotNull public Rectangle getFullBounds()
    {
        return fullBounds;
    }


    @Override
    public int getHorizontalDPI()
    {
        return horizontalDPI;
    }

    @Override
    public int getVerticalDPI()
    {
        return verticalDPI;
    }

    @Override
    public Rectangle[] getMonitors()
    {
        Rectangle[] bounds = new Rectangle[physicalMonitors.length];
        for(int i = 0; i < bounds.length; i++)
        {
            // Reports each monitor's usable rectangle, not its full bounds, in the order the
            // monitors were passed in.
            bounds[i] = physicalMonitors[i].getUsableBounds();
        }
        return bounds;
    }

    @Override
    @NotNull public Rectangle getUsableBounds()
    {
        return usableBounds;
    }

    public Rectangle getOuterUsableExtents() {
        return this.outerUsableBounds;
    }

    @Nullable public Rectangle getInnerUsableExtents() {
        return this.innerUsableBounds;
    }

    @NotNull private Rectangle calculateTotalUsableBounds(@NotNull MonitorMetrics... monitors) {
        int monitorIndex = 0;
        Rectangle largestUsableBounds = new Rectangle(monitors[monitorIndex++].getUsableBounds());
        while(monitorIndex < monitors.length) {
            largestUsableBounds = largestUsableBounds.union(monitors[monitorIndex++].getUsableBounds());
        }
        return largestUsableBounds;
    }

    /**
     * Adds up usable width times height for every monitor, so an area shared by overlapping
     * monitors is counted once per monitor.
     */
    public int calculateMonitorBoundedArea(@NotNull MonitorMetrics... monitors) {
        int largestArea = 0;
        for (int monitorIndex = 0; monitorIndex < monitors.length; monitorIndex++) {
            largestArea += monitors[monitorIndex].getUsableBounds().height *
                    monitors[monitorIndex].getUsableBounds().width;
        }
        return largestArea;
    }

    @NotNull private Rectangle calculateLargestVisibleExtents(@NotNull MonitorMetrics... monitors) {
        int index = 0;

        // Builds a region that is the exact union of the usable rectangles, so L-shaped or gapped
        // layouts are kept without filling in the gaps.
        RegionWriter writer = RegionFactory.getInstance().createRegionWriter(new Box(monitors[index++].getUsableBounds()));
        while (index < monitors.length) {
            writer.union(RegionFactory.getInstance().createRegion(new Box(monitors[index++].getUsableBounds())));
        }

        ArrayList<Integer> vertX = new ArrayList<Integer>();
        ArrayList<Integer> vertY = new ArrayList<Integer>();

        // Collects each distinct horizontal and vertical edge coordinate of the region's boxes.
        // Candidate rectangle sides are drawn only from these coordinates.
        for (com.meldavex.rx.xserver.dix.structures.box.Box bbox : writer) {
            if (!vertX.contains((int)bbox.getX1()))
                vertX.add((int)bbox.getX1());

            if (!vertX.contains((int)bbox.getX2()))
                vertX.add((int)bbox.getX2());

            if (!vertY.contains((int)bbox.getY1()))
                vertY.add((int)bbox.getY1());

            if (!vertY.contains((int)bbox.getY2()))
                vertY.add((int)bbox.getY2());
        }

        Collections.sort(vertX);
        Collections.sort(vertY);

        int largestArea = 0;
        Rectangle largestRect = null;

        // Tries every pair of distinct x edges against every pair of distinct y edges and keeps
        // the largest candidate that the region reports as wholly INSIDE; on a tie the first one
        // found is kept. In the two-monitor example above, x edges {0,1920,3200} and y edges
        // {0,1024,1080} give (0,0,3200,1024), area 3276800, which beats the left monitor's
        // 1920x1080. The number of tries grows with the fourth power of the edge count, and each
        // try calls rectIn.
        for (int pnt1 = 0; pnt1 < vertX.size()-1; pnt1++) {
            for (int pnt2 = vertX.size()-1; pnt2 > pnt1; pnt2--) {
                for (int pnt3 = 0; pnt3 < vertY.size()-1; pnt3++) {
                    for (int pnt4 = vertY.size()-1; pnt4 > pnt3; pnt4--) {
                        int w = vertX.get(pnt2) - vertX.get(pnt1);
                        int h = vertY.get(pnt4) - vertY.get(pnt3);

                        // The edge lists are sorted and hold no duplicates, so a later index
                        // always holds a larger value and w and h are at least 1 here.
                        if (w < 1 || h < 1) {
                            throw new RuntimeException("Invalid rect");
                        }

                        int area = w * h;
                        Rectangle box = new Rectangle(vertX.get(pnt1), vertY.get(pnt3), w, h);

                        // Area is checked first, so the region test runs only for candidates that
                        // could replace the current best.
                        if (area > largestArea &&
                                writer.rectIn(new Box(box)) == IntersectionResult.INSIDE)
                        {
                            largestArea = area;
                            largestRect = box;
                        }
                    }
                }
            }
        }

        assert largestRect != null;
        return largestRect;
    }

    @Override public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VirtualMonitorMetrics that = (VirtualMonitorMetrics) obj;

        // Monitors are compared element by element, in order, through their own equals, so the
        // same monitors passed in a different order are not equal.
        return horizontalDPI == that.horizontalDPI && verticalDPI == that.verticalDPI &&
                fullBounds.equals(that.fullBounds) && innerUsableBounds.equals(that.innerUsableBounds) &&
                outerUsableBounds.equals(that.outerUsableBounds) && usableBounds.equals(that.usableBounds) &&
                Arrays.equals(physicalMonitors, that.physicalMonitors);
    }

    @Override public int hashCode()
    {
        int result = fullBounds.hashCode();
        result = 31 * result + usableBounds.hashCode();
        result = 31 * result + outerUsableBounds.hashCode();
        result = 31 * result + innerUsableBounds.hashCode();
        result = 31 * result + horizontalDPI;
        result = 31 * result + verticalDPI;
        result = 31 * result + Arrays.hashCode(physicalMonitors);
        return result;
    }
}
