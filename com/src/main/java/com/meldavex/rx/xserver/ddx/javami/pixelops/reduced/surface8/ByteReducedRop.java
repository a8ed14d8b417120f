/*
 * Base for the byte-per-pixel span ops: it keeps the and/xor values truncated to bytes and caches
 * the destination's raw byte array, so subclasses only implement iterate. setDstBuffer must run
 * before iterate, which asserts the array is set; updatePixel does nothing, so all work happens in
 * iterate.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8;

import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.IReducedPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.Nullable;

public abstract class ByteReducedRop extends ReducedFunc implements IReducedPixelIterator {
    protected final byte reducedAnd;
    protected final byte reducedXor;
    @Nullable protected byte[] dstRawStorage;

    public ByteReducedRop(int reducedAnd, int reducedXor) {
        super(null);

        // Only the low 8 bits survive, so 0x1FF becomes (byte)0xFF.
        this.reducedAnd = (byte)reducedAnd;
        this.reducedXor = (byte)reducedXor;

        this.dstRawStorage = null;
    }

    @Override
    public final void updatePixel(int dstIndex) {
        // should never be called
    }

    @Override
    public final void setDstBuffer(@Nullable ISurfaceBuffer dstBuffer) {
        assert dstBuffer != null;

        super.setDstBuffer(dstBuffer);
        // The raw storage must be a byte[], or this cast throws ClassCastException.
        dstRawStorage = (byte[])dstBuffer.getRawStorage();
    }

}
