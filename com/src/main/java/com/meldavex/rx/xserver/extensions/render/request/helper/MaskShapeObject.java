/*
 * Turns a shape supplied by a subclass through getShape into an alpha mask picture whose origin is
 * the shape's own top-left corner. The constructor records the shape's bounding box and that
 * corner. getMaskExtents and getMaskShape lazily build copies shifted by the corner and cache them
 * in transient fields. getMask rasterises the shifted shape into a new pixmap sized to the
 * extents, and doneWithMask destroys that pixmap, so each getMask call should be paired with one
 * doneWithMask.
 */
package com.meldavex.rx.xserver.extensions.render.request.helper;

import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MaskShapeObject implements IMaskObject {

   /**
    * Origin of the shape's bounding box; each mask coordinate is the shape coordinate minus this
    * point.
    */
   protected final int x, y;
   @NotNull
   protected final Box shapeExtents;

   /**
    * Lazily built caches, cleared on construction and after deserialisation, then rebuilt on first
    * use.
    */
   @Nullable
   protected transient Box maskExtents;
   @Nullable
   protected transient Path2D.Float fillShape;
   @Nullable
   protected transient Path2D.Float maskShape;

   public MaskShapeObject(@NotNull Box shapeExtents) {
      //  Figure out the MASK's location upon the INPUT shape.
      x = shapeExtents.getX1();
      y = shapeExtents.getY1();

      this.shapeExtents = shapeExtents;
      initTransients();
   }

   private void initTransients() {
      maskExtents = null;
      fillShape = null;
      maskShape = null;
   }

   @NotNull
   public final Box getMaskExtents() {
      // Example: shape extents from (10,20) to (50,60) give x=10, y=20 and mask extents (0,0) to
      // (40,40), matching the pixmap size getMask allocates.
      if (maskExtents == null) {
         BoxWriter temp = new BoxWriter(shapeExtents);
         temp.translate(-x, -y);
         maskExtents = temp;
      }
      return maskExtents;
   }

   @Nullable
   protected final Shape getMaskShape() {
      if (maskShape == null) {
         // The translated copy is cached, so a later change in what getShape returns is not seen
         // here.
         maskShape = new Path2D.Float(getShape(), AffineTransform.getTranslateInstance(-x, -y));
      }
      return maskShape;
   }

   @NotNull
   public final Box getShapeExtents() {
      return shapeExtents;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
         return false;
      }
      MaskShapeObject that = (MaskShapeObject) obj;
      return x == that.x &&
            y == that.y &&
            shapeExtents.equals(that.shapeExtents) &&
            (fillShape != null ? fillShape.equals(that.fillShape) : that.fillShape == null) &&
            (maskExtents != null ? maskExtents.equals(that.maskExtents) : that.maskExtents == null) &&
            (maskShape != null ? maskShape.equals(that.maskShape) : that.maskShape == null);
   }

   @Override
   public int hashCode() {
      int result = x;
      result = 31 * result + y;
      result = 31 * result + shapeExtents.hashCode();
      result = 31 * result + (maskExtents != null ? maskExtents.hashCode() : 0);
      result = 31 * result + (fillShape != null ? fillShape.hashCode() : 0);
      result = 31 * result + (maskShape != null ? maskShape.hashCode() : 0);
      return result;
   }

   @NotNull
   public final Picture getMask(@NotNull IScreen screen, PolyEdge polyEdge, @Nullable IPictFormInfo pictFormat) {
      // A null format falls back to the render extension's A8 format; the pixmap depth follows
      // whichever format is used.
      IPictFormInfo myPictFormat = (pictFormat == null) ? screen.getServer().getExtensionManager().getRenderExtension().getA8Format() : pictFormat;
      Pixmap pixmap = screen.createPixmap(
            shapeExtents.getWidth(), shapeExtents.getHeight(), myPictFormat.getDepth(), false);
      Picture tmp = new Picture(new PictureID(0), myPictFormat, pixmap);
      // The drawing surface is acquired before getGraphics2D and released in finally, so a failed
      // fill does not leave it held.
      pixmap.getDDXDrawable().acquireDrawingSurface();
      try {
         Graphics2D destG2D = pixmap.getDDXDrawable().getGraphics2D(null);
         destG2D.setPaint(Color.BLACK);
         // The Src composite writes the shape's coverage directly instead of blending with the new
         // pixmap's contents.
         destG2D.setComposite(AlphaComposite.Src);
         // Sharp edges turn antialiasing off so coverage is all or nothing; any other edge mode
         // gives fractional coverage along the boundary.
         destG2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, (polyEdge == PolyEdge.Sharp) ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
         destG2D.fill(getMaskShape());
      } finally {
         pixmap.getDDXDrawable().releaseDrawingSurface();
      }
      return tmp;
   }

   /**
    * Destroys the pixmap that getMask created; the picture's drawable must be a Pixmap or the cast
    * fails.
    */
   public final void doneWithMask(@NotNull Picture maskPic) {
      maskPic.getDrawable().getScreen().destroyPixmap((Pixmap) maskPic.getDrawable());
   }

   private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
      // Only x, y and shapeExtents come from the stream; the caches are reset so they are rebuilt
      // lazily.
      in.defaultReadObject();
      initTransients();
   }

   private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
   }
}
