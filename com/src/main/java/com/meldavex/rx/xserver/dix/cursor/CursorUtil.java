/*
 * Builds core cursors, either from font glyphs or from client-supplied source and mask image
 * buffers, and wraps each CoreCursorImage in a single-frame CursorAnimatorSingle tagged with the
 * caller's serial. On the glyph path, allocGlyphCursorByID resolves font ids and passes them to
 * allocGlyphCursorByFont. That method derives a bounding box and hotspot from the glyph bearings,
 * renders the glyphs through a temporary one-bit pixmap, and caches the resulting bits in the
 * server's SharedGlyphManager when one Font object serves as both source and mask. The two
 * protected helpers test and scale a hotspot against the server's best cursor size.
 */
package com.meldavex.rx.xserver.dix.cursor;

import com.meldavex.rx.xserver.clientconnector.request.RawCreateCursorRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.ICursorImage;
import com.meldavex.rx.xserver.dix.ImmediateImageTextTask;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.XString16;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.CursorBits;
import com.meldavex.rx.xserver.dix.structures.CursorMetric;
import com.meldavex.rx.xserver.dix.structures.GlyphShare;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.SharedGlyphManager;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a utility class for consolidating cursor functions.
 */
public class CursorUtil {
  private CursorUtil() {
  }


  /**
   * True when the image is wider or taller than the best size, or when any edge lies a full
   * best-size width or height (or more) from the hotspot. For example, with a best width of 32 and
   * hotspot x 10, a left edge of -22 satisfies -22 <= 10 - 32 and counts as too large.
   */
  protected static boolean isImageTooLarge(@NotNull Point hotspot, @NotNull Box imageExtents, Dimension bestSize) {
    return (imageExtents.getWidth() > bestSize.width ||
            imageExtents.getHeight() > bestSize.height ||
            imageExtents.left() <= hotspot.x - bestSize.width ||
            imageExtents.right() >= hotspot.x + bestSize.width ||
            imageExtents.top() <= hotspot.y - bestSize.height ||
            imageExtents.bottom() >= hotspot.y + bestSize.height);
  }

  /**
   * Scales the hot spot in place when the defined cursor size exceeds the best cursor size.
   */
  protected static void scaleHotSpot(Point hotSpot, int definedWidth, int definedHeight, Dimension bestSize) {
    // Integer division truncates: hotspot x 40 with a defined width of 64 and a best width of 32
    // becomes 40 * 32 / 64 = 20. An axis that fits the best size is left unchanged.
    if (definedWidth > bestSize.width) {
      hotSpot.x = (hotSpot.x * bestSize.width / definedWidth);
    }
    if (definedHeight > bestSize.height) {
      hotSpot.y = (hotSpot.y * bestSize.height / definedHeight);
    }
  }

  /**
   * Looks up the source and mask fonts by id and creates a glyph cursor from them.
   * A mask id of 0 means no mask font.
   */
  public static ICursor allocGlyphCursorByID(XID source, XChar sourceChar,
                                             XID mask, XChar maskChar,
                                             int foreRed, int foreGreen, int foreBlue,
                                             int backRed, int backGreen, int backBlue,
                                             Client client, int serial) throws ErrorException {

    Font sourcefont = client.lookupFont(source);
    if (sourcefont == null) {
      throw new ErrorException("Bad source font", ErrorCode.BadFont, source.value());
    }

    Font maskfont;
    // A zero mask id skips the lookup and yields a null mask font, which later produces an
    // all-opaque mask.
    if (mask.value() != 0) {
      maskfont = client.lookupFont(mask);
      if (maskfont == null) {
        throw new ErrorException("Bad mask font", ErrorCode.BadFont, mask.value());
      }
    } else {
      maskfont = null;
    }

    return allocGlyphCursorByFont(sourcefont, sourceChar, maskfont, maskChar, foreRed, foreGreen, foreBlue, backRed, backGreen, backBlue, client, serial);
  }

  /**
   * Creates a glyph cursor from the given source and optional mask font.
   */
  public static ICursor allocGlyphCursorByFont(Font sourcefont, XChar sourceChar,
                                               @Nullable Font maskfont, XChar maskChar,
                                               int foreRed, int foreGreen, int foreBlue,
                                               int backRed, int backGreen, int backBlue,
                                               Client client, int serial) throws ErrorException {
    byte[] maskBits;
    byte[] srcBits;
    ICursorImage core_cursor;

    XServer server = client.getXserver();
    Dimension bestCursorSize = server.getOriginatingDefaults().getBestCursorSize();
    SharedGlyphManager sharedGlyphManager = server.getGlobals().getSharedGlyphManager();

    IImageFormats imageFormats = ServerImageFormats.getImageFormat(client.getXserver());
    // This is a reference comparison, so the cache is consulted only when the very same Font
    // object is used for both source and mask.
    if (sourcefont == maskfont) {
      //
      // Use the previous mask bits (it's a lot faster)
      //
      final CursorBits bits = sharedGlyphManager.findShareableGlyph(sourcefont, sourceChar, maskChar);
      // A cache hit reuses the stored bits and skips metric computation and glyph rendering
      // entirely.
      if (bits != null) {
        return new CursorAnimatorSingle(new CoreCursorImage(bestCursorSize, foreRed, foreGreen, foreBlue, backRed, backGreen, backBlue, bits, imageFormats), serial);
      }
    }
    // Source metrics are computed first so that a missing source character fails with BadValue.
    // When a mask font is present they are replaced at the mask step.
    CursorMetric cm = cursorMetricsFromGlyph(sourcefont, sourceChar);
    if (cm == null) {
      throw new ErrorException("Bad source char", ErrorCode.BadValue, sourceChar.getCARD16());
    }
    
    if (maskfont == null) {
      // Without a mask font, every mask bit is set, so each pixel of the source glyph's box is
      // drawn. The size is the one-bit row stride for the width times the height.
      final int n = ServerImageFormats.instance.bitmapStride(cm.width) * cm.height;
      maskBits = new byte[n];
      java.util.Arrays.fill(maskBits, (byte) Mask.BYTE_MASK);
    } else {
      // The mask char is checked for existence here in the same way as the source char.
      cm = cursorMetricsFromGlyph(maskfont, maskChar);
      if (cm == null) {
        throw new ErrorException("Bad mask char", ErrorCode.BadValue, maskChar.getCARD16());
      }
      //
      // The metrics of the mask glyph are used for both the mask and the source bits.
      //
      maskBits = serverBitsFromGlyph(client, maskfont, maskChar, cm);
    }
    srcBits = serverBitsFromGlyph(client, sourcefont, sourceChar, cm);
    // The hotspot stored with the bits is the glyph origin computed by cursorMetricsFromGlyph.
    final CursorBits bits = new CursorBits(srcBits, maskBits, cm.width, cm.height, cm.xhot, cm.yhot);
    core_cursor = new CoreCursorImage(bestCursorSize, foreRed, foreGreen, foreBlue, backRed, backGreen, backBlue, bits, imageFormats);


    /*
     * update the shared Font list.
     */
    if (sourcefont == maskfont) {
      // The bits are stored after they are built, so a later request with the same font and
      // character pair takes the cache path above.
      GlyphShare share = new GlyphShare(sourcefont, sourceChar, maskChar);
      sharedGlyphManager.addShareableGlyph(bits, share);
    }

    return new CursorAnimatorSingle(core_cursor, serial);

  }

  /**
   * Use the font metrics to calculate the metrics needed to calculate a cursor.
   * Returns null if the character is not in the font.
   */
  @Nullable
  private static CursorMetric cursorMetricsFromGlyph(Font font, XChar xChar) {
    final XCharInfo metrics;
    final CharInfo ci;
    int w;
    int h;
    short xhot;
    int yhot;

    // Integer.MAX_VALUE from getCharIndex signals that the character is absent from the font.
    if (xChar.getCharIndex(font.getFontInfo()) == Integer.MAX_VALUE) {
      return null;
    }

    final XString16 xString = new XString16(xChar);
    // A one-character string yields exactly one glyph, which is read here.
    ci = font.getGlyphList(xString).get(0);

    int lsb;
    int rsb;

    metrics = ci.getBitmapMetrics();
    lsb = metrics.getLeftSideBearing();
    rsb = metrics.getRightSideBearing();
    // The box is widened so that it always contains the origin. With lsb 2 and rsb 8: w = 6 + 2 =
    // 8 and xhot = 0. With lsb -3 and rsb 5: w = 8 and xhot = 3. With lsb -6 and rsb -2: w = 4 + 2
    // = 6 and xhot = 6.
    w = rsb - lsb;
    if (lsb > 0) {
      w += lsb;            /* X always can draw char at lbearing 0 */
      xhot = 0;
    } else {
      xhot = (short) (-lsb);
      if (rsb < 0) {
        w -= rsb;            /* X always can draw char at rbearing 0 */
      }
    }

    int ascent = metrics.getAscent();
    int descent = metrics.getDescent();
    // Vertically the same rule applies. With ascent 10 and descent 3: h = 13 and yhot = 10. With
    // ascent -2 and descent 5: h = 3 + 2 = 5 and yhot = 0.
    h = ascent + descent;
    if (ascent < 0) {
      h -= ascent;         /* X always can draw char at ascent 0 */
      yhot = 0;
    } else {
      yhot = ascent;          /* yorigin is baseline (== ascent) */
      if (descent < 0) {
        h -= descent;        /* X always can draw char at descent 0 */
      }
    }

    return new CursorMetric(w, h, xhot, yhot);
  }

  /*
   * Renders the glyph into a temporary 1-bit pixmap and returns its XYPixmap bits.
   */
  @Nullable
  private static byte[] serverBitsFromGlyph(Client client, Font font, XChar xChar, CursorMetric cm) {
    byte[] result = null; 

    final IResourceType rtPixmap = client.getXserver().getGlobals().getResourceTypeManager().rtPixmap;
    // A fake client id lets the temporary pixmap be registered as a resource and later released
    // through freeResource.
    final PixmapID pid = new PixmapID(client.fakeClientID().value());
    final IScreen screen = client.getXserver().getGlobals().getScreenManager().getScreens().get(0); 
    // Depth 1 gives one bit per pixel, matching the mask and source bitmap format. The pixmap is
    // created on the first screen.
    final Pixmap pixmap = screen.createPixmap(pid, cm.width, cm.height, 1, client);
    final Resource resource = new Resource(client, pid, rtPixmap, pixmap);
    client.getResourceManager().addResource(resource);

    // The scratch GC must be returned, which is why freeScratchGC sits in the finally block.
    final GC gc = screen.getScratchGC(1);

    try {
      // With GXcopy, foreground 1 and background 0, glyph pixels become set bits and the other
      // pixels become clear bits.
      gc.changeFunction(GCRop.GXcopy);
      gc.changeForeground(1);
      gc.changeBackground(0);
      gc.changeFont(font);
      gc.validateGC(pixmap);

      // Drawing the text at (xhot, yhot) places the glyph origin where the metrics expect it, so
      // the glyph fits inside the width by height box.
      new ImmediateImageTextTask(pixmap, gc, new XString16(xChar), cm.xhot, cm.yhot).run();
      // Reading plane mask 1 as an XYPixmap returns the single bit plane in bitmap layout.
      result = pixmap.getImage(0, 0, cm.width, cm.height, Imaging.XYPixmap, 1).getData();
    } finally {
      gc.freeScratchGC();
    }
    // Release the temporary pixmap.
    client.freeResource(pid);

    return result;
  }

  /**
   * Encapsulate basic allocation of a Cursor to avoid code duplication.
   */
  public static ICursor allocCursor(Client client, RawCreateCursorRequest raw, ImageBuffer srcBuffer, ImageBuffer maskBuffer, int serial) {
    // The request's x and y become the cursor hotspot, and its colour fields pass through
    // unchanged.
    return allocCursor(client, raw.x, raw.y, raw.fgRed, raw.fgGreen, raw.fgBlue, raw.bgRed, raw.bgGreen, raw.bgBlue, srcBuffer, maskBuffer, serial);
  }

  /**
   * Encapsulate basic allocation of a Cursor to avoid code duplication.
   */
  public static ICursor allocCursor(Client client, int x, int y, int fgRed, int fgGreen, int fgBlue, int bgRed, int bgGreen, int bgBlue,
                                    ImageBuffer srcBuffer, ImageBuffer maskBuffer, int serial) {
    // Width and height are taken from the source buffer only. The mask buffer's data is paired
    // with those dimensions.
    final CursorBits bits = new CursorBits(srcBuffer.getData(), maskBuffer.getData(), srcBuffer.getWidth(), srcBuffer.getHeight(), x, y);
    final IImageFormats imageFormats = ServerImageFormats.getImageFormat(client.getXserver());
    final ICursorImage cursorImage = new CoreCursorImage(client.getXserver().getOriginatingDefaults().getBestCursorSize(), fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue, bits, imageFormats);
    return new CursorAnimatorSingle(cursorImage, serial);
  }
}
