/*
 * Decodes a glShaderSource render command: a shader name, a count, count INT32 string lengths and
 * one byte block holding all the source strings back to back. The block's size is derived from the
 * command length rather than from the lengths array, and trace walks the block using those lengths
 * to show each string separately. createRealCmd passes the object to GLShaderSourceRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLShaderSourceRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ShaderSource extends RawGLRenderCmd {
  @CARD32
  public final int shader;
  @INT32
  public final int count;
  @OBJECT_ARRAY(value = "that.count", rawType = WireTypeEnum.INT32)
  public final int[] lengths;
  /**
   * Size is length minus 4 bytes per length entry minus 12; for length 40 and count 2 that is 40 -
   * 8 - 12 = 20 bytes.
   */
  @BYTE_ARRAY("that.length - (that.count << 2) - 12")
  public final byte[] source;

  public RawGLrop_ShaderSource(GLXRenderOpcode code,
                               int length,
                               int shader,
                               int count,
                               int[] lengths,
                               byte[] source)
  {
    super(code, length);
    this.shader = shader;
    this.count = count;
    this.lengths = lengths;
    this.source = source;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLShaderSourceRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glShaderSource");
    t.hexInt("shader", shader);
    t.decimal("count", count);
    t.array("lengths", lengths);

    // Lengths {5, 3} print bytes 0 to 4 and 5 to 7 as two strings, decoded with the platform
    // default charset; the lengths must be non-negative and sum to no more than source's size, or
    // the String constructor throws.
    int offset = 0;
    for (int i = 0; i < count; i++) {
      final String str = new String(source, offset, lengths[i]);
      offset += lengths[i];
      t.string("string", str);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_ShaderSource that = (RawGLrop_ShaderSource) o;

    if (count != that.count) return false;
    if (shader != that.shader) return false;
    if (!Arrays.equals(lengths, that.lengths)) return false;
    if (!Arrays.equals(source, that.source)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + shader;
    result = 31 * result + count;
    result = 31 * result + Arrays.hashCode(lengths);
    result = 31 * result + Arrays.hashCode(source);
    return result;
  }
}
