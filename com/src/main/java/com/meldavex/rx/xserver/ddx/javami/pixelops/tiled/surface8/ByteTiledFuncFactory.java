/*
 * Chooses the tiled pixel function for a graphics context on 8-bit surfaces: the byte-copy
 * function when the GC has the default mask and a GXcopy ALU, and otherwise whatever
 * BaseTiledFuncFactory returns, which may be null.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface8;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.BaseTiledFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ByteTiledFuncFactory {
    @Nullable
    public static TiledFunc factory(@NotNull final GC gc) {
        TiledFunc result = null;

        if (gc.isDefaultMask()) {
            // GXcopy is the only specialised case; any other ALU leaves result null so the shared
            // fallback below decides.
            switch (gc.getAlu()) {
                case GXcopy:
                    result = new ByteCopyFuncNoPM();
                    break;
            }
        }

        if (result == null) {
            result = BaseTiledFuncFactory.factory(gc);
        }

        return result;
    }

    /**
     * Only static use is intended, so no instances can be made.
     */
    private ByteTiledFuncFactory() {
    }
}
