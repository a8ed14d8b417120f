/*
 * Composites a source picture onto a destination picture within a width × height rectangle,
 * optionally through a mask, and returns the exposure region collected while the source and mask
 * were prepared. The constructor stores the request and keeps the mask only when it carries alpha.
 * composite() clips the rectangle to the destination, moves the source and mask into destination
 * space, and combines source IN mask, per channel for a component-alpha mask. It then applies the
 * operator directly or through a temporary surface in the best common format, and copies the
 * result back to the destination and its alpha map. All surfaces locked through the shared tracker
 * are released in a finally block, and subclasses change only the last drawing step by overriding
 * doSrcInMaskOPDst.
 */
package com.meldavex.rx.xserver.extensions.render.request.compositeop;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.pictops.componentalpha.CACompositeFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.CompositeFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;
import com.meldavex.rx.xserver.extensions.render.structures.picture.BasePictureGradient;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForSolidFill;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoBase;

import java.awt.Rectangle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompositeRunnerBase {
    private static final Logger logger = LogManager.getLogger();
    protected final @NotNull LockedSurfaceTracker tracker;
    protected final PictOp vOp;
    protected final IPicture vSrc;
    /**
     * After construction this is null both for a missing mask and for one without alpha, so later
     * code tests only for null to take the no-mask path.
     */
    protected final @Nullable IPicture vMask;
    protected final Picture vDst;
    protected final int vSrcX;
    protected final int vSrcY;
    protected final int vMaskX;
    protected final int vMaskY;
    protected final int vDstX;
    protected final int vDstY;
    protected final int vWidth;
    protected final int vHeight;
    /**
     * When true, the mask may stand in for source IN mask (see canSkipSrcINMask), and prepareMask
     * asks transformToDest for the opposite flag.
     */
    protected final boolean isMaskTemp;

    public CompositeRunnerBase(PictOp vOp, final IPicture vSrc, final @Nullable IPicture vMask, Picture vDst,
                               int vSrcX, int vSrcY, int vMaskX, int vMaskY, int vDstX, int vDstY, int vWidth,
                               int vHeight, boolean isMaskTemp) {
        this.vOp = vOp;
        this.vDst = vDst;
        this.vSrc = vSrc;
        // The mask is not used when it is null, or when its format has no alpha,
        // it has no alpha map and component alpha is not enabled for it
        if (vMask == null) {
            this.vMask = null;
        } else if (vMask.getPictFormat().isAlphaPresent() || vMask.hasAlphaMap() ||
            vMask.isComponentAlphaEnabled()) {
            this.vMask = vMask;
        } else {
            this.vMask = null;
        }
        this.vDstX = vDstX;
        this.vDstY = vDstY;
        this.vSrcX = vSrcX;
        this.vSrcY = vSrcY;
        this.vMaskX = vMaskX;
        this.vMaskY = vMaskY;
        this.vWidth = vWidth;
        this.vHeight = vHeight;
        this.isMaskTemp = isMaskTemp;
        // One tracker per runner; composite() releases every surface it holds before returning, so
        // none stay locked between calls.
        tracker = new LockedSurfaceTracker();
    }

    /**
     * Composes picture to picture when the source is a Picture and either the destination format
     * is velocity optimized or the source is not a solid color; otherwise fills a rectangle with
     * the source. Without a clip, that rectangle runs from the destination origin to the
     * drawable's far corner, e.g. drawable 100×50 with destX 10 and destY 5 gives (10, 5, 90, 45).
     */
    private void doSrcOpDest(@NotNull PictureWithXY src, PictOpComposite op, @NotNull Picture dest, int destX, int destY, @Nullable RegionWriter destClip) {
        if (src.picture instanceof Picture && (dest.getPictFormat().getFormat().isVelocityOptimized() || !src.picture.isSolidColor())) {
            dest.compose((Picture) src.picture, op, src.x, src.y, destX, destY, destClip, tracker);
        } else {
            final Rectangle shape;
            if (destClip == null) {
                shape = new Rectangle(destX, destY, dest.getDrawable().getWidth() - destX,
                    dest.getDrawable().getHeight() - destY);
            } else {
                shape = destClip.getBounds();
            }
            dest.fill(src.picture, op, src.x, src.y, shape, shape.x, shape.y, destClip, tracker);
        }
    }

    /**
     * Final drawing step for source IN mask onto the run destination; CompositeRunnerForShapes
     * overrides it to fill a shape instead.
     */
    protected void doSrcInMaskOPDst(@NotNull PictureWithXY srcInMaskResult, PictOpComposite vComposite, @NotNull Picture dest, int destX, int destY, RegionWriter runDstClip) {
        doSrcOpDest(srcInMaskResult, vComposite, dest, destX, destY, runDstClip);
    }

    public Region composite() {
        // Start from the requested destination box, e.g. vDstX 10 and vWidth 20 span x from 10 to
        // 30.
        RegionWriter effectiveDstClip = RegionFactory.getInstance().createRegionWriter(new Box(vDstX, vDstY, vDstX + vWidth, vDstY +
            vHeight));
        // If nothing of the box survives the destination picture, an empty region is returned
        // before any surface is locked.
        CompositeUtil.intersectPicture(effectiveDstClip, vDst, vDstX, vDstY, vDstX, vDstY);
        if (effectiveDstClip.isEmpty()) {
            return RegionFactory.getInstance().getEmptyRegion();
        }

        RegionWriter graphicsExposures = RegionFactory.getInstance().createRegionWriter();

        IPictFormInfo bestFormat = CompositeUtil.getBestFormat(vSrc, vMask, vDst);
        boolean srcInMaskCA = vMask != null && vMask.isComponentAlphaEnabled();
        // With a temporary non-component-alpha mask and an unfiltered opaque black solid source,
        // the source is never prepared and the mask picture alone serves as source IN mask.
        boolean canSkipSrcINMask = vMask != null && isMaskTemp && !vMask.isComponentAlphaEnabled() &&
            !vSrc.isFilter() && vSrc.isSolidColorOpaqueBlack(tracker);
        // The finally block releases every surface locked by preparation, copies and drawing, even
        // when a step throws.
        try {
            PictureWithXY tempSrc;
            if (canSkipSrcINMask) {
                tempSrc = null;
            } else {
                tempSrc = new PictureWithXY(vSrc, vSrcX, vSrcY);
                prepareSrc(effectiveDstClip, graphicsExposures, vDst.getDrawable().getScreen(), bestFormat, tempSrc);
            }

            PictureWithXY srcInMaskResult;
            Picture srcInMaskCAValues;
            if (vMask == null) {
                // Holds because canSkipSrcINMask requires a mask, so a null mask always leaves the
                // source prepared.
                assert tempSrc != null;
                srcInMaskResult = tempSrc; // none
                srcInMaskCAValues = null;
            } else if(vMask instanceof PictureForSolidFill && tempSrc !=null && tempSrc.picture instanceof PictureForSolidFill) {


                // Both solid fills: source IN mask is computed on the colors themselves, with no
                // surface work.
                final PictureForSolidFill srcPic  = (PictureForSolidFill)tempSrc.picture;
                final PictureForSolidFill maskPic = (PictureForSolidFill)vMask;

                srcInMaskResult = new PictureWithXY(vMask, vMaskX, vMaskY); // "as is"
                RawCOLOR srcColor  = srcPic.getXColor();
                RawCOLOR maskColor = maskPic.getXColor();
                // Example: a mask alpha of half of MAXPROTOCOLINTENSITY gives a factor of 0.5, so
                // a source red of 1000 becomes (int)(500 + 0.5) = 500; the + 0.5 rounds to nearest
                // and Math.min clamps to the protocol maximum.
                float alphafactor = (float)maskColor.alpha / XRGB.MAXPROTOCOLINTENSITY;
                //NOTE: In case of the solid color we create an artificial picture to represent the result.
                // The mask alpha is multiplied to all the color components.
                srcInMaskResult.picture = new PictureForSolidFill(new PictureID(0), vMask.getPictFormat(),
                        new RawCOLOR(
                                Math.min(XRGB.MAXPROTOCOLINTENSITY, (int)(alphafactor * srcColor.red   + 0.5F)),
                                Math.min(XRGB.MAXPROTOCOLINTENSITY, (int)(alphafactor * srcColor.green + 0.5F)),
                                Math.min(XRGB.MAXPROTOCOLINTENSITY, (int)(alphafactor * srcColor.blue  + 0.5F)),
                                Math.min(XRGB.MAXPROTOCOLINTENSITY, (int)(alphafactor * srcColor.alpha + 0.5F))));
                srcInMaskCAValues = null;
            } else {
                // General mask path: the mask is moved into destination space and then overwritten
                // in place with source IN mask.
                srcInMaskResult = new PictureWithXY(vMask, vMaskX, vMaskY);
                prepareMask(effectiveDstClip, graphicsExposures, vDst.getDrawable().getScreen(), bestFormat,
                        srcInMaskResult);
                if (srcInMaskResult.x != 0 || srcInMaskResult.y != 0) {
                    // After prepareMask (above) srcInMaskResult.picture will be transformed to the destination coordinate system.
                    // So the coordinate offset (x,y) for a (temporary) mask must be (0,0), or the mask should be placed relative to this.
                    logger.error(String.format("The temporary mask picture should have offset (0,0) to be aligned with the destination clip, but its offset is (%d, %d)", srcInMaskResult.x, srcInMaskResult.y));
                    // The assert only fires with assertions enabled; otherwise the error is logged
                    // and drawing continues with the offset.
                    assert srcInMaskResult.x == 0 && srcInMaskResult.y == 0;
                }
                // The mask picture is already the result here, so no source combining and no
                // component-alpha values are needed.
                if (canSkipSrcINMask) {
                    srcInMaskCAValues = null;
                } else {
                    // Mixed formats between a Picture source and the mask are unified by
                    // converting whichever side differs from bestFormat.
                    if (tempSrc.picture instanceof Picture && PictFormInfoBase.isNotCompatible(tempSrc.picture.getPictFormat(), srcInMaskResult.picture.getPictFormat())) {
                        //both src & mask are pictures here
                        if (PictFormInfoBase.isNotCompatible(tempSrc.picture.getPictFormat(), bestFormat)) {
                            tempSrc.picture = CompositeUtil.createCopyOfPicture((Picture) tempSrc.picture, bestFormat, tracker);
                        }
                        if (PictFormInfoBase.isNotCompatible(srcInMaskResult.picture.getPictFormat(), bestFormat)) {
                            srcInMaskResult.picture = CompositeUtil.createCopyOfPicture((Picture) srcInMaskResult.picture, bestFormat, tracker);
                        }
                    }
                    // For a component-alpha mask whose operator reads the source alpha, a copy of
                    // the mask gets the source alpha folded in through InReverse. The copy must be
                    // taken before the in-place IN below changes the mask, and the InReverse step
                    // is skipped for a solid source with alpha 255, which would leave the copy
                    // unchanged.
                    if (srcInMaskCA && CACompositeFactory.isAlphaAUsedByOp(vOp)) {
                        srcInMaskCAValues = CompositeUtil.createCopyOfPicture((Picture) srcInMaskResult.picture, srcInMaskResult.picture.getPictFormat(), tracker);
                        if (!(tempSrc.picture.isSolidColor() && tempSrc.picture.getSolidColor(tracker, true).getAlpha() == 255)) {
                            doSrcOpDest(tempSrc, CompositeFactory.build(PictOp.InReverse), srcInMaskCAValues, srcInMaskResult.x, srcInMaskResult.y, null);
                        }
                    } else {
                        srcInMaskCAValues = null;
                    }
                    // Writes source IN mask into the mask picture itself, per channel when
                    // component alpha is on.
                    doSrcOpDest(tempSrc, (srcInMaskCA ? CompositeFactory.build(PictOp.RESERVED_INFORCA) : CompositeFactory.build(PictOp.In)), (Picture) srcInMaskResult.picture, srcInMaskResult.x, srcInMaskResult.y, null);
                }
            }
            // The clip was handed to the preparation steps, so it is checked again before drawing.
            if (effectiveDstClip.isNotEmpty()) {
                PictureWithXY runDst = new PictureWithXY(vDst, vDstX, vDstY);
                RegionWriter runDstClip;
                // Draw straight into the destination only when its color and alpha handling fit;
                // otherwise draw into a vWidth × vHeight temporary surface.
                if (PictFormInfoBase.isColorCompatible(srcInMaskResult.picture.getPictFormat(), vDst.getPictFormat()) && CompositeUtil.isDstAlphaCompatible(vDst, vOp)) {
                    runDstClip = effectiveDstClip;
                } else {
                    CompositeUtil.replaceWithTemporarySurface(runDst, bestFormat, tracker, vWidth, vHeight);
                    // A copy is moved to the origin so effectiveDstClip stays in destination
                    // coordinates for the copy back; e.g. a clip (10,20)-(30,40) with vDstX 10 and
                    // vDstY 20 becomes (0,0)-(20,20).
                    runDstClip = RegionFactory.getInstance().createRegionWriter(effectiveDstClip);
                    runDstClip.translate(-vDstX, -vDstY);
                }
                PictOpComposite vComposite;
                // Stored per-channel alpha values select the component-alpha compositor; otherwise
                // the plain operator is used.
                if (srcInMaskCAValues == null) {
                    vComposite = CompositeFactory.build(this.vOp);
                } else {
                    vComposite = CACompositeFactory.build(this.vOp, srcInMaskCAValues);
                }
                doSrcInMaskOPDst(srcInMaskResult, vComposite, (Picture) runDst.picture, runDst.x, runDst.y, runDstClip);
                // A temporary surface is copied back with Src, limited to the clip.
                if (vDst != runDst.picture) {
                    vDst.compose((Picture) runDst.picture, CompositeFactory.build(PictOp.Src), 0, 0, vDstX, vDstY, effectiveDstClip, tracker);
                }
                if (vDst.hasAlphaMap()) {
                    // The clip is moved into alpha-map coordinates for the copy and moved back
                    // afterwards, so it ends in its original position.
                    effectiveDstClip.translate(vDst.getDrawableOnAlpha().x, vDst.getDrawableOnAlpha().y);
                    vDst.getAlphaMap().compose((Picture) runDst.picture, CompositeFactory.build(PictOp.Src), 0, 0, vDstX + vDst.getDrawableOnAlpha().x, vDstY + vDst.getDrawableOnAlpha().y, effectiveDstClip, tracker);
                    effectiveDstClip.translate(-vDst.getDrawableOnAlpha().x, -vDst.getDrawableOnAlpha().y);
                }
            }
        } finally {
            tracker.releaseAllSurfaces();
        }
        return graphicsExposures;
    }

    /**
     * Solid colors only add exposures and are not transformed; other sources are transformed
     * unless the gradient exception below applies.
     */
    private void prepareSrc(RegionWriter effectiveDstClip, @NotNull RegionWriter graphicsExposures, IScreen screen, IPictFormInfo bestFormat, @NotNull PictureWithXY tempSrc) {
        if (tempSrc.picture.isSolidColor()) {
            setSolidFillImageExposures(graphicsExposures, tempSrc);
        } else if (!(tempSrc.picture instanceof BasePictureGradient) || tempSrc.picture.isFilter() || CACompositeFactory.isAlphaAUsedByOp(vOp)) {
            // Gradients are not transformed for src if A is not used.
            // It is only in the temporary surface for mask & dest
            // But Gradients are transformed for Mask & Src for filter
            // Gradients are also transformed when the op uses the alpha
            CompositeUtil.transformToDest(effectiveDstClip, graphicsExposures, screen, bestFormat, tempSrc, false, vDstX, vDstY, vWidth, vHeight, tracker);
        }
    }

    /**
     * For a solid-color Picture, the vWidth × vHeight box at the source offset is added to the
     * exposures, except pixel (0,0). E.g. offset (-2,-3) gives box (-2,-3)-(3,2), which contains
     * (0,0), so that one pixel is removed.
     */
    private void setSolidFillImageExposures(@NotNull RegionWriter graphicsExposures, @NotNull PictureWithXY tempSrc) {
        if (tempSrc.picture instanceof Picture) {
            Box rawBox = new Box(tempSrc.x, tempSrc.y, tempSrc.x + vWidth, tempSrc.y + vHeight);
            RegionWriter substitutions = RegionFactory.getInstance().createRegionWriter(rawBox);
            if (rawBox.isPointInBox(0, 0)) {
                substitutions.subtract(RegionFactory.getInstance().createRegion(new Box(0, 0, 1, 1)));
            }
            graphicsExposures.union(substitutions);
        }
    }

    /**
     * The mask is always transformed into destination space; the flag passed is the negation of
     * isMaskTemp.
     */
    private void prepareMask(RegionWriter effectiveDstClip, RegionWriter graphicsExposures, IScreen screen, IPictFormInfo bestFormat, PictureWithXY tempMask) {
        CompositeUtil.transformToDest(effectiveDstClip, graphicsExposures, screen, bestFormat, tempMask, !isMaskTemp, vDstX, vDstY, vWidth, vHeight, tracker);
    }
}
