/*
 * Holds the decoded arguments of one glTexEnviv render command: target and pname as raw 32-bit
 * codes, plus a params array. createRealCmd wraps this record in GLTexEnvivRenderCmd, and trace
 * prints both codes in hex followed by the array. equals and hashCode compare the array by its
 * contents after the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexEnvivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexEnviv extends RawGLRenderCmd {
   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexEnvivRenderCmd(this);
   }

   @CARD32
   public final int target;

   @CARD32
   public final int pname;

   /**
    * The annotation refers to pname and gives INT32 as the element wire type. The array reference
    * is stored as passed, so later changes to its contents change what equals and hashCode return.
    */
   @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
   public final int[] params;

   public RawGLrop_TexEnviv(GLXRenderOpcode opcode, int commandLength, int target, int pname, int[] params) {
      super(opcode, commandLength);
      this.target = target;
      this.pname = pname;
      this.params = params;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexEnviv");
      t.hexInt("target", target);
      t.hexInt("pname", pname);
      t.array("params", params);
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexEnviv that = (RawGLrop_TexEnviv)o;

      // Arrays.equals compares element by element, so separate arrays with identical contents are
      // equal. A difference in length alone makes two records unequal.
      return pname == that.pname && target == that.target && Arrays.equals(params, that.params);
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + target;
      result = 31 * result + pname;
      // A null array hashes to 0, which agrees with equals because equals treats two null arrays
      // as equal.
      result = 31 * result + (params != null ? Arrays.hashCode(params) : 0);
      return result;
   }
}
