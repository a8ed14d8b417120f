/*
 * Holds the decoded arguments of one glTexGenfv render command: coord and pname as raw 32-bit
 * codes, plus a float params array. createRealCmd wraps the record in GLTexGenfvRenderCmd. equals
 * and hashCode compare the base fields, both codes and the array contents, and trace prints the
 * codes in hex followed by the array.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexGenfvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexGenfv extends RawGLRenderCmd {

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexGenfvRenderCmd(this);
   }

   @CARD32
   public final int coord;

   @CARD32
   public final int pname;

   /**
    * The annotation refers to pname and marks each element as FLOAT32 on the wire. The array is
    * kept by reference, so changes to its contents alter equals and hashCode.
    */
   @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
   public final float[] params;

   public RawGLrop_TexGenfv(GLXRenderOpcode opcode, int commandLength, int coord, int pname, float[] params) {
      super(opcode, commandLength);
      this.coord = coord;
      this.pname = pname;
      this.params = params;
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexGenfv that = (RawGLrop_TexGenfv)o;

      // Arrays.equals on float arrays treats NaN elements as matching and 0.0f and -0.0f as
      // different, and arrays of different length are never equal.
      return coord == that.coord && pname == that.pname && Arrays.equals(params, that.params);
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + coord;
      result = 31 * result + pname;
      // Content-based, so two records holding distinct but identical arrays produce the same hash;
      // a null array contributes 0.
      result = 31 * result + Arrays.hashCode(params);
      return result;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexGenfv");
      t.hexInt("coord", coord);
      t.hexInt("pname", pname);
      t.array("params", params);
   }
}
