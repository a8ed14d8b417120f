package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base optimizer for filling with a stipple pattern.
 * After a specified usage count (to defeat one-shot optimization) requests a set
 * of future tasks that synthesize tailored fill classes, one per scanline of the
 * source pattern, specialized for the target bitDepth and ROP.
 * <p/>
 * The default implementation is used until all tailored classes are available.
 */
public abstract class BaseOptimizingStippledFill implements IGCOpsValidate {
    /**
     * Logs failures to instantiate the synthesized classes; each failure leaves the default
     * implementation in use.
     */
    private static final Logger logger = LogManager.getLogger();

    // Wait for USAGE_THRESHOLD uses of the default before attempting optimize
    private static final int USAGE_THRESHOLD = 5;

    // True until the table of tailored subpixels is completed
    protected boolean delegatingToDefaultImpl;

    // The default implementation that does Bits access and pixel iteration
    protected IGCOpsValidate defaultImpl;

    // True when there is nothing left to wait for: either no tailored classes
    // can be requested for the current depth and ROP, or the futures have all
    // been resolved.
    private boolean futuresKnown;
    /**
     * Set only after the futures list has been filled. An early return for an unsupported depth or
     * ROP leaves it false, so that check runs again on each later init.
     */
    private boolean futuresRequested;

    // Dimensions of the source
    protected int sw;
    protected int sh;

    // Future tasks that are waiting to be resolved while the
    // default implementation is used
    private List<Future<Class<ITailoredStippledFill>>> futures;

    // The tailored subclasses of the fill desired, one per source row
    protected ITailoredStippledFill[] tailoredFillRows;

    // Source stride in integers
    private int srcStride;

    // The destination stride to be used by when calling the iterate()
    // method on the tailored implementations to decide when to advance
    // to the next line pointer from the dstSurface argument
    protected int dstStride;

    // The point in source that corresponds to the current dest drawable's 0,0
    protected Point patOriginInSrc;
    /**
     * Raw int storage of the stipple, handed to the factory so each row's class can be built from
     * that row's bits.
     */
    private int[] srcRawStorage;

    // The surface of the stipple pixmap
    @Nullable
    private IDDXDrawable surfaceSrc;

    // The variable to track how many times this implementation has been initialized for any destinationSurface
    // This is compared with the USAGE_THRESHOLD to determine whether to begin synthesizing and compiling
    // subclasses for the subpixel fill algorithm
    private int usageCount;

    /**
     * GC from the last validate; init uses it to find the destination and its reduced XOR and AND.
     */
    private GC gc;


    public BaseOptimizingStippledFill(IGCOpsValidate defaultImpl) {
        this.defaultImpl = defaultImpl;
    }


    /**
     * Every validate starts over: the usage count, the requested futures and any tailored rows
     * from an earlier stipple are dropped. The default implementation is used until the threshold
     * is reached again.
     */
    @Override
    public void validate(@NotNull GC gc, Set<GCChangeAttributes> changeAttributes) {
        this.gc = gc;
        defaultImpl.validate(gc, changeAttributes);

        Pixmap pixmap = gc.getStipplePixmap();
        assert pixmap != null;

        usageCount = 0;
        futuresRequested = false;
        futuresKnown = false;
        delegatingToDefaultImpl = true;

        sw = pixmap.getWidth();
        sh = pixmap.getHeight();

        // One slot per stipple row, so the row count always equals the pattern height.
        tailoredFillRows = new ITailoredStippledFill[sh];
        futures = new ArrayList<>(sh);

        surfaceSrc = pixmap.getDDXDrawable();

        Drawable drawable = gc.getDrawable();
        IHasSurface surfaceOwner = (IHasSurface) drawable.getDDXDrawable();

        try {
            surfaceOwner.acquireDrawingSurface();
            srcStride = surfaceSrc.getBuffer().getStride() >> 2; // move down from bits to integers
            srcRawStorage = (int[])surfaceSrc.getBuffer().getRawStorage();

            // The pattern origin is made relative to surface storage rather than the drawable, so
            // execute can work in surface offsets.
            Point patternShift = getDstOriginToSurfaceOffset();
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);

            ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
            dstStride = surfaceBuffer.getPixelStride();
        } finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }


    private void getTailoredClassFutures() {
        if (futuresRequested) {
            return;
        }

        Drawable drawable = gc.getDrawable();
        IHasSurface surfaceOwner = (IHasSurface)drawable.getDDXDrawable();

        try {
            surfaceOwner.acquireDrawingSurface();
            ISurfaceBuffer surface = surfaceOwner.getBuffer();
            // Assumed known first, so any return below for an unsupported depth or ROP leaves init
            // on the default path with nothing to wait for.
            futuresKnown = true;

            String type;
            // Depths of 24 and above share the int variant; depths other than 1, 4, 8 and 16 below
            // that get no tailored classes.
            if (surface.getDepth() >= 24) {
                type = "Int";
            } else if (surface.getDepth() == 16) {
                type = "Short";
            } else if (surface.getDepth() == 8) {
                type = "Byte";
            } else if (surface.getDepth() == 4) {
                type = "Nibble";
            } else  if (surface.getDepth() == 1) {
                type = "Bit";
            } else {
                return;
            }

            String rop;
            switch (gc.getReducedROP()) {
                case GXcopy: rop = "Copy"; break;
                case GXxor: rop = "Xor"; break;
                case GXand: rop = "And"; break;
                case GXor: rop = "Or"; break;
                case GXset: rop = "Set"; break;
                // No tailored classes exist for GXnoop or any ROP not listed.
                case GXnoop: return;
                default:
                    return;
            }

            // A type and ROP were found, so the futures must now be awaited.
            futuresKnown = false;

            for (int row = 0; row < sh; row++) {
                futures.add(TailoredStippledFillFactory.getInstance().getTailoredClass(type, rop, sw, srcRawStorage, srcStride, row));
            }

        } finally {
            surfaceOwner.releaseDrawingSurface();
        }

        futuresRequested = true;
    }


    /**
     * Translating an empty rectangle at 0,0 yields the surface position of the drawable origin.
     */
    protected Point getDstOriginToSurfaceOffset() {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    public void init(ISurfaceBuffer surface) {
        // Post-increment: the first five calls (count 0 to 4) return here, and the sixth call is
        // the first to go on.
        if (usageCount++ < USAGE_THRESHOLD) {
            // don't create futures to synthesize until we have seen a small number
            // of uses on the same destination
            return;
        }

        getTailoredClassFutures();

        // After the switch to tailored rows, later calls do nothing more here.
        if (delegatingToDefaultImpl) {
            if (futuresKnown) {
                return;
            }

            // The default algorithm continues to be used until the tailored classes
            // for all rows have been synthesized.
            for (Future<Class<ITailoredStippledFill>> future : futures) {
                // isDone() does not block, so fills keep using the default until every row is
                // ready.
                if (!future.isDone()) {
                    // not all rows are synthesized yet
                    return;
                }
            }

            // Set before instantiating, so any failure below returns with the default kept and no
            // retry until the next validate.
            futuresKnown = true;

            int index = 0;
            for (Future<Class<ITailoredStippledFill>> future : futures) {
                try {
                    // One null class abandons the whole pattern. Any rows already filled stay
                    // unused because delegation remains on.
                    if (future.get() != null) {
                        ITailoredStippledFill stippledFillRectangle = future.get().newInstance();
                        tailoredFillRows[index++] = stippledFillRectangle;
                    } else {
                        // some future in this set of rows returned null, so not doable
                        return;
                    }
                } catch (InstantiationException e) {
                    logger.warn("could not instantiate class", e);
                    return;
                } catch (IllegalAccessException e) {
                    logger.warn("could not access class", e);
                    return;
                } catch (InterruptedException e) {
                    logger.warn("interrupted while instantiating class", e);
                    return;
                } catch (ExecutionException e) {
                    logger.warn("exception thrown while obtaining synthesized class", e);
                    return;
                }
            }

            // Reached only when every future gave a class, so every slot holds an instance in row
            // order.
            for (ITailoredStippledFill tailoredFillRect : tailoredFillRows) {
                tailoredFillRect.setReducedXor(gc.getReducedXOR());
                tailoredFillRect.setReducedAnd(gc.getReducedAND());
                tailoredFillRect.setDstBuffer(surface);
            }

            // We got some classes so optimizations can potentially be used
            delegatingToDefaultImpl = false;
        }
    }
}
