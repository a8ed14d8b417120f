/*
 * Fills a shape on the destination picture with paint taken from a source picture through Java2D.
 * fill first realizes the surfaces in the tracker, then maps the source point, destination clip
 * and shape into surface coordinates. It simplifies the operator with PictureComposeJ2D's static
 * helpers and picks a gradient, solid-color or texture paint. Finally it sets paint, composite,
 * clip and antialiasing on the destination Graphics2D, fills the shape and marks the affected area
 * dirty.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOpsFill;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.picture.BasePictureGradient;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.ColorModel;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PictureFillJ2D implements IPictureOpsFill {
  private final Picture dstPicture;


  public PictureFillJ2D(Picture picture) {
    dstPicture = picture;
  }

  @Override
  public void validate(Set<PictureAttribute> stateChanges) {
    // Nothing to do.
  }

  @Override
  public void fill(
      @NotNull IPicture srcPicture, PictOpComposite compositeOp, int srcX, int srcY, Shape shape,
      int dstX, int dstY,
      @Nullable Region dstClip,
      @NotNull LockedSurfaceTracker tracker) {

    /*
     * In the event of a picture utilizing an offscreen surface,
     * realize that surface in the tracker. This allows the graphics context
     * to be obtained reliably later.
     */
    tracker.getSurface(dstPicture);

    // Only a Picture source has a surface; any other source keeps its request coordinates and
    // leaves srcPic null, which rules out the texture path below.
    int srcXOnSurface;
    int srcYOnSurface;
    Picture srcPic;

    if (srcPicture instanceof Picture) {
      srcPic = (Picture) srcPicture;
      tracker.getSurface(srcPic);
      // For example, srcX 5 with a surface translation of (10, 20) gives srcXOnSurface 15.
      Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPic);
      srcXOnSurface = srcX + srcTranslation.x;
      srcYOnSurface = srcY + srcTranslation.y;
    } else {
      srcXOnSurface = srcX;
      srcYOnSurface = srcY;
      srcPic = null;
    }

    Region dstClipOnSurface;
    Shape shapeOnSurface;
    Point dstTranslation = PictureComposeJ2D.getSurfaceTranslation(dstPicture);

    // This simplification in placement of the clip will work only if the destination
    // translation is considered; if a clip region offset is possible without a translated
    // destination picture (unlikely), an interim surface will need to be created to properly
    // align the picture and clipping rectangle.
    if (dstTranslation.x == 0 && dstTranslation.y == 0) {
      // With no translation, the caller's clip and shape are used as they are, without a copy.
      dstClipOnSurface = dstClip;
      shapeOnSurface = shape;
    } else {
      // Without a clip, the whole drawable extents become the clip, so the translated region still
      // bounds the fill on the surface.
      RegionWriter temp = dstClip == null ?
          RegionFactory.getInstance().createRegionWriter(dstPicture.getDrawable().getDrawableExtents()) :
          RegionFactory.getInstance().createRegionWriter(dstClip);

      temp.translate(dstTranslation.x, dstTranslation.y);

      dstClipOnSurface = temp;
      // Building a new Path2D leaves the caller's shape untouched while moving it by the same
      // offset as the clip.
      shapeOnSurface = new Path2D.Float(
          shape, AffineTransform.getTranslateInstance(dstTranslation.x, dstTranslation.y));
    }

    // This must run before isAvoidSrcUnmultiplication, because turning In into Src on a
    // destination without alpha can make that test true.
    compositeOp = PictureComposeJ2D.simplifiedCompositeOp(dstPicture, compositeOp);
    ColorModel dstColorModel = dstPicture.getPictFormat().getColorModel(false);
    java.awt.Graphics2D destG2D = dstPicture.getDrawable().getDDXDrawable().getGraphics2D(
        dstColorModel);
    AffineTransform origTransform = destG2D.getTransform();

    Paint paint;
    if (srcPicture instanceof BasePictureGradient) {
      // The gradient paint is offset from the request's source point by the destination surface
      // translation, and it is premultiplied only when the destination has no alpha.
      Point srcTranslation = CompositeUtil.getTranslation(srcX, srcY, dstTranslation.x, dstTranslation.y);
      boolean premultiply = !dstPicture.getPictFormat().isAlphaPresent();
      paint = ((BasePictureGradient) srcPicture).getPaint(srcTranslation, premultiply);
    } else {
      // The simplified operator set above must already be in place, since the test looks for
      // Src.
      boolean avoidSrcUnmultiplication = PictureComposeJ2D.isAvoidSrcUnmultiplication(compositeOp,
          dstPicture);

      if (srcPicture.isSolidColor()) {
        // A solid color is premultiplied for Src onto a destination without alpha, or when the
        // composite is custom.
        boolean usePremultipliedSource = avoidSrcUnmultiplication || compositeOp.isCustomComposite();
        paint = srcPicture.getSolidColor(tracker, usePremultipliedSource);
      } else {
        if (srcPic != null) {
          // The texture is anchored at the source point on its surface and at the request's
          // destination point.
          paint = srcPic.getTexture(
              avoidSrcUnmultiplication, new Point(srcXOnSurface, srcYOnSurface), new Point(dstX, dstY));
        } else {
          // Only a source that is not a Picture, not a gradient and not a solid color reaches
          // this.
          throw new IllegalStateException("The source picture cannot be used as a Paint object");
        }
      }
    }
    destG2D.setPaint(paint);
    destG2D.setComposite(compositeOp.getComposite());

    // Set clip.
    if (dstClipOnSurface != null && !dstClipOnSurface.hasRects()) {
      // A clip region with no rectangles is applied as its extents box, a single rectangle.
      Box extents = dstClipOnSurface.getExtents();
      destG2D.setClip(
          extents.getX1(), extents.getY1(),
          extents.getWidth(), extents.getHeight());
    } else {
      // A null clip removes any clip from the graphics context.
      destG2D.setClip(dstClipOnSurface);
    }

    // Set anti aliasing.
    destG2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,

        dstPicture.getPolyEdge() == PolyEdge.Sharp ?
            RenderingHints.VALUE_ANTIALIAS_OFF :
            RenderingHints.VALUE_ANTIALIAS_ON);

    // Fill.
    destG2D.fill(shapeOnSurface);
    // The transform saved before painting is put back so later users of this shared graphics
    // context see it unchanged.
    destG2D.setTransform(origTransform);

    // This dirties the clip extents, or the drawable extents converted to the surface when there
    // is no clip.
    PictureComposeJ2D.dirtyPictureArea(dstPicture, dstClipOnSurface);
  }
}
