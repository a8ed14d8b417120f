/*
 * Holds one decoded glTexImage1D render command: a pixel-storage header, a texture image header
 * and the pixel payload. The payload's element type and count are chosen during decoding from
 * imgHdr.type.value, and buildBufferWrapper asks for the data to be wrapped, which is why the
 * field is typed Object. createRealCmd passes the whole object to GLTexImage1DRenderCmd, trace
 * writes both headers and the payload to a debug builder, and equals and hashCode combine the
 * base-class fields with both headers and the payload.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexImageHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexImage1DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexImage1D extends RawGLRenderCmd
{
  @NotNull
  public final RawGLX_PixelHeader pixelHdr;

  /**
   * imgHdr.type.value selects the layout of pixels below, so the type field in this header decides
   * how the payload bytes are read.
   */
  @NotNull
  public final RawGLX_TexImageHeader imgHdr;

  /**
   * Each case maps one value of imgHdr.type.value to an element type and a count derived from
   * length. One-byte types use length - 56 directly, two-byte types shift it right by 1 and
   * four-byte types by 2: with length 72 there are 16 bytes, giving 16 CARD8, 8 CARD16 or 4 CARD32
   * or FLOAT32 elements. The shift drops any remainder, so 17 bytes give 8 two-byte elements. Only
   * the one- and two-byte cases set pad.
   */
  @VARIABLE_FORMAT_ARRAY(switchExpr="that.imgHdr.type.value", buildBufferWrapper=true, cases={
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5120, objectArray=@OBJECT_ARRAY(value="length - 56", rawType=WireTypeEnum.INT8, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5121, objectArray=@OBJECT_ARRAY(value="length - 56", rawType=WireTypeEnum.CARD8, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=32818, objectArray=@OBJECT_ARRAY(value="length - 56", rawType=WireTypeEnum.CARD8, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33634, objectArray=@OBJECT_ARRAY(value="length - 56", rawType=WireTypeEnum.CARD8, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5122, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.INT16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5123, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=32819, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=32820, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33638, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33637, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33635, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33636, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5124, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.INT32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5125, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=32821, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=32822, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33640, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=33639, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5126, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.FLOAT32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=5131, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 1", rawType=WireTypeEnum.CARD16, pad=true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=34521, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=34522, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=34523, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=34042, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value=36269, objectArray=@OBJECT_ARRAY(value="(length - 56) >> 2", rawType=WireTypeEnum.CARD32))
                         })
  @Nullable
  public final Object pixels;

  /**
   * length goes to the base class, and the count expressions on pixels read that same length;
   * pixels may be null, while both headers are required non-null.
   */
  public RawGLrop_TexImage1D(GLXRenderOpcode opcode, int length, @NotNull RawGLX_PixelHeader pixelHdr, @NotNull RawGLX_TexImageHeader imgHdr, @Nullable Object pixels) {
    super(opcode, length);
    this.pixelHdr = pixelHdr;
    this.imgHdr = imgHdr;
    this.pixels = pixels;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLTexImage1DRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    // Each header prints itself through its own debugString, and the payload is listed under the
    // name "image" rather than the field name pixels.
    t.label("glTexImage1D");
    pixelHdr.debugString(t);
    imgHdr.debugString(t);
    t.array("image", pixels);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_TexImage1D that = (RawGLrop_TexImage1D) o;

    if (!imgHdr.equals(that.imgHdr)) return false;
    if (!pixelHdr.equals(that.pixelHdr)) return false;
    // The headers are compared first, without null checks because both are non-null. pixels is
    // compared with its own equals, so the result depends on the runtime class of the decoded
    // payload; a null payload equals only another null payload.
    return pixels != null ? pixels.equals(that.pixels) : that.pixels == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + pixelHdr.hashCode();
    result = 31 * result + imgHdr.hashCode();
    // A null payload contributes 0, which keeps hashCode consistent with the null handling in
    // equals.
    result = 31 * result + (pixels != null ? pixels.hashCode() : 0);
    return result;
  }
}
