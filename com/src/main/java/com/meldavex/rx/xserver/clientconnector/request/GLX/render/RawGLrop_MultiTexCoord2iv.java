/*
 * Holds one decoded glMultiTexCoord2iv render command: a target and two signed 32-bit integers.
 * createRealCmd hands the object to GLMultiTexCoord2ivRenderCmd, and trace writes the target in
 * hex and the pair as an array. equals and hashCode work on the array's content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord2ivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiTexCoord2iv extends RawGLRenderCmd {

  @CARD32
  public final int target;

  /**
   * The length of two comes from the annotation, not from the command length, and the array is
   * kept by reference as passed in.
   */
  @OBJECT_ARRAY(value = "2", rawType = WireTypeEnum.INT32)
  public final int[] v;

  public RawGLrop_MultiTexCoord2iv(GLXRenderOpcode code, int length, int target, int[] v) {
    super(code,length);
    this.target = target;
    this.v = v;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord2ivRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord2iv");
    t.hexInt("target",this.target);
    t.array("v",this.v);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord2iv that = (RawGLrop_MultiTexCoord2iv) o;

    return target == that.target && Arrays.equals(v,that.v);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    // Arrays.hashCode gives 0 for a null array, so a null v hashes without error; for {1, 2} it
    // gives 31 * (31 * 1 + 1) + 2 = 994.
    result = 31 * result + Arrays.hashCode(v);
    return result;
  }
}
