/*
 * Holds one decoded glMultiTexCoord1iv render command, a target and one signed 32-bit coordinate.
 * createRealCmd wraps it in GLMultiTexCoord1ivRenderCmd, and trace prints the target in hex and
 * the value in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord1ivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiTexCoord1iv extends RawGLRenderCmd {

  @CARD32
  public final int target;

  /**
   * Marked INT32, so it is signed, unlike target, which is read as an unsigned CARD32 even though
   * both are held in a Java int.
   */
  @INT32
  public final int v;

  public RawGLrop_MultiTexCoord1iv(GLXRenderOpcode code, int length, int target, int v) {
    super(code,length);
    this.target = target;
    this.v = v;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord1ivRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord1iv");
    t.hexInt("target",this.target);
    t.decimal("v",this.v);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The getClass match keeps other command classes from comparing equal even when their fields
    // are the same; the superclass then checks its own state.
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord1iv that = (RawGLrop_MultiTexCoord1iv) o;

    return target == that.target && v == that.v;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + v;
    return result;
  }
}
