/*
 * Holds one decoded glConvolutionParameteri command made of a target, a parameter name and one
 * signed integer value. createRealCmd wraps the object in GLConvolutionParameteriRenderCmd, trace
 * logs target and pname in hex and the value in decimal, and equals and hashCode cover the base
 * class plus all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLConvolutionParameteriRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ConvolutionParameteri extends RawGLRenderCmd
{
  @CARD32
  public final int target;
  @CARD32
  public final int pname;
  /**
   * Annotated INT32 rather than CARD32, so it is treated as signed and trace prints it in decimal,
   * where a negative value stays readable.
   */
  @INT32
  public final int param;

  public RawGLrop_ConvolutionParameteri(GLXRenderOpcode code, int length, int target, int pname, int param) {
    super(code, length);
    this.target = target;
    this.pname = pname;
    this.param = param;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLConvolutionParameteriRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glConvolutionParameteri");
    t.hexInt("target", target);
    t.hexInt("pname", pname);
    t.decimal("param", param);
  }

  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    // The base class fields must match before any field here is compared.
    if (!super.equals(obj)) return false;

    RawGLrop_ConvolutionParameteri that = (RawGLrop_ConvolutionParameteri) obj;

    if (param != that.param) return false;
    if (pname != that.pname) return false;
    if (target != that.target) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + pname;
    // The int is added directly after multiplying by 31; overflow simply wraps, which hashCode
    // tolerates. For target 1, pname 2, param 3 and base hash h, the result is 29791h + 1026.
    result = 31 * result + param;
    return result;
  }
}
