/*
 * Holds one decoded glMultiTexCoord1fv render command, a target and one float coordinate, and
 * passes itself to GLMultiTexCoord1fvRenderCmd in createRealCmd. Equality and hashing work by
 * value on both fields after the superclass check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord1fvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiTexCoord1fv extends RawGLRenderCmd {

  @CARD32
  public final int target;

  @FLOAT32
  public final float v;

  public RawGLrop_MultiTexCoord1fv(GLXRenderOpcode code, int length, int target, float v) {
    super(code,length);
    this.target = target;
    this.v = v;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord1fvRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord1fv");
    t.hexInt("target",this.target);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord1fv that = (RawGLrop_MultiTexCoord1fv) o;

    // Float.compare counts two NaNs as equal but 0.0f and -0.0f as different.
    return target == that.target && Float.compare(that.v,v) == 0;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    // In Java -0.0f == 0.0f is true, so both zeros hash to 0; objects that equals accepts still
    // share a hash, because their floats have identical bits.
    result = 31 * result + (v != 0.0f ? Float.floatToIntBits(v) : 0);
    return result;
  }
}
