/*
 * Picks a span filler suited to the GC's fill style, pixel depth and raster ops, and sends each
 * span fill to it. When no filler fits, it turns the spans into rectangles and paints them through
 * the GC's rectangle fill. validate stores the GC and rebuilds the delegate through nested
 * switches on fill style, depth and ROP, then forwards the GC and change set to the new delegate.
 * fillSpans reads that state, so validate must run before the first fill. spansToRects drops spans
 * outside the drawable, merges stacked equal spans when the input is sorted, and can shift results
 * by the drawable origin.
 */
package com.meldavex.rx.xserver.ddx.javami.spans;

import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.OpaqueStippledSpanNoOp;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface1.BitOpaqueStippledSpanSetBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanAndBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanAndBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanAndBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanAndBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanAndBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanCopyBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanCopyBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanCopyBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanCopyBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanCopyBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanOrBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanOrBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanOrBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanOrBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanOrBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanSetBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanSetBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanSetBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanSetBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanSetBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanXorBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanXorBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanXorBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanXorBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16.ShortOpaqueStippledSpanXorBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanAndBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanAndBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanAndBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanAndBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanAndBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanCopyBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanCopyBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanCopyBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanCopyBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanCopyBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanOrBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanOrBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanOrBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanOrBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanOrBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanSetBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanSetBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanSetBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanSetBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanSetBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanXorBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanXorBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanXorBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanXorBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32.IntOpaqueStippledSpanXorBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface4.NibbleOpaqueStippledSpanSetBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanAndBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanAndBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanAndBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanAndBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanAndBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanCopyBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanCopyBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanCopyBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanCopyBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanCopyBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanOrBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanOrBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanOrBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanOrBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanOrBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanSetBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanSetBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanSetBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanSetBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanSetBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanXorBgAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanXorBgCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanXorBgOr;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanXorBgSet;
import com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8.ByteOpaqueStippledSpanXorBgXor;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.SolidSpanNoOp;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface1.BitSolidSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface16.ShortSolidSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface16.ShortSolidSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface16.ShortSolidSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface16.ShortSolidSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface16.ShortSolidSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface32.IntSolidSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface32.IntSolidSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface32.IntSolidSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface32.IntSolidSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface32.IntSolidSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface4.NibbleSolidSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8.ByteSolidSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8.ByteSolidSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8.ByteSolidSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8.ByteSolidSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8.ByteSolidSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.OptimizingStippledFillSpans;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.StippledSpanNoOp;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface1.BitStippledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16.ShortStippledSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16.ShortStippledSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16.ShortStippledSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16.ShortStippledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16.ShortStippledSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32.IntStippledSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32.IntStippledSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32.IntStippledSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32.IntStippledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32.IntStippledSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface4.NibbleStippledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8.ByteStippledSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8.ByteStippledSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8.ByteStippledSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8.ByteStippledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8.ByteStippledSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.TiledFillSpanNoOp;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanAndInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanAndReverse;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanClear;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanCopyInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanEquiv;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanInvert;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanNand;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanNor;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanOrInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanOrReverse;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16.ShortTiledSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanAndInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanAndReverse;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanClear;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanCopyInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanEquiv;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanInvert;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanNand;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanNor;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanOrInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanOrReverse;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32.IntTiledSpanXor;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanAnd;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanAndInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanAndReverse;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanClear;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanCopy;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanCopyInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanEquiv;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanInvert;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanNand;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanNor;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanOr;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanOrInverted;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanOrReverse;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanSet;
import com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8.ByteTiledSpanXor;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the fill-spans GC operation as a dispatcher with only two fields of state, both set
 * by validate. Nothing here is usable until validate has run at least once, because both fill
 * paths read what it stored.
 */
public class MiFillSpans implements IGCOpsFillSpans {
    /**
     * GC passed to the most recent validate. fillSpans uses it for the rectangle fallback, and
     * spansToRects reads its translation flag. It is null until validate runs, so callers must
     * validate before filling whenever no delegate is set.
     */
    private GC gc;

    /**
     * Filler chosen by validate, or null when no class matches the style, depth and ROP
     * combination. Each matching branch builds a fresh instance rather than reusing the old one,
     * so state held by an earlier delegate does not carry over to the next.
     */
    @Nullable
    private IGCOpsFillSpans delegate;

    /**
     * Has two paths. With a delegate, the iterator and sort flag are passed through untouched.
     * Without one, this class converts the spans itself and paints them with one polyFillRectangle
     * call for the whole batch. Both paths depend on fields set by validate.
     */
    @Override
    public void fillSpans(@NotNull Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        // The null test runs on every call. A later validate that installs or clears the delegate
        // switches the path with no further setup.
        if (delegate != null) {
            delegate.fillSpans(pDraw, spanIterator, fSorted);
        }
        else {
            // spansToRects advances the iterator until it has no current span, so the iterator is
            // used up after this line. fSorted only enables vertical merging, so unsorted input
            // still produces rectangles, just one row each.
            final LISTofRECTANGLE rects = spansToRects(pDraw, spanIterator, fSorted);

            // The rectangles are already shifted by the drawable origin when the GC asks for mi
            // translation. polyFillRectangle therefore receives them in the space that flag
            // selects.
            gc.polyFillRectangle(pDraw, rects.getIterator());
        }
    }

    /**
     * Rebuilds the delegate in this order: fill style first, then depth, then the foreground ROP,
     * and for opaque stipples also the background ROP. Solid and stippled fills read
     * getReducedROP; tiled fills read getAlu. Example: Stippled, depth 16 and reduced ROP GXxor
     * give OptimizingStippledFillSpans wrapping ShortStippledSpanXor. stateChanges is not examined
     * here; it is only forwarded.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Stored before any branch runs. Even when the switch leaves delegate null, fillSpans and
        // spansToRects can then fall back through this GC.
        this.gc = gc;
        // Every style branch ends with break and falls to the common delegate.validate call at the
        // end of the method.
        switch (gc.getFillStyle()) {
            // Solid fills follow this layout. Depths 1 and 4 map five ROPs onto a single Set
            // class. Depths 8, 16 and 24/32 get one class per ROP. GXnoop selects SolidSpanNoOp at
            // every listed depth.
            case Solid:
                // Depth picks the pixel storage the class is written for: Bit at depth 1, Nibble
                // at 4, Byte at 8, Short at 16, and Int at both 24 and 32.
                switch (gc.getDepth()) {
                    case 1:
                        // The class is keyed on the GC's reduced ROP, not the raw alu. Six values
                        // have a class here; all others take the default.
                        switch (gc.getReducedROP()) {
                            case GXand:
                            case GXcopy:
                            case GXor:
                            case GXxor:
                            case GXset:
                                // GXand, GXcopy, GXor, GXxor and GXset all fall through to this
                                // one class. Giving one of them its own depth-1 class means
                                // splitting this group.
                                delegate = new BitSolidSpanSet();
                                break;
                            // GXnoop gets an explicit class rather than null. A no-op fill
                            // therefore goes to a delegate instead of building rectangles for the
                            // fallback.
                            case GXnoop:
                                delegate = new SolidSpanNoOp();
                                break;
                            // The field must be set to null explicitly here. Otherwise it would
                            // still hold whatever the previous validate chose.
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depth 4 mirrors depth 1, with NibbleSolidSpanSet serving the same five
                    // grouped ROPs.
                    case 4:
                        switch (gc.getReducedROP()) {
                            case GXand:
                            case GXcopy:
                            case GXor:
                            case GXxor:
                            case GXset:
                                // One class again serves GXand, GXcopy, GXor, GXxor and GXset at
                                // this depth.
                                delegate = new NibbleSolidSpanSet();
                                break;
                            case GXnoop:
                                delegate = new SolidSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // From depth 8 upward, each of the five ROPs has its own class. For example,
                    // reduced ROP GXor at depth 8 gives ByteSolidSpanOr.
                    case 8:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                delegate = new ByteSolidSpanAnd();
                                break;
                            case GXcopy:
                                delegate = new ByteSolidSpanCopy();
                                break;
                            case GXor:
                                delegate = new ByteSolidSpanOr();
                                break;
                            case GXxor:
                                delegate = new ByteSolidSpanXor();
                                break;
                            case GXset:
                                delegate = new ByteSolidSpanSet();
                                break;
                            // The no-op class is the same type at every depth; only the ROP
                            // classes carry the pixel width.
                            case GXnoop:
                                delegate = new SolidSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depth 16 uses the same six-way mapping as depth 8, with the Short classes.
                    case 16:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                delegate = new ShortSolidSpanAnd();
                                break;
                            case GXcopy:
                                delegate = new ShortSolidSpanCopy();
                                break;
                            case GXor:
                                delegate = new ShortSolidSpanOr();
                                break;
                            case GXxor:
                                delegate = new ShortSolidSpanXor();
                                break;
                            case GXset:
                                delegate = new ShortSolidSpanSet();
                                break;
                            case GXnoop:
                                delegate = new SolidSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depth 24 falls through to the 32 case, so both depths are filled by the Int
                    // classes.
                    case 24:
                    case 32:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                delegate = new IntSolidSpanAnd();
                                break;
                            case GXcopy:
                                delegate = new IntSolidSpanCopy();
                                break;
                            case GXor:
                                delegate = new IntSolidSpanOr();
                                break;
                            case GXxor:
                                delegate = new IntSolidSpanXor();
                                break;
                            case GXset:
                                delegate = new IntSolidSpanSet();
                                break;
                            case GXnoop:
                                delegate = new SolidSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depths outside 1, 4, 8, 16, 24 and 32 have no surface class here. They use
                    // spansToRects and polyFillRectangle instead.
                    default:
                        delegate = null;
                        break;
                }
                break;
            // Stippled fills follow the solid layout with two differences. Each ROP class is
            // wrapped in OptimizingStippledFillSpans. GXnoop uses StippledSpanNoOp directly,
            // without the wrapper.
            case Stippled:
                switch (gc.getDepth()) {
                    case 1:
                        switch (gc.getReducedROP()) {
                            case GXand:
                            case GXcopy:
                            case GXor:
                            case GXxor:
                            case GXset:
                                // The depth-specific class is the wrapper's only constructor
                                // argument. The final validate call in this method reaches the
                                // wrapper, not the wrapped class.
                                delegate = new OptimizingStippledFillSpans(new BitStippledSpanSet());
                                break;
                            case GXnoop:
                                // The no-op case is not wrapped, so the delegate's type differs
                                // from the ROP cases.
                                delegate = new StippledSpanNoOp();
                                break;
                            default:
                                // NOTE: Any remaining ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    case 4:
                        switch (gc.getReducedROP()) {
                            case GXand:
                            case GXcopy:
                            case GXor:
                            case GXxor:
                            case GXset:
                                // Depth 4 groups the same five ROPs onto NibbleStippledSpanSet
                                // inside the wrapper.
                                delegate = new OptimizingStippledFillSpans(new NibbleStippledSpanSet());
                                break;
                            case GXnoop:
                                delegate = new StippledSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // At depth 8, each ROP gets its own Byte class inside a fresh wrapper. For
                    // example, reduced ROP GXand gives OptimizingStippledFillSpans around
                    // ByteStippledSpanAnd.
                    case 8:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                delegate = new OptimizingStippledFillSpans(new ByteStippledSpanAnd());
                                break;
                            case GXcopy:
                                delegate = new OptimizingStippledFillSpans(new ByteStippledSpanCopy());
                                break;
                            case GXor:
                                delegate = new OptimizingStippledFillSpans(new ByteStippledSpanOr());
                                break;
                            case GXxor:
                                delegate = new OptimizingStippledFillSpans(new ByteStippledSpanXor());
                                break;
                            case GXset:
                                delegate = new OptimizingStippledFillSpans(new ByteStippledSpanSet());
                                break;
                            case GXnoop:
                                delegate = new StippledSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depth 16 uses the same table as depth 8, with the Short stippled classes.
                    case 16:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                delegate = new OptimizingStippledFillSpans(new ShortStippledSpanAnd());
                                break;
                            case GXcopy:
                                delegate = new OptimizingStippledFillSpans(new ShortStippledSpanCopy());
                                break;
                            case GXor:
                                delegate = new OptimizingStippledFillSpans(new ShortStippledSpanOr());
                                break;
                            case GXxor:
                                delegate = new OptimizingStippledFillSpans(new ShortStippledSpanXor());
                                break;
                            case GXset:
                                delegate = new OptimizingStippledFillSpans(new ShortStippledSpanSet());
                                break;
                            case GXnoop:
                                delegate = new StippledSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depths 24 and 32 share the Int stippled classes by fall-through, as in the
                    // solid branch.
                    case 24:
                    case 32:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                delegate = new OptimizingStippledFillSpans(new IntStippledSpanAnd());
                                break;
                            case GXcopy:
                                delegate = new OptimizingStippledFillSpans(new IntStippledSpanCopy());
                                break;
                            case GXor:
                                delegate = new OptimizingStippledFillSpans(new IntStippledSpanOr());
                                break;
                            case GXxor:
                                delegate = new OptimizingStippledFillSpans(new IntStippledSpanXor());
                                break;
                            case GXset:
                                delegate = new OptimizingStippledFillSpans(new IntStippledSpanSet());
                                break;
                            case GXnoop:
                                delegate = new StippledSpanNoOp();
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Other depths clear the delegate, so stippled fills there are painted as
                    // rectangles.
                    default:
                        delegate = null;
                        break;
                }
                break;
            // Opaque stipples paint both the set and clear bits of the stipple, so the class is
            // keyed on two ROPs. The foreground comes from getReducedROP and the background from
            // getReducedBgROP. At depths 8, 16 and 24/32, each handled pair names one class, for
            // example ByteOpaqueStippledSpanOrBgAnd.
            case OpaqueStippled:
                switch (gc.getDepth()) {
                    // Depths 1 and 4 read neither ROP. Whatever the ROPs are, the SetBgSet class
                    // for that depth is chosen, so these depths never fall back to rectangles.
                    case 1:
                        delegate = new BitOpaqueStippledSpanSetBgSet();
                        break;
                    case 4:
                        delegate = new NibbleOpaqueStippledSpanSetBgSet();
                        break;
                    // At depth 8, the outer switch reads the foreground ROP. Inside each case, a
                    // second switch reads the background ROP.
                    case 8:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                // Four background ROPs get named classes. Any other background
                                // value takes the default branch.
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ByteOpaqueStippledSpanAndBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ByteOpaqueStippledSpanAndBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ByteOpaqueStippledSpanAndBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ByteOpaqueStippledSpanAndBgXor();
                                        break;
                                    // A background ROP other than GXand, GXcopy, GXor and GXxor,
                                    // GXset included, selects the BgSet variant for this
                                    // foreground.
                                    default:
                                        delegate = new ByteOpaqueStippledSpanAndBgSet();
                                        break;
                                }
                                break;
                            // Example trace: foreground GXcopy with background GXxor gives
                            // ByteOpaqueStippledSpanCopyBgXor. Background GXset reaches the
                            // default and gives ByteOpaqueStippledSpanCopyBgSet.
                            case GXcopy:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ByteOpaqueStippledSpanCopyBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ByteOpaqueStippledSpanCopyBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ByteOpaqueStippledSpanCopyBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ByteOpaqueStippledSpanCopyBgXor();
                                        break;
                                    default:
                                        delegate = new ByteOpaqueStippledSpanCopyBgSet();
                                        break;
                                }
                                break;
                            case GXor:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ByteOpaqueStippledSpanOrBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ByteOpaqueStippledSpanOrBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ByteOpaqueStippledSpanOrBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ByteOpaqueStippledSpanOrBgXor();
                                        break;
                                    default:
                                        delegate = new ByteOpaqueStippledSpanOrBgSet();
                                        break;
                                }
                                break;
                            case GXxor:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ByteOpaqueStippledSpanXorBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ByteOpaqueStippledSpanXorBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ByteOpaqueStippledSpanXorBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ByteOpaqueStippledSpanXorBgXor();
                                        break;
                                    default:
                                        delegate = new ByteOpaqueStippledSpanXorBgSet();
                                        break;
                                }
                                break;
                            // A GXset foreground follows the same five-way background table as the
                            // other handled foregrounds.
                            case GXset:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ByteOpaqueStippledSpanSetBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ByteOpaqueStippledSpanSetBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ByteOpaqueStippledSpanSetBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ByteOpaqueStippledSpanSetBgXor();
                                        break;
                                    default:
                                        delegate = new ByteOpaqueStippledSpanSetBgSet();
                                        break;
                                }
                                break;
                            // A GXnoop foreground is handled differently. Here GXset is named
                            // explicitly, the five named backgrounds reuse the SetBg classes, and
                            // only unnamed background values reach the no-op class.
                            case GXnoop:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ByteOpaqueStippledSpanSetBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ByteOpaqueStippledSpanSetBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ByteOpaqueStippledSpanSetBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ByteOpaqueStippledSpanSetBgXor();
                                        break;
                                    case GXset:
                                        delegate = new ByteOpaqueStippledSpanSetBgSet();
                                        break;
                                    // This default is the only route to OpaqueStippledSpanNoOp at
                                    // this depth.
                                    default:
                                        delegate = new OpaqueStippledSpanNoOp();
                                        break;
                                }
                                break;
                            // Foreground ROPs outside the six handled ones give null, and the
                            // background ROP is never read for them.
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depth 16 repeats the depth-8 table with the Short classes, including the
                    // GXnoop foreground rules.
                    case 16:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ShortOpaqueStippledSpanAndBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ShortOpaqueStippledSpanAndBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ShortOpaqueStippledSpanAndBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ShortOpaqueStippledSpanAndBgXor();
                                        break;
                                    default:
                                        delegate = new ShortOpaqueStippledSpanAndBgSet();
                                        break;
                                }
                                break;
                            case GXcopy:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ShortOpaqueStippledSpanCopyBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ShortOpaqueStippledSpanCopyBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ShortOpaqueStippledSpanCopyBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ShortOpaqueStippledSpanCopyBgXor();
                                        break;
                                    default:
                                        delegate = new ShortOpaqueStippledSpanCopyBgSet();
                                        break;
                                }
                                break;
                            case GXor:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ShortOpaqueStippledSpanOrBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ShortOpaqueStippledSpanOrBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ShortOpaqueStippledSpanOrBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ShortOpaqueStippledSpanOrBgXor();
                                        break;
                                    default:
                                        delegate = new ShortOpaqueStippledSpanOrBgSet();
                                        break;
                                }
                                break;
                            case GXxor:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ShortOpaqueStippledSpanXorBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ShortOpaqueStippledSpanXorBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ShortOpaqueStippledSpanXorBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ShortOpaqueStippledSpanXorBgXor();
                                        break;
                                    default:
                                        delegate = new ShortOpaqueStippledSpanXorBgSet();
                                        break;
                                }
                                break;
                            case GXset:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ShortOpaqueStippledSpanSetBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ShortOpaqueStippledSpanSetBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ShortOpaqueStippledSpanSetBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ShortOpaqueStippledSpanSetBgXor();
                                        break;
                                    default:
                                        delegate = new ShortOpaqueStippledSpanSetBgSet();
                                        break;
                                }
                                break;
                            // As at depth 8, the five named backgrounds select
                            // ShortOpaqueStippledSpanSetBg classes, and anything else selects the
                            // shared no-op class.
                            case GXnoop:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new ShortOpaqueStippledSpanSetBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new ShortOpaqueStippledSpanSetBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new ShortOpaqueStippledSpanSetBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new ShortOpaqueStippledSpanSetBgXor();
                                        break;
                                    case GXset:
                                        delegate = new ShortOpaqueStippledSpanSetBgSet();
                                        break;
                                    default:
                                        delegate = new OpaqueStippledSpanNoOp();
                                        break;
                                }
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Depths 24 and 32 share the Int opaque-stipple table by fall-through.
                    case 24:
                    case 32:
                        switch (gc.getReducedROP()) {
                            case GXand:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new IntOpaqueStippledSpanAndBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new IntOpaqueStippledSpanAndBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new IntOpaqueStippledSpanAndBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new IntOpaqueStippledSpanAndBgXor();
                                        break;
                                    default:
                                        delegate = new IntOpaqueStippledSpanAndBgSet();
                                        break;
                                }
                                break;
                            case GXcopy:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new IntOpaqueStippledSpanCopyBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new IntOpaqueStippledSpanCopyBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new IntOpaqueStippledSpanCopyBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new IntOpaqueStippledSpanCopyBgXor();
                                        break;
                                    default:
                                        delegate = new IntOpaqueStippledSpanCopyBgSet();
                                        break;
                                }
                                break;
                            case GXor:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new IntOpaqueStippledSpanOrBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new IntOpaqueStippledSpanOrBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new IntOpaqueStippledSpanOrBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new IntOpaqueStippledSpanOrBgXor();
                                        break;
                                    default:
                                        delegate = new IntOpaqueStippledSpanOrBgSet();
                                        break;
                                }
                                break;
                            case GXxor:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new IntOpaqueStippledSpanXorBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new IntOpaqueStippledSpanXorBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new IntOpaqueStippledSpanXorBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new IntOpaqueStippledSpanXorBgXor();
                                        break;
                                    default:
                                        delegate = new IntOpaqueStippledSpanXorBgSet();
                                        break;
                                }
                                break;
                            case GXset:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new IntOpaqueStippledSpanSetBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new IntOpaqueStippledSpanSetBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new IntOpaqueStippledSpanSetBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new IntOpaqueStippledSpanSetBgXor();
                                        break;
                                    default:
                                        delegate = new IntOpaqueStippledSpanSetBgSet();
                                        break;
                                }
                                break;
                            // The GXnoop foreground rules are the same as at depths 8 and 16,
                            // using the Int SetBg classes.
                            case GXnoop:
                                switch (gc.getReducedBgROP()) {
                                    case GXand:
                                        delegate = new IntOpaqueStippledSpanSetBgAnd();
                                        break;
                                    case GXcopy:
                                        delegate = new IntOpaqueStippledSpanSetBgCopy();
                                        break;
                                    case GXor:
                                        delegate = new IntOpaqueStippledSpanSetBgOr();
                                        break;
                                    case GXxor:
                                        delegate = new IntOpaqueStippledSpanSetBgXor();
                                        break;
                                    case GXset:
                                        delegate = new IntOpaqueStippledSpanSetBgSet();
                                        break;
                                    default:
                                        delegate = new OpaqueStippledSpanNoOp();
                                        break;
                                }
                                break;
                            default:
                                // NOTE: Other ROPS are handled by
                                //         the non surface-specific
                                //         fill spans, if none can
                                //         be found we use the
                                //         default fill spans
                                delegate = null;
                                break;
                        }
                        break;
                    // Other depths clear the delegate, so opaque-stippled fills there are painted
                    // as rectangles.
                    default:
                        delegate = null;
                        break;
                }
                break;
            // Tiled fills differ from the other styles in two ways. The raw alu from getAlu picks
            // the class, and sixteen alu values are named at depths 8, 16 and 24/32. A plane-mask
            // check also runs before the depth is examined.
            case Tiled:
                // The break leaves the Tiled case at once, so no depth switch runs when the mask
                // is not the default.
                if (!gc.isDefaultMask()) {
                    // A non-default plane mask falls back to the
                    //   default fill spans
                    delegate = null;
                    break;
                }

                switch (gc.getDepth()) {
                    // This switch offers no depth-1 or depth-4 tiled class, so those depths are
                    // painted as rectangles.
                    case 1:
                        delegate = null;
                        break;
                    case 4:
                        delegate = null;
                        break;
                    // At depth 8, each of the sixteen alu values named below has its own Byte
                    // class.
                    case 8:
                        // getAlu is used here instead of the reduced ROP, so values that the solid
                        // and stippled branches send to null are matched directly.
                        switch (gc.getAlu()) {
                            case GXand:
                                delegate = new ByteTiledSpanAnd();
                                break;
                            case GXcopy:
                                delegate = new ByteTiledSpanCopy();
                                break;
                            case GXor:
                                delegate = new ByteTiledSpanOr();
                                break;
                            case GXxor:
                                delegate = new ByteTiledSpanXor();
                                break;
                            case GXset:
                                delegate = new ByteTiledSpanSet();
                                break;
                            // GXnoop uses the tiled no-op class shared by all three tiled depths.
                            case GXnoop:
                                delegate = new TiledFillSpanNoOp();
                                break;
                            // Unlike the solid and stippled branches, GXclear and the inverted,
                            // reverse, nor, nand and equiv ROPs get dedicated classes here instead
                            // of null.
                            case GXclear:
                                delegate = new ByteTiledSpanClear();
                                break;
                            case GXandReverse:
                                delegate = new ByteTiledSpanAndReverse();
                                break;
                            case GXandInverted:
                                delegate = new ByteTiledSpanAndInverted();
                                break;
                            case GXnor:
                                delegate = new ByteTiledSpanNor();
                                break;
                            case GXequiv:
                                delegate = new ByteTiledSpanEquiv();
                                break;
                            case GXinvert:
                                delegate = new ByteTiledSpanInvert();
                                break;
                            case GXorReverse:
                                delegate = new ByteTiledSpanOrReverse();
                                break;
                            case GXcopyInverted:
                                delegate = new ByteTiledSpanCopyInverted();
                                break;
                            case GXorInverted:
                                delegate = new ByteTiledSpanOrInverted();
                                break;
                            case GXnand:
                                delegate = new ByteTiledSpanNand();
                                break;
                        }
                        break;
                    // Depth 16 uses the same sixteen-way mapping with the Short tiled classes.
                    case 16:
                        switch (gc.getAlu()) {
                            case GXand:
                                delegate = new ShortTiledSpanAnd();
                                break;
                            case GXcopy:
                                delegate = new ShortTiledSpanCopy();
                                break;
                            case GXor:
                                delegate = new ShortTiledSpanOr();
                                break;
                            case GXxor:
                                delegate = new ShortTiledSpanXor();
                                break;
                            case GXset:
                                delegate = new ShortTiledSpanSet();
                                break;
                            case GXnoop:
                                delegate = new TiledFillSpanNoOp();
                                break;
                            case GXclear:
                                delegate = new ShortTiledSpanClear();
                                break;
                            case GXandReverse:
                                delegate = new ShortTiledSpanAndReverse();
                                break;
                            case GXandInverted:
                                delegate = new ShortTiledSpanAndInverted();
                                break;
                            case GXnor:
                                delegate = new ShortTiledSpanNor();
                                break;
                            case GXequiv:
                                delegate = new ShortTiledSpanEquiv();
                                break;
                            case GXinvert:
                                delegate = new ShortTiledSpanInvert();
                                break;
                            case GXorReverse:
                                delegate = new ShortTiledSpanOrReverse();
                                break;
                            case GXcopyInverted:
                                delegate = new ShortTiledSpanCopyInverted();
                                break;
                            case GXorInverted:
                                delegate = new ShortTiledSpanOrInverted();
                                break;
                            case GXnand:
                                delegate = new ShortTiledSpanNand();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 24:
                        // NOTE: We will pick up 32bit pixels assuming they
                        //         are in ZPixmap format
                    case 32:
                        // Example: depth 24 or 32 with alu GXorInverted gives
                        // IntTiledSpanOrInverted.
                        switch (gc.getAlu()) {
                            case GXand:
                                delegate = new IntTiledSpanAnd();
                                break;
                            case GXcopy:
                                delegate = new IntTiledSpanCopy();
                                break;
                            case GXor:
                                delegate = new IntTiledSpanOr();
                                break;
                            case GXxor:
                                delegate = new IntTiledSpanXor();
                                break;
                            case GXset:
                                delegate = new IntTiledSpanSet();
                                break;
                            case GXnoop:
                                delegate = new TiledFillSpanNoOp();
                                break;
                            case GXclear:
                                delegate = new IntTiledSpanClear();
                                break;
                            case GXandReverse:
                                delegate = new IntTiledSpanAndReverse();
                                break;
                            case GXandInverted:
                                delegate = new IntTiledSpanAndInverted();
                                break;
                            case GXnor:
                                delegate = new IntTiledSpanNor();
                                break;
                            case GXequiv:
                                delegate = new IntTiledSpanEquiv();
                                break;
                            case GXinvert:
                                delegate = new IntTiledSpanInvert();
                                break;
                            case GXorReverse:
                                delegate = new IntTiledSpanOrReverse();
                                break;
                            case GXcopyInverted:
                                delegate = new IntTiledSpanCopyInverted();
                                break;
                            case GXorInverted:
                                delegate = new IntTiledSpanOrInverted();
                                break;
                            case GXnand:
                                delegate = new IntTiledSpanNand();
                                break;
                            default:
                                break;
                        }
                        break;
                    // Other depths clear the delegate, so tiled fills there are painted as
                    // rectangles.
                    default:
                        delegate = null;
                        break;
                }
                break;
        }

        // Runs after the whole selection so the new delegate configures itself from the final GC.
        // With a null delegate nothing more is prepared, because the fallback reads the GC
        // directly at fill time.
        if (delegate != null) {
            // The delegate receives the same GC and change set that this class received, even
            // though the delegate was just built.
            delegate.validate(gc, stateChanges);
        }
    }

    /**
     * Turns spans into rectangles. A span is kept when its width is positive and it overlaps the
     * drawable horizontally. For sorted input, spans that follow with the same x and width on the
     * next rows are folded into it. The block is then kept only if it overlaps the drawable
     * vertically. The iterator is left with no current span. Example: sorted spans (10,5,w20),
     * (10,6,w20), (10,7,w20), (12,8,w20) inside the drawable give (10,5,20,3) and (12,8,20,1).
     */
    protected LISTofRECTANGLE spansToRects(Drawable pDrawable, SpanIterator spanIterator, boolean fSorted) {
        // The span count is passed to the list constructor. It bounds the result, because each
        // appended rectangle uses at least one span.
        final LISTofRECTANGLE result = new LISTofRECTANGLE(spanIterator.getCount());
        // Rectangles are added through this appender. result is returned with whatever the loop
        // appended, which may be nothing.
        LISTofRECTANGLE.RectangleAppender appender = result.getAppender();

        // When the GC requests mi translation, output is shifted by the drawable origin; otherwise
        // the offsets are zero. The cast narrows the drawable coordinate to int. The overlap tests
        // below use the drawable's own x and y whatever this flag says.
        final int drawX = gc.isMiTranslate() ? (int) pDrawable.getX() : 0;
        final int drawY = gc.isMiTranslate() ? (int) pDrawable.getY() : 0;

        // The loop ends when the iterator has no current span. An empty iterator gives an empty
        // list.
        while (spanIterator.isCurrentSpanValid()) {
            // Start, row and width are copied before advancing, because the merge loop reads the
            // next span through the same getters.
            int rectx = spanIterator.getX();
            int recty = spanIterator.getY();
            int width = spanIterator.getWidth();
            // Advancing before the tests means rejected spans are still consumed. Without this, a
            // clipped span would be read again on every pass and the loop would never end.
            spanIterator.advanceToNextSpan();

            // Tests the half-open span [rectx, rectx + width) against [drawable x, drawable x +
            // drawable width). Example: with drawable x 100 and width 50, a span at x 90 with
            // width 10 ends at 100 and is dropped; with width 11 it is kept.
            if ((width > 0) &&   // NOT TOTALLY CLIPPED
                ((rectx + width) > pDrawable.getX()) && (rectx < (pDrawable.getX() + pDrawable.getWidth()))) {
                // Every kept span starts as a one-row rectangle.
                int height = 1;
                // Merging is tried only for sorted input. Unsorted input gives one rectangle per
                // kept span, even where rows could be stacked.
                if (fSorted) {
                    // Merge vertically adjacent spans of equal extent into one rectangle
                    while (spanIterator.isCurrentSpanValid() && (spanIterator.getWidth() == width) &&
                        (spanIterator.getX() == rectx) && (spanIterator.getY() == (recty + height))) {
                        // Each matching span adds one row to the block. Example: after (10,5,w20),
                        // spans (10,6,w20) and (10,7,w20) raise height to 3. (10,9,w20) then stops
                        // the merge, because its y is not 5 + 3.
                        height += 1;
                        // Merged spans are consumed here, so the outer loop resumes at the first
                        // span that did not match. They skip the width and horizontal tests, which
                        // give the same outcome anyway because x and width are equal.
                        spanIterator.advanceToNextSpan();
                    }
                }

                // Tests the whole merged block, rows recty to recty + height - 1, against the
                // drawable's rows. Example: with drawable y 40 and height 30, a block at y 35 with
                // height 5 ends at 40 and is dropped; with height 6 it is kept.
                if ((recty + height) > pDrawable.getY() && recty < (pDrawable.getY() + pDrawable.getHeight())) {
                    // Only the origin is shifted; width and height pass through. Rectangles are
                    // never trimmed to the drawable, only dropped when wholly outside it. Example:
                    // with drawX 4 and drawY 2, block (10,5,20,3) is appended as (6,3,20,3).
                    appender.addRectangle(rectx - drawX, recty - drawY, width, height);
                }
            }
        }

        // The list holds the surviving rectangles in the order their spans arrived.
        return result;
    }
}
