/*
 * Picks the ISpanGroup implementation that writes spans into a drawable, chosen by pixel depth
 * and, for depths 8, 16, 24 and 32, by the GC's reduced raster operation. Depths 1 and 4 get a set
 * group whatever the operation is. Each deeper depth maps GXand, GXor, GXxor, GXcopy and GXset to
 * its own class and GXnoop to JSpanGroupNoop. Any other depth, or any other reduced operation,
 * ends in a RuntimeException that names both values.
 */
package com.meldavex.rx.xserver.ddx.javami.line;

import com.meldavex.rx.xserver.ddx.javami.line.spangroup.ISpanGroup;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.JSpanGroupNoop;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface1.BitJSpanGroupSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface16.ShortJSpanGroupAnd;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface16.ShortJSpanGroupCopy;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface16.ShortJSpanGroupOr;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface16.ShortJSpanGroupSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface16.ShortJSpanGroupXor;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32.IntJSpanGroupAnd;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32.IntJSpanGroupCopy;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32.IntJSpanGroupOr;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32.IntJSpanGroupSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32.IntJSpanGroupXor;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface4.NibbleJSpanGroupSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface8.ByteJSpanGroupAnd;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface8.ByteJSpanGroupCopy;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface8.ByteJSpanGroupOr;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface8.ByteJSpanGroupSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface8.ByteJSpanGroupXor;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;

public class JSpanGroupFactory
{

    /**
     * The private constructor stops instances; the class is used only through its static method.
     */
    private JSpanGroupFactory() {}

    @NotNull
    public static ISpanGroup spanGroupFactory(@NotNull Drawable pDrawable, GC pGC) {
        switch (pDrawable.getDepth()) {
            case 1:
                // Depth 1 and depth 4 ignore the raster operation and always return a set group.
                return new BitJSpanGroupSet();
            case 4:
                return new NibbleJSpanGroupSet();
            case 8:
                // Only six reduced operations are handled here; any other leaves the inner switch,
                // and the break leads to the exception.
                switch (pGC.getReducedROP ()) {
                    case GXand:
                        return new ByteJSpanGroupAnd();
                    case GXor:
                        return new ByteJSpanGroupOr();
                    case GXxor:
                        return new ByteJSpanGroupXor();
                    case GXcopy:
                        return new ByteJSpanGroupCopy();
                    case GXset:
                        return new ByteJSpanGroupSet();
                    // GXnoop returns the same JSpanGroupNoop class at every depth that checks the
                    // operation.
                    case GXnoop:
                        return new JSpanGroupNoop();
                }
                break;
            case 16:
                switch (pGC.getReducedROP ()) {
                    case GXand:
                        return new ShortJSpanGroupAnd();
                    case GXor:
                        return new ShortJSpanGroupOr();
                    case GXxor:
                        return new ShortJSpanGroupXor();
                    case GXcopy:
                        return new ShortJSpanGroupCopy();
                    case GXset:
                        return new ShortJSpanGroupSet();
                    case GXnoop:
                        return new JSpanGroupNoop();
                }
                break;
            // Depths 24 and 32 share the int-based groups.
            case 24:
            case 32:
                switch (pGC.getReducedROP ()) {
                    case GXand:
                        return new IntJSpanGroupAnd();
                    case GXor:
                        return new IntJSpanGroupOr();
                    case GXxor:
                        return new IntJSpanGroupXor();
                    case GXcopy:
                        return new IntJSpanGroupCopy();
                    case GXset:
                        return new IntJSpanGroupSet();
                    case GXnoop:
                        return new JSpanGroupNoop();
                }
                break;
        }
        // Reached for any depth other than 1, 4, 8, 16, 24 or 32, such as 15, or for an unhandled
        // operation at depths 8 and up.
        throw new RuntimeException("need JSpanGroup for depth=" + pDrawable.getDepth() + " and reduced ROP=" + pGC.getReducedROP ());
    }

}
