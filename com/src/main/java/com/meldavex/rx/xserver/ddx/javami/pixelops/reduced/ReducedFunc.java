/*
 * Picks and runs a per-pixel raster operation for a GC, using its reduced AND value, reduced XOR
 * value and reduced ROP. factory chooses a path by fill style. Stippled and solid fills get
 * depth-specific subclasses, and depths those paths don't handle get a ReducedFunc that wraps a
 * generic calculator. Other fill styles always get the generic wrapper, and a ROP outside the five
 * handled ones gets ReducedNoopFunc. A wrapping instance needs setDstBuffer before any updatePixel
 * or cleanup call. updatePixel reads a destination pixel, passes it through the calculator and
 * writes the result back, and cleanup flushes the buffer once the span is done.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.reduced;

import com.meldavex.rx.xserver.ddx.javami.GCFuncs;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxROP;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.GenericAndFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.GenericCopyFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.GenericOrFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.GenericSetFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.GenericXorFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.functions.IGenericReducedCalculator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface1.BitReducedCopyNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedAndNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedCopyNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedOrNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedSetNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedStippledAnd;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedStippledCopy;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedStippledOr;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedStippledSet;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedStippledXor;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface16.ShortReducedXorNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedAndNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedCopyNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedOrNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedSetNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedStippledAnd;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedStippledCopy;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedStippledOr;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedStippledSet;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedStippledXor;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface32.IntReducedXorNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedAndNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedCopyNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedOrNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedSetNoPM;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedStippledAnd;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedStippledCopy;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedStippledOr;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedStippledSet;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedStippledXor;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.surface8.ByteReducedXorNoPM;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReducedFunc implements IReducedROP, IColorxROP
{
    /**
     * Holds fill style because factory switches on it first, so a change to it can change which
     * class is chosen.
     */
    private final static Set<GCChangeAttributes> REDUCED_FUNCTION_SET =
        EnumSet.of(GCChangeAttributes.GCFillStyle);
    
    /**
     * Do we account for this change?
     */
    public static boolean isAffected(Set<GCChangeAttributes> stateChanges)
    {
        // True when the changes share any member with GCFuncs.REDUCED_OP_SET or with the
        // fill-style set; the two checks are joined with a short-circuit OR, so the second runs
        // only when the first finds nothing.
        return Enumerations.containsAny(
            stateChanges, GCFuncs.REDUCED_OP_SET) ||
            Enumerations.containsAny(stateChanges, REDUCED_FUNCTION_SET);
    }

    /**
     * Dispatches on fill style alone: Stippled and Solid have their own factories, and every other
     * fill-style value goes to otherFillFactory. A null fill style would throw
     * NullPointerException from the enum switch.
     */
    public static ReducedFunc factory(@NotNull GC gc)
    {
        switch (gc.getFillStyle())
        {
            case Stippled:
                return stippledFillFactory(gc);

            case Solid:
                return solidFillFactory(gc);

            default:
                return otherFillFactory(gc);
        }
    }

    /**
     * Never looks at depth, so every handled ROP here is served by the generic calculator through
     * the interface call in updatePixel.
     */
    private static ReducedFunc otherFillFactory(GC gc)
    {
        ReducedFunc result;

        // The AND value and the XOR value are both passed to every generic calculator, even for
        // ROPs whose specialised classes use only one of them.
        int bptmp = gc.getReducedAND();
        int fptmp = gc.getReducedXOR();

        switch (gc.getReducedROP())
        {
            case GXand:
                result = new ReducedFunc(new GenericAndFunc(bptmp, fptmp));
                break;

            case GXxor:
                result = new ReducedFunc(new GenericXorFunc(bptmp, fptmp));
                break;

            case GXor:
                result = new ReducedFunc(new GenericOrFunc(bptmp, fptmp));
                break;

            case GXset:
                result = new ReducedFunc(new GenericSetFunc(bptmp, fptmp));
                break;

            case GXcopy:
                result = new ReducedFunc(new GenericCopyFunc(bptmp, fptmp));
                break;

            // Any reduced ROP other than and, xor, or, set and copy yields a function that leaves
            // the destination untouched.
            default:
                result = new ReducedNoopFunc();
                break;
        }
        return result;
    }

    /**
     * Matches exact depths: 8 gives the byte classes, 16 the short classes, and both 24 and 32 the
     * int classes. Any other depth falls back to the generic wrapper. For example, depth 24 with
     * GXxor yields IntReducedXorNoPM built from the XOR value, while depth 12 with GXxor yields
     * ReducedFunc(new GenericXorFunc(...)).
     */
    private static ReducedFunc solidFillFactory(GC gc)
    {
        ReducedFunc result;
        int bptmp = gc.getReducedAND();
        int fptmp = gc.getReducedXOR();

        switch (gc.getReducedROP())
        {
            case GXand:
                switch (gc.getDepth())
                {
                    case 8:
                        // The AND variants take only the AND value, while XOR, OR and copy take
                        // only the XOR value, and set takes both; the generic fallbacks still get
                        // both.
                        result = new ByteReducedAndNoPM(bptmp);
                        break;

                    case 16:
                        result = new ShortReducedAndNoPM(bptmp);
                        break;

                    case 24:
                    case 32:
                        result = new IntReducedAndNoPM(bptmp);
                        break;

                    default:
                        result = new ReducedFunc(new GenericAndFunc(bptmp, fptmp));
                        break;
                }
                break;

            case GXxor:
                switch (gc.getDepth())
                {
                    case 8:
                        result = new ByteReducedXorNoPM(fptmp);
                        break;

                    case 16:
                        result = new ShortReducedXorNoPM(fptmp);
                        break;

                    case 24:
                    case 32:
                        result = new IntReducedXorNoPM(fptmp);
                        break;

                    default:
                        result = new ReducedFunc(new GenericXorFunc(bptmp, fptmp));
                        break;
                }
                break;

            case GXor:
                switch (gc.getDepth())
                {
                    case 8:
                        result = new ByteReducedOrNoPM(fptmp);
                        break;

                    case 16:
                        result = new ShortReducedOrNoPM(fptmp);
                        break;

                    case 24:
                    case 32:
                        result = new IntReducedOrNoPM(fptmp);
                        break;

                    default:
                        result = new ReducedFunc(new GenericOrFunc(bptmp, fptmp));
                        break;
                }
                break;

            case GXset:
                switch (gc.getDepth())
                {
                    case 8:
                        result = new ByteReducedSetNoPM(bptmp, fptmp);
                        break;

                    case 16:
                        result = new ShortReducedSetNoPM(bptmp, fptmp);
                        break;

                    case 24:
                    case 32:
                        result = new IntReducedSetNoPM(bptmp, fptmp);
                        break;

                    default:
                        result = new ReducedFunc(new GenericSetFunc(bptmp, fptmp));
                        break;
                }
                break;

            case GXcopy:
                switch (gc.getDepth())
                {
                    // Copy is the only ROP with a 1-bit class; depth 1 with and, xor, or or set
                    // reaches the generic default instead.
                    case 1:
                        result = new BitReducedCopyNoPM(fptmp);
                        break;

                    case 8:
                        result = new ByteReducedCopyNoPM(fptmp);
                        break;

                    case 16:
                        result = new ShortReducedCopyNoPM(fptmp);
                        break;

                    case 24:
                    case 32:
                        result = new IntReducedCopyNoPM(fptmp);
                        break;

                    default:
                        result = new ReducedFunc(new GenericCopyFunc(bptmp, fptmp));
                        break;
                }
                break;

            default:
                result = new ReducedNoopFunc();
                break;
        }
        return result;
    }

    /**
     * Matches depth ranges rather than exact values: above 16 uses int classes, 9 to 16 short
     * classes, 5 to 8 byte classes, and 4 or less the generic wrapper. For example, depth 12 with
     * GXcopy gives ShortReducedStippledCopy, depth 24 gives IntReducedStippledCopy and depth 1
     * gives the generic copy wrapper. Unlike solidFillFactory, odd depths such as 12 still get a
     * specialised class.
     */
    private static ReducedFunc stippledFillFactory(GC gc)
    {
        ReducedFunc result;

        int bptmp = gc.getReducedAND();
        int fptmp = gc.getReducedXOR();

        switch (gc.getReducedROP())
        {
            case GXand:
                // Depths of 4 or less skip all specialised classes, so the nested tests below only
                // ever see depths of 5 and up.
                if (gc.getDepth() > 4)
                {
                    // With depth above 4 already known, this test and the next split the range at
                    // 16 and at 8; depth 8 fails both and lands on the byte class.
                    if (gc.getDepth() > 16)
                    {
                        result = new IntReducedStippledAnd(bptmp);
                    }
                    else if (gc.getDepth() > 8)
                    {
                        result = new ShortReducedStippledAnd(bptmp);
                    }
                    else
                    {
                        result = new ByteReducedStippledAnd(bptmp);
                    }
                }
                else
                {
                    result = new ReducedFunc(new GenericAndFunc(bptmp, fptmp));
                }
                break;

            case GXxor:
                if (gc.getDepth() > 4)
                {
                    if (gc.getDepth() > 16)
                    {
                        result = new IntReducedStippledXor(fptmp);
                    }
                    else if (gc.getDepth() > 8)
                    {
                        result = new ShortReducedStippledXor(fptmp);
                    }
                    else
                    {
                        result = new ByteReducedStippledXor(fptmp);
                    }
                }
                else
                {
                    result = new ReducedFunc(new GenericXorFunc(bptmp, fptmp));
                }
                break;

            case GXor:
                if (gc.getDepth() > 4)
                {
                    if (gc.getDepth() > 16)
                    {
                        result = new IntReducedStippledOr(fptmp);
                    }
                    else if (gc.getDepth() > 8)
                    {
                        result = new ShortReducedStippledOr(fptmp);
                    }
                    else
                    {
                        result = new ByteReducedStippledOr(fptmp);
                    }
                }
                else
                {
                    result = new ReducedFunc(new GenericOrFunc(bptmp, fptmp));
                }
                break;

            case GXset:
                if (gc.getDepth() > 4)
                {
                    if (gc.getDepth() > 16)
                    {
                        result = new IntReducedStippledSet(bptmp, fptmp);
                    }
                    else if (gc.getDepth() > 8)
                    {
                        result = new ShortReducedStippledSet(bptmp, fptmp);
                    }
                    else
                    {
                        result = new ByteReducedStippledSet(bptmp, fptmp);
                    }
                }
                else
                {
                    result = new ReducedFunc(new GenericSetFunc(bptmp, fptmp));
                }
                break;

            case GXcopy:
                if (gc.getDepth() > 4)
                {
                    if (gc.getDepth() > 16)
                    {
                        result = new IntReducedStippledCopy(fptmp);
                    }
                    else if (gc.getDepth() > 8)
                    {
                        result = new ShortReducedStippledCopy(fptmp);
                    }
                    else
                    {
                        result = new ByteReducedStippledCopy(fptmp);
                    }
                }
                else
                {
                    result = new ReducedFunc(new GenericCopyFunc(bptmp, fptmp));
                }
                break;

            // Unhandled ROPs give a no-op here as well, so the stippled path never leaves the
            // result unassigned.
            default:
                result = new ReducedNoopFunc();
                break;
        }

        return result;
    }

    /**
     * The calculator applied by updatePixel; it is null for ReducedNoopFunc, which overrides every
     * method that would use it.
     */
    protected final IGenericReducedCalculator baseROP;

    /**
     * Starts as null and stays that way until setDstBuffer. With assertions off, a missing call
     * shows up as a NullPointerException in updatePixel or cleanup.
     */
    @Nullable
    protected ISurfaceBuffer dstBuffer;

    public ReducedFunc(@Nullable IGenericReducedCalculator baseROP)
    {
        this.baseROP = baseROP;
        dstBuffer = null;
    }

    /**
     * Must be called before a span is drawn; it can be called again to point the same function at
     * another buffer.
     */
    public void setDstBuffer(@Nullable ISurfaceBuffer dstBuffer)
    {
        this.dstBuffer = dstBuffer;
    }

    @Override
    public void updatePixel(int dstIndex)
    {
        // These checks run only when assertions are enabled.
        assert dstBuffer != null;
        assert baseROP != null;

        // putPixel receives no index, so the pixel it writes depends on the buffer state after
        // getPixel(dstIndex). The read must stay before the write.
        dstBuffer.putPixel(baseROP.calcDest(dstBuffer.getPixel(dstIndex)));
    }

    @Override
    public void cleanup()
    {
        assert dstBuffer != null;

        // ReducedPixelIterator.iterate calls this once after each span, even when the span has
        // zero width, so the buffer must be set even then.
        dstBuffer.flushCache();
    }

    @Override
    public void updatePixel(int dstIndex, boolean stencilSet)
    {
        // When the stencil bit is clear the pixel is neither read nor written.
        if (stencilSet)
        {
            updatePixel(dstIndex);
        }
    }
}
