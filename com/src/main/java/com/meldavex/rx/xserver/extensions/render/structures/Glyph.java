/*
 * Holds one glyph's metrics and raw image and turns them into a mask picture for glyph rendering.
 * getMask keeps two transient caches. The first, picture, is the raw image uploaded in the glyph
 * set's format. The second, pictureB, is a copy converted to another requested format. A request
 * is served from whichever cache already matches its screen and format; otherwise the image is
 * uploaded and, if needed, composited into a new picture of the requested format. Equality uses
 * the glyph set's XID, the glyph info and the image, never the caches.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHINFO;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForMasks;
import com.meldavex.rx.xserver.extensions.render.request.helper.IMaskObject;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Glyph implements IMaskObject {

   @NotNull
   private final GlyphSet glyphSet;
   @NotNull
   private final RawGLYPHINFO info;
   @NotNull
   private final ImageBuffer rawImage;

   /**
    * Cache of the raw image uploaded in the glyph set's format; it is rebuilt when a different
    * screen asks for it.
    */
   @OmitFromEqualsAndHashCode
   @Nullable
   private transient Picture picture;
   /**
    * Cache in the last requested format other than the glyph set's own; each new such request
    * replaces it.
    */
   @OmitFromEqualsAndHashCode
   @Nullable
   private transient Picture pictureB;

   public Glyph(@NotNull GlyphSet glyphSet, @NotNull RawGLYPHINFO info, @NotNull ImageBuffer rawImage) {
      this.glyphSet = glyphSet;
      this.info = info;
      this.rawImage = rawImage;
      initTransients();
   }

   private void initTransients() {
      picture = null;
      pictureB = null;
   }

   @NotNull
   public RawGLYPHINFO getInfo() {
      return info;
   }

   @Override
   public boolean equals(@Nullable Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
         return false;
      }
      Glyph that = (Glyph) obj;
      return glyphSet.getXID().equals(that.glyphSet.getXID()) &&
            info.equals(that.info) &&
            rawImage.equals(that.rawImage);
   }

   @Override
   public int hashCode() {
      int result = glyphSet.getXID().hashCode();
      result = 31 * result + info.hashCode();
      result = 31 * result + rawImage.hashCode();
      return result;
   }

   @NotNull
   @Override
   public Picture getMask(@NotNull IScreen screen, PolyEdge polyEdge, @Nullable IPictFormInfo pictFormat) {
      // A null format means the glyph set's own format.
      if (pictFormat == null) {
         pictFormat = getFormat();
      }
      //  Reuse a cached picture when it already fits the requested screen and format
      if (isMatchesRequest(pictureB, screen, pictFormat)) {
         assert pictureB != null;
         return pictureB;
      }

      if (isMatchesRequest(picture, screen, pictFormat)) {
         assert picture != null;
         return picture;
      }

      // When picture already exists on this screen but in another format, the upload is skipped
      // and only the conversion below runs.
      if ((picture == null) || !isScreenSame(picture, screen)) {
         Pixmap pixmap = screen.createPixmap(rawImage.getWidth(), rawImage.getHeight(), rawImage.getImageDepth(), true);
         GC gc = screen.getScratchGC(rawImage.getImageDepth());
         try {
            gc.addValidationAttribute(ValidationAttributes.ValidatePutImage);
            gc.validateGC(pixmap);
            // The raw data is written as a ZPixmap at the origin and fills the pixmap with the
            // image's own width, height and depth.
            gc.putImage(pixmap, 0, 0, rawImage.getWidth(), rawImage.getHeight(), 0, Imaging.ZPixmap, rawImage.getData());
         } finally {
            // The scratch GC is freed in finally even if validation or the image write fails.
            gc.freeScratchGC();
         }
         this.picture = new Picture(new PictureID(0), getFormat(), pixmap);
         // Component alpha is turned on unless the glyph set's format is alpha-only.
         this.picture.changeComponentAlpha(!getFormat().isAlphaOnly());
         if (isFormatSame(this.picture, pictFormat)) {
            return this.picture;
         }
      }

      Pixmap pixmapB = screen.createPixmap(rawImage.getWidth(), rawImage.getHeight(), pictFormat.getDepth(), true);
      pictureB = new Picture(new PictureID(0), pictFormat, pixmapB);
      pictureB.changeComponentAlpha(!getFormat().isAlphaOnly());
      // A Src composite over the whole pixmap copies picture into the requested format, converting
      // pixels rather than blending them.
      new CompositeRunnerForMasks(PictOp.Src, picture, null, pictureB, 0, 0, 0, 0, 0, 0, pixmapB.getWidth(), pixmapB.getHeight(), false).composite();
      return pictureB;
   }

   /**
    * Nothing is freed, because the returned pictures stay cached in this glyph for later requests.
    */
   @Override
   public void doneWithMask(Picture maskPic) {
   }

   @NotNull
   @Override
   public Box getMaskExtents() {
      // Example: info x=2, y=-10, width 8, height 12 gives Box(2, -10, 10, 2).
      return new Box(info.x, info.y, info.x + info.width, info.y + info.height);
   }

   @NotNull
   @Override
   public Shape getShape() {
      throw new IllegalStateException("Drawing glyphs via shape fills is not yet implemented");
   }

   @NotNull
   @Override
   public Box getShapeExtents() {
      throw new IllegalStateException("Drawing glyphs via shape fills is not yet implemented");
   }

   private static boolean isMatchesRequest(@Nullable Picture pict, @NotNull IScreen requestedScreen, IPictFormInfo requestedFormat) {
      return
            (pict != null) &&
                  isScreenSame(pict, requestedScreen) &&
                  isFormatSame(pict, requestedFormat);
   }

   private static boolean isScreenSame(@NotNull Picture pict, @NotNull IScreen requestedScreen) {
      // Screens are compared by their number, not by object identity.
      return pict.getDrawable().getScreen().getMyNum() == requestedScreen.getMyNum();
   }

   private static boolean isFormatSame(@NotNull Picture pict, IPictFormInfo requestedFormat) {
      return pict.getPictFormat().equals(requestedFormat);
   }

   @NotNull
   public IPictFormInfo getFormat() {
      return glyphSet.getFormat();
   }

   private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      initTransients();
   }

   private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
   }
}
