/*
 * Reads, builds, renders, compares and writes X Window Dump images. An instance holds a header, a
 * color item array sized by the header's color count, and the raw image bytes. These are read in
 * that order from a file or stream, or built from a geometry reply, a visual and a GetImage
 * request/reply pair. getImage turns the bytes into a BufferedImage once, through an image buffer,
 * a surface buffer and a color model chosen by visual class, and keeps it for later calls.
 * compareImage renders two images and marks the pixels that differ in a one-bit bitmap file;
 * saveAs and saveAsBytes write the three parts back in read order.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.awtboot.XIndexColorModel;
import com.meldavex.rx.awtboot.XTrueColorModel;
import com.meldavex.rx.identifiable.definition.ColormapPolicyType;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.FileUtils;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferXYPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.models.DataBufferHelperAdapter;
import com.meldavex.rx.xserver.ddx.javami.models.InstalledColorModel;
import com.meldavex.rx.xserver.ddx.javami.models.SampleModelHelper;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;
import com.meldavex.rx.xserver.extensions.render.CubeGrayCounts;
import com.meldavex.rx.xserver.extensions.render.RenderExtension;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class X11WDFile
{

  /**
   * A convenient reusable empty array.
   */
  @NotNull
  public static final X11WDColorItem[] NO_XWD_COLOR_ITEMS = new X11WDColorItem[0];
  /**
   * This is the typical file extension used for XWD files.
   * It includes the preceding dot.
   */
  public static final String EXTENSION = ".xwd";
  /**
   * Decoded header; its counts and sizes decide how many color items and image bytes are read and
   * how the pixels are interpreted.
   */
  @NotNull
  public final X11WDHeader header;
  /**
   * One entry per header color count, in file order; the capture constructor stores the caller's
   * array as given.
   */
  public final X11WDColorItem[] colorItems;
  /**
   * Raw pixel data, bytesPerLine times imageHeight bytes when read from a file, or the GetImage
   * reply buffer when captured.
   */
  protected final byte[] imageBytes;
  /**
   * Filled by the first getImage call and reused afterwards; left out of equals and hashCode, so
   * rendering an instance does not change its equality.
   */
  @Nullable
  @OmitFromEqualsAndHashCode
  private BufferedImage image = null;

  /**
   * An IOException while closing is ignored in the finally block, so it cannot replace an
   * exception thrown while reading.
   */
  public X11WDFile(String pathName)
      throws IOException
  {
    FileInputStream stream = new FileInputStream(new File(pathName));
    FileChannel channel = stream.getChannel();
    try
    {
      IXByteBufferFactory factory = new ChannelXByteBufferFactory(channel);
      header = new X11WDHeader(factory);
      // The array must exist before readColorItems fills it by index; checkedSize turns a negative
      // or oversized count into an IOException instead of an array allocation failure.
      colorItems = new X11WDColorItem[checkedSize(header.nColors.value, "color map")];
      readColorItems(factory);
      imageBytes = readImage(factory);
    }
    finally
    {
      try
      {
        channel.close();
        stream.close();
      }
      catch (IOException e)
      {
        // nothing to do here
      }
    }
  }

  /**
   * Same read sequence as the path constructor over any InputStream; the stream is not closed
   * here, so the caller keeps ownership of it.
   */
  public X11WDFile(InputStream stream)
      throws IOException
  {
    IXByteBufferFactory factory = new InputStreamXByteBufferFactory(stream);
    header = new X11WDHeader(factory);
    colorItems = new X11WDColorItem[checkedSize(header.nColors.value, "color map")];
    readColorItems(factory);
    imageBytes = readImage(factory);
  }

  /**
   * Each build consumes the next item's bytes from the factory, so this must run after the header
   * is read and before readImage.
   */
  private void readColorItems(IXByteBufferFactory factory)
      throws IOException
  {
    for (int i = 0; i < colorItems.length; i++)
    {
      colorItems[i] = X11WDColorItem.build(factory);
    }
  }

  private byte[] readImage(IXByteBufferFactory factory)
      throws IOException
  {
    // The product is computed as a long, so 70000 bytes per line times 40000 lines (2,800,000,000)
    // is rejected as too large instead of wrapping to a negative int.
    return factory.buildBytes(checkedSize((long) header.bytesPerLine.value * header.imageHeight.value, "image"), "image");
  }

  /**
   * Converts a header-derived size to an array length; anything outside 0 to Integer.MAX_VALUE
   * becomes an IOException that names what was being sized.
   */
  private static int checkedSize(long size, String what)
      throws IOException
  {
    if (size < 0 || size > Integer.MAX_VALUE)
    {
      throw new IOException("Invalid " + what + " size in XWD header: " + size);
    }
    return (int) size;
  }

  /**
   * Format, depth, size and drawable ID come from the GetImage request and reply, the left pad is
   * 0, and the pixel bytes are the reply buffer.
   */
  public X11WDFile(IImageFormats serverFormats, RawGetGeometryReply geomReply, RawVISUAL visual, X11WDColorItem[] colorItems, RawGetImageRequest getRequest, RawGetImageReply getReply)
  {
    this
    (
      serverFormats,
      geomReply,
      visual,
      colorItems,
      getRequest.formatValue,
      getReply.depth,
      getRequest.width,
      getRequest.height,
      0,
      getRequest.drawableID.toString(),
      getReply.buf
    );
  }

  /**
   * Layout fields (byte order, scanline unit and pad, bit order, bits per pixel, stride) are
   * derived from the server formats for the given depth, visual fields from the visual, and window
   * fields from the geometry reply.
   */
  private X11WDFile(IImageFormats serverFormats, RawGetGeometryReply geomReply, RawVISUAL visual, X11WDColorItem[] colorItems, int imageFormat, int imageDepth, int imageWidth, int imageHeight, int imageLeftPad, String windowName, byte[] imageBytes)
  {
    // Negative window positions are clamped, so a window at x = -20 is recorded at 0.
    header = new X11WDHeader
    (
      imageFormat,
      imageDepth,
      imageWidth,
      imageHeight,
      imageLeftPad,
      serverFormats.getImageByteOrder().ordinal(),
      serverFormats.getBitmapScanlineUnit(),
      serverFormats.getBitmapBitOrder().ordinal(),
      serverFormats.getBitmapScanlinePad(),
      serverFormats.bitsPerPixel(imageDepth),
      serverFormats.stride(imageWidth, imageDepth),
      visual.visualClass,
      visual.redMask,
      visual.greenMask,
      visual.blueMask,
      visual.bitsPerRGBValue,
      visual.maxColormapEntries,
      colorItems.length,
      geomReply.drawableWidth,
      geomReply.drawableHeight,
      Math.max(0, geomReply.x),
      Math.max(0, geomReply.y),
      geomReply.borderWidth,
      windowName
    );

    // Both arrays are kept by reference, so later changes to the caller's arrays show up in this
    // file.
    this.colorItems = colorItems;
    this.imageBytes = imageBytes;
  }

  /**
   * Get a BufferedImage from this file.
   * <b>Note:</b> this method will not "round-trip", which means that the resulting BufferedImage cannot
   * be saved to a file that is identical to the one read.
   *
   * @return The buffered image.
   * @throws IllegalArgumentException if the image format or visual class is not supported
   */
  @Nullable
  public BufferedImage getImage()
  {
    if (image == null)
    {
      ImageBuffer imageBuffer;
      // The XY constructor takes width before height, while the Z constructor takes depth first;
      // keep the argument orders distinct when editing.
      if (header.imageFormat == Imaging.XYBitmap)
      {
        imageBuffer = new ImageBufferXYPixmap
        (
          header,
          header.imageWidth.value,
          header.imageHeight.value,
          header.imageDepth.value,
          imageBytes
        );
      }
      else if (header.imageFormat == Imaging.XYPixmap)
      {
        // TODO: add support for XYPixmap format
        throw new IllegalArgumentException("XYPixmap support is not yet implemented");
      }
      else
      {
        // Any format other than the two XY formats is treated as ZPixmap.
        imageBuffer = new ImageBufferZPixmap
        (
          header,
          header.imageDepth.value,
          header.imageWidth.value,
          header.imageHeight.value,
          imageBytes
        );
      }

      ISurfaceBuffer surfaceBuffer = SurfaceBuffer.factory(imageBuffer);

      // transfer the pixels from the image data to the raster
      PixelSpec sampleModelData = header.getSampleModelData();
      // The raster is created from the color model so that its band layout matches what
      // transferPixelsToSamples writes and what BufferedImage requires.
      ColorModel colorModel = buildColorModel(sampleModelData);
      WritableRaster raster = colorModel.createCompatibleWritableRaster(header.imageWidth.value, header.imageHeight.value);
      transferPixelsToSamples(surfaceBuffer, sampleModelData, raster);
      image = new BufferedImage(colorModel, raster, false, null);
    }

    return image;
  }

  /**
   * PseudoColor uses this file's color items, StaticColor and StaticGray build a fixed palette,
   * and TrueColor uses the masks from the header's pixel spec; every other visual class throws.
   */
  private ColorModel buildColorModel(PixelSpec sampleModelData)
  {
    ColorModel result;
    switch (header.visualClass)
    {
      case PseudoColor:
        result = InstalledColorModel.createIndexedFromColors(header.imageDepth.value, header.maxColormapEntries.value, colorItems);
        break;
      case StaticColor:
        result = createStaticIndexedColorModel(true);
        break;
      case StaticGray:
        result = createStaticIndexedColorModel(false);
        break;
      case TrueColor:
        result = new XTrueColorModel(header.imageDepth.value, sampleModelData.getRedMask(), sampleModelData.getGreenMask(), sampleModelData.getBlueMask(), sampleModelData.getAlphaMask(), false, SampleModelHelper.INSTANCE, DataBufferHelperAdapter.INSTANCE);
        break;
      default:
        throw new IllegalArgumentException("Unsupported VisualClass: " + header.visualClass);
    }
    return result;
  }

  private ColorModel createStaticIndexedColorModel(boolean colored)
  {
    // The palette covers every pixel value of the depth, e.g. depth 8 gives 256 entries; entries
    // not reached by the cube or gray loops stay zero, meaning black.
    int maxEntries = 1 << header.imageDepth.value;
    CubeGrayCounts counts = RenderExtension.computeCubeAndGrayCounts(maxEntries, colored, ColormapPolicyType.ALL);
    byte[] reds = new byte[maxEntries];
    byte[] greens = new byte[maxEntries];
    byte[] blues = new byte[maxEntries];
    int pixel = 0;

    // fill in the cube entries
    for (int red = 0; red < counts.cube; red++)
    {
      int xRed = counts.getColorIntensity(red);
      for (int green = 0; green < counts.cube; green++)
      {
        int xGreen = counts.getColorIntensity(green);
        for (int blue = 0; blue < counts.cube; blue++)
        {
          int xBlue = counts.getColorIntensity(blue);
          // Entries go red-major with blue varying fastest, so the index is (r*cube + g)*cube + b;
          // with a cube of 6, r=1, g=2, b=3 gives 36+12+3 = 51.
          reds[pixel] = (byte) XRGB.displayColor(xRed);
          greens[pixel] = (byte) XRGB.displayColor(xGreen);
          blues[pixel] = (byte) XRGB.displayColor(xBlue);
          ++pixel;
        }
      }
    }
    int cubeCount = pixel;

    // fill the rest with grays
    for (int gray = 0; gray < counts.gray; gray++)
    {
      // Grays already present in the cube are skipped, so each gray level appears once after the
      // cube entries.
      if (!counts.isGrayInCube(gray))
      {
        int xRed = counts.getGrayIntensity(gray);
        reds[pixel] = (byte) XRGB.displayColor(xRed);
        // A gray entry uses the same byte for all three channels.
        greens[pixel] = reds[pixel];
        blues[pixel] = reds[pixel];
        ++pixel;
      }
    }

    return new XIndexColorModel(header.imageDepth.value, maxEntries, reds, greens, blues, SampleModelHelper.INSTANCE);
  }

  /**
   * Each row starts at the index of point (0, y) and advances by one per x, relying on the pixels
   * of a row being consecutive in the surface buffer.
   */
  private void transferPixelsToSamples(ISurfaceBuffer surfaceBuffer, PixelSpec sampleModelData, WritableRaster raster)
  {
    int[] samples = new int[4];
    boolean isIndexed = sampleModelData.isIndexed();

    for (int y = 0; y < header.imageHeight.value; y++)
    {
      for (int x = 0, pixelIndex = surfaceBuffer.getPixelIndexForPoint(0, y); x < header.imageWidth.value; x++, pixelIndex++)
      {
        int pixel = surfaceBuffer.getPixel(pixelIndex);

        if (isIndexed)
        {
          // For an indexed model the pixel value is the palette index placed in band 0; setPixel
          // reads as many samples as the raster has bands.
          samples[0] = pixel;
        }
        else
        {
          // Each channel is masked and then shifted down, e.g. mask 0xFF0000 with shift 16 turns
          // pixel 0x123456 into red 0x12.
          samples[0] = (pixel & sampleModelData.getRedMask()) >>> sampleModelData.getRedShift();
          samples[1] = (pixel & sampleModelData.getGreenMask()) >>> sampleModelData.getGreenShift();
          samples[2] = (pixel & sampleModelData.getBlueMask()) >>> sampleModelData.getBlueShift();
          samples[3] = (pixel & sampleModelData.getAlphaMask()) >>> sampleModelData.getAlphaShift();
        }
        raster.setPixel(x, y, samples);
      }
    }
  }

  @Override
  public boolean equals(@Nullable Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    X11WDFile that = (X11WDFile) obj;

    // Color items and image bytes are compared element by element; the cached image is ignored.
    return header.equals(that.header) && Arrays.equals(colorItems, that.colorItems) && Arrays.equals(imageBytes, that.imageBytes);
  }

  @Override
  public int hashCode()
  {
    // Combines the same three parts equals compares, so equal files hash alike.
    int result = header.hashCode();
    result = 31 * result + Arrays.hashCode(colorItems);
    result = 31 * result + Arrays.hashCode(imageBytes);
    return result;
  }

  public XByteBuffer imageToXByteBuffer()
  {
    // A fresh buffer receives a copy of the bytes and is flipped so it reads from position 0.
    XByteBuffer buffer = XWDBufferFactory.create(imageBytes.length);
    buffer.put(imageBytes);
    buffer.flip();
    return buffer;
  }

  /**
   * Compare this file's image to another file's image.
   * The returned file contains a bitmap marking every pixel location where the two images differ.
   * The bitmap is as large as the larger width and height of both images; locations covered by only one
   * of the images are always marked.
   *
   * @param other the other file
   * @return an X11WD bitmap of the differing pixels, or {@code null} if there are no differences.
   */
  @Nullable
  public X11WDFile compareImage(X11WDFile other)
  {
    // The bitmap covers the larger extent; 100x50 against 80x60 gives 100x60, and every point with
    // x >= 80 or y >= 50 is marked.
    int width = Math.max(header.imageWidth.value, other.header.imageWidth.value);
    int height = Math.max(header.imageHeight.value, other.header.imageHeight.value);

    // set up the bitmap so it covers both images, and wrap it in a file sharing its data
    ImageBuffer imageBuffer = new ImageBufferXYPixmap(header, width, height, 1);
    // The result file is built on this same byte array, so marks written through the surface
    // buffer become the result's image bytes.
    byte[] bytes = imageBuffer.getData();
    ISurfaceBuffer surfaceBuffer = SurfaceBuffer.factory(imageBuffer);
    // The result is a one-bit XYBitmap with a StaticGray visual and no color items.
    X11WDFile result = new X11WDFile
    (
      header,
      new RawGetGeometryReply(0, 0L, 1, new RawWINDOW(0), 0, 0, width, height, 0),
      new RawVISUAL(new RawVISUALID(0), VisualClass.StaticGray.ordinal(), 8, 2, 0, 0, 0),
      NO_XWD_COLOR_ITEMS,
      Imaging.XYBitmap.ordinal(),
      1,
      width,
      height,
      0,
      "",
      bytes
    );

    // build an RGB array for each image and compare the colors of each
    boolean anyDifferent = false;
    int minWidth = Math.min(header.imageWidth.value, other.header.imageWidth.value);
    int minHeight = Math.min(header.imageHeight.value, other.header.imageHeight.value);
    // Both images are rendered, which throws IllegalArgumentException if either one's format or
    // visual class is unsupported.
    BufferedImage myImage = getImage(), otherImage = other.getImage();
    int[] myColors = myImage.getRGB(0, 0, myImage.getWidth(), myImage.getHeight(), null, 0, myImage.getWidth());
    int[] otherColors = otherImage.getRGB(0, 0, otherImage.getWidth(), otherImage.getHeight(), null, 0, otherImage.getWidth());
    for (int y = 0; y < height; y++)
    {
      // getRGB returns rows back to back with a scan size equal to each image's width, so every
      // row starts at y times that image's own width.
      for (int x = 0, myColorIndex = y* myImage.getWidth(), otherColorIndex = y*otherImage.getWidth(); x < width; x++, myColorIndex++, otherColorIndex++)
      {
        // Because || stops at the first true test, the color arrays are read only when x and y lie
        // inside both images.
        if (x >= minWidth || y >= minHeight || myColors[myColorIndex] != otherColors[otherColorIndex])
        {
          // putPixel takes only a value, so it relies on the getPixel call at this point's index
          // just before it; keep the two calls together and in this order.
          surfaceBuffer.getPixel(surfaceBuffer.getPixelIndexForPoint(x, y));
          surfaceBuffer.putPixel(1);
          anyDifferent = true;
        }
      }
    }

    // Runs once after all marks are written and before the result, which shares the buffer's
    // bytes, is returned.
    surfaceBuffer.flushCache();
    // Null means the sizes match and every pixel has the same RGB value.
    return anyDifferent ? result : null;
  }

  /**
   * Save this image to the given file.
   *
   * @param pathName the pathname of the file to save to.  This must not already exist.
   */
  public void saveAs(String pathName)
      throws IOException
  {
    File file = new File(pathName);
    // An existing file stops the save before any directory is created or any byte is written.
    if (file.exists())
    {
      throw new IOException("The file already exists: " + pathName);
    }
    FileUtils.createDir(file);

    FileOutputStream stream = new FileOutputStream(file);
    FileChannel channel = stream.getChannel();
    try
    {
      // Writes header, then color items, then image bytes: the order the constructors read them.
      header.toXByteBuffer().get(channel);
      for (X11WDColorItem colorItem : colorItems)
      {
        colorItem.toXByteBuffer().get(channel);
      }
      imageToXByteBuffer().get(channel);
    }
    finally
    {
      try
      {
        channel.close();
        stream.close();
      }
      catch (IOException e)
      {
        // nothing to do here
      }
    }
  }

  /**
   * Save this object to a byte array and return that array.
   *
   * @return this object as a byte array
   * @throws IOException if there is an error writing to the byte array
   */
  public byte[] saveAsBytes()
      throws IOException
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    // Writes the same three parts as saveAs, in the same order, into memory.
    outputStream.write(header.toXByteBuffer().getBuffer().array());
    for (X11WDColorItem colorItem : colorItems)
    {
      outputStream.write(colorItem.toXByteBuffer().getBuffer().array());
    }
    outputStream.write(imageToXByteBuffer().getBuffer().array());
    return outputStream.toByteArray();
  }

}
