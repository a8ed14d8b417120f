/*
 * Holds one decoded glConvolutionParameteriv command: a target, a parameter name and an int array
 * whose size depends on that name. createRealCmd hands the object to
 * GLConvolutionParameterivRenderCmd, which builds the command to run from these public fields.
 * trace logs target and pname in hex followed by the whole array. equals and hashCode consult the
 * base class first and then every field, comparing the array by its contents rather than by
 * reference.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLConvolutionParameterivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ConvolutionParameteriv extends RawGLRenderCmd
{
  @CARD32
  public final int target;
  @CARD32
  public final int pname;
  /**
   * The annotation ties the element count to this object's pname and reads each element as INT32
   * from the wire. The array reference is stored as passed.
   */
  @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
  public final int[] params;

  public RawGLrop_ConvolutionParameteriv(GLXRenderOpcode code, int length, int target, int pname, int[] params) {
    super(code, length);
    this.target = target;
    this.pname = pname;
    this.params = params;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLConvolutionParameterivRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glConvolutionParameteriv");
    t.hexInt("target", target);
    t.hexInt("pname", pname);
    // The whole array is written to the debug builder in one entry.
    t.array("params", params);
  }

  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawGLrop_ConvolutionParameteriv that = (RawGLrop_ConvolutionParameteriv) obj;

    if (pname != that.pname) return false;
    if (target != that.target) return false;
    // Arrays.equals makes two distinct arrays with the same ints equal, and two null arrays equal
    // as well.
    if (!Arrays.equals(params, that.params)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + pname;
    // Hashing the array by content keeps equal commands at equal hashes; a null array contributes
    // 0.
    result = 31 * result + Arrays.hashCode(params);
    return result;
  }
}
