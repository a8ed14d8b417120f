/*
 * Models a render-extension picture: a drawable plus per-picture drawing attributes (alpha map and
 * its origin, clip mask and its origin, subwindow mode, poly edge and mode, dither, component
 * alpha) that compositing and fills consult. Most change setters act only when the value differs,
 * then record the attribute in stateChanges and set the serial number's change bit. Before compose
 * or fill, prepareInferiorSupport compares the serial number with the drawable's and, if they
 * differ, validatePicture passes the pending attributes to funcs, clears them and copies the
 * drawable's serial value. Drawing then goes through ops, bracketed by a surface combiner for
 * source inferiors. After deserialization, ops and funcs are rebuilt by a scheduled task.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineNothing;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.serialnumber.GCSerialNumber;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureFuncs;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOps;
import com.meldavex.rx.xserver.extensions.render.picture.PictureOps;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.picture.BasePicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureTransform;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Picture extends BasePicture implements IDrawContext {
    /**
     * The drawable is shared by reference with every copy made through the copy constructor, and
     * all clip and translation maths below is relative to its position.
     */
    private @NotNull final Drawable drawable;
    private @Nullable Picture alphaMap;
    private @NotNull final Point alphaOrigin;

    /**
     * Always the negation of alphaOrigin, kept in step by changeAlphaXOrigin and
     * changeAlphaYOrigin; for example an alpha x origin of 5 gives a drawableOnAlpha x of -5.
     */
    private @NotNull final Point drawableOnAlpha;
    private @NotNull final Point clipOrigin;

    private @Nullable Region clipMask;
    private boolean graphicsExposures;
    private SubwindowMode subwindowMode;
    private PolyEdge polyEdge;
    private PolyMode polyMode;
    private @Nullable Atom dither;
    private boolean componentAlpha;
    /**
     * Its change bit is set whenever state is dirtied, and its value is set from the drawable's
     * serial number on validation; a mismatch with the drawable triggers validatePicture before
     * drawing.
     */
    private @NotNull final GCSerialNumber serialNumber;
    /**
     * Attributes changed since the last validatePicture; they are handed to funcs on validation
     * and then cleared.
     */
    private @NotNull final Set<PictureAttribute> stateChanges;

    /**
     * Transient because both are rebuilt from the server after deserialization; they are also left
     * out of equals and hashCode.
     */
    private @OmitFromEqualsAndHashCode @Nullable transient IPictureOps ops;
    private @OmitFromEqualsAndHashCode @Nullable transient IPictureFuncs funcs;
    /**
     * Starts true and only disableIISrcEnabled clears it; while false, prepareInferiorSupport
     * returns CombineNothing and no source inferiors are combined.
     */
    private boolean iiSrcEnabled;

    /**
     * Points are copied into new Point objects, so changing origins on the copy leaves the
     * original's untouched, while drawable, alphaMap, clipMask, dither, ops and funcs are shared
     * references; the copy gets a fresh serial number.
     */
    public Picture(@NotNull Picture copy) {
        super(copy);
        this.drawable = copy.drawable;
        this.alphaMap = copy.alphaMap;
        this.alphaOrigin = new Point(copy.alphaOrigin);
        this.drawableOnAlpha = new Point(copy.drawableOnAlpha);
        this.clipOrigin = new Point(copy.clipOrigin);
        this.clipMask = copy.clipMask;
        this.graphicsExposures = copy.graphicsExposures;
        this.subwindowMode = copy.subwindowMode;
        this.polyEdge = copy.polyEdge;
        this.polyMode = copy.polyMode;
        this.dither = copy.dither;
        this.componentAlpha = copy.componentAlpha;
        serialNumber = new GCSerialNumber();
        stateChanges = Enumerations.copyOf(copy.stateChanges, PictureAttribute.class);
        this.ops = copy.ops;
        this.funcs = copy.funcs;
        this.iiSrcEnabled = copy.iiSrcEnabled;
    }

    /**
     * Defaults are no alpha map, no clip mask, zero origins, ClipByChildren, Smooth edges and
     * Precise mode; funcs come from the drawable's server DDX factory, so the drawable must
     * already be reachable from a server.
     */
    public Picture(PictureID xid, IPictFormInfo format, @NotNull Drawable drawable) {
        super(xid, format);

        this.drawable = drawable;
        alphaMap = null;
        alphaOrigin = new Point();
        drawableOnAlpha = new Point();
        clipOrigin = new Point();
        clipMask = null;
        graphicsExposures = false;
        subwindowMode = SubwindowMode.ClipByChildren;
        polyEdge = PolyEdge.Smooth;
        polyMode = PolyMode.Precise;
        dither = null;
        componentAlpha = false;
        serialNumber = new GCSerialNumber();

        stateChanges = EnumSet.noneOf(PictureAttribute.class);
        ops = new PictureOps(this);
        funcs = drawable.getServer().getDDXFactory().createPictureFuncs(this);
        iiSrcEnabled = true;
    }

    /**
     * Callers must check hasAlphaMap first; the assert only fires with assertions enabled,
     * otherwise null is returned despite the annotation.
     */
    public @NotNull Picture getAlphaMap() {
        assert alphaMap != null;
        return alphaMap;
    }

    public @Nullable Region getClipMask() {
        return clipMask;
    }

    @Override
    public @NotNull Point getClipOrigin() {
        return clipOrigin;
    }

    @Override
    public @NotNull Drawable getDrawable() {
        return drawable;
    }

    @Override
    public PolyEdge getPolyEdge() {
        return polyEdge;
    }

    @Override
    public PolyMode getPolyMode() {
        return polyMode;
    }

    /**
     * Only valid when the drawable is a Window; for a pixmap-backed picture the cast throws
     * ClassCastException.
     */
    @Override
    public @NotNull Window getWindow() throws ClassCastException {
        return (Window) drawable;
    }

    /**
     * Returns the clip in absolute coordinates. The mask is applied in drawable-relative space:
     * with the drawable at (100,50) and clipOrigin (10,10), the region is shifted by (-100,-50),
     * then (-10,-10), intersected, shifted back, so mask point (0,0) covers absolute (110,60).
     */
    @Override
    public Region getCompositeClip() {
        RegionWriter result = getDrawableClipList();
        if (hasClipMask()) {
            translateAbsoluteToRelative(result);
            intersectClipMask(result);
            translateRelativeToAbsolute(result);
        }
        return result;
    }

    @Override
    public @NotNull Point getDrawableOnAlpha() {
        return drawableOnAlpha;
    }

    public @NotNull IPictureOps getOps() {
        assert ops != null;
        return ops;
    }

    @Override
    public SubwindowMode getSubwindowMode() {
        return subwindowMode;
    }

    /**
     * Reports false for alpha-only formats even when the componentAlpha flag has been set.
     */
    @Override
    public boolean isComponentAlphaEnabled() {
        return componentAlpha && !getPictFormat().isAlphaOnly();
    }

    @Override
    public boolean isGraphicsExposures() {
        return graphicsExposures;
    }

    @Override
    public boolean isIISrcEnabled() {
        return iiSrcEnabled;
    }

    @Override
    public void disableIISrcEnabled() {
        iiSrcEnabled = false;
    }

    /**
     * Compares every persistent attribute, including serialNumber and stateChanges, but not the
     * transient ops and funcs; hashCode below combines the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        Picture that = (Picture) obj;

        return componentAlpha == that.componentAlpha &&
                graphicsExposures == that.graphicsExposures &&
                iiSrcEnabled == that.iiSrcEnabled &&
                polyEdge == that.polyEdge &&
                polyMode == that.polyMode &&
                subwindowMode == that.subwindowMode &&
                alphaOrigin.equals(that.alphaOrigin) &&
                clipOrigin.equals(that.clipOrigin) &&
                drawable.equals(that.drawable) &&
                drawableOnAlpha.equals(that.drawableOnAlpha) &&
                serialNumber.equals(that.serialNumber) &&
                stateChanges.equals(that.stateChanges) &&
                (alphaMap != null ? alphaMap.equals(that.alphaMap) : that.alphaMap == null) &&
                (clipMask != null ? clipMask.equals(that.clipMask) : that.clipMask == null) &&
                (dither != null ? dither.equals(that.dither) : that.dither == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + drawable.hashCode();
        result = 31 * result + (alphaMap != null ? alphaMap.hashCode() : 0);
        result = 31 * result + alphaOrigin.hashCode();
        result = 31 * result + drawableOnAlpha.hashCode();
        result = 31 * result + clipOrigin.hashCode();
        result = 31 * result + (clipMask != null ? clipMask.hashCode() : 0);
        result = 31 * result + (graphicsExposures ? 1 : 0);
        result = 31 * result + subwindowMode.hashCode();
        result = 31 * result + polyEdge.hashCode();
        result = 31 * result + polyMode.hashCode();
        result = 31 * result + (dither != null ? dither.hashCode() : 0);
        result = 31 * result + (componentAlpha ? 1 : 0);
        result = 31 * result + serialNumber.hashCode();
        result = 31 * result + stateChanges.hashCode();
        result = 31 * result + (iiSrcEnabled ? 1 : 0);
        return result;
    }

    /**
     * Null-safe comparison; setting the current value again leaves stateChanges and the serial
     * number untouched.
     */
    public void changeAlphaMap(@Nullable Picture value) {
        if (alphaMap == null ? value == null : alphaMap.equals(value)) return;
        alphaMap = value;
        dirtyState(PictureAttribute.AlphaMap);
    }

    /**
     * The change bit is set only the first time an attribute is recorded since the last
     * validation; later changes of the same attribute add nothing further.
     */
    public void dirtyState(PictureAttribute attribute) {
        if (!stateChanges.contains(attribute)) {
            stateChanges.add(attribute);
            dirtySerialNumber();
        }
    }

    private void dirtySerialNumber() {
        serialNumber.setChangeBit();
    }

    /**
     * Keeps drawableOnAlpha.x at the negated alpha x origin, e.g. 7 gives -7.
     */
    @Override
    public void changeAlphaXOrigin(int value) {
        if (alphaOrigin.x == value) return;
        alphaOrigin.x = value;
        drawableOnAlpha.x = -alphaOrigin.x;
        dirtyState(PictureAttribute.AlphaXOrigin);
    }

    @Override
    public void changeAlphaYOrigin(int value) {
        if (alphaOrigin.y == value) return;
        alphaOrigin.y = value;
        drawableOnAlpha.y = -alphaOrigin.y;
        dirtyState(PictureAttribute.AlphaYOrigin);
    }

    /**
     * Accepts null, a Region, or a Pixmap1 converted through asRegion; any other type fails with
     * ClassCastException. The equality test compares the incoming object with the stored mask
     * before any conversion.
     */
    public void changeClipMask(@Nullable Object obj) {
        if (clipMask == null ? obj == null : clipMask.equals(obj)) return;
        if (obj == null) {
            clipMask = null;
        } else if (obj instanceof Region) {
            clipMask = (Region) obj;
        } else {
            clipMask = ((Pixmap1)obj).asRegion();
        }
        dirtyState(PictureAttribute.ClipMask);
    }

    @Override
    public void changeClipXOrigin(int value) {
        if (clipOrigin.x == value) return;
        clipOrigin.x = value;
        dirtyState(PictureAttribute.ClipXOrigin);
    }

    @Override
    public void changeClipYOrigin(int value) {
        if (clipOrigin.y == value) return;
        clipOrigin.y = value;
        dirtyState(PictureAttribute.ClipYOrigin);
    }

    @Override
    public void changeComponentAlpha(boolean value) {
        if (componentAlpha == value) return;
        componentAlpha = value;
        dirtyState(PictureAttribute.ComponentAlpha);
    }

    /**
     * Compares atoms by reference, so only the identical Atom object counts as unchanged.
     */
    @Override
    public void changeDither(Atom value) {
        if (dither == value) return;
        dither = value;
        dirtyState(PictureAttribute.Dither);
    }

    @Override
    public void changeGraphicsExposure(boolean value) {
        if (graphicsExposures == value) return;
        graphicsExposures = value;
        dirtyState(PictureAttribute.GraphicsExposure);
    }

    @Override
    public void changePolyEdge(PolyEdge value) {
        if (polyEdge == value) return;
        polyEdge = value;
        dirtyState(PictureAttribute.PolyEdge);
    }

    @Override
    public void changePolyMode(PolyMode value) {
        if (polyMode == value) return;
        polyMode = value;
        dirtyState(PictureAttribute.PolyMode);
    }

    /**
     * The base class decides whether repeat changed; the attribute is recorded only in that case,
     * and the same flag is returned.
     */
    @Override
    public boolean changeRepeat(Repeat value) {
        boolean changed = super.changeRepeat(value);
        if (changed) {
            dirtyState(PictureAttribute.Repeat);
        }
        return changed;
    }

    @Override
    public void changeSubwindowMode(SubwindowMode value) {
        if (subwindowMode == value) return;
        subwindowMode = value;
        dirtyState(PictureAttribute.SubwindowMode);
    }

    /**
     * Transform and filter changes set only the serial number's change bit and are not added to
     * stateChanges, so validatePicture does not receive them as attributes.
     */
    @Override
    public boolean changeTransform(PictureTransform value) {
        boolean changed = super.changeTransform(value);
        if (changed) {
            dirtySerialNumber();
        }
        return changed;
    }

    @Override
    public boolean changeFilter(RenderFilterBase pFilter, RawFIXED[] pFilterData) {
        boolean changed =  super.changeFilter(pFilter, pFilterData);
        if (changed) {
            dirtySerialNumber();
        }
        return changed;
    }

    /**
     * Same as getCompositeClip but left in drawable-relative coordinates; the clip list is
     * translated first, so the mask is applied once, relative to the drawable plus clipOrigin.
     */
    public Region getRelativeCompositeClip() {
        RegionWriter result = getDrawableClipList();
        translateAbsoluteToRelative(result);
        if (hasClipMask()) {
            intersectClipMask(result);
        }
        return result;
    }

    /**
     * Windows give a clip that depends on subwindowMode; pixmaps have no children, so their whole
     * extents are the clip.
     */
    private RegionWriter getDrawableClipList() {
        RegionWriter result;
        if (drawable instanceof Window) {
            result = getWindow().getClipForSubWindowMode(subwindowMode);
        } else {
            //no subwindows for pixmaps
            result = RegionFactory.getInstance().createRegionWriter(drawable.getDrawableExtents());
        }
        return result;
    }

    private void translateAbsoluteToRelative(@NotNull RegionWriter region) {
        region.translate(-drawable.getX(), -drawable.getY());
    }

    private void translateRelativeToAbsolute(@NotNull RegionWriter region) {
        region.translate(drawable.getX(), drawable.getY());
    }

    /**
     * Moves the region into mask space by clipOrigin, intersects, then moves it back; clipMask
     * must be non-null, which both callers ensure with hasClipMask.
     */
    private void intersectClipMask(@NotNull RegionWriter region) {
        region.translate(-clipOrigin.x, -clipOrigin.y);
        region.intersect(clipMask);
        region.translate(clipOrigin.x, clipOrigin.y);
    }

    @Override
    public boolean hasClipMask() {
        return clipMask != null;
    }

    /**
     * Alpha-map compatibility requires this format to have alpha and its alpha channel to be
     * compatible with the alpha map's alpha channel.
     */
    public boolean isAlphaCompatibleWithMap() {
        boolean result;
        if (hasAlphaMap()) {
            result = getPictFormat().isAlphaPresent() &&
                    getPictFormat().getDirectFormat().getAlpha().isCompatible(
                            getAlphaMap().getPictFormat().getDirectFormat().getAlpha());
        } else {
            // without an alpha map there is nothing to be incompatible with
            result = true;
        }
        return result;
    }

    @Override
    public boolean hasAlphaMap() {
        return alphaMap != null;
    }

    /**
     * Restores the serialized fields, then defers rebuilding ops and funcs because the server is
     * not yet available; the task is scheduled at HIGH_DEPENDENCY priority.
     */
    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // ops and funcs require the server, so they are recreated once deserialization is finished.
        ops = null;
        funcs = null;
        DeserializationTaskManager.addTask(new Runnable() {
            @Override
            public void run() {
                ops = new PictureOps(Picture.this);
                // needs drawable.
                funcs = drawable.getServer().getDDXFactory().createPictureFuncs(Picture.this);
                // Validates straight after rebuilding so funcs receive the attributes recorded in
                // the deserialized stateChanges.
                validatePicture();
            }
        }, DeserializationPriority.HIGH_DEPENDENCY);
    }

    private @NotNull IPictureFuncs getFuncs() {
        assert funcs != null;
        return funcs;
    }

    /**
     * Order matters: funcs must see stateChanges before it is cleared, and the serial value is
     * copied last so drawing skips revalidation until the picture's and drawable's values differ
     * again.
     */
    private void validatePicture() {
        getFuncs().validatePicture(stateChanges);
        stateChanges.clear();
        serialNumber.setValue(getDrawable().getSerialNumber().getValue());
    }

    /**
     * Default serialization only; ops and funcs are transient and are not written.
     */
    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * @param srcPicture the source for compositing
     * @param compositeOp the operation for compositing
     * @param srcX the x of the source
     * @param srcY the y of the source
     * @param dstX the x of the destination
     * @param dstY the y of the destination
     * @param dstClip the region to use as an additional clip for the destination
     * @param tracker tracker for surfaces
     */
    public void compose(Picture srcPicture, PictOpComposite compositeOp, int srcX, int srcY, int dstX, int dstY,
                              @Nullable Region dstClip, LockedSurfaceTracker tracker) {
        // Validation happens inside prepareInferiorSupport, and beforeDrawing and afterDrawing
        // bracket the ops call so the combiner can prepare the source before composing and finish
        // afterwards.
        ISurfaceCombiner srcInferiorsSupport = prepareInferiorSupport(srcPicture, dstClip);
        srcInferiorsSupport.beforeDrawing();

        getOps().compose(srcPicture, compositeOp, srcX, srcY, dstX, dstY, dstClip, tracker);

        srcInferiorsSupport.afterDrawing();
    }


    /**
     * @param srcPicture the image for compositing
     * @param compositeOp the operation for compositing
     * @param srcX the x of the image
     * @param srcY the y of the image
     * @param shape the shape to fill with the image
     * @param dstX the x in the drawable where the shape is to be draw (relative to the region, not the drawable)
     * @param dstY the y in the drawable where the shape is to be draw (relative to the region, not the drawable)
     * @param dstClip the region to use as an additional clip for the destination
     * @param tracker tracker for surfaces
     */
    public void fill(IPicture srcPicture, PictOpComposite compositeOp, int srcX, int srcY,
                           Shape shape, int dstX, int dstY, @Nullable Region dstClip, LockedSurfaceTracker tracker) {
        // Same sequence as compose, with the shape filled through ops instead of a rectangle
        // composite.
        ISurfaceCombiner srcInferiorsSupport = prepareInferiorSupport(srcPicture, dstClip);
        srcInferiorsSupport.beforeDrawing();

        getOps().fill(srcPicture, compositeOp, srcX, srcY, shape, dstX, dstY, dstClip, tracker);

        srcInferiorsSupport.afterDrawing();
    }

    /**
     * Called on the destination picture; validation is driven by this picture's serial number, not
     * the source's.
     */
    private ISurfaceCombiner prepareInferiorSupport(IPicture srcPicture, @Nullable Region dstClip) {
        if (serialNumber.getValue() != drawable.getSerialNumber().getValue()) {
            validatePicture();
         }

        ISurfaceCombiner srcInferiorsSupport;
        // Inferiors are combined only for a concrete Picture source and only while this
        // destination has iiSrcEnabled; any other IPicture gets the no-op combiner.
        if (srcPicture instanceof Picture && isIISrcEnabled()) {
            final Picture srcImagePic = (Picture) srcPicture;
            final Picture dstPicture = this;
            // The area of the source whose inferiors are included is computed lazily,
            // only when the combiner asks for it.
            ICalcIncludeInferiorsRegion functor = new ICalcIncludeInferiorsRegion() {
                @Override
                public Region getAbsoluteArea() {
                    RegionWriter srcClip;
                    if (dstClip == null) {
                        // this must be new since we'll be modifying it to be what we return.
                        srcClip = RegionFactory.getInstance().createRegionWriter(dstPicture.getDrawable().getDrawableExtents());
                    } else {
                        // do not mess with caller's region
                        srcClip = RegionFactory.getInstance().createRegionWriter(dstClip);
                    }
                    // Shifts the destination area into source position by the difference of
                    // drawable positions: a source drawable at (30,20) and destination at (10,5)
                    // move the area by (20,15).
                    srcClip.translate(srcImagePic.getDrawable().getX() - dstPicture.getDrawable().getX(),
                            srcImagePic.getDrawable().getY() - dstPicture.getDrawable().getY());

                    return srcClip;
                }
            };
            // The combiner is chosen by the source's DDX drawable but uses this destination
            // picture's subwindow mode.
            srcInferiorsSupport = srcImagePic.getDrawable().getDDXDrawable().getCombinerForSource(getSubwindowMode(), functor);
        } else {
            srcInferiorsSupport = CombineNothing.instance;
        }
        return srcInferiorsSupport;
    }

    @Override
    public boolean isSolidColor() {
        // Solid means a 1x1 drawable that repeats, has no alpha map, and whose composite clip
        // contains point (0,0).
        return (getDrawable().getWidth() == 1) && (getDrawable().getHeight() == 1) &&
                isRepeating() && !hasAlphaMap() && getCompositeClip().containsPoint(0, 0);
    }

    @Override
    public boolean isSolidColorOpaqueBlack(@NotNull LockedSurfaceTracker tracker) {
        if (!isSolidColor()) {
            return false;
        }
        // Opaque black requires the first three components to be zero and alpha to be 255, with
        // formats lacking an alpha component counted as 255.
        int[] colors = getSolidColorComponents(tracker);
        return colors[0] == 0 && colors[1] == 0 && colors[2] == 0 &&
               getAlpha(colors) == 255;
    }

    /**
     * Arrays of three components have no alpha entry, so they are treated as fully opaque.
     */
    private int getAlpha(@NotNull int[] colors) {
        return colors.length > 3 ? colors[3] : 255;
    }

    @Override
    public @NotNull Color getSolidColor(@NotNull LockedSurfaceTracker tracker, boolean asPremultipliedAlpha) {
        // Components come from a colour model requested with forceNonMultipliedAlpha false; the
        // resulting Color is treated as premultiplied and converted with getUnmultipliedColor when
        // the caller asks for unmultiplied values.
        int[] colors = getSolidColorComponents(tracker);
        int alpha = getAlpha(colors);
        Color multipliedColor = new Color(colors[0], colors[1], colors[2], alpha);
        return asPremultipliedAlpha ? multipliedColor : getUnmultipliedColor(multipliedColor);
    }

    /**
     * Reads the single pixel at (0,0) from the surface the tracker supplies and returns its
     * unnormalized components from the image's colour model.
     */
    private int[] getSolidColorComponents(@NotNull LockedSurfaceTracker tracker) {
        ColorModel colorModel = getPictFormat().getColorModel(false);
        IHasSurface surface = tracker.getSurface(this);
        BufferedImage image = surface.getBufferedImage(colorModel);
        Object samples = image.getRaster().getDataElements(0, 0, null);
        return image.getColorModel().getComponents(samples, null, 0);
    }

    /**
     *
     * @param forceNonMultipliedAlpha whether to force the color model to use non-multiplied alpha
     * @param surfaceOrigin the top left corner of the texture
     * @param destAlignment the top left corner of where the user wants the texture
     * @return a texture paint for the picture with the given alignment
     */
    public @NotNull Paint getTexture(boolean forceNonMultipliedAlpha, @NotNull Point surfaceOrigin, @NotNull Point destAlignment) {
        // The colour model honours forceNonMultipliedAlpha, so the same picture can yield a
        // premultiplied or unmultiplied texture.
        ColorModel srcColorModel = getPictFormat().getColorModel(forceNonMultipliedAlpha);
        BufferedImage textureImage = drawable.getDDXDrawable().getBufferedImage(srcColorModel);
        // A sub-image is cut only when the origin is offset or the surface image size differs from
        // the drawable's; otherwise the whole image is used.
        if (surfaceOrigin.x != 0 || surfaceOrigin.y != 0 ||
            textureImage.getWidth() != drawable.getWidth() ||
            textureImage.getHeight() != drawable.getHeight()) {
                Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(this);
                // The width and height are reduced by the origin minus the surface translation:
                // with drawable width 100, surfaceOrigin.x 10 and translation x 0 the sub-image is
                // 90 wide; getSubimage throws RasterFormatException if that exceeds the image.
                int srcX = surfaceOrigin.x - srcTranslation.x;
                int srcY = surfaceOrigin.y - srcTranslation.y;
                textureImage = textureImage.getSubimage(surfaceOrigin.x, surfaceOrigin.y,
                        drawable.getWidth() - srcX,  drawable.getHeight() - srcY);
        }
        // The anchor rectangle is the image's own size placed at destAlignment, so tiles repeat
        // unscaled starting from that point.
        Rectangle2D textureScale = new Rectangle2D.Float(destAlignment.x, destAlignment.y,
                                      textureImage.getWidth(), textureImage.getHeight());
        return new TexturePaint(textureImage, textureScale);
    }
}
