/*
 * Holds a glSampleCoverage render command: a float coverage value and an XBoolean invert byte
 * followed by padding. createRealCmd wraps it in GLSampleCoverageRenderCmd, trace shows invert
 * through the XBoolean enumeration, and equals and hashCode cover only value and invert besides
 * the base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLSampleCoverageRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_SampleCoverage extends RawGLRenderCmd {
  @FLOAT32
  public final float value;
  @ENUM(XBoolean.class)
  public final byte invert;
  /**
   * Static, so it stores nothing per instance; the annotation only marks padding after invert, and
   * the field takes no part in equals or hashCode.
   */
  @PAD8(3)
  private static final int pad = 0;

  public RawGLrop_SampleCoverage(GLXRenderOpcode code,
                                 int length,
                                 float value,
                                 byte invert)
  {
    super(code, length);
    this.value = value;
    this.invert = invert;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLSampleCoverageRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glSampleCoverage");
    t.float32("value", value);
    t.enumeration("invert", invert, XBoolean.class);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_SampleCoverage that = (RawGLrop_SampleCoverage) o;

    if (invert != that.invert) return false;
    if (Float.compare(that.value, value) != 0) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (value != +0.0f ? Float.floatToIntBits(value) : 0);
    // invert is a signed byte widened to int, so a byte of 0xFF adds -1 rather than 255; either
    // way the hash stays consistent with the byte comparison in equals.
    result = 31 * result + invert;
    return result;
  }
}
