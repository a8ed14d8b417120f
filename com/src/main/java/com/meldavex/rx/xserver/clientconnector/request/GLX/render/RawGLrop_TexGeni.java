/*
 * Holds the decoded arguments of one glTexGeni render command: coord and pname as raw 32-bit
 * codes, plus a signed integer param. createRealCmd passes the record to GLTexGeniRenderCmd, and
 * trace prints the codes in hex and param in decimal. equals and hashCode compare all three ints
 * after the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexGeniRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexGeni extends RawGLRenderCmd {

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexGeniRenderCmd(this);
   }

   @CARD32
   public final int coord;

   @CARD32
   public final int pname;

   /**
    * Declared as a signed 32-bit value, so negative values keep their sign in the decimal trace
    * output.
    */
   @INT32
   public final int param;

   public RawGLrop_TexGeni(GLXRenderOpcode opcode, int commandLength, int coord, int pname, int param) {
      super(opcode, commandLength);
      this.coord = coord;
      this.pname = pname;
      this.param = param;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexGeni");
      t.hexInt("coord", coord);
      t.hexInt("pname", pname);
      t.decimal("param", param);
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexGeni that = (RawGLrop_TexGeni)o;

      // The three comparisons can run in any order without changing the result, since all are
      // plain int equality.
      return coord == that.coord && param == that.param && pname == that.pname;
   }

   @Override
   public int hashCode() {
      // Each field is folded in with the multiplier 31, and overflow wraps. For base hash h with
      // coord 1, pname 2 and param 3, the result is 29791h + 961 + 62 + 3, which is 29791h + 1026.
      int result = super.hashCode();
      result = 31 * result + coord;
      result = 31 * result + pname;
      result = 31 * result + param;
      return result;
   }
}
