/*
 * Holds the decoded arguments of one glTexGendv render command: coord and pname as raw 32-bit
 * codes, plus a double params array. createRealCmd wraps the record in GLTexGendvRenderCmd, and
 * trace prints both codes in hex followed by the array. equals and hashCode check the base fields
 * first, then the codes, then the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexGendvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexGendv extends RawGLRenderCmd {

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexGendvRenderCmd(this);
   }

   @CARD32
   public final int coord;

   @CARD32
   public final int pname;

   /**
    * The annotation refers to pname and marks each element as FLOAT64 on the wire. The array
    * reference is stored as passed, so changing its contents later changes equality and hash.
    */
   @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT64)
   public final double[] params;

   public RawGLrop_TexGendv(GLXRenderOpcode opcode, int commandLength, int coord, int pname, double[] params) {
      super(opcode, commandLength);
      this.coord = coord;
      this.pname = pname;
      this.params = params;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexGendv");
      t.hexInt("coord", coord);
      t.hexInt("pname", pname);
      t.array("params", params);
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexGendv that = (RawGLrop_TexGendv)o;

      // Arrays.equals on double arrays matches elements the way Double.equals does, so NaN
      // elements match each other and 0.0 does not match -0.0.
      return coord == that.coord && pname == that.pname && Arrays.equals(params, that.params);
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + coord;
      result = 31 * result + pname;
      // Arrays.hashCode returns 0 for a null array, so a null params does not throw here.
      result = 31 * result + Arrays.hashCode(params);
      return result;
   }
}
