/*
 * Holds one decoded glMultiTexCoord2fv render command: a target followed by two 32-bit floats.
 * createRealCmd hands the object to GLMultiTexCoord2fvRenderCmd, and trace prints the target in
 * hex and the pair as an array.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord2fvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiTexCoord2fv extends RawGLRenderCmd {

  @CARD32
  public final int target;

  /**
   * The count is the literal two from the annotation; the constructor keeps the caller's array
   * reference, so later changes to that array show up here.
   */
  @OBJECT_ARRAY(value = "2", rawType = WireTypeEnum.FLOAT32)
  public final float[] v;

  public RawGLrop_MultiTexCoord2fv(GLXRenderOpcode code, int length, int target, float[] v) {
    super(code,length);
    this.target = target;
    this.v = v;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord2fvRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord2fv");
    t.hexInt("target",this.target);
    t.array("v",this.v);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord2fv that = (RawGLrop_MultiTexCoord2fv) o;

    // Arrays.equals compares element by element by the same rule as Float.compare, so arrays
    // holding NaN match; two null arrays are also equal.
    return target == that.target && Arrays.equals(v,that.v);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + Arrays.hashCode(v);
    return result;
  }
}
