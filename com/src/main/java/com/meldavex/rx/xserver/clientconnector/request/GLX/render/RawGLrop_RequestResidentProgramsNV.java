/*
 * Holds one decoded render command carrying a count n and n CARD32 program names, and hands itself
 * to GLRequestResidentProgramsNVRenderCmd when the real command is built. Equality and hashing
 * cover the base-class state plus n and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRequestResidentProgramsNVRenderCmd;

import java.util.Arrays;

public class RawGLrop_RequestResidentProgramsNV extends RawGLRenderCmd {
  @INT32
  public final int n;
  /**
   * The annotation names the field n as this array's element count, so n is what sizes programs,
   * and each element travels as a CARD32.
   */
  @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
  public final int[] programs;

  public RawGLrop_RequestResidentProgramsNV(GLXRenderOpcode code,
                                            int length,
                                            int n,
                                            int[] programs)
  {
    super(code, length);
    this.n = n;
    this.programs = programs;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLRequestResidentProgramsNVRenderCmd(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_RequestResidentProgramsNV that = (RawGLrop_RequestResidentProgramsNV) o;

    if (n != that.n) return false;
    // Arrays.equals compares contents, so two commands decoded from the same bytes are equal even
    // though their arrays are distinct objects.
    if (!Arrays.equals(programs, that.programs)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + n;
    result = 31 * result + Arrays.hashCode(programs);
    return result;
  }
}
