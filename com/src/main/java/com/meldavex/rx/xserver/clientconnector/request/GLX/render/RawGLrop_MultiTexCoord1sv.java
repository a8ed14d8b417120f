/*
 * Holds one decoded glMultiTexCoord1sv render command: a target and a single 16-bit signed
 * coordinate followed by two bytes of padding. createRealCmd hands the object to
 * GLMultiTexCoord1svRenderCmd, and trace prints the target in hex and the value in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiTexCoord1svRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiTexCoord1sv extends RawGLRenderCmd {

  @CARD32
  public final int target;

  @INT16
  public final short v;

  /**
   * Being static and constant, it adds no instance state and has no part in equals or hashCode;
   * the PAD16 mark fills the 16-bit value out to 32 bits.
   */
  @PAD16
  private static final int pad = 0;

  public RawGLrop_MultiTexCoord1sv(GLXRenderOpcode code, int length, int target, short v) {
    super(code,length);
    this.target = target;
    this.v = v;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiTexCoord1svRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiTexCoord1sv");
    t.hexInt("target",this.target);
    t.decimal("v",this.v);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiTexCoord1sv that = (RawGLrop_MultiTexCoord1sv) o;

    return target == that.target && v == that.v;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + target;
    // The short widens to int with its sign, so a value of -1 adds -1 to the running hash.
    result = 31 * result + v;
    return result;
  }
}
