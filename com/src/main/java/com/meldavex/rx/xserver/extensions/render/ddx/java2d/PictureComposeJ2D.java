package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.BaseComposite;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.CompositeFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOpsCompose;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.RasterFormatException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the compose picture op for the Java2D x-server driver.
 */
public class PictureComposeJ2D implements IPictureOpsCompose {
  public static final Logger logger = LogManager.getLogger();
  
  /**
   * Shared by all instances so the warning for the RasterFormatException retry is logged at most
   * once; getAndSet lets only the first caller, even among concurrent ones, report it.
   */
  private static final AtomicBoolean workaroundReported = new AtomicBoolean(false);

  /** A flag indicating whether diagnostic reporting of the composite op operations is necessary */
  private static final boolean reportUsages = false;
  private static int composeCallCount = 0;
  private static final HashMap<String, Integer> composeMap = new HashMap<String, Integer>();

  protected final Picture dstPicture;
  @Nullable protected Region dstClipOnSurface;
  /**
   * Surface coordinates filled in by composeInit. The source offsets always include the surface
   * translation. The destination offsets include it only when that translation is nonzero.
   */
  protected int srcX;
  protected int srcY;
  protected int dstX;
  protected int dstY;

  public PictureComposeJ2D(Picture picture) {
    dstPicture = picture;
  }

  @Override
  public void validate(Set<PictureAttribute> stateChanges) {
    // Nothing to do.
  }

  /**
   * composeInit must run first: it realizes both surfaces in the tracker before the Graphics2D and
   * image are fetched. The operator is simplified before the unmultiplication test, because that
   * test looks for Src, which simplification can produce.
   */
  @Override
  public void compose(
      @NotNull Picture srcPicture, @NotNull PictOpComposite compositeOp,
      int sourceX, int sourceY, int destX, int destY, Region dstClip,
      @NotNull LockedSurfaceTracker tracker) {
    composeInit(srcPicture, sourceX, sourceY, destX, destY, dstClip, tracker);
    compositeOp = simplifiedCompositeOp(dstPicture, compositeOp);
    ColorModel dstColorModel = dstPicture.getPictFormat().getColorModel(false);
    java.awt.Graphics2D destG2D = dstPicture.getDrawable().getDDXDrawable().getGraphics2D(
        dstColorModel);
    
    AffineTransform origTransform = destG2D.getTransform();

    // For example, 'In' onto a destination without alpha has become Src by now, so the source
    // color model is requested with unmultiplication avoided.
    boolean avoidSrcUnmultiplication = isAvoidSrcUnmultiplication(compositeOp,
        dstPicture);
    
    ColorModel srcColorModel = srcPicture.getPictFormat().getColorModel(
        avoidSrcUnmultiplication);
    
    Image srcImage = srcPicture.getDrawable().getDDXDrawable().getImage(srcColorModel);
    
    destG2D.setComposite(compositeOp.getComposite());
    
    // Set clip.
    if (dstClipOnSurface != null && !dstClipOnSurface.hasRects()) {
      Box extents = dstClipOnSurface.getExtents();
      destG2D.setClip(
          extents.getX1(), extents.getY1(),
          extents.getWidth(), extents.getHeight());
    } else {
      destG2D.setClip(dstClipOnSurface);
    }

    // Set anti aliasing.
    destG2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        
        dstPicture.getPolyEdge() == PolyEdge.Sharp ?
            RenderingHints.VALUE_ANTIALIAS_OFF :
            RenderingHints.VALUE_ANTIALIAS_ON);
    
    AffineTransform transform = CompositeUtil.getTranslateTransform(srcX, srcY, dstX, dstY);
    
    try {
      destG2D.drawImage(srcImage, transform, null);
    } catch (RasterFormatException e) {
      // Sun bug 6775390 can cause the operation to fail when multiple clip rectangles
      // are available; if this occurs and the composite is a standard composite,
      // retry the operation with 'Over'.
      if (dstClipOnSurface != null && dstClipOnSurface.getNumRects() > 1 &&
          (compositeOp.getComposite() instanceof BaseComposite)) {
        if (!workaroundReported.getAndSet(true)) {
          // Warn only once; later occurrences use the workaround silently.
          logger.warn("Sun bug 6775390 prevents a Render operation from completing; " +
              "switching operator to 'Over'", e);
        }

        destG2D.setComposite(AlphaComposite.SrcOver);
        destG2D.drawImage(srcImage, transform, null);
      } else {
        throw e;
      }
    }

    // Reached only when drawing completes without an exception escaping.
    destG2D.setTransform(origTransform);

    // The dirty area is the bounding box of the clip, not the bounds of the drawn image.
    dirtyPictureArea(dstPicture, dstClipOnSurface);
  }

  /**
   * Example with a destination translation of (100, 40): dx 5 becomes 105, and a clip box
   * (0,0)-(20,20) becomes (100,40)-(120,60). With that translation a null clip is replaced by the
   * translated drawable extents, so dstClipOnSurface is non-null. With a zero translation the
   * clip, which may be null, is kept as given.
   */
  protected void composeInit(
      @NotNull Picture srcPicture, int sx, int sy, int dx, int dy,
      @Nullable Region dstClip, @NotNull LockedSurfaceTracker tracker) {
    srcX = sx;
    srcY = sy;
    dstX = dx;
    dstY = dy;
    
    /*
     * In the event of a picture utilizing an offscreen surface,
     * realize that surface in the tracker. This allows the graphics context
     * to be obtained reliably later.
     */
    tracker.getSurface(dstPicture);
    tracker.getSurface(srcPicture);

    // Compute source and destination coordinates on the surfaces.
    Point translation = getSurfaceTranslation(srcPicture); 
    srcX += translation.x;
    srcY += translation.y;
    translation = getSurfaceTranslation(dstPicture);
    
    // This simplification in placement of the clip will work only if the destination
    // translation is considered; if a clip region offset is possible without a translated
    // destination picture (unlikely), an interim surface will need to be created to properly
    // align the picture and clipping rectangle.
    if (translation.x == 0 && translation.y == 0) {
      dstClipOnSurface = dstClip;
    } else {
      dstX += translation.x;
      dstY += translation.y;
      RegionWriter temp = dstClip == null ?
          RegionFactory.getInstance().createRegionWriter(dstPicture.getDrawable().getDrawableExtents()) :
          RegionFactory.getInstance().createRegionWriter(dstClip);

      temp.translate(translation.x, translation.y);

      dstClipOnSurface = temp;
    }
  }
  
  /**
   * Marks the destination picture as dirty, based on the (optional) clip.
   *
   * @param dstPicture the destination picture being modified
   * @param dstClipOnSurface an optional clip in surface coordinates
   */
  static void dirtyPictureArea(@NotNull Picture dstPicture, @Nullable Region dstClipOnSurface) {
    // A null clip dirties the whole drawable extents converted to surface coordinates. A given
    // clip must already be in surface coordinates. Only its bounding box is dirtied.
    Drawable dstDrawable = dstPicture.getDrawable();
    IDDXDrawable dstSurface = dstDrawable.getDDXDrawable();
    
    // Without a clip, dirty the drawable's extents converted to the surface.
    Box dirtyExtents = dstClipOnSurface == null ?
        dstSurface.convertBoxToSurface(dstDrawable.getDrawableExtents()) :
          dstClipOnSurface.getExtents();
    
    dstSurface.dirtyBox(dirtyExtents);
  }

  /**
   * Simplifies the composite operator for the destination picture: 'In' on a
   * destination without alpha and without component alpha becomes 'Src'.
   *
   * @param dstPicture the destination picture for which simplifications need to
   *        be considered
   * @param compositeOp the basic operator; if possible, this operator will be
   *        used to construct the basis of the returned composite operator
   * @return an appropriate simplified composite operator
   */
  @NotNull
  static PictOpComposite simplifiedCompositeOp(
      @NotNull Picture dstPicture, @NotNull PictOpComposite compositeOp) {
    // Without destination alpha, the destination alpha counts as 1, so 'In' yields the source
    // unchanged, which is what Src does. Component alpha is excluded from this reduction.
    return compositeOp.getPictOp() == PictOp.In &&
        !dstPicture.getPictFormat().isAlphaPresent() &&
        !dstPicture.isComponentAlphaEnabled() ?
            CompositeFactory.build(PictOp.Src) : compositeOp;
  }

  /**
   * Returns the surface location for the provided picture. This handles the case of
   * ordinary surfaces being used as pictures (generally root or window surfaces) and
   * surfaces that are actually scratch surfaces
   * @param pict the picture being analyzed for populating a source location
   * @return the translation from the picture coordinates to the surface
   */
  public static Point getSurfaceTranslation(@NotNull Picture pict) {
    return pict.getDrawable().getSurfaceTranslation();
  }

  /**
   * Determines whether the color channel avoids unmultiplying when the destination picture
   * does not have an alpha channel present.
   * @param compositeOp the composite operator being employed
   * @param dstPicture the final destination picture
   * @return true if color channels should not perform the un-multiplication step; otherwise,
   * false
   */
  public static boolean isAvoidSrcUnmultiplication(
      @NotNull PictOpComposite compositeOp, @NotNull Picture dstPicture) {
    // Only Src onto a destination without alpha qualifies. The result selects the source color
    // model or texture variant.
    return compositeOp.getPictOp() == PictOp.Src &&
        !dstPicture.getPictFormat().isAlphaPresent();
  }
}
