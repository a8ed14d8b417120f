/*
 * Keeps the single target word of a glResetHistogram render command, turns itself into
 * GLResetHistogramRenderCmd on request, and prints that target in hex when traced.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLResetHistogramRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ResetHistogram extends RawGLRenderCmd {
  @CARD32
  public final int target;

  public RawGLrop_ResetHistogram(GLXRenderOpcode code,
                                 int length,
                                 int target)
  {
    super(code, length);
    this.target = target;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLResetHistogramRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glResetHistogram");
    t.hexInt("target", target);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_ResetHistogram that = (RawGLrop_ResetHistogram) o;

    // The getClass check above means a subclass instance never equals this one; past the
    // base-class comparison only target is left to differ.
    if (target != that.target) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Folds target into the base hash with the multiplier 31, covering the same fields equals
    // compares.
    result = 31 * result + target;
    return result;
  }
}
