/*
 * Does nothing for every operation: it ignores the buffers it is given and changes no pixel.
 * Because it implements the iterator interface, the iterator factory returns it directly, so whole
 * runs are skipped.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.NotNull;

public class TiledNoopFunc extends TiledFunc implements ITiledPixelIterator {

    public TiledNoopFunc() {
        super(null);
    }

    @Override
    public void setBuffers(@NotNull final ISurfaceBuffer dstBuffer, final ISurfaceBuffer srcBuffer) {
        // Do nothing
    }

    @Override
    public void updatePixel(final int dstPos, final int srcPos) {
    }

    @Override
    public void iterate(final int dstStartPos, final int srcStartPos, final int w) {
    }

    @Override
    public void cleanup() {
    }
}
