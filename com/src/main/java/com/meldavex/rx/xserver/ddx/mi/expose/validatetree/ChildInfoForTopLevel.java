/*
 * Specializes the child scan for the level where validation starts. computeTotalArea builds the
 * starting area from the border clips of marked children, using the composite extension's clip for
 * redirected ones, and adds the parent's clip list unless only stacking changed. It also counts
 * the marked viewable children, so it must run before analyzeChildOverlap, which skips overlap
 * analysis for stacking-only changes or fewer than two such children. Only marked children enter
 * the union.
 */
package com.meldavex.rx.xserver.ddx.mi.expose.validatetree;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.VTKind;

import org.jetbrains.annotations.NotNull;

public class ChildInfoForTopLevel extends ChildInfoBase {

    private final boolean isStackingChangeOnly;

    /**
     * Set by computeTotalArea and read by analyzeChildOverlap.
     */
    private int nMarkedAndVisible;

    public ChildInfoForTopLevel(Window parent, Window topChildAffected, VTKind kind) {
        super(parent, topChildAffected);

        isStackingChangeOnly = kind == VTKind.Stack;
        nMarkedAndVisible = 0;
    }

    public void computeTotalArea() {
        RegionAppender totalClipAppender = RegionFactory.getInstance().createRegionAppender();
        for (Window thisChild : MiValidateTree.getChildIterator(forward, parent, topChildAffected)) {
            if (thisChild.isMarked()) {
                Region borderClip;
                if (thisChild.isCompositeRedirected())
                    borderClip = thisChild.getServer().getExtensionManager().getCompositeExtension()
                            .getRedirectedBorderClip(thisChild);
                else
                    borderClip = thisChild.getBorderClip();
                totalClipAppender.append(borderClip);
                if (thisChild.isViewable())
                    nMarkedAndVisible++;
            }
        }
        totalArea.copy(totalClipAppender.getResult());
        // For every kind except Stack, the parent's current clip list also becomes available to
        // the children.
        if (!isStackingChangeOnly)
            totalArea.union(parent.getClipList());
    }

    @Override
    public final void analyzeChildOverlap() {
        // No need to check for child overlap during the stacking change case, or when fewer than two marked children are viewable
        if (isStackingChangeOnly || nMarkedAndVisible < 2) {
            optimizeChildSubtraction = false;
            childBorderSpace = null;
        } else {
            // There are 2+ children viewables. Figure out whether any of them are overlapping, and then apply the optimization if they don't overlap
            super.analyzeChildOverlap();
        }
    }

    @Override
    protected boolean isChildInTotalArea(@NotNull Window child) {
        // Unmarked children are excluded, matching computeTotalArea, which collects border clips
        // only from marked children.
        return super.isChildInTotalArea(child) && child.isMarked();
    }

}
