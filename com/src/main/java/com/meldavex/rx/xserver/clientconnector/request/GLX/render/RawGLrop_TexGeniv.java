/*
 * Holds one decoded glTexGeniv render command: two 32-bit values and an int array whose element
 * count the wire annotation ties to pname. createRealCmd hands the whole object to a
 * GLTexGenivRenderCmd, trace prints the fields in declaration order, and equals and hashCode
 * compare by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexGenivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexGeniv extends RawGLRenderCmd
{
  @CARD32
  public final int coord;

  @CARD32
  public final int pname;

  /**
   * The element count comes from evaluating the expression that.pname, so the size of params
   * depends on the pname value decoded for this same request; each element is read as a signed
   * 32-bit integer.
   */
  @PNAME_ARRAY(value="that.pname", rawType=WireTypeEnum.INT32)
  public final int[] params;

  public RawGLrop_TexGeniv(GLXRenderOpcode opcode, int length, int coord, int pname, int[] params) {
    super(opcode, length);
    this.coord = coord;
    this.pname = pname;
    this.params = params;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLTexGenivRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glTexGeniv");
    t.hexInt("coord", coord);
    t.hexInt("pname", pname);
    t.array("params", params);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_TexGeniv that = (RawGLrop_TexGeniv) o;

    if (coord != that.coord) return false;
    if (pname != that.pname) return false;
    // Arrays.equals compares contents element by element, so two commands built from separate but
    // identical arrays are equal, and two null arrays also count as equal.
    return Arrays.equals(params, that.params);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + coord;
    result = 31 * result + pname;
    // Arrays.hashCode matches the content-based comparison in equals, so equal commands hash
    // alike; a null params array contributes 0.
    result = 31 * result + Arrays.hashCode(params);
    return result;
  }
}
