/*
 * Compiles count display lists starting at base, one glBitmap per glyph. internalRun checks that
 * no list is being compiled and encodes the range as a 16-bit string. It then fetches the glyphs,
 * sets pixel state once via prepGL, and emits each list through makeBitmap and glXFlipData. A
 * context-state error is kept for throwAnyError.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXUseXFontRequest;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.XString;
import com.meldavex.rx.xserver.dix.font.XString16;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBitmapRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import java.util.List;

/**
 * Creates and populates display lists in the requested range with glBitmap commands built from a font's glyphs.
 */
public class RunUseXFont extends GLXRunnable {
  private final IGLRender gl;
  private final Font font;
  private final RawGLXUseXFontRequest rawRequest;
  /**
   * Written on the GLX thread and read by throwAnyError, both through synchronized methods.
   */
  private ErrorException err;

  public RunUseXFont(GLXContext glXContext, Font font, RawGLXUseXFontRequest rawRequest) {
    super(glXContext.getIGLX());
    this.font = font;
    this.rawRequest = rawRequest;
    this.gl = glXContext.getGL();
    this.err = null;
  }

  public synchronized void setErr(ErrorException err) {
    this.err = err;
  }

  @Override
  public void internalRun() {
    int[] index = new int[1];
    gl.glGetIntegerv(GLConstants.GL_LIST_INDEX.getValue(), index);
    // A nonzero GL_LIST_INDEX means a display list is already being compiled, where glNewList is
    // not allowed.
    if (index[0] != 0) {
      setErr(new ErrorException("Bad context state", ErrorCode.GLXBadContextState, rawRequest.tag));
      return;
    }

    // a 16-bit character string can address at most 0x10000 distinct characters
    if (rawRequest.count < 0 || rawRequest.count > 0x10000) {
      // An out-of-range count returns without building lists and without setting an error.
      return;
    }

    // build a 16-bit big-endian character string covering the requested range
    byte[] buffer = new byte[rawRequest.count << 1];
    int component = rawRequest.first;
    for (int i = 0; i < rawRequest.count; i++, component++) {
      // Example: first 0x41, count 2 gives bytes 00 41 00 42.
      buffer[i << 1] = (byte) (component >> 8);
      buffer[(i << 1) + 1] = (byte) (component);
    }

    XString text = new XString16(buffer);
    List<CharInfo> pci = font.getGlyphList(text);

    prepGL();
    for (int i = 0; i < pci.size(); i++) {
      // List i goes to base + i even when its glyph is null, leaving that list empty so ids stay
      // in step with characters.
      gl.glNewList(rawRequest.base + i, GLConstants.GL_COMPILE.getValue());

      CharInfo charInfo = pci.get(i);
      if (charInfo != null) {
        makeBitmap(charInfo);
      }

      gl.glEndList();
    }
  }

  private void makeBitmap(CharInfo pci) {
    final int gw = pci.glyphWidthInPixels();
    final int gh = pci.glyphHeightInPixels();
    XCharInfo xchar = pci.getBitmapMetrics();

    final int stride = pci.glyphWidthBytesPadded();
    byte[] dst = new byte[stride * gh];
    glXFlipData(dst, pci.getBits(), stride, gh);

    // The origin sits at the glyph's left bearing and baseline, and the raster position advances
    // by the character width.
    gl.glBitmap(gw, gh, -xchar.getLeftSideBearing(), xchar.getDescent(), xchar.getCharacterWidth(), 0.0F, dst);
  }

  // copies the rows of src into dst in reverse order
  private void glXFlipData(byte[] dst, byte[] src, int w, int h) {
    // glBitmap takes the first row as the bottom one. Example: w 2, h 3 copies src 4–5, 2–3, 0–1
    // into dst 0–1, 2–3, 4–5.
    int srcOffset = (w * (h - 1));
    int dstOffset = 0;

    while (h-- > 0) {
      System.arraycopy(src, srcOffset, dst, dstOffset, w);
      srcOffset -= w;
      dstOffset += w;
    }
  }

  private void prepGL() {
    final byte lsbFirst = 0;
    // Alignment matches the padded glyph row width used as the stride in makeBitmap.
    final int alignment = ServerImageFormats.GLYPH_PAD_BYTES;
    RawGLX_PixelHeader hdr = new RawGLX_PixelHeader(lsbFirst, (byte) 0, 0, 0, 0, alignment);

    GLBitmapRenderCmd.setupState(gl, hdr);
  }

  public synchronized void throwAnyError() throws ErrorException {
    if (err != null) {
      throw err;
    }
  }

}
