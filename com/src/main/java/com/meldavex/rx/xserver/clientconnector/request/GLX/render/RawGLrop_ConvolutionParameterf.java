/*
 * Holds one decoded glConvolutionParameterf command made of a target, a parameter name and a
 * single float value. createRealCmd hands the object to GLConvolutionParameterfRenderCmd to build
 * the command to run, and trace logs target and pname in hex and the value as a float.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLConvolutionParameterfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ConvolutionParameterf extends RawGLRenderCmd
{
  @CARD32
  public final int target;
  @CARD32
  public final int pname;
  @FLOAT32
  public final float param;

  public RawGLrop_ConvolutionParameterf(GLXRenderOpcode code, int length, int target, int pname, float param) {
    super(code, length);
    this.target = target;
    this.pname = pname;
    this.param = param;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLConvolutionParameterfRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glConvolutionParameterf");
    t.hexInt("target", target);
    t.hexInt("pname", pname);
    t.float32("param", param);
  }

  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    // Base class state such as opcode and length must match before the fields here are compared.
    if (!super.equals(obj)) return false;

    RawGLrop_ConvolutionParameterf that = (RawGLrop_ConvolutionParameterf) obj;

    if (pname != that.pname) return false;
    if (target != that.target) return false;
    // Float.compare makes NaN equal to NaN and tells -0.0f from +0.0f, so equals stays reflexive
    // even for a NaN param.
    if (Float.compare(that.param, param) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + pname;
    // Both zeros hash to 0 because -0.0f == +0.0f is true; this stays consistent with equals,
    // since commands that are equal always share a hash. For param 1.0f the field adds
    // floatToIntBits, 0x3F800000.
    result = 31 * result + (param != +0.0f ? Float.floatToIntBits(param) : 0);
    return result;
  }
}
