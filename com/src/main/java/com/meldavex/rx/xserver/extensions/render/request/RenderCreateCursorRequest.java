/*
 * Handles the Render CreateCursor request: it checks the negotiated version, the new cursor id,
 * the source picture and the hotspot, then builds a cursor and registers it as a client resource.
 * Normally the picture is wrapped as a full-color cursor image at the server's best cursor size.
 * When the force-core-cursors property is set, the picture is instead reduced to a two-color core
 * cursor. That reduction composites to ARGB32 if needed, collects up to three distinct opaque
 * colors, and then writes 1-bit source and mask bitmaps while the ARGB surface is held acquired.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateCursorRequest;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.cursor.CursorUtil;
import com.meldavex.rx.xserver.dix.request.CreateCursorRequest;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.cursor.RenderCursorImage;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForMasks;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RenderCreateCursorRequest extends RenderExtensionRequest<RawRenderCreateCursorRequest>
  {
  /**
   * Read once when the class loads, so the setting applies to every request for the life of the
   * process.
   */
  private static final boolean FORCE_CORE_CURSORS = SystemProperties.ForceCoreCursors.isTrue();

  @NotNull
  private final CURSOR cid;
  @NotNull
  private final PICTURE picture;

  // Ordered dither pattern to transform 8-bit alpha into 1-bit A-plane of the cursor mask
  // The transparency level is mapped to the range [0..DITHER_SIZE]
  // The alpha pattern is 2x2 and the dimension is in DITHER_DIM
  // The range returned by the dither pattern below is from 1-4
  private static final int DITHER_DIM = 2;
  /**
   * Indexed by y & 1 and x & 1, which wraps correctly only because DITHER_DIM is a power of two.
   */
  @NotNull
  private static final int[][] ORDERED_DITHER =
    {{1, 3},
      {4, 2}};
  /**
   * Alpha scaled by 5 lands in 0..5, which is compared against thresholds 1..4. Alpha 255 gives
   * (1275+127)/255 = 5, so it always passes the mask. Alpha 0 gives 0, so it never does.
   */
  private static final int DITHER_SIZE = 5;

  public RenderCreateCursorRequest(final Client client, @NotNull  final RawRenderCreateCursorRequest rawRequest)
    {
    super(client, rawRequest);
    // Both ids are only wrapped here; they are validated later in runRequest.
    this.cid = new CURSOR(this, rawRequest.cursor);
    this.picture = new PICTURE(this, rawRequest.source);
    }

  @Override
  public boolean equals(final Object o)
    {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;
    if (!super.equals(o)) return false;

    final RenderCreateCursorRequest that = (RenderCreateCursorRequest) o;

    if (!cid.equals(that.cid)) return false;
    if (!picture.equals(that.picture)) return false;

    return true;
    }

  /**
   * Combines the same two ids that equals compares, keeping hashCode consistent with equals.
   */
  @Override
  public int hashCode()
    {
    int result = super.hashCode();
    result = 31 * result + cid.hashCode();
    result = 31 * result + picture.hashCode();
    return result;
    }

  @Override
  public void runRequest() throws ErrorException
    {
    validateNegotiatedVersion(0, 5);
    // The id is checked before any cursor is built, so a bad id raises an error without allocating
    // anything.
    assertLegalNewResource(cid.getValue());

    final Picture vPicture = picture.validateAsDrawable();

    // The hotspot is checked against the drawable's width and height; the character names the
    // axis.
    CreateCursorRequest.editCoordinate(raw.x, vPicture.getDrawable().getWidth(), 'X');
    CreateCursorRequest.editCoordinate(raw.y, vPicture.getDrawable().getHeight(), 'Y');

    // The serial is taken before the branch so that both cursor kinds receive one.
    final int serial = client.getXserver().getNextCursorSerial();
    final ICursor cursor;
    if ( FORCE_CORE_CURSORS )
      {
      cursor = convertToCoreCursor(vPicture, serial);
      }
    else
      {
      cursor = new CursorAnimatorSingle( new RenderCursorImage( client.getXserver().getOriginatingDefaults().getBestCursorSize(), vPicture, raw.x, raw.y ), serial );
      }

    final ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
    // Registration is the last step, so the resource exists only after the cursor has been built
    // without error.
    client.addResource(new Resource(client, this.cid.getCursorID(), rtm.rtCursor, new CursorResource(cursor)));
    }

  // Converts the picture into a two-color core cursor
  private ICursor convertToCoreCursor(@NotNull final Picture vPicture, final int serial)
    {
    final int width = vPicture.getDrawable().getWidth();
    final int height = vPicture.getDrawable().getHeight();
    // Two 1-bit buffers the size of the picture: one for the source bits and one for the mask
    // bits.
    ImageBuffer sourceBitmap = new ImageBufferZPixmap(ServerImageFormats.instance, 1, width, height);
    ImageBuffer maskBitmap = new ImageBufferZPixmap(ServerImageFormats.instance, 1, width, height);

    final Picture argb32Picture = getARGB32Picture(vPicture, width, height);

    IHasSurface argbSurface = argb32Picture.getDrawable().getDDXDrawable();
    // Because the acquire sits inside the try, the surface is released whether conversion returns
    // or throws.
    try
      {
      argbSurface.acquireDrawingSurface();

      final ISurfaceBuffer argbBuffer = argbSurface.getBuffer();
      List<Integer> pixels = getPixels(width, height, argbBuffer);
      convertARGBtoBitmaps(width, height, sourceBitmap, maskBitmap, pixels, argbBuffer);

      // More than two entries means three colors were found, or partial alpha forced the dither
      // path. Dithered pixels set the source bit for dark intensities, so black goes first and
      // white second.
      if ( pixels.size() > 2 )
        {
        // Too many colors, just etch into cursor with black/white alpha
        pixels.set(0, 0xff000000);
        pixels.set(1, 0xffffffff);
        }
      // Fewer than two opaque colors found; fill in the unused foreground/background slots
      while ( pixels.size() < 2 )
        {
        // Zero pads the list to two entries; an all-transparent picture yields two black entries.
        // Only the RGB bytes are read later, so alpha is ignored.
        pixels.add(0);
        }

      // Each channel is shifted down and masked to one byte before scaling. In the two-color path,
      // the first entry is the color whose pixels set the source bit.
      return CursorUtil.allocCursor(client, raw.x, raw.y, XRGB.scaledProtocolColor(Mask.BYTE_MASK & (pixels.get(0) >> 16)),
          XRGB.scaledProtocolColor(Mask.BYTE_MASK & (pixels.get(0) >> 8)),
          XRGB.scaledProtocolColor(Mask.BYTE_MASK & (pixels.get(0))),
          XRGB.scaledProtocolColor(Mask.BYTE_MASK & (pixels.get(1) >> 16)),
          XRGB.scaledProtocolColor(Mask.BYTE_MASK & (pixels.get(1) >> 8)),
          XRGB.scaledProtocolColor(Mask.BYTE_MASK & (pixels.get(1))),
          sourceBitmap, maskBitmap, serial);
      }
    finally
      {
      argbSurface.releaseDrawingSurface();
      }
    }

  @NotNull
  private Picture getARGB32Picture(@NotNull final Picture vPicture, final int width, final int height)
    {
    // If not already, convert image to ARGB32
    final Picture argb32Picture;
    final IPictFormInfo argbFormat = client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat();
    // A picture already in the ARGB format is used as is; any other format is copied with a Src
    // composite into a temporary 32-bit pixmap.
    if ( vPicture.getPictFormat().equals(client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat()))
      {
      argb32Picture = vPicture;
      }
    else
      {
      Pixmap tempPixmap = vPicture.getDrawable().getScreen().createPixmap(width, height, 32, true);
      argb32Picture = new Picture(new PictureID(0), argbFormat, tempPixmap);
      new CompositeRunnerForMasks(PictOp.Src, vPicture, null, argb32Picture, 0, 0, 0, 0, 0, 0, width, height, false).composite();
      }
    return argb32Picture;
    }

  @NotNull
  private List<Integer> getPixels(final int width, final int height, @NotNull final ISurfaceBuffer argbBuffer)
    {
    // First determine which pixel values are used (there should be two or less) and grab them.
    List<Integer> pixels = new ArrayList<Integer>();
    // Both loops stop once three entries exist, since three already means the picture has too many
    // colors.
    for(int y = 0; pixels.size() <= 2 && y < height; y++)
      {
      for(int x = 0; pixels.size() <= 2 && x < width; x++)
        {
        final int pixel = argbBuffer.getPixel(argbBuffer.getPixelIndexForPoint(x, y));
        final int alpha = Mask.BYTE_MASK & (pixel >> 24);
        // Fully transparent pixels add no color; the mask handles them.
        if ( alpha == 0 )
          {
          continue;
          }
        if ( alpha == 0xFF )
          {
          boolean existingPixel = false;
          for(final Integer savedPixel : pixels)
            {
            // The comparison unboxes the Integer, so colors are compared by value.
            if ( savedPixel == pixel )
              {
              existingPixel = true;
              break;
              }
            }
          if ( !existingPixel )
            {
            pixels.add(pixel);
            }
          }
        else
          {
          // Partially transparent pixels are not mapped to their own colors; treat the cursor as
          // having too many colors so that it is dithered instead.
          while ( pixels.size() <= 2 )
            {
            // Padding to three entries marks the picture for dithering and also ends both scan
            // loops.
            pixels.add(0);
            }
          }
        }
      }
    return pixels;
    }

  private void convertARGBtoBitmaps(final int width, final int height, final ImageBuffer sourceBitmap, final ImageBuffer maskBitmap, @NotNull final List<Integer> pixels, @NotNull final ISurfaceBuffer argbBuffer)
    {
    // This is true for zero, one or two entries, and is decided before the caller pads or
    // overwrites the list.
    final boolean isTwoColor = (pixels.size() <= 2);

    ISurfaceBuffer sourceSurface = SurfaceBuffer.factory(sourceBitmap);
    ISurfaceBuffer maskSurface = SurfaceBuffer.factory(maskBitmap);

    for(int y = 0; y < height; ++y)
      {
      for(int x = 0; x < width; ++x)
        {
        final int pixel = argbBuffer.getPixel(argbBuffer.getPixelIndexForPoint(x, y));
        final int alpha = Mask.BYTE_MASK & (pixel >> 24);
        boolean src, msk;
        int bitPixelIndex = maskSurface.getPixelIndexForPoint(x, y);

        if ( isTwoColor )
          {
          // Use brute force logic to determine actual values
          msk = (alpha != 0);
          // Only fully opaque pixels reach this path, because any partial alpha forces dithering.
          // So any nonzero alpha sets the mask, and the source bit marks the first color.
          src = msk && (pixel == pixels.get(0));
          } else
          {
          // Ordered-dither the alpha into the mask and the intensity into the source.
          final int alpha9 = (alpha*DITHER_SIZE+127)/255;
          // Y15 peaks at 32640 for white; shifting right by 7 gives an 8-bit 0..255 intensity.
          final int r8g8b8 = RenderCreateCursorRequest.this.cvtR8G8B8toY15(pixel) >> 7;
          // White gives 5 and never sets the source bit; black gives 0 and always sets it where
          // the mask is set.
          final int yg = (r8g8b8*DITHER_SIZE+127)/255;
          final int a = ORDERED_DITHER[y & (DITHER_DIM-1)][x & (DITHER_DIM-1)];

          msk = alpha9 > a;
          src = msk && yg <= a;
          }
        // The same index serves both surfaces because the two bitmaps share size and format. Each
        // putPixel takes no position of its own and follows the getPixel at that index.
        maskSurface.getPixel(bitPixelIndex);
        maskSurface.putPixel((msk?1:0));
        sourceSurface.getPixel(bitPixelIndex);
        sourceSurface.putPixel((src?1:0));
        }
      }

    // Flushing pushes the cached writes into the bitmaps before allocCursor reads them.
    maskSurface.flushCache();
    sourceSurface.flushCache();
    }

  /**
   * For example, white (255,255,255) gives 255*512 = 130560, and shifting right by 2 gives 32640,
   * which fits in 15 bits.
   */
  private int cvtR8G8B8toY15(final int pixel)
    {
    // Luma Y = 0.299r + 0.587g + 0.114b with weights scaled to sum to 512 (153, 301, 58); shifting the
    // weighted sum right by 2 yields a 15-bit intensity.
    return (((pixel >> 16) & Mask.BYTE_MASK) * 153 + ((pixel >> 8) & Mask.BYTE_MASK) * 301 + (pixel & Mask.BYTE_MASK) * 58) >> 2;
    }
  }
