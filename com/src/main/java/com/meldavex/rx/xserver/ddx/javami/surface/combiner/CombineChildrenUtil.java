/*
 * Moves pixels between a window and its descendants over the part of a composite clip that lies
 * outside the window's own clip list. combineChildren copies from the descendants into the window
 * over that whole inferior region. handleDrawnChildren copies the window's pixels over any drawn
 * part back to the descendants. Both load the shared regionRemaining and walk the window tree
 * depth first, letting each descendant take the part of the remainder it covers until nothing is
 * left. Each call overwrites regionRemaining, so one traversal's state does not carry into the
 * next.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CombineChildrenUtil {
    private final static Logger logger = LogManager.getLogger();
    @NotNull
    public final Window drawableWindow;
    @NotNull
    private final Region inferiorRegion;
    @NotNull
    private final RegionWriter regionRemaining;

    public CombineChildrenUtil(@NotNull final Window window, final Region compositeClip) {
        drawableWindow = window;

        // The inferior region is the clip minus the window's own clip list, e.g. a 0,0-100,100
        // clip with a 0,0-100,60 clip list leaves 0,60-100,100.
        inferiorRegion =
                RegionUtil.subtract(compositeClip, window.getClipList());

        // One writer is reused for every traversal instead of being allocated per call.
        regionRemaining = RegionFactory.getInstance().createRegionWriter();
    }

    @NotNull
    public Region getInferiorRegion() {
        return inferiorRegion;
    }

    private boolean hasInferiorRegion() {
        return inferiorRegion.isNotEmpty();
    }

    private void setRegionRemaining(@Nullable final Region region) {
        // copy replaces the writer's contents with the given region.
        regionRemaining.copy(region);
    }


    public void combineChildren(final ICopyFromToFactory copyFromToFactory) {
        if (hasInferiorRegion()) {
            setRegionRemaining(inferiorRegion);
            copyInferiors(drawableWindow, false, copyFromToFactory);
        }
    }

    public void handleDrawnChildren(final Region drawnRegion, final ICopyFromToFactory copyFromToFactory) {
        // Only drawing inside the inferior area is pushed down; anything else belongs to the
        // window alone.
        final RegionWriter drawnOnInferiors = RegionUtil.intersect(drawnRegion, inferiorRegion);
        if (drawnOnInferiors.isNotEmpty()) {
            setRegionRemaining(drawnOnInferiors);
            copyInferiors(drawableWindow, true, copyFromToFactory);
        }
    }


    private boolean isTopLevel(final Window parent) {
        return parent == drawableWindow;
    }

    public boolean isNoRegionRemaining() {
        return regionRemaining.isEmpty();

    }

    /**
     * Recurses through all descendants, consuming regionRemaining as each one copies its share.
     */
    private void copyInferiors(final Window parent, final boolean isToInferior, final ICopyFromToFactory copyFromToFactory) {
        if (logger.isDebugEnabled() && isTopLevel(parent)) {
            final StringBuilder builder = new StringBuilder();
            builder.append(isToInferior ? "Parent --> Inferiors" : "Parent <-- Inferiors")
                    .append(", parent:").append(drawableWindow.getXID().toString())
                    .append(", ").append(regionRemaining.toString());
            logger.debug(builder.toString());
        }

        // Once the remainder is used up, this and every deeper call return immediately.
        if (isNoRegionRemaining())
            return;

        for (final Window child : parent.childrenFirstToLast()) {
            // A child's descendants are visited before the child itself, so they claim their area
            // first and the child copies only what they left.
            copyInferiors(child, isToInferior, copyFromToFactory);

            RegionWriter overlap = null;
            // A cheap extents test lets children whose border and clip boxes miss the remainder
            // skip the region intersection; overlap then stays null.
            if (child.getBorderClip().getExtents().overlaps(regionRemaining.getExtents()) || child.getClipList().getExtents().overlaps(regionRemaining.getExtents())) {  // Speed optimization
                // The child's border plus clip space is narrowed in place to the remaining area,
                // e.g. remainder 0,60-100,100 against a child covering 0,60-50,100 gives
                // 0,60-50,100.
                overlap = child.getBorderPlusClipSpace();
                overlap.intersect(regionRemaining);
            }

            if (logger.isDebugEnabled()) {
                final StringBuilder builder = new StringBuilder();
                builder.append("Inferior: ").append(child.getXID().toString()).append(", ");
                if (overlap != null && !overlap.isEmpty())
                    builder.append(overlap);
                else
                    builder.append("(no overlap)");
                logger.debug(builder.toString());
            }
            if (overlap != null && overlap.isNotEmpty()) {
                // Copying to inferiors runs from the drawable window to the child; otherwise from
                // the child to the window.
                Window fromWindow = isToInferior ? drawableWindow : child;
                Window toWindow = isToInferior ? child : drawableWindow;
                copyFromToFactory.build(fromWindow, toWindow, isToInferior).copyFromTo(fromWindow, toWindow, overlap, isToInferior);
                // The copied area is removed so no pixel is copied twice; in the example the
                // remainder becomes 50,60-100,100.
                regionRemaining.subtract(overlap);

                if (isNoRegionRemaining())
                    break;
            }
        }
        // Area that no descendant covers is only logged, not copied.
        if (isTopLevel(parent) && !isNoRegionRemaining()) {
            logger.debug("Failed to copy all inferior regions after traversing all inferior windows");
        }
    }
}
