/*
 * Holds the decoded arguments of one glTexGenf render command: coord and pname as raw 32-bit
 * codes, plus a single float param. createRealCmd wraps the record in GLTexGenfRenderCmd, and
 * trace prints the codes in hex and param as float32. equals and hashCode handle NaN and signed
 * zero so that equal records always hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexGenfRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexGenf extends RawGLRenderCmd {

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexGenfRenderCmd(this);
   }

   @CARD32
   public final int coord;

   @CARD32
   public final int pname;

   @FLOAT32
   public final float param;

   public RawGLrop_TexGenf(GLXRenderOpcode opcode, int commandLength, int coord, int pname, float param) {
      super(opcode, commandLength);
      this.coord = coord;
      this.pname = pname;
      this.param = param;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexGenf");
      t.hexInt("coord", coord);
      t.hexInt("pname", pname);
      t.float32("param", param);
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexGenf that = (RawGLrop_TexGenf)o;

      // Float.compare makes two NaN params equal and makes 0.0f and -0.0f unequal.
      return coord == that.coord && pname == that.pname && Float.compare(param, that.param) == 0;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + coord;
      result = 31 * result + pname;
      // The zero test uses ==, so both 0.0f and -0.0f hash to 0 while equals still tells them
      // apart; unequal records may share a hash. A NaN is not zero and goes through
      // floatToIntBits, which maps every NaN to one bit pattern.
      result = 31 * result + (param != 0.0f ? Float.floatToIntBits(param) : 0);
      return result;
   }
}
