/*
 * Holds one decoded glCopyColorSubTable command: a target, a starting table index and a source
 * rectangle given by x, y and width. createRealCmd passes the object to
 * GLCopyColorSubTableRenderCmd, which builds the command to run from these fields. trace logs the
 * target in hex and the four integers in decimal. equals and hashCode check the base class first
 * and then all five fields, so two commands decoded from the same bytes are equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyColorSubTableRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CopyColorSubTable extends RawGLRenderCmd
{
  @CARD32
  public final int target;
  /**
   * Signed INT32 values; start, x, y and width are all logged in decimal so negative values read
   * naturally.
   */
  @INT32
  public final int start;
  @INT32
  public final int x;
  @INT32
  public final int y;
  @INT32
  public final int width;

  public RawGLrop_CopyColorSubTable(GLXRenderOpcode code, int length, int target, int start, int x, int y, int width) {
    super(code, length);
    this.target = target;
    this.start = start;
    this.x = x;
    this.y = y;
    this.width = width;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLCopyColorSubTableRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glCopyColorSubTable");
    t.hexInt("target", target);
    t.decimal("start", start);
    t.decimal("x", x);
    t.decimal("y", y);
    t.decimal("width", width);
  }

  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    // Opcode and length, held by the base class, must match before the fields here are compared.
    if (!super.equals(obj)) return false;

    RawGLrop_CopyColorSubTable that = (RawGLrop_CopyColorSubTable) obj;

    if (start != that.start) return false;
    if (target != that.target) return false;
    if (width != that.width) return false;
    if (x != that.x) return false;
    // The field checks run in alphabetical rather than declared order; since every one must pass,
    // the order does not change the result.
    if (y != that.y) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the base hash and the five fields in declared order with multiplier 31; with base hash
    // 0 and fields 1, 0, 0, 0, 2 the result is 923521 + 2 = 923523.
    int result = super.hashCode();
    result = 31 * result + target;
    result = 31 * result + start;
    result = 31 * result + x;
    result = 31 * result + y;
    result = 31 * result + width;
    return result;
  }
}
