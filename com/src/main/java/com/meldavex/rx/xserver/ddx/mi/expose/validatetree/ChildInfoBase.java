/*
 * Holds the shared state for scanning a parent's children during tree validation: the scan
 * direction, the running area left to the parent once children are removed, and an optional union
 * of child border sizes. Subclasses fill totalArea before the scan. If analyzeChildOverlap finds
 * no overlap among the children, updateTotalAreaByChild does nothing and updateTotalAreaOptimized
 * subtracts the whole union in one step. Otherwise each child is subtracted as it is visited.
 */
package com.meldavex.rx.xserver.ddx.mi.expose.validatetree;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChildInfoBase {

    protected final Window parent;

    protected final Window topChildAffected;

    protected final boolean forward;

    protected final RegionWriter totalArea;

    /**
     * Whether the children don't overlap, in which case this optimization will be set to {@code true}
     */
    protected boolean optimizeChildSubtraction;

    /**
     * If optimizeChildSubtraction, this is the result of adding up the border size to the union of child windows in scope
     */
    @Nullable
    protected Region childBorderSpace;

    protected ChildInfoBase(Window parent, Window topChildAffected) {
        this.parent = parent;
        this.topChildAffected = topChildAffected;

        // True when the top affected child lies above the last child, or on the same row and
        // further left.
        forward = MiValidateTree.isDownAndRightToLastChild(parent, topChildAffected);

        totalArea = RegionFactory.getInstance().createRegionWriter();
        optimizeChildSubtraction = false;
        childBorderSpace = null;
    }

    public void analyzeChildOverlap() {
        RegionAppender childUnion = RegionFactory.getInstance().createRegionAppender();
        for (Window thisChild : MiValidateTree.getChildIterator(forward, parent, topChildAffected)) {
            if (isChildInTotalArea(thisChild))
                childUnion.append(thisChild.getBorderSize());
        }
        // The result of validateRegion is treated as whether the appended borders overlap.
        boolean childrenOverlap = childUnion.validateRegion();
        optimizeChildSubtraction = !childrenOverlap;
        childBorderSpace = optimizeChildSubtraction ? childUnion.getResult() : null;
    }

    protected boolean isChildInTotalArea(@NotNull Window child) {
        return child.isViewable() && !child.isTreatAsTransparent();
    }

    public Region getTotalArea() {
        return totalArea;
    }

    public void updateTotalAreaByChild(@NotNull Window child) {
        // Transparent children are skipped because they do not cover the parent's area.
        if (!optimizeChildSubtraction && !child.isTreatAsTransparent())
            totalArea.subtract(child.getBorderSize());
    }

    public void updateTotalAreaOptimized() {
        if (optimizeChildSubtraction)
            totalArea.subtract(childBorderSpace);
    }
}
