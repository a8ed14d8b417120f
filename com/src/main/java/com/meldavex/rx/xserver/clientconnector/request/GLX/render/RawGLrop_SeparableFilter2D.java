/*
 * Decodes a glSeparableFilter2D render command: a pixel-store header, the filter's target,
 * internal format, row width, column height, format and type, then two image byte arrays whose
 * sizes are computed from those fields. The row and column sizes come from expressions in
 * BYTE_ARRAY annotations that refer to hdr, rowwidth, colheight, format and type by name.
 * createRealCmd hands the object to GLSeparableFilter2DRenderCmd; trace prints the header first
 * and then every field.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLSeparableFilter2DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_SeparableFilter2D extends RawGLRenderCmd {
  /**
   * Prefix that turns each size expression below into a call to getSize on the class named by this
   * qualified name.
   */
  private static final String GLX_IMAGE_SIZE = "com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize.";

  @NotNull
  public final RawGLX_PixelHeader hdr;
  @CARD32
  public final int target;
  @CARD32
  public final int internalformat;
  @INT32
  public final int rowwidth;
  @INT32
  public final int colheight;
  @CARD32
  public final int format;
  @CARD32
  public final int type;
  /**
   * The row size call differs from the column's only in passing rowwidth where that one passes
   * colheight; format, type and the header's rowLength, skipRows and alignment are shared.
   */
  @BYTE_ARRAY(GLX_IMAGE_SIZE +
              "getSize(" +
              "that.format, that.type, 0" +
              ", that.rowwidth, 1" +
              ", 1, 0" +
              ", that.hdr.rowLength, 0" +
              ", that.hdr.skipRows, that.hdr.alignment)")
  public final byte[] row;
  @BYTE_ARRAY(GLX_IMAGE_SIZE +
              "getSize(" +
              "that.format, that.type, 0" +
              ", that.colheight, 1" +
              ", 1, 0" +
              ", that.hdr.rowLength, 0" +
              ", that.hdr.skipRows, that.hdr.alignment)")
  public final byte[] column;

  /**
   * @noinspection FeatureEnvy,ParameterHidesMemberVariable
   */
  public RawGLrop_SeparableFilter2D(GLXRenderOpcode code,
                                    int length,
                                    @NotNull RawGLX_PixelHeader hdr,
                                    int target,
                                    int internalformat,
                                    int rowwidth,
                                    int colheight,
                                    int format,
                                    int type,
                                    byte[] row,
                                    byte[] column)
  {
    // hdr and both arrays are kept by reference as passed, with no copy, so later changes to the
    // caller's arrays show through here.
    super(code, length);
    this.hdr = hdr;
    this.target = target;
    this.internalformat = internalformat;
    this.rowwidth = rowwidth;
    this.colheight = colheight;
    this.format = format;
    this.type = type;
    this.row = row;
    this.column = column;
  }

  @Override
  public GLRenderCmd createRealCmd() {
    return new GLSeparableFilter2DRenderCmd(this);
  }

  @Override
  public void trace(@NotNull ProtocolDebugBuilder t) {
    t.label("glSeparableFilter2D");
    // The header writes its own fields into the builder before the command fields follow.
    hdr.debugString(t);
    t.hexInt("target", target);
    t.hexInt("internal_format", internalformat);
    t.decimal("row_width", rowwidth);
    t.decimal("col_height", colheight);
    t.hexInt("format", format);
    t.hexInt("type", type);
    t.array("row", row);
    t.array("column", column);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if ((o == null) || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLrop_SeparableFilter2D that = (RawGLrop_SeparableFilter2D) o;

    if (colheight != that.colheight) return false;
    if (format != that.format) return false;
    // Delegates to the header's equals; hdr is declared @NotNull, and both this line and hashCode
    // dereference it.
    if (hdr.equals(that.hdr) == false) return false;
    if (internalformat != that.internalformat) return false;
    if (rowwidth != that.rowwidth) return false;
    if (target != that.target) return false;
    if (type != that.type) return false;
    if (!Arrays.equals(column, that.column)) return false;
    if (!Arrays.equals(row, that.row)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + hdr.hashCode();
    result = 31 * result + target;
    result = 31 * result + internalformat;
    result = 31 * result + rowwidth;
    result = 31 * result + colheight;
    result = 31 * result + format;
    result = 31 * result + type;
    // Arrays.hashCode hashes contents, matching the Arrays.equals checks, so equal byte payloads
    // give equal hashes.
    result = 31 * result + Arrays.hashCode(row);
    result = 31 * result + Arrays.hashCode(column);
    return result;
  }
}
