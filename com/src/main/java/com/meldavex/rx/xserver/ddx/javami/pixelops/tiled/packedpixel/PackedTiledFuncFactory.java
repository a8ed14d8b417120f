/*
 * Chooses the tiled raster function for a graphics context. A zero plane mask, or the GXnoop alu,
 * yields a TiledNoopFunc; every other listed alu yields a PackedTiledFunc wrapping the calculator
 * for that alu. With the GC's default mask, the NoPM calculators are used and take no mask
 * argument. Otherwise the GC plane mask is passed through SurfaceBuffer.replicatedPlanemask with
 * the GC depth, and the result goes to the masked calculator. A returned PackedTiledFunc still
 * needs setBuffers before iterate, because setBuffers picks its fast path and iterate asserts a
 * destination buffer.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.packedpixel;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledNoopFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndInvertedFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndReverseFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericAndReverseFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericClearFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericClearFuncNoPM;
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
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericSetFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericXorFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.GenericXorFuncNoPM;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only the static factory method; the private constructor below keeps it from being
 * instantiated.
 */
public class PackedTiledFuncFactory {

    /**
     * Returns null when the GC's alu matches none of the sixteen cases in the chosen switch,
     * because result keeps its initial null. Callers must check for that before using the
     * function.
     */
    @Nullable
    public static TiledFunc factory(@NotNull GC gc) {
        TiledFunc result = null;

        // A plane mask of zero lets no plane change, so the alu does not matter and the no-op
        // function is returned. This test runs first, so a zero mask never reaches the
        // default-mask branch or the mask replication below.
        if (gc.getPlanemask() == 0) {
            result = new TiledNoopFunc();
        } else if (gc.isDefaultMask()) {
            switch (gc.getAlu()) {
                case GXclear:
                    result = new PackedTiledFunc(new GenericClearFuncNoPM());
                    break;
                case GXand:
                    result = new PackedTiledFunc(new GenericAndFuncNoPM());
                    break;
                case GXandReverse:
                    result = new PackedTiledFunc(new GenericAndReverseFuncNoPM());
                    break;
                // GXcopy maps to the copy calculator here, while GXcopyInverted further down gets
                // its own calculator. Keep each case paired with the calculator whose name
                // matches, because the two switches must map the same alus.
                case GXcopy:
                    result = new PackedTiledFunc(new GenericCopyFuncNoPM());
                    break;
                case GXandInverted:
                    result = new PackedTiledFunc(new GenericAndInvertedFuncNoPM());
                    break;
                // GXnoop never changes the destination, so no calculator is wrapped and the no-op
                // function is returned instead.
                case GXnoop:
                    result = new TiledNoopFunc();
                    break;
                case GXxor:
                    result = new PackedTiledFunc(new GenericXorFuncNoPM());
                    break;
                case GXor:
                    result = new PackedTiledFunc(new GenericOrFuncNoPM());
                    break;
                case GXnor:
                    result = new PackedTiledFunc(new GenericNorFuncNoPM());
                    break;
                case GXequiv:
                    result = new PackedTiledFunc(new GenericEquivFuncNoPM());
                    break;
                case GXinvert:
                    result = new PackedTiledFunc(new GenericInvertFuncNoPM());
                    break;
                case GXorReverse:
                    result = new PackedTiledFunc(new GenericOrReverseFuncNoPM());
                    break;
                case GXcopyInverted:
                    result = new PackedTiledFunc(new GenericCopyInvertedFuncNoPM());
                    break;
                case GXorInverted:
                    result = new PackedTiledFunc(new GenericOrInvertedFuncNoPM());
                    break;
                case GXnand:
                    result = new PackedTiledFunc(new GenericNandFuncNoPM());
                    break;
                case GXset:
                    result = new PackedTiledFunc(new GenericSetFuncNoPM());
                    break;
            }
        } else {
            // The mask is computed once, before the switch, and the same pm value goes to
            // whichever masked calculator the alu selects. For example, GXxor yields a
            // PackedTiledFunc around a GenericXorFunc built with pm.
            int pm = SurfaceBuffer.replicatedPlanemask(gc.getPlanemask(), gc.getDepth());
            switch (gc.getAlu()) {
                case GXclear:
                    result = new PackedTiledFunc(new GenericClearFunc(pm));
                    break;
                case GXand:
                    result = new PackedTiledFunc(new GenericAndFunc(pm));
                    break;
                case GXandReverse:
                    result = new PackedTiledFunc(new GenericAndReverseFunc(pm));
                    break;
                case GXcopy:
                    result = new PackedTiledFunc(new GenericCopyFunc(pm));
                    break;
                case GXandInverted:
                    result = new PackedTiledFunc(new GenericAndInvertedFunc(pm));
                    break;
                // As in the default-mask branch, GXnoop bypasses the mask and returns the no-op
                // function.
                case GXnoop:
                    result = new TiledNoopFunc();
                    break;
                case GXxor:
                    result = new PackedTiledFunc(new GenericXorFunc(pm));
                    break;
                case GXor:
                    result = new PackedTiledFunc(new GenericOrFunc(pm));
                    break;
                case GXnor:
                    result = new PackedTiledFunc(new GenericNorFunc(pm));
                    break;
                case GXequiv:
                    result = new PackedTiledFunc(new GenericEquivFunc(pm));
                    break;
                case GXinvert:
                    result = new PackedTiledFunc(new GenericInvertFunc(pm));
                    break;
                case GXorReverse:
                    result = new PackedTiledFunc(new GenericOrReverseFunc(pm));
                    break;
                case GXcopyInverted:
                    result = new PackedTiledFunc(new GenericCopyInvertedFunc(pm));
                    break;
                case GXorInverted:
                    result = new PackedTiledFunc(new GenericOrInvertedFunc(pm));
                    break;
                case GXnand:
                    result = new PackedTiledFunc(new GenericNandFunc(pm));
                    break;
                // GXset is the last case in this switch; an alu that is not listed leaves result
                // null.
                case GXset:
                    result = new PackedTiledFunc(new GenericSetFunc(pm));
                    break;
            }
        }
        // Each branch creates a new function object on every call, so callers do not share state
        // such as the buffers set later by setBuffers.
        return result;
    }

    /**
     * Private so the class is used only through the static factory method.
     */
    private PackedTiledFuncFactory(){
    }
}
