/*
 * Holds the parameters of a GLX texture-image header: three GL constants (target, format, type)
 * and five signed 32-bit values for level, components, width, height and border. Each constant
 * supplies its own debugString that takes a label, so this class passes "target", "format" and
 * "type". equals and hashCode include all eight fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLX_TexImageHeader implements Serializable {
  @NotNull
  public final RawGLConstant target;
  @INT32
  public final int level;
  @INT32
  public final int components;
  @INT32
  public final int width;
  @INT32
  public final int height;
  @INT32
  public final int border;
  @NotNull
  public final RawGLConstant format;
  @NotNull
  public final RawGLConstant type;

  public RawGLX_TexImageHeader(@NotNull RawGLConstant target, int level, int components, int width, int height, int border, @NotNull RawGLConstant format, @NotNull RawGLConstant type) {
    this.target = target;
    this.level = level;
    this.components = components;
    this.width = width;
    this.height = height;
    this.border = border;
    this.format = format;
    this.type = type;
  }

  public void debugString(@NotNull ProtocolDebugBuilder t){
    this.target.debugString(t,"target");
    t.decimal("level",this.level);
    t.decimal("components",this.components);
    t.decimal("width",this.width);
    t.decimal("height",this.height);
    t.decimal("border",this.border);
    this.format.debugString(t,"format");
    this.type.debugString(t,"type");
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    RawGLX_TexImageHeader that = (RawGLX_TexImageHeader) obj;

    // The five int comparisons come first, so the three equals calls on the constant objects run
    // only when every int matches. The constants are marked NotNull and are dereferenced without a
    // null check.
    return border == that.border &&
      components == that.components &&
      height == that.height &&
      level == that.level &&
      width == that.width &&
      format.equals(that.format) &&
      target.equals(that.target) &&
      type.equals(that.type);
  }

  @Override
  public int hashCode() {
    // The hash follows field declaration order, starting with target. Objects that are equal under
    // equals always get the same hash, because both methods use exactly the same eight fields.
    int result = target.hashCode();
    result = 31 * result + level;
    result = 31 * result + components;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + border;
    result = 31 * result + format.hashCode();
    result = 31 * result + type.hashCode();
    return result;
  }
}
