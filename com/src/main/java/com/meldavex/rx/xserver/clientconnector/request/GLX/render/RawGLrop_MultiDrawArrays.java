/*
 * Holds one decoded glMultiDrawArrays render command: four 32-bit header values, an array of
 * narrays info records, and a trailing byte block whose size comes from the command length.
 * createRealCmd passes the whole raw object to build the executable command, and trace writes it
 * out for protocol debugging. equals and hashCode work by value over every field, after the
 * superclass check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawMultiDrawARRAY_INFO;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMultiDrawArraysRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MultiDrawArrays extends RawGLRenderCmd {

  @CARD32
  public final int mode;

  @CARD32
  public final int first;

  @CARD32
  public final int nrows;

  @CARD32
  public final int narrays;

  /**
   * The element count comes from narrays, so narrays must be read before this array.
   */
  @OBJECT_ARRAY("that.narrays")
  public final RawMultiDrawARRAY_INFO[] ainfoList;

  /**
   * The byte count is the command length minus a 20-byte fixed part and 20 bytes per info record;
   * with length 100 and narrays 2 that is 100 - 20 - 40 = 40 bytes.
   */
  @BYTE_ARRAY(value = "(that.length - 20 - (that.narrays * 20))")
  public final byte[] data;

  public RawGLrop_MultiDrawArrays(
      GLXRenderOpcode code,
      int length,
      int mode,
      int first,
      int nrows,
      int narrays,
      RawMultiDrawARRAY_INFO[] ainfoList,
      byte[] data) {
    super(code,length);
    this.mode = mode;
    this.first = first;
    this.nrows = nrows;
    this.narrays = narrays;
    this.ainfoList = ainfoList;
    this.data = data;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLMultiDrawArraysRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glMultiDrawArrays");
    t.hexInt("mode",this.mode);
    t.decimal("first",this.first);
    t.decimal("nrows",this.nrows);
    t.decimal("narrays",this.narrays);
    // Each info record writes its own trace entry; the trailing data bytes are not traced.
    for (RawMultiDrawARRAY_INFO ainfo : ainfoList) {
      ainfo.debugString(t);
    }

  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_MultiDrawArrays that = (RawGLrop_MultiDrawArrays) o;

    // Arrays.equals compares the info records one by one through their own equals, and compares
    // data byte by byte.
    return nrows == that.nrows
        && first == that.first
        && narrays == that.narrays
        && mode == that.mode
        && Arrays.equals(ainfoList,that.ainfoList)
        && Arrays.equals(data,that.data);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + mode;
    result = 31 * result + first;
    result = 31 * result + nrows;
    result = 31 * result + narrays;
    result = 31 * result + Arrays.hashCode(ainfoList);
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }
}
