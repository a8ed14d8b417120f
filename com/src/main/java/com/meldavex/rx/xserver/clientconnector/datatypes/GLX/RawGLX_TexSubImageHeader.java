/*
 * Holds the fixed header of a GLX texture-subimage request: a nested pixel-store header, three GL
 * constants, five signed 32-bit values for level, offsets and size, and a CARD32 nullimage value.
 * debugString first delegates to the pixel header, then prints the remaining fields in declaration
 * order and passes a label to each constant. equals and hashCode cover all ten fields and fold in
 * the nested header's own equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLX_TexSubImageHeader implements Serializable {
  @NotNull
  public final RawGLX_PixelHeader phdr;
  @NotNull
  public final RawGLConstant target;
  @INT32
  public final int level;
  @INT32
  public final int xoffset;
  @INT32
  public final int yoffset;
  @INT32
  public final int width;
  @INT32
  public final int height;
  @NotNull
  public final RawGLConstant format;
  @NotNull
  public final RawGLConstant type;
  /**
   * nullimage is only stored, compared, hashed and printed in hex here; no method in this class
   * acts on its value.
   */
  @CARD32
  public final int nullimage;
  
  public RawGLX_TexSubImageHeader(@NotNull RawGLX_PixelHeader phdr, @NotNull RawGLConstant target, int level, int xoffset, int yoffset, int width, int height, @NotNull RawGLConstant format, @NotNull RawGLConstant type, int nullimage) {
    this.phdr = phdr;
    this.target = target;
    this.level = level;
    this.xoffset = xoffset;
    this.yoffset = yoffset;
    this.width = width;
    this.height = height;
    this.format = format;
    this.type = type;
    this.nullimage = nullimage;
  }

  public void debugString(@NotNull ProtocolDebugBuilder t){
    this.phdr.debugString(t);
    this.target.debugString(t,"target");
    t.decimal("level",this.level);
    t.decimal("xoffset",this.xoffset);
    t.decimal("yoffset",this.yoffset);
    t.decimal("width",this.width);
    t.decimal("height",this.height);
    this.format.debugString(t,"format");
    this.type.debugString(t,"type");
    t.hexInt("nullimage",this.nullimage);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    RawGLX_TexSubImageHeader that = (RawGLX_TexSubImageHeader) obj;

    // The six int fields are compared before the four object fields, so the nested header and
    // constant equals calls run only when all ints match. phdr, target, format and type are marked
    // NotNull and used without null checks.
    return height == that.height &&
      level == that.level &&
      nullimage == that.nullimage &&
      width == that.width &&
      xoffset == that.xoffset &&
      yoffset == that.yoffset &&
      format.equals(that.format) &&
      phdr.equals(that.phdr) &&
      target.equals(that.target) &&
      type.equals(that.type);
  }

  @Override
  public int hashCode() {
    // Starting from phdr.hashCode ties this hash to the pixel header's fields, so changing any
    // pixel-store setting changes the input to every later round.
    int result = phdr.hashCode();
    result = 31 * result + target.hashCode();
    result = 31 * result + level;
    result = 31 * result + xoffset;
    result = 31 * result + yoffset;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + format.hashCode();
    result = 31 * result + type.hashCode();
    result = 31 * result + nullimage;
    return result;
  }
}
