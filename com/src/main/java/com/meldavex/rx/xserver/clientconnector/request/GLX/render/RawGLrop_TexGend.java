/*
 * Holds the decoded arguments of one glTexGend render command: a 64-bit float param, followed by
 * coord and pname as raw 32-bit codes. createRealCmd wraps the record in GLTexGendRenderCmd, and
 * trace prints param as float64 and the two codes in hex. equals and hashCode compare param by its
 * bits, so they agree on NaN and signed zero.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexGendRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_TexGend extends RawGLRenderCmd {

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexGendRenderCmd(this);
   }

   @FLOAT64
   public final double param;

   @CARD32
   public final int coord;

   @CARD32
   public final int pname;

   public RawGLrop_TexGend(GLXRenderOpcode opcode, int commandLength, double param, int coord, int pname) {
      super(opcode, commandLength);
      this.param = param;
      this.coord = coord;
      this.pname = pname;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexGend");
      t.float64("param", param);
      t.hexInt("coord", coord);
      t.hexInt("pname", pname);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexGend that = (RawGLrop_TexGend)o;

      if (coord != that.coord) return false;
      if (pname != that.pname) return false;
      // Unlike ==, Double.compare treats two NaN params as equal and treats 0.0 and -0.0 as
      // different. This keeps equals consistent with the bit-based hash below.
      return Double.compare(param, that.param) == 0;

   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      long temp;
      temp = Double.doubleToLongBits(param);
      // Folds the 64 bits of param into 32 by XORing the high half into the low half. For param
      // 1.0 the bits are 0x3FF0000000000000, so the folded value is 0x3FF00000.
      result = 31 * result + (int)(temp ^ (temp >>> 32));
      result = 31 * result + coord;
      result = 31 * result + pname;
      return result;
   }
}
