package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericAndFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericAndInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericAndReverseFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericCopyFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericCopyInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericEquivFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericInvertFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericNandFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericNorFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericOrFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericOrInvertedFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericOrReverseFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericSetFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericXorFunc;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Factory to convert GC operations to pixel manipulations. Avoids GC logic in tiled
 * and graphic op code paths.
 */
public class BaseColorxFuncFactory {

    /**
     * Determine if a GC attribute modification affects rop processing.
     *
     * @param stateChanges The CompositeGCOp state modification flags.
     * @return If the mask contains colorx attributes.
     */
    public static boolean isAffected(Set<GCChangeAttributes> stateChanges) {
        // Foreground, background, plane mask and function are the only GC values factory() reads,
        // so a change to any of them leaves a built ColorxFunc stale until it is rebuilt.
        return Enumerations.containsAny(stateChanges, COLORX_FUNCTION_SET);
    }

    /**
     * Factory to create ROP processor based on the alu operation.
     *
     * @param gc Contains the three colorx components and the ALU op.
     * @return The ROP processor for the ALU op; a no-op processor for unknown ops.
     */
    @NotNull
    public static ColorxFunc factory(@NotNull GC gc) {
        // The three values are copied into the new function when it is built; later GC changes do
        // not reach it until factory() runs again.
        final int fg = gc.getFgPixel();
        final int bg = gc.getBgPixel();
        final int pm = gc.getPlanemask();

        switch (gc.getAlu()) {
          // Clear has its own class because it is also an IColorxPixelIterator, so
          // ColorxPixelIterator.factory hands it back directly and no source bits are read.
          case GXclear: return new ColorxClearFunc(fg, bg, pm);
          case GXand: return new ColorxFunc(new GenericAndFunc(fg, bg, pm));
          case GXandReverse: return new ColorxFunc(new GenericAndReverseFunc(fg, bg, pm));
          case GXcopy: return new ColorxFunc(new GenericCopyFunc(fg, bg, pm));
          case GXandInverted: return new ColorxFunc(new GenericAndInvertedFunc(fg, bg, pm));
          // Noop leaves the destination untouched and reads no source, and so does any ALU value
          // that reaches the default case.
          case GXnoop: return new ColorxNoopFunc();
          case GXxor: return new ColorxFunc(new GenericXorFunc(fg, bg, pm));
          case GXor: return new ColorxFunc(new GenericOrFunc(fg, bg, pm));
          case GXnor: return new ColorxFunc(new GenericNorFunc(fg, bg, pm));
          case GXequiv: return new ColorxFunc(new GenericEquivFunc(fg, bg, pm));
          case GXinvert: return new ColorxFunc(new GenericInvertFunc(fg, bg, pm));
          case GXorReverse: return new ColorxFunc(new GenericOrReverseFunc(fg, bg, pm));
          case GXcopyInverted: return new ColorxFunc(new GenericCopyInvertedFunc(fg, bg, pm));
          case GXorInverted: return new ColorxFunc(new GenericOrInvertedFunc(fg, bg, pm));
          case GXnand: return new ColorxFunc(new GenericNandFunc(fg, bg, pm));
          case GXset: return new ColorxFunc(new GenericSetFunc(fg, bg, pm));
          default: return new ColorxNoopFunc();
        }
    }

    /** These luminance changes should initiate a ColorxFunc rebuild */
    private static final Set<GCChangeAttributes> COLORX_FUNCTION_SET = EnumSet.of(
        GCChangeAttributes.GCForeground,
        GCChangeAttributes.GCBackground,
        GCChangeAttributes.GCPlaneMask,
        GCChangeAttributes.GCFunction
    );

    private BaseColorxFuncFactory() {
    } // only static methods
}
