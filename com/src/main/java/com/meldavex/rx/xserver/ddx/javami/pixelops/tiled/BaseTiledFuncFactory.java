/*
 * Maps a GC's raster operation and plane mask to a depth-independent TiledFunc, building a new
 * object on each call. The factory reads the mask and the operation from the GC, then picks one of
 * two switch tables depending on whether the GC reports the default mask. Under the default mask,
 * constant operations and operations that need only one operand get specialised subclasses that
 * skip buffer reads. Otherwise every operation goes through the generic TiledFunc, with the mask
 * passed to its calculator. Any operation not listed falls back to a no-op.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndInvertedFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndReverseFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndReverseFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericClearFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericCopyFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericCopyFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericCopyInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericCopyInvertedFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericEquivFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericEquivFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericInvertFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericInvertFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericNandFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericNandFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericNorFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericNorFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericOrFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericOrFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericOrInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericOrInvertedFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericOrReverseFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericOrReverseFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericSetFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericXorFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericXorFuncNoPM;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCRop;

import org.jetbrains.annotations.NotNull;

public class BaseTiledFuncFactory {

    /**
     * Private so that no instances are made; only the static factory is meant to be used.
     */
    private BaseTiledFuncFactory() {
    }

    /**
     * This method provides TiledFunc objects that operate independent of the color depth.
     * When the GC uses the default plane mask, the cheaper NoPM variants are chosen.
     */
    @NotNull
    public static TiledFunc factory(@NotNull final GC gc) {
        // In the default-mask branch pm is used only by TiledSetFuncNoPM, which writes it directly
        // as the pixel value.
        final int pm = gc.getPlanemask();
        final GCRop alu = gc.getAlu();
        TiledFunc rawFunc;
        // The two switches list the same sixteen operations and differ only in which wrapper and
        // calculator each operation gets.
        if (gc.isDefaultMask()) {
            switch (alu) {
                // The default label falls through to GXnoop, so an operation missing from the list
                // yields a do-nothing function. It also means every path assigns rawFunc, so the
                // method never returns null.
                default:
                case GXnoop:
                    rawFunc = new TiledNoopFunc();
                    break;
                // Clear and set need neither operand here, so they skip the calculator and write a
                // constant without reading either buffer.
                case GXclear:
                    rawFunc = new TiledClearFuncNoPM();
                    break;
                case GXset:
                    rawFunc = new TiledSetFuncNoPM(pm);
                    break;
                case GXcopy:
                    // Copy variants depend only on the source, so the wrapper feeds 0 in place of
                    // the destination and skips that read.
                    rawFunc = new TiledFuncIgnoresDst(new GenericCopyFuncNoPM());
                    break;
                case GXcopyInverted:
                    rawFunc = new TiledFuncIgnoresDst(new GenericCopyInvertedFuncNoPM());
                    break;
                case GXinvert:
                    // Invert depends only on the destination; the wrapper feeds 0 as the source,
                    // so this function works even when no source buffer is set.
                    rawFunc = new TiledFuncIgnoresSrc(new GenericInvertFuncNoPM());
                    break;
                case GXand:
                    // The remaining binary operations need both pixels and use the plain
                    // TiledFunc, which reads destination and source for each pixel.
                    rawFunc = new TiledFunc(new GenericAndFuncNoPM());
                    break;
                case GXandInverted:
                    rawFunc = new TiledFunc(new GenericAndInvertedFuncNoPM());
                    break;
                case GXandReverse:
                    rawFunc = new TiledFunc(new GenericAndReverseFuncNoPM());
                    break;
                case GXor:
                    rawFunc = new TiledFunc(new GenericOrFuncNoPM());
                    break;
                case GXorInverted:
                    rawFunc = new TiledFunc(new GenericOrInvertedFuncNoPM());
                    break;
                case GXorReverse:
                    rawFunc = new TiledFunc(new GenericOrReverseFuncNoPM());
                    break;
                case GXnand:
                    rawFunc = new TiledFunc(new GenericNandFuncNoPM());
                    break;
                case GXnor:
                    rawFunc = new TiledFunc(new GenericNorFuncNoPM());
                    break;
                case GXxor:
                    rawFunc = new TiledFunc(new GenericXorFuncNoPM());
                    break;
                case GXequiv:
                    rawFunc = new TiledFunc(new GenericEquivFuncNoPM());
                    break;
            }
        } else {
            // With a non-default mask, every operation except noop uses the plain TiledFunc with
            // pm handed to its calculator. Clear, set, copy and invert therefore also read both
            // the destination and the source pixel here.
            switch (alu) {
                default:
                case GXnoop:
                    rawFunc = new TiledNoopFunc();
                    break;
                case GXclear:
                    rawFunc = new TiledFunc(new GenericClearFunc(pm));
                    break;
                case GXset:
                    rawFunc = new TiledFunc(new GenericSetFunc(pm));
                    break;
                case GXcopy:
                    rawFunc = new TiledFunc(new GenericCopyFunc(pm));
                    break;
                case GXcopyInverted:
                    rawFunc = new TiledFunc(new GenericCopyInvertedFunc(pm));
                    break;
                case GXinvert:
                    rawFunc = new TiledFunc(new GenericInvertFunc(pm));
                    break;
                case GXand:
                    rawFunc = new TiledFunc(new GenericAndFunc(pm));
                    break;
                case GXandInverted:
                    rawFunc = new TiledFunc(new GenericAndInvertedFunc(pm));
                    break;
                case GXandReverse:
                    rawFunc = new TiledFunc(new GenericAndReverseFunc(pm));
                    break;
                case GXor:
                    rawFunc = new TiledFunc(new GenericOrFunc(pm));
                    break;
                case GXorInverted:
                    rawFunc = new TiledFunc(new GenericOrInvertedFunc(pm));
                    break;
                case GXorReverse:
                    rawFunc = new TiledFunc(new GenericOrReverseFunc(pm));
                    break;
                case GXnand:
                    rawFunc = new TiledFunc(new GenericNandFunc(pm));
                    break;
                case GXnor:
                    rawFunc = new TiledFunc(new GenericNorFunc(pm));
                    break;
                case GXxor:
                    rawFunc = new TiledFunc(new GenericXorFunc(pm));
                    break;
                case GXequiv:
                    rawFunc = new TiledFunc(new GenericEquivFunc(pm));
                    break;
            }
        }
        return rawFunc;
    }
}
