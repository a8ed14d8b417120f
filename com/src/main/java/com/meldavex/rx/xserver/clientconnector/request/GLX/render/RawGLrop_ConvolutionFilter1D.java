/*
 * Holds one decoded glConvolutionFilter1D render command: a pixel-store header, target, formats,
 * dimensions and the raw pixel bytes, all fixed once the constructor returns. createRealCmd hands
 * the whole object to GLConvolutionFilter1DRenderCmd, which builds the command to run from these
 * public fields. trace writes the same values to a protocol debug builder, header first. equals
 * and hashCode first defer to the base class and then cover every field, so two commands decoded
 * from identical bytes compare equal and hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLConvolutionFilter1DRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ConvolutionFilter1D extends RawGLRenderCmd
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
   * The byte count is the request length less 48, so a request whose length is 112 yields 64 pixel
   * bytes. The constructor keeps the array it is given, so later changes to that array show
   * through this command.
   */
  @BYTE_ARRAY("length - 48")
  public final byte[] pixels;

  public RawGLrop_ConvolutionFilter1D(GLXRenderOpcode code, int length, @NotNull RawGLX_PixelHeader hdr, int target,
                                      int internalFormat, int width, int height, int format, int type, byte[] pixels) {
    // Opcode and length go to the base class, whose equals and hashCode are consulted before this
    // class's own fields.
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
    return new GLConvolutionFilter1DRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glConvolutionFilter1D");
    // The header writes its own entries into the same builder, so they appear between the label
    // and target; enum-like values are logged in hex, sizes in decimal.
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
    // Requiring the exact class means a subclass instance never equals this one, which keeps
    // equals symmetric.
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawGLrop_ConvolutionFilter1D that = (RawGLrop_ConvolutionFilter1D) obj;

    if (format != that.format) return false;
    if (height != that.height) return false;
    if (internalFormat != that.internalFormat) return false;
    if (target != that.target) return false;
    if (type != that.type) return false;
    if (width != that.width) return false;
    if (!hdr.equals(that.hdr)) return false;
    // Arrays.equals compares contents, so two separately decoded buffers with the same bytes
    // match, and two null arrays match as well.
    if (!Arrays.equals(pixels, that.pixels)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Starts from the base hash and folds in each field with multiplier 31; Arrays.hashCode hashes
    // pixel contents and gives 0 for null, so the result agrees with equals.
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
