package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.ops.IRectangleGCOp;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

/**
 * An optimizing implementation for filling rectangles with a stipple pattern.
 * Delegates to the default implementation until tailored per-scanline fill
 * classes are available, then fills each destination row with the tailored
 * class for the matching source row.
 * <p/>
 * Optimum implementations using only scanlines for the destination
 * and a tiled pattern for the source where the stipple pattern
 * dimensions are unrelated to the destination location and dimensions.
 */
public class OptimizingStippledFillRect extends BaseOptimizingStippledFill implements IRectangleGCOp {

    public OptimizingStippledFillRect(IGCOpsValidate defaultImpl) {
        super(defaultImpl);
    }


    @Override
    public void init(ISurfaceBuffer dst) {
        // Tested before super.init, which can turn delegation off during this call.
        if (delegatingToDefaultImpl) {
            ((IRectangleGCOp)defaultImpl).init(dst);
        }

        super.init(dst);
    }


    /**
     * Accelerated execute.
     *
     * @param box The box to act on.
     */
    @Override
    public void execute(@NotNull Box box) {
        if (delegatingToDefaultImpl) {
            ((IRectangleGCOp)defaultImpl).execute(box);
        } else {
            // Starting column in the pattern for the left edge of the box.
            int boxOriginInSrcX = GC.computeOffset(box.getX1(), patOriginInSrc.x, sw);

            // Each source scanline has its own tailored implementation, so the
            // source row selects the implementation and wraps around at the pattern height.
            int classIndex = GC.computeOffset(box.getY1(), patOriginInSrc.y, sh);
            int width = box.getWidth();
            int height = box.getHeight();

            // Offset in pixels into the destination surface.
            int dstOff = box.getY1() * dstStride + box.getX1();

            while (height-- > 0) {
                tailoredFillRows[classIndex].iterate(dstOff, boxOriginInSrcX, width);
                dstOff += dstStride;
                classIndex++;
                // Wraps to the first pattern row. For example, with sh = 4, the row after 3 is 0.
                if (classIndex >= tailoredFillRows.length) {
                    classIndex = 0;
                }
            }
        }
    }


    @Override
    public void cleanup() {
        // Only the default implementation holds surfaces; tailored rows have nothing to release.
        if (delegatingToDefaultImpl) {
            ((IRectangleGCOp)defaultImpl).cleanup();
        }
    }
}
