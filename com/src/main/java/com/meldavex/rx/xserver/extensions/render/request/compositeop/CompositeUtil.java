/*
 * Gathers static helpers that the Render composite steps call to get a source, mask and
 * destination into a form they can draw with. getBestFormat picks the intermediate format.
 * transformToDest and replaceWithTemporarySurface swap a PictureWithXY's picture for a temporary
 * one aligned with the destination point and zero its coordinates. intersectPicture and
 * addWindowExposures narrow the destination clip and collect exposures in destination coordinates.
 * Every temporary picture is filled by Src composites or fills that go through the caller's
 * LockedSurfaceTracker, and the class keeps no state of its own.
 */
package com.meldavex.rx.xserver.extensions.render.request.compositeop;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.render.RenderExtension;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.CompositeFactory;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.PictureWithXY;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers shared by the Render composite steps: choosing the intermediate format, building
 * temporary pictures aligned with the destination, clipping and reporting exposures.
 * <p/>
 * Coordinates are relative to the pictures' drawables. A picture "aligned with the destination"
 * has its pixel (0,0) at the destination point of the composite.
 */
public final class CompositeUtil {

    private CompositeUtil() {
    }

    /**
     * Both pictures must be on the same screen. Pictures without a drawable (solid fills and
     * gradients) belong to no screen and always pass.
     */
    public static void validateSameScreen(@NotNull IPicture a, @NotNull IPicture b) throws ErrorException {
        // The check runs only when both are Picture instances, so a solid fill or gradient on
        // either side returns without comparing screens.
        if (a instanceof Picture && b instanceof Picture &&
            ((Picture) a).getDrawable().getScreen() != ((Picture) b).getDrawable().getScreen()) {
            throw new ErrorException("The pictures are not on the same screen", ErrorCode.BadMatch);
        }
    }

    /**
     * Sends the exposures as GraphicsExpose events (or one NoExpose when there are none) to the
     * request's client, if the destination picture asks for graphics exposures.
     */
    public static void sendExposures(@NotNull ExtensionRequest<?, ?> request, @NotNull Picture vDst, @Nullable Region exposures) {
        // With graphics exposures off nothing is sent at all, not even a NoExpose, whatever the
        // exposures region holds.
        if (vDst.isGraphicsExposures()) {
            Drawable drawable = vDst.getDrawable();
            // The event carries the request's opcode and minor opcode ordinal, so the client can
            // tell which request caused it.
            drawable.getScreen().sendGraphicsExpose(request.getClient(), exposures, drawable, request.getOpcode(),
                request.getMinorOpcodeOrdinal());
        }
    }

    /**
     * The intermediate format of a composite of src through mask onto dst: one with alpha only when
     * the result needs no color, that is when the destination is alpha only and the mask carries no
     * component alpha; otherwise one with alpha and 8 bit colors.
     *
     * @param maskFormat         format of the mask, null for none
     * @param maskAlphaMapFormat format of the mask's alpha map, null for none; it carries alpha only
     * @param componentAlpha     whether the mask's color channels are used as per-channel alpha
     */
    @NotNull
    public static IPictFormInfo getBestFormat(@NotNull IPicture src, @Nullable IPictFormInfo maskFormat,
                                              @Nullable IPictFormInfo maskAlphaMapFormat, boolean componentAlpha,
                                              @NotNull Picture dst) {
        RenderExtension render = dst.getDrawable().getServer().getExtensionManager().getRenderExtension();
        // For example, an alpha-only destination with no mask gets the A8 format. The same
        // destination with a component-alpha mask in a format with color needs color and gets
        // ARGB. Any destination with color gets ARGB.
        boolean colorNeeded = !dst.getPictFormat().isAlphaOnly() ||
            (componentAlpha && maskFormat != null && !maskFormat.isAlphaOnly());
        return colorNeeded ? render.getARGBFormat() : render.getA8Format();
    }

    @NotNull
    public static IPictFormInfo getBestFormat(@NotNull IPicture src, @Nullable IPicture mask, @NotNull Picture dst) {
        // Without a mask there is no mask format or component alpha, so the destination alone
        // decides the format.
        if (mask == null) {
            return getBestFormat(src, null, null, false, dst);
        }
        IPictFormInfo maskAlphaMapFormat = mask.hasAlphaMap() ? ((Picture) mask).getAlphaMap().getPictFormat() : null;
        return getBestFormat(src, mask.getPictFormat(), maskAlphaMapFormat, mask.isComponentAlphaEnabled(), dst);
    }

    /**
     * The destination alpha can be used in place when the destination has alpha or the operation
     * does not need it, and an alpha map, if any, has the same alpha as the destination.
     */
    public static boolean isDstAlphaCompatible(@NotNull Picture vDst, @NotNull PictOp vOp) {
        // For example, an operation that needs destination alpha on a destination without alpha
        // gives false, as does any destination whose alpha map does not match its alpha.
        return (vDst.getPictFormat().isAlphaPresent() || vOp.isDestAlphaOptional()) && vDst.isAlphaCompatibleWithMap();
    }

    /**
     * Narrows the region, in destination coordinates, to the composite clip of the picture, whose
     * point (pictureX, pictureY) lies on the destination point (dstX, dstY).
     */
    public static void intersectPicture(@NotNull RegionWriter region, @NotNull Picture picture, int pictureX, int pictureY,
                                        int dstX, int dstY) {
        RegionWriter clip = RegionFactory.getInstance().createRegionWriter(picture.getRelativeCompositeClip());
        // Shifting by (dstX - pictureX, dstY - pictureY) maps picture coordinates to destination
        // ones. With picture point (10, 5) on destination (100, 50), a clip box from (0, 0) to
        // (20, 20) becomes (90, 45) to (110, 65).
        clip.translate(dstX - pictureX, dstY - pictureY);
        region.intersect(clip);
    }

    /**
     * Copies the attributes that govern drawing with a picture onto another; transform, filter,
     * clip and alpha map stay behind.
     */
    public static void copyDrawAttributes(@NotNull Picture from, @NotNull IPicture to) {
        // Repeat is copied too; callers that draw the contents only once, such as transformToDest,
        // reset it to None afterwards.
        to.changeRepeat(from.getRepeat());
        to.changeComponentAlpha(from.isComponentAlphaEnabled());
        to.changeGraphicsExposure(from.isGraphicsExposures());
        to.changePolyEdge(from.getPolyEdge());
        to.changePolyMode(from.getPolyMode());
        to.changeSubwindowMode(from.getSubwindowMode());
    }

    /**
     * A copy of the picture's drawable contents in the given format, with the same size and draw
     * attributes, so it can stand in for the picture at the same coordinates.
     */
    @NotNull
    public static Picture createCopyOfPicture(@NotNull Picture picture, @NotNull IPictFormInfo format,
                                              @NotNull LockedSurfaceTracker tracker) {
        Drawable drawable = picture.getDrawable();
        // The copy has the whole drawable's size, not the clip's, so every drawable coordinate has
        // a counterpart in it.
        Picture copy = createTemporaryPicture(drawable.getScreen(), format, drawable.getWidth(), drawable.getHeight());
        copyDrawAttributes(picture, copy);
        // A Src composite with all offsets 0 puts pixel (x, y) of the picture on pixel (x, y) of
        // the copy.
        copy.compose(picture, CompositeFactory.build(PictOp.Src), 0, 0, 0, 0, null, tracker);
        return copy;
    }

    /**
     * Replaces the destination by a temporary picture in the given format that is aligned with it
     * and holds its contents (and the alpha of its alpha map) for width by height pixels.
     */
    public static void replaceWithTemporarySurface(@NotNull PictureWithXY runDst, @NotNull IPictFormInfo format,
                                                   @NotNull LockedSurfaceTracker tracker, int width, int height) {
        Picture dst = (Picture) runDst.picture;
        // The temporary surface is only width by height, so it covers the composite rectangle
        // rather than the whole destination.
        Picture temp = createTemporaryPicture(dst.getDrawable().getScreen(), format, width, height);
        copyDrawAttributes(dst, temp);
        // Reading from (runDst.x, runDst.y) puts the destination point on pixel (0, 0) of the
        // temporary picture.
        temp.compose(dst, CompositeFactory.build(PictOp.Src), runDst.x, runDst.y, 0, 0, null, tracker);
        if (dst.hasAlphaMap()) {
            // The alpha map is read at the destination point shifted by the point
            // getDrawableOnAlpha returns. This must run after the Src copy, which replaces every
            // channel and would otherwise overwrite the alpha brought in here.
            temp.compose(dst.getAlphaMap(), CompositeFactory.build(PictOp.RESERVED_ALPHACOPY),
                runDst.x + dst.getDrawableOnAlpha().x, runDst.y + dst.getDrawableOnAlpha().y, 0, 0, null, tracker);
        }
        // The caller's PictureWithXY now refers to the temporary picture, and its coordinates
        // become 0 because that picture is aligned with the destination point.
        runDst.picture = temp;
        runDst.x = 0;
        runDst.y = 0;
    }

    /**
     * Prepares a source or mask for compositing onto the destination rectangle (dstX, dstY, width,
     * height): its filter and transform are applied, and if it repeats, is not drawable backed, has
     * an alpha map, or a copy is required, it is rendered into a temporary picture in bestFormat
     * that is aligned with the destination point. Otherwise it is left as it is.
     * <p/>
     * A drawable-backed picture that neither repeats nor is transformed also narrows the clip to
     * its own composite clip, and the parts of a window source that are not viewable are added
     * to the exposures.
     *
     * @param copyRequired whether the result must be a new picture even when the original could
     *                     be used as is, because it is going to be drawn on
     */
    public static void transformToDest(@NotNull RegionWriter effectiveDstClip, @NotNull RegionWriter graphicsExposures,
                                       @NotNull IScreen screen, @NotNull IPictFormInfo bestFormat,
                                       @NotNull PictureWithXY pic, boolean copyRequired, int dstX, int dstY,
                                       int width, int height, @NotNull LockedSurfaceTracker tracker) {
        if (pic.picture instanceof Picture) {
            Picture source = (Picture) pic.picture;
            // Only an untransformed picture that does not repeat maps onto the destination by a
            // plain shift, so only then are its clip and window exposures applied directly.
            if (!source.isRepeating() && source.isIdentityTransform()) {
                // Exposures are gathered before intersectPicture, so they are measured against the
                // clip before it is narrowed to the source's composite clip.
                addWindowExposures(graphicsExposures, effectiveDstClip, source, pic.x, pic.y, dstX, dstY);
                intersectPicture(effectiveDstClip, source, pic.x, pic.y, dstX, dstY);
            }
            if (source.isFilter()) {
                // The filter result has its point (0,0) on the point (x, y) of the composite.
                Point2D origin = new Point2D.Float(pic.x, pic.y);
                if (!source.isIdentityTransform()) {
                    // With a transform, the composite point is mapped through getDstToSrc, so the
                    // filter receives its origin in source space.
                    origin = source.getTransform().getDstToSrc().transform(origin, null);
                }
                source.getFilter().apply(pic, origin, tracker);
            }
        }

        // Read from pic again, after any filter has run on it.
        IPicture source = pic.picture;
        boolean hasAlphaMap = source instanceof Picture && source.hasAlphaMap();
        // A drawable-backed picture that does not repeat and has no alpha map can be drawn from
        // directly at (pic.x, pic.y), so pic keeps its picture and coordinates.
        if (!copyRequired && source instanceof Picture && !source.isRepeating() && !hasAlphaMap) {
            return;
        }

        // The temporary picture covers only the width by height destination rectangle, starting at
        // the destination point.
        Picture temp = createTemporaryPicture(screen, bestFormat, width, height);
        if (source instanceof Picture) {
            Picture sourcePicture = (Picture) source;
            copyDrawAttributes(sourcePicture, temp);
            // Repeat is reset because the temporary picture already holds every pixel of the
            // rectangle, so drawing from it must not tile it again.
            temp.changeRepeat(Repeat.None);
            if (source.isRepeating()) {
                // The whole tile is anchored so that its point (x, y) lands on (0,0); x and y are
                // taken within one tile.
                int x = Math.floorMod(pic.x, sourcePicture.getDrawable().getWidth());
                int y = Math.floorMod(pic.y, sourcePicture.getDrawable().getHeight());
                temp.fill(source, CompositeFactory.build(PictOp.Src), 0, 0, new Rectangle(0, 0, width, height), -x, -y, null,
                    tracker);
            } else {
                // Composing from (pic.x, pic.y) to (0, 0) lines the source point up with the
                // destination point.
                temp.compose(sourcePicture, CompositeFactory.build(PictOp.Src), pic.x, pic.y, 0, 0, null, tracker);
            }
            if (hasAlphaMap) {
                // The alpha map is read at the source point shifted by onAlpha, after the Src copy
                // so that its alpha is not overwritten.
                Point onAlpha = sourcePicture.getDrawableOnAlpha();
                temp.compose(sourcePicture.getAlphaMap(), CompositeFactory.build(PictOp.RESERVED_ALPHACOPY),
                    pic.x + onAlpha.x, pic.y + onAlpha.y, 0, 0, null, tracker);
            }
        } else {
            // Gradients and solid fills are painted over the whole temporary picture.
            temp.fill(source, CompositeFactory.build(PictOp.Src), pic.x, pic.y, new Rectangle(0, 0, width, height), 0, 0,
                null, tracker);
        }
        // From here on, pic refers to the temporary picture, whose (0, 0) is the destination
        // point.
        pic.picture = temp;
        pic.x = 0;
        pic.y = 0;
    }

    /**
     * The translation that moves the point (srcX, srcY) onto (dstX, dstY), or null when there is
     * nothing to move.
     */
    @Nullable
    public static AffineTransform getTranslateTransform(int srcX, int srcY, int dstX, int dstY) {
        // Returning null lets callers skip transforming when the two points coincide.
        if (srcX == dstX && srcY == dstY) {
            return null;
        }
        return AffineTransform.getTranslateInstance(dstX - srcX, dstY - srcY);
    }

    /**
     * The offset that moves the point (srcX, srcY) onto (dstX, dstY).
     */
    @NotNull
    public static Point getTranslation(int srcX, int srcY, int dstX, int dstY) {
        return new Point(dstX - srcX, dstY - srcY);
    }

    /**
     * The bounds of the rectangle once transformed.
     */
    @NotNull
    public static Rectangle2D.Float getBounds2D(@NotNull AffineTransform transform, @NotNull Rectangle2D.Float rectangle) {
        // The bounds are computed in double and narrowed to float, so very large or finely placed
        // values may round.
        Rectangle2D bounds = transform.createTransformedShape(rectangle).getBounds2D();
        return new Rectangle2D.Float((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
            (float) bounds.getHeight());
    }

    @NotNull
    private static Picture createTemporaryPicture(@NotNull IScreen screen, @NotNull IPictFormInfo format, int width, int height) {
        Pixmap pixmap = screen.createPixmap(width, height, format.getDepth(), true);
        return new Picture(new PictureID(0), format, pixmap);
    }

    /**
     * Adds the part of the clip, in destination coordinates, that a window source covers but does
     * not show (obscured or outside its parent), since there is no picture data for it.
     */
    private static void addWindowExposures(@NotNull RegionWriter graphicsExposures, @NotNull Region clip,
                                           @NotNull Picture source, int sourceX, int sourceY, int dstX, int dstY) {
        if (!(source.getDrawable() instanceof Window)) {
            return;
        }
        Window window = (Window) source.getDrawable();
        RegionWriter covered = RegionFactory.getInstance().createRegionWriter(
            new Box(0, 0, window.getWidth(), window.getHeight()));
        RegionWriter shown = window.getClipForSubWindowMode(source.getSubwindowMode());
        // The shift by the window's position gives the shown region the same origin as the covered
        // box, which starts at (0, 0).
        shown.translate(-window.getX(), -window.getY());
        // What remains is the part of the window that is not shown.
        covered.subtract(shown);
        // Next it is moved to destination coordinates and kept only where the clip allows, before
        // it joins the exposures.
        covered.translate(dstX - sourceX, dstY - sourceY);
        covered.intersect(clip);
        graphicsExposures.union(covered);
    }
}
