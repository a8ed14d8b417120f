/*
 * Chooses a polyline drawer for each GC and forwards polyLine calls to it. validate picks the
 * delegate from line style, line width and fill style, then passes the same validate call on to
 * the chosen delegate. For solid fills the choice is a freshly built JMi drawer, or for width-zero
 * solid lines one specialised by depth and reduced raster op. Tiled and stippled fills go to three
 * shared mi drawers. validate must run before polyLine, because the delegate starts as null.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.ddx.javami.line.JMiWideDash;
import com.meldavex.rx.xserver.ddx.javami.line.JMiWideLine;
import com.meldavex.rx.xserver.ddx.javami.line.JMiZeroDashLine;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.ZeroLineNoop;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface1.BitZeroLineSet;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface16.ShortZeroLineAnd;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface16.ShortZeroLineCopy;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface16.ShortZeroLineOr;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface16.ShortZeroLineSet;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface16.ShortZeroLineXor;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32.IntZeroLineAnd;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32.IntZeroLineCopy;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32.IntZeroLineOr;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32.IntZeroLineSet;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32.IntZeroLineXor;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface4.NibbleZeroLineSet;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface8.ByteZeroLineAnd;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface8.ByteZeroLineCopy;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface8.ByteZeroLineOr;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface8.ByteZeroLineSet;
import com.meldavex.rx.xserver.ddx.javami.line.reduced.surface8.ByteZeroLineXor;
import com.meldavex.rx.xserver.ddx.mi.line.MiWideDash;
import com.meldavex.rx.xserver.ddx.mi.line.MiWideLine;
import com.meldavex.rx.xserver.ddx.mi.line.MiZeroDashLine;
import com.meldavex.rx.xserver.ddx.mi.line.MiZeroLine;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class MiPolyLine implements IGCOpsPolyLine {

    /**
     * These three are created once and reused whenever validate selects them. The solid-fill
     * drawers are instead created anew on each validate.
     */
    private final MiWideLine wideLine = new MiWideLine();
    private final MiWideDash wideDashLine = new MiWideDash();
    private final MiZeroDashLine zeroDashLine = new MiZeroDashLine();

    @Nullable
    private IGCOpsPolyLine delegate = null;

    public MiPolyLine() {
    }

    @Override
    public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        // Drawing without a prior validate leaves no delegate. With assertions enabled this fails
        // here, and without them the next line would throw.
        assert delegate != null;
        delegate.polyLine(pDraw, pGC, mode, pptInit);
    }

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Example: a dashed line of width 3 with a tiled fill selects wideDashLine. The same line
        // with a solid fill gets a new JMiWideDash.
        IGCOpsPolyLine newDelegate;
        if (gc.getLineStyle() == LineStyle.Solid) {
            if (gc.getLineWidth() == 0) {
                if (gc.getFillStyle() == FillStyle.Solid) {
                    newDelegate = getSolidZeroLineDelegate(gc);
                } else {
                    // The zero-width drawers fill solid only, so tiles and stipples take the
                    // shared MiWideLine, which draws width 0 as width 1.
                    newDelegate = wideLine;
                }
            } else if (gc.getFillStyle() == FillStyle.Solid) {
                newDelegate = new JMiWideLine();
            } else {
                newDelegate = wideLine;
            }
        } else {
            if (gc.getLineWidth() == 0) {
                if (gc.getFillStyle() == FillStyle.Solid) {
                    newDelegate = new JMiZeroDashLine();
                } else {
                    newDelegate = zeroDashLine;
                }
            } else {
                if (gc.getFillStyle() == FillStyle.Solid) {
                    newDelegate = new JMiWideDash();
                } else {
                    newDelegate = wideDashLine;
                }
            }
        }
        delegate = newDelegate;
        // The new delegate is installed before its own validate runs, so it sees the same change
        // set this object received.
        newDelegate.validate(gc, stateChanges);
    }

    /**
     * Picks a zero-width solid drawer by pixel depth and the GC's reduced raster op. GXnoop gives
     * ZeroLineNoop at every supported depth. Depths 1 and 4 map every other op to their Set
     * drawer. Depths 8, 16, 24 and 32 accept only GXand, GXcopy, GXor, GXset and GXxor besides
     * GXnoop, and throw IllegalStateException otherwise.
     */
    private MiZeroLine getSolidZeroLineDelegate(GC gc) {
        MiZeroLine result;
        switch (gc.getDepth()) {
            case 1:

                switch (gc.getReducedROP()) {
                    case GXnoop:
                        result = new ZeroLineNoop();
                        break;
                    case GXset:
                    default:
                        result = new BitZeroLineSet();
                }
                break;
            case 4:
                switch (gc.getReducedROP()) {
                    case GXnoop:
                        result = new ZeroLineNoop();
                        break;
                    default:
                        result = new NibbleZeroLineSet();
                }
                break;
            case 8:
                switch (gc.getReducedROP()) {
                    case GXnoop:
                        result = new ZeroLineNoop();
                        break;
                    case GXand:
                        result = new ByteZeroLineAnd();
                        break;
                    case GXcopy:
                        result = new ByteZeroLineCopy();
                        break;
                    case GXor:
                        result = new ByteZeroLineOr();
                        break;
                    case GXset:
                        result = new ByteZeroLineSet();
                        break;
                    case GXxor:
                        result = new ByteZeroLineXor();
                        break;
                    default:
                        throw new IllegalStateException("unexpected reduced ROP:" + gc.getReducedROP());
                }
                break;
            case 16:
                switch (gc.getReducedROP()) {
                    case GXnoop:
                        result = new ZeroLineNoop();
                        break;
                    case GXand:
                        result = new ShortZeroLineAnd();
                        break;
                    case GXcopy:
                        result = new ShortZeroLineCopy();
                        break;
                    case GXor:
                        result = new ShortZeroLineOr();
                        break;
                    case GXset:
                        result = new ShortZeroLineSet();
                        break;
                    case GXxor:
                        result = new ShortZeroLineXor();
                        break;
                    default:
                        throw new IllegalStateException("unexpected reduced ROP:" + gc.getReducedROP());
                }
                break;
            case 24:
            // Depth 24 shares the int-based drawers with depth 32.
            case 32:
                switch (gc.getReducedROP()) {
                    case GXnoop:
                        result = new ZeroLineNoop();
                        break;
                    case GXand:
                        result = new IntZeroLineAnd();
                        break;
                    case GXcopy:
                        result = new IntZeroLineCopy();
                        break;
                    case GXor:
                        result = new IntZeroLineOr();
                        break;
                    case GXset:
                        result = new IntZeroLineSet();
                        break;
                    case GXxor:
                        result = new IntZeroLineXor();
                        break;
                    default:
                        throw new IllegalStateException("unexpected reduced ROP:" + gc.getReducedROP());
                }
                break;
            default:
                // Depths other than 1, 4, 8, 16, 24 and 32 are rejected with
                // IllegalStateException, which propagates out of validate.
                throw new IllegalStateException("unexpected depth:" + gc.getDepth());
        }
        return result;
    }
}
