package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

/// Utilities that operate on or work with regions.
public class RegionUtil {
    private RegionUtil() {} // Can't instantiate

    /// Helper for a common operation. Returns a new writer holding
    /// the intersection of regA and regB.
    public static RegionWriter intersect(Region regA, Region regB) {
        // Only the writer returned by the factory is changed here.
        RegionWriter temp = RegionFactory.getInstance().createRegionWriter(regA);
        temp.intersect(regB);
        return temp;
    }

    /// Helper for a common operation. Returns a new writer holding
    /// regA minus regB.
    public static RegionWriter subtract(Region regA, Region regB) {
        RegionWriter temp = RegionFactory.getInstance().createRegionWriter(regA);
        temp.subtract(regB);
        return temp;
    }

    /// Helper for a common operation. Returns a new writer holding
    /// the union of regA and regB.
    public static RegionWriter union(Region regA, Region regB) {
        RegionWriter temp = RegionFactory.getInstance().createRegionWriter(regA);
        temp.union(regB);
        return temp;
    }

    /// Test whether regA is in regB.
    /// Returns [IntersectionResult#PART] if they overlap at all.
    /// Returns [IntersectionResult#INSIDE] if regA is inside regB.
    /// Returns [IntersectionResult#OUTSIDE] if none of regA is in regB.
    /// TODO: RETHINK: This is a bit slow and probably not that
    /// useful. Perhaps should be replaced by something that says
    /// which of A and B are in the other.
    public static @NotNull IntersectionResult regionAInB(Region regA, Region regB) {
        IntersectionResult result;
        // An empty difference means regA is fully covered, which includes an empty regA. A
        // difference equal to regA means no overlap.
        RegionWriter temp = subtract(regA, regB);

        if (temp.isEmpty())
            result = IntersectionResult.INSIDE;
        else if (temp.equals(regA))
            result = IntersectionResult.OUTSIDE;
        else
            result = IntersectionResult.PART;
        return result;
    }

    /// Create a new region from any number of boxes.
    public static Region regionForBoxes(XRectangle... boxes) {
        // Boxes are appended in argument order, and zero boxes appends nothing.
        RegionAppender appender = RegionFactory.getInstance().createRegionAppender();
        for (XRectangle box : boxes) {
            appender.append(new Box(box));
        }
        return appender.getFinalResult();
    }

    /// Create a new region from the difference of an extent and any number of
    /// boxes.
    public static Region regionForExtentsMinusBoxes(XRectangle extents, XRectangle... boxes) {
        // Extents minus the union of the boxes. No boxes leaves the full extents.
        RegionWriter result = RegionFactory.getInstance().createRegionWriter(new Box(extents));
        result.subtract(RegionUtil.regionForBoxes(boxes));
        return result;
    }

}
