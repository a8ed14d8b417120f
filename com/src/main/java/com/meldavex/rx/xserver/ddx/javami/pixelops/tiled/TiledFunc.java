/*
 * Defines the per-pixel raster-operation object for tiled fills, along with the depth dispatch
 * that builds it. Callers must call setBuffers before updatePixel, because both buffer fields
 * start null and updatePixel dereferences them. updatePixel reads the destination and source
 * pixels, lets the calculator combine them, and stores the result. cleanup then flushes the
 * destination buffer's cache after a run.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.packedpixel.PackedTiledFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface16.ShortTiledFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface32.IntTiledFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface8.ByteTiledFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tiled function object that combines a destination pixel with a source pixel
 * through a raster operation and writes the result back to the destination.
 */
public class TiledFunc implements ITiledROP {
    // GC attributes whose change affects the choice of tiled function
    private static final Set<GCChangeAttributes> TILED_FUNCTION_SET =
            EnumSet.of(GCChangeAttributes.GCPlaneMask, GCChangeAttributes.GCFunction);

    /**
     * @param attributes An enumset of GCChangeAttributes objects
     */
    public static boolean isAffected(Set<GCChangeAttributes> attributes) {
        // Compares the changed attributes against the plane-mask and function pair, the only GC
        // attributes listed as affecting which tiled function is built.
        return Enumerations.containsAny(attributes, TiledFunc.TILED_FUNCTION_SET);
    }


    @Nullable
    public static TiledFunc factory(@NotNull final GC gc) {
        TiledFunc base;
        final int depth = gc.getDepth();

        // Depths 1 and 4 share the packed-pixel factory, and 24 and 32 share the int factory. Any
        // other depth throws instead of returning null.
        switch (depth) {
            case 1:
            case 4:
                base = PackedTiledFuncFactory.factory(gc);
                break;
            case 8:
                base = ByteTiledFuncFactory.factory(gc);
                break;
            case 16:
                base = ShortTiledFuncFactory.factory(gc);
                break;
            case 24:
            case 32:
                base = IntTiledFuncFactory.factory(gc);
                break;
            default:
                throw new IllegalStateException("Unsupported depth: " + depth);
        }

        return base;
    }

    protected final IGenericTiledCalculator baseROP;

    // These values are set by setBuffers()
    @Nullable
    protected ISurfaceBuffer dstBuffer, srcBuffer;

    public TiledFunc(@Nullable final IGenericTiledCalculator baseROP) {
        this.baseROP = baseROP;
        this.dstBuffer = null;
        this.srcBuffer = null;
    }

    public void setBuffers(@NotNull final ISurfaceBuffer dstBuffer, @Nullable final ISurfaceBuffer srcBuffer) {
        // Only the packing, the log two of pixels per storage unit, is compared. A null source
        // skips the check, which suits functions that never read the source.
        if (srcBuffer != null && dstBuffer.getPixelsPerStorageUnitLogTwo() != srcBuffer.getPixelsPerStorageUnitLogTwo())
        {
            throw new IllegalStateException("Both buffer objects must be of the same concrete type");
        }

        this.dstBuffer = dstBuffer;
        this.srcBuffer = srcBuffer;
    }

    @Override
    public void updatePixel(final int dstPos, final int srcPos) {
        // The destination is read before it is overwritten, so operations such as AND or XOR see
        // the old pixel value.
        dstBuffer.put(dstPos, baseROP.calcDest(dstBuffer.get(dstPos), srcBuffer.get(srcPos)));
    }

    @Override
    public void cleanup() {
        // Flushing here pushes any cached destination writes out once a run is done.
        dstBuffer.flushCache();
    }
}
