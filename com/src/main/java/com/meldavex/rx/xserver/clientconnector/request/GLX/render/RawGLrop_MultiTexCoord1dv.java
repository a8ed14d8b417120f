/*
 * Holds one decoded glMultiTexCoord1dv render command, a single double coordinate and a target,
 * and hands itself to GLMultiTexCoord1dvRenderCmd through createRealCmd. trace writes both values,
 * and equals and hashCode compare by value after the superclass check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord1dvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_MultiTexCoord1dv extends RawGLRenderCmd {

  /**
   * Declared before target, so the 64-bit value comes first in this command's field order.
   */
  @FLOAT64
  public final double v;
  @CARD32
  public final int target;

  public RawGLrop_MultiTexCoord1dv(GLXRenderOpcode code, int length, double v, int target) {
    super(code,length);
    this.v = v;
    this.target = target;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord1dvRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord1dv");
    t.float64("v",this.v);
    t.hexInt("target",this.target);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord1dv that = (RawGLrop_MultiTexCoord1dv) o;

    // Double.compare counts two NaNs as equal but 0.0 and -0.0 as different, which matches the bit
    // pattern that hashCode uses.
    return target == that.target && Double.compare(that.v,v) == 0;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    long temp;
    temp = Double.doubleToLongBits(v);
    // Folds the high and low 32 bits of the double into one int, the same result as
    // Double.hashCode.
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + target;
    return result;
  }
}
