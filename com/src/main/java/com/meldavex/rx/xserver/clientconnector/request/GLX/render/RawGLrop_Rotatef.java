/*
 * Stores the angle and the x, y, z axis of a glRotatef render command as four 32-bit floats,
 * builds GLRotatefRenderCmd from itself, and traces each value as a float. equals and hashCode are
 * written to agree on float edge cases.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRotatefRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Rotatef extends RawGLRenderCmd {
  @FLOAT32
  public final float angle;
  @FLOAT32
  public final float x;
  @FLOAT32
  public final float y;
  @FLOAT32
  public final float z;

  public RawGLrop_Rotatef(GLXRenderOpcode code,
                          int length,
                          float angle,
                          float x,
                          float y,
                          float z)
  {
    super(code, length);
    this.angle = angle;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLRotatefRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glRotatef");
    t.float32("angle", angle);
    t.float32("x", x);
    t.float32("y", y);
    t.float32("z", z);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_Rotatef that = (RawGLrop_Rotatef) o;

    // Float.compare rather than == makes NaN equal to NaN and tells 0.0f apart from -0.0f, so
    // equality stays reflexive even for NaN fields.
    if (Float.compare(that.angle, angle) != 0) return false;
    if (Float.compare(that.x, x) != 0) return false;
    if (Float.compare(that.y, y) != 0) return false;
    if (Float.compare(that.z, z) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // The guard uses !=, under which -0.0f and +0.0f count as equal, so both zeros add 0 even
    // though equals treats them as different; unequal objects may share a hash, and floatToIntBits
    // maps every NaN to one pattern, matching Float.compare.
    result = 31 * result + (angle != +0.0f ? Float.floatToIntBits(angle) : 0);
    result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
    result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
    result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
    return result;
  }
}
