/*
 * Holds one decoded glMultiTexCoord2dv render command: a pair of doubles and a target.
 * createRealCmd passes the object to GLMultiTexCoord2dvRenderCmd, and trace prints the pair and
 * the target. equals and hashCode compare the array by content, not by reference.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord2dvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiTexCoord2dv extends RawGLRenderCmd {

  /**
   * The annotation fixes the count at two 64-bit floats; the field holds the array the constructor
   * received, stored without a copy.
   */
  @OBJECT_ARRAY(value = "2", rawType = WireTypeEnum.FLOAT64)
  public final double[] v;

  @CARD32
  public final int target;

  public RawGLrop_MultiTexCoord2dv(GLXRenderOpcode code, int length, double[] v, int target) {
    super(code,length);
    this.v = v;
    this.target = target;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord2dvRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord2dv");
    t.array("v",this.v);
    t.hexInt("target",this.target);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord2dv that = (RawGLrop_MultiTexCoord2dv) o;

    return target == that.target && Arrays.equals(v,that.v);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Arrays.hashCode already returns 0 for null, so this guard gives the same result as an
    // unguarded call.
    result = 31 * result + (v != null ? Arrays.hashCode(v) : 0);
    result = 31 * result + target;
    return result;
  }
}
