/*
 * Fills boxes of a surface with a solid fill by passing runs of pixels to a reduced-function pixel
 * iterator. validate builds the function and iterator from the GC, init binds the function to the
 * destination surface and records its stride, and execute fills each box, so calls must come in
 * that order.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.ops.IRectangleGCOp;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.IReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The class implements the <tt>PolyFillRect</tt> operation for the solid fill style.
 */
public class SolidFillRect implements IRectangleGCOp, IGCOpsValidate {
    /**
     * Destination row length in pixels, set in init; execute uses it to turn box coordinates into
     * a linear pixel index.
     */
    protected int dstPixelStride = 0;
    @Nullable
    protected IReducedPixelIterator pixelIterator = null;
    @Nullable
    protected ReducedFunc func = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // A null func means validate has not run yet, so the function is built whatever the change
        // set holds.
        if (isNewObject() || ReducedFunc.isAffected(stateChanges)) {
            func = ReducedFunc.factory(gc);
            pixelIterator = ReducedPixelIterator.factory(func);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ISurfaceBuffer surface) {
        assert func != null;
        dstPixelStride = surface.getPixelStride();
        func.setDstBuffer(surface);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Box box) {

        assert pixelIterator != null;

        // Index of the box's top-left pixel, e.g. a box at (5, 3) with stride 100 starts at 305.
        int dstIndex = box.getY1() * dstPixelStride + box.getX1();

        // A box as wide as the stride covers whole contiguous rows, so one run of width*height
        // pixels fills it, e.g. width 100 and height 4 gives one run of 400.
        if (box.getWidth() == dstPixelStride) {
            pixelIterator.iterate(dstIndex, box.getWidth() * box.getHeight());
        } else {
            // Otherwise each row is one run and the index moves down a row by the stride; a height
            // of 0 runs no rows.
            for (int h = box.getHeight(); h-- > 0;) {
                pixelIterator.iterate(dstIndex, box.getWidth());
                dstIndex += dstPixelStride;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() {
        // NOP
    }

    private boolean isNewObject() {
        return (func == null);
    }
}
