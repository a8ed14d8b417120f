package com.meldavex.rx.xserver.ddx.javami.models;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.XDirectColorModel;
import com.meldavex.rx.awtboot.XIndexColorModel;
import com.meldavex.rx.awtboot.XTrueColorModel;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.colormap.ColorBand;
import com.meldavex.rx.xserver.dix.colormap.ColorBandDirect;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.ColormapBaseIndexed;
import com.meldavex.rx.xserver.dix.colormap.DirectColorColormap;
import com.meldavex.rx.xserver.dix.colormap.IndexedEntry;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.colormap.XRGBAdapter;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.screen.InstalledColormap;
import com.meldavex.rx.xserver.dix.screen.InstalledColormapType;
import com.meldavex.rx.xserver.dix.structures.MaskAdapter;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * InstalledColormap for the Java/AWT DDX.  It has the added
 * ability to track its colors to keep an internally sync'd
 * ColorModel.
 *
 *
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public class InstalledColorModel extends InstalledColormap
{
   /**
    * Creates the default ColorModel for a given Visual.  This
    * consists of a "best guess" ColorModel having no links to
    * any of the Visual's backing Colormap.
    *
    * @param visual The visual for which to create a default ColorModel
    * @return A colormodel which may be used as an initial default color model
    */
   public static ColorModel createDefaultColorModel( @NotNull final Visual visual )
   {
      // The default model ignores any colormap contents. Indexed classes get a gray ramp, and
      // TrueColor and DirectColor get a fixed-mask model.
      switch (visual.getVisualClass())
      {
         case StaticGray:
         case StaticColor:
         case GrayScale:
         case PseudoColor:
         {
            // We need to cover all possible pixel values, to avoid running off the end of our Colormap.
            int maxEntries = visual.getMaxColormapEntries();
            byte reds[] = new byte[maxEntries];
            byte greens[] = new byte[maxEntries];
            byte blues[] = new byte[maxEntries];

            // We'll use a color band which provides maxcolors entries, and then scales them to appropriate depths.
            ColorBand band = new ColorBandDirect(visual.getDepth());
            for (int i = 0; i < maxEntries; i++)
            {
               // The same band value goes into all three components, so pixel i maps to a gray
               // level scaled to the visual's depth.
               byte value = (byte)XRGB.displayColor(band.getColor(i));

               // we use the same value for all colors, to give us a gray color ramp
               reds[i] = value;
               greens[i] = value;
               blues[i] = value;
            }
            return createIndexedColorModel(visual.getDepth(), maxEntries, reds, greens, blues);
         }

         case TrueColor:
         case DirectColor:
         {
            // Direct color model
            return createTrueColorModel(visual);
         }

         default:
         {
            throw new IllegalStateException("Unsupported VisualClass: " + visual.getVisualClass());
         }
      }
   }



   private static ColorModel createIndexedColorModel( final int depth, final int maxEntries, final byte[] reds, final byte[] greens, final byte[] blues )
   {
      return new XIndexColorModel(depth, maxEntries, reds, greens, blues, SampleModelHelper.INSTANCE);
   }


   private static ColorModel createTrueColorModel( final Visual visual )
   {
      return new XTrueColorModel(visual.getDepth(), visual.getRedMask(), visual.getGreenMask(), visual.getBlueMask(), visual.getAlphaMask(), false, SampleModelHelper.INSTANCE,
                                 DataBufferHelperAdapter.INSTANCE);
   }

   /** The platform-specific colormodel, possibly null */
   @Nullable
   protected transient ColorModel model;

   /** True if the colormap is dirty. */
   private transient boolean dirty;


   /**
    * Create a new InstalledColorModel.
    * @param _instInd The unique index of this InstalledColormap.
    * @param _type The type of this InstalledColormap.
    * @param _cmap The Colormap stored in this InstalledColormap.
    */
   public InstalledColorModel( final int _instInd, final InstalledColormapType _type,
                               final Colormap _cmap )
   {
      super(_instInd, _type, _cmap);
      // The model is built at construction, so a new instance starts clean rather than dirty.
      updateColorModel();
   }


   protected final void updateColorModel()
   {
      model = createColorModel();
      dirty = false;
   }


   protected final ColorModel createColorModel()
   {
      // Only the first colormap of this slot determines the model.
      final Colormap cmap = getFirstColormap();
      final Visual vis  = cmap.getVisual();

      ColorModel result;
      int depth = vis.getDepth();
      switch (vis.getVisualClass())
      {
         case StaticGray:
         case StaticColor:
         case GrayScale:
         case PseudoColor:
         {
            // Indexed model
            int byteSize = vis.getMaxColormapEntries();
            // Indexed visual classes must be backed by a ColormapBaseIndexed, and DirectColor
            // (below) by a DirectColorColormap; otherwise the cast throws.
            List<IndexedEntry> allocatedEntries = ((ColormapBaseIndexed)cmap).getAllocatedColors();
            result = createIndexedFromColors(depth, byteSize, allocatedEntries.toArray(new IndexedEntry[allocatedEntries.size()]));
            break;
         }
         // TrueColor is built from the visual's masks alone, so storing colors does not change it.
         case TrueColor:
         {
            result = createTrueColorModel(vis);
            break;
         }

         case DirectColor:
         {
            result = new XDirectColorModel((DirectColorColormap)cmap, MaskAdapter.INSTANCE, XRGBAdapter.INSTANCE, DataBufferHelperAdapter.INSTANCE, SampleModelHelper.INSTANCE);
            break;
         }
         default:
         {
            throw new IllegalStateException("unknown visual class");
         }
      }

      return result;
   }


   public static ColorModel createIndexedFromColors( final int _depth, final int _byteSize, final IndexedEntry[] _allocatedColors )
   {
      byte reds[] = new byte[_byteSize];
      byte greens[] = new byte[_byteSize];
      byte blues[] = new byte[_byteSize];
      // One bit per pixel, so the initial size rounds up to whole bytes; for example, 256 entries
      // give 32 bytes. BigInteger is immutable, so every setBit result is reassigned.
      BigInteger pixelsUsed = new BigInteger(new byte[(_byteSize + 7) / 8]);
      Set<Integer> colorsUsed = new HashSet<Integer>();

      for (IndexedEntry entry : _allocatedColors)
      {
         // find the next allocated color, and prep everything in
         // the XIndexColorModel
         int pixel = entry.pixel;
         pixelsUsed = pixelsUsed.setBit(pixel);
         colorsUsed.add(entry.color.getRGB());
         // entry.pixel must lie in [0, _byteSize), or the array store throws.
         reds[pixel] = ColormapManager.colorComponentByte(entry.color.getRed());
         greens[pixel] = ColormapManager.colorComponentByte(entry.color.getGreen());
         blues[pixel] = ColormapManager.colorComponentByte(entry.color.getBlue());
      }
      // Runs after all allocated entries are recorded, so generated colors can avoid every
      // allocated one.
      defaultUnallocatedPixels(_byteSize, reds, greens, blues, pixelsUsed, colorsUsed);
      return createIndexedColorModel(_depth, _byteSize, reds, greens, blues);
   }


   /**
    * Fills in the color components of the unallocated pixels of an indexed
    * Colormap in such a way that the colors are all unique and can be
    * looked up by color.
    *
    * @param nPixels Number of pixels to fill in
    * @param reds Array of red components for each pixel
    * @param greens Array of green components for each pixel
    * @param blues Array of blue components for each pixel
    * @param pixelsUsed BitMap of the pixels which have already been used
    * @param colorsUsed Set of colors used in the colormap
    */
   protected static void defaultUnallocatedPixels( final int nPixels, final byte[] reds, final byte[] greens, final byte[] blues, final BigInteger pixelsUsed, final Set<Integer> colorsUsed )
   {
      // The counters persist across pixels, so each generated color differs from earlier ones.
      // Free pixels get (1,0,0), then (1,1,0), (1,1,1), (2,1,1), and so on.
      int nextColor = 0;
      int red = 0;
      int green = 0;
      int blue = 0;
      int advanceWhich = 0;

      for (int i = 0; i < nPixels; i++)
      {
         // Allocated pixels keep the components already written for them.
         if (!pixelsUsed.testBit(i))
         {
            do
            {
               switch (advanceWhich)
               {
                  case 0:
                     red++;
                     advanceWhich++;
                     break;

                  case 1:
                     green++;
                     advanceWhich++;
                     break;

                  default:
                     blue++;
                     advanceWhich = 0;
                     break;
               }
               nextColor = (red << 16) | (green << 8) | blue;
            }
            while (colorsUsed.contains(nextColor));

            reds[i] = (byte)red;
            greens[i] = (byte)green;
            blues[i] = (byte)blue;
         }
      }
   }


   @Nullable
   public ColorModel getModel()
   {
      // The rebuild happens lazily on read, so a dirty slot never hands out its stale model.
      if (isDirty())
      {
         updateColorModel();
      }
      return model;
   }


   public boolean isDirty()
   {
      return dirty;
   }


   @Override
   public boolean equals( @Nullable final Object _o )
   {
      if (this == _o)
         return true;
      if (_o == null || getClass() != _o.getClass())
         return false;
      if (!super.equals(_o))
         return false;

      final InstalledColorModel that = (InstalledColorModel)_o;

      // Both sides are rebuilt before comparing, so equality reflects current colors. After this,
      // both dirty flags are false.
      if (dirty)
      {
         updateColorModel();
      }

      if (that.dirty)
      {
         that.updateColorModel();
      }

      if (dirty != that.dirty)
         return false;

      if (model != null ? !model.equals(that.model) : that.model != null)
         return false;

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + (model != null ? model.hashCode() : 0);
      result = 31 * result + (dirty ? 1 : 0);
      return result;
   }

   /**
    * Force an update of the ColorModel.
    */
   public void markDirty()
   {
      // Only sets the flag; the model is rebuilt at the next getModel or equals.
      dirty = true;
   }


   private void readObject( final ObjectInputStream in )
      throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
      // model and dirty are transient. Forcing dirty makes the first getModel after
      // deserialization rebuild the model.
      model = null;
      dirty = true;
   }
}
