/*
 * Holds one decoded glConvolutionParameterfv command: a target, a parameter name and an array of
 * float values tied to that name. createRealCmd passes the object to
 * GLConvolutionParameterfvRenderCmd, which builds the command to run from these fields. trace logs
 * the label, target and pname in hex, then the whole array. equals and hashCode check the base
 * class and then every field, comparing the array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLConvolutionParameterfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ConvolutionParameterfv extends RawGLRenderCmd
{
  @CARD32
  public final int target;
  @CARD32
  public final int pname;
  /**
   * The annotation links the element count to this object's pname and reads each element from the
   * wire as FLOAT32. The array is stored as given, not copied.
   */
  @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
  public final float[] params;

  public RawGLrop_ConvolutionParameterfv(GLXRenderOpcode code, int length, int target, int pname, float[] params) {
    super(code, length);
    this.target = target;
    this.pname = pname;
    this.params = params;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLConvolutionParameterfvRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glConvolutionParameterfv");
    t.hexInt("target", target);
    t.hexInt("pname", pname);
    // The full array is logged, so a long parameter list makes a long debug line.
    t.array("params", params);
  }

  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawGLrop_ConvolutionParameterfv that = (RawGLrop_ConvolutionParameterfv) obj;

    if (pname != that.pname) return false;
    if (target != that.target) return false;
    // Arrays.equals compares element by element using the same rule as Float.compare, so NaN
    // elements match each other and -0.0f differs from +0.0f.
    if (!Arrays.equals(params, that.params)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode hashes the float contents and returns 0 for a null array, keeping the hash
    // consistent with the content-based equals.
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + pname;
    result = 31 * result + Arrays.hashCode(params);
    return result;
  }
}
