/*
 * Holds one decoded glConvolutionFilter2D render command with the same layout as the
 * one-dimensional variant: pixel-store header, target, internal format, width, height, format,
 * type and raw pixel bytes. createRealCmd passes the object to GLConvolutionFilter2DRenderCmd,
 * which reads these public fields to build the command to run. trace logs the header and then each
 * field under its GL name. equals and hashCode consult the base class first and then compare every
 * field, arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLConvolutionFilter2DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ConvolutionFilter2D extends RawGLRenderCmd
{
  @NotNull
  public final RawGLX_PixelHeader hdr;
  @CARD32
  public final int target;
  @CARD32
  public final int internalFormat;
  @INT32
  public final int width;
  @INT32
  public final int height;
  @CARD32
  public final int format;
  @CARD32
  public final int type;
  /**
   * The pixel byte count is derived from the request length minus 48; a length of 80 leaves 32
   * bytes. The array passed in is stored without a copy.
   */
  @BYTE_ARRAY("length - 48")
  public final byte[] pixels;

  public RawGLrop_ConvolutionFilter2D(GLXRenderOpcode code, int length, @NotNull RawGLX_PixelHeader hdr, int target,
                                      int internalFormat, int width, int height, int format, int type, byte[] pixels) {
    // The base class keeps the opcode and length, and its equals and hashCode are called first
    // below.
    super(code, length);
    this.hdr = hdr;
    this.target = target;
    this.internalFormat = internalFormat;
    this.width = width;
    this.height = height;
    this.format = format;
    this.type = type;
    this.pixels = pixels;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLConvolutionFilter2DRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glConvolutionFilter2D");
    // Header entries land right after the label so the debug line reads in the order the fields
    // are declared.
    hdr.debugString(t);
    t.hexInt("target", target);
    t.hexInt("internal_format", internalFormat);
    t.decimal("width", width);
    t.decimal("height", height);
    t.hexInt("format", format);
    t.hexInt("type", type);
    t.array("pixels", pixels);
  }

  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    // Exact class comparison rather than instanceof keeps equality symmetric across any
    // subclasses.
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawGLrop_ConvolutionFilter2D that = (RawGLrop_ConvolutionFilter2D) obj;

    if (format != that.format) return false;
    if (height != that.height) return false;
    if (internalFormat != that.internalFormat) return false;
    if (target != that.target) return false;
    if (type != that.type) return false;
    if (width != that.width) return false;
    if (!hdr.equals(that.hdr)) return false;
    // Content comparison of the pixel buffers; identical bytes in distinct arrays count as equal.
    if (!Arrays.equals(pixels, that.pixels)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in as 31 times the running value plus the field, with the header and
    // pixel contents hashed by value so equal commands share a hash.
    int result = super.hashCode();
    result = 31 * result + hdr.hashCode();
    result = 31 * result + target;
    result = 31 * result + internalFormat;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + format;
    result = 31 * result + type;
    result = 31 * result + Arrays.hashCode(pixels);
    return result;
  }
}
