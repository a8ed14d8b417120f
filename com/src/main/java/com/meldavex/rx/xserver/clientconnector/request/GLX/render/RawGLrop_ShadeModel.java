/*
 * Wraps the mode word of a glShadeModel render command, converts to GLShadeModelRenderCmd through
 * createRealCmd, and traces the mode in hex; equals and hashCode add only mode to the base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLShadeModelRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ShadeModel extends RawGLRenderCmd {
  @CARD32
  public final int mode;

  public RawGLrop_ShadeModel(GLXRenderOpcode code,
                             int length,
                             int mode)
  {
    super(code, length);
    this.mode = mode;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLShadeModelRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glShadeModel");
    t.hexInt("mode", mode);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_ShadeModel that = (RawGLrop_ShadeModel) o;

    // Past the identity, class and base checks, mode is the only field that can make two commands
    // differ.
    if (mode != that.mode) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // 31 times the base hash plus mode; with a base hash of 0 and mode 7 the result is 7.
    result = 31 * result + mode;
    return result;
  }
}
