/*
 * Holds one decoded glTexImage2D render command: a pixel-storage header, a texture image header
 * and a pixel payload typed Object because its element type is picked at decode time. The payload
 * layout is selected by imgHdr.type.value and sized from the request length, using the same case
 * table as the one-dimensional texture command. createRealCmd gives the whole object to
 * GLTexImage2DRenderCmd, trace prints the headers and then the payload, and equals and hashCode
 * treat the two headers and the payload as the command's value alongside the base-class fields.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexImage2DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexImage2D extends RawGLRenderCmd
{
  @NotNull
  public final RawGLX_PixelHeader pixelHdr;

  /**
   * The type value inside this header drives the decoding of pixels, so the header and payload
   * must come from the same request.
   */
  @NotNull
  public final RawGLX_TexImageHeader imgHdr;

  /**
   * The switch value picks one case, and its count expression turns the byte count length - 56
   * into an element count for that width. For length 120 there are 64 bytes: 64 INT8 or CARD8
   * elements, 32 INT16 or CARD16 elements via >> 1, or 16 INT32, CARD32 or FLOAT32 elements via >>
   * 2. pad is set on every one- and two-byte case and on none of the four-byte cases.
   */
  @VARIABLE_FORMAT_ARRAY(switchExpr = "that.imgHdr.type.value", buildBufferWrapper = true, cases = {
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5120, objectArray = @OBJECT_ARRAY(value = "length - 56", rawType = WireTypeEnum.INT8, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5121, objectArray = @OBJECT_ARRAY(value = "length - 56", rawType = WireTypeEnum.CARD8, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 32818, objectArray = @OBJECT_ARRAY(value = "length - 56", rawType = WireTypeEnum.CARD8, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33634, objectArray = @OBJECT_ARRAY(value = "length - 56", rawType = WireTypeEnum.CARD8, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5122, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.INT16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5123, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 32819, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 32820, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33638, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33637, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33635, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33636, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5124, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.INT32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5125, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 32821, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 32822, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33640, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 33639, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5126, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.FLOAT32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 5131, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 1", rawType = WireTypeEnum.CARD16, pad = true)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 34521, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 34522, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 34523, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 34042, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32)),
                         @VARIABLE_FORMAT_ARRAY_CASE(value = 36269, objectArray = @OBJECT_ARRAY(value = "(length - 56) >> 2", rawType = WireTypeEnum.CARD32))
  })
  @Nullable
  public final Object pixels;

  /**
   * The base class keeps opcode and length; the same length later feeds the payload count
   * expressions. pixels is the only argument allowed to be null.
   */
  public RawGLrop_TexImage2D(GLXRenderOpcode opcode, int length, @NotNull RawGLX_PixelHeader pixelHdr, @NotNull RawGLX_TexImageHeader imgHdr, @Nullable Object pixels) {
    super(opcode, length);
    this.pixelHdr = pixelHdr;
    this.imgHdr = imgHdr;
    this.pixels = pixels;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLTexImage2DRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    // The label is followed by both headers, each printed by its own debugString, and finally the
    // payload under the name "image".
    t.label("glTexImage2D");
    pixelHdr.debugString(t);
    imgHdr.debugString(t);
    t.array("image", pixels);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_TexImage2D that = (RawGLrop_TexImage2D) o;

    if (!imgHdr.equals(that.imgHdr)) return false;
    if (!pixelHdr.equals(that.pixelHdr)) return false;
    // Equality of the payload is delegated to the payload object's own equals, so what counts as
    // equal follows its runtime class; two null payloads are equal, and null never equals a
    // non-null payload.
    return pixels != null ? pixels.equals(that.pixels) : that.pixels == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + pixelHdr.hashCode();
    result = 31 * result + imgHdr.hashCode();
    // A null payload adds 0, matching equals so that two commands with null payloads and equal
    // headers hash alike.
    result = 31 * result + (pixels != null ? pixels.hashCode() : 0);
    return result;
  }
}
