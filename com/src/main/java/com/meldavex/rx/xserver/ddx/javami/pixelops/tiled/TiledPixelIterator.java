package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

import org.jetbrains.annotations.Nullable;

/**
 * Iterates over a run of pixels, letting the ROP function update each pixel
 * and calling its cleanup once the run is done.
 */
public class TiledPixelIterator implements ITiledPixelIterator {

    @Nullable
    public static ITiledPixelIterator factory(@Nullable ITiledROP func) {
        final ITiledPixelIterator retVal;

        // A null function is rejected here rather than failing later during setup.
        if (func == null) {
            throw new IllegalStateException("A ROP function must be given, else downstream " +
                                            "IRectangleGCOp.init() functions fail");
        } else if (func instanceof ITiledPixelIterator) {
            retVal = (ITiledPixelIterator) func;
        } else {
            retVal = new TiledPixelIterator(func);
        }

        return retVal;
    }

    private final ITiledROP functor;

    public TiledPixelIterator(final ITiledROP functor) {
        this.functor = functor;
    }

    @Override
    public void iterate(int dstStartPos, int srcStartPos, int w) {
        // Both positions advance by one per pixel. When w is zero or negative nothing is updated,
        // but cleanup still runs.
        while (w-- > 0) {
            functor.updatePixel(dstStartPos++, srcStartPos++);
        }

        functor.cleanup();
    }
}
