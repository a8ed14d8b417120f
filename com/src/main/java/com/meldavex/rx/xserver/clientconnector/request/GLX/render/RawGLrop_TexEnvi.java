/*
 * Holds the decoded arguments of one glTexEnvi render command: two GL constants and a signed
 * integer, all fixed at construction. createRealCmd passes this record to GLTexEnviRenderCmd, and
 * trace writes the three arguments for protocol debugging. equals and hashCode treat two records
 * as the same value when the base fields and all three arguments match.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexEnviRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_TexEnvi extends RawGLRenderCmd {
   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexEnviRenderCmd(this);
   }

   /**
    * Must not be null, because equals and hashCode call methods on it directly.
    */
   @NotNull
   public final RawGLConstant target;

   @NotNull
   public final RawGLConstant pname;

   /**
    * Written to the trace in decimal, while the two constants format themselves through
    * debugString.
    */
   @INT32
   public final int param;

   public RawGLrop_TexEnvi(GLXRenderOpcode opcode, int commandLength, @NotNull RawGLConstant target, @NotNull RawGLConstant pname, int param) {
      super(opcode, commandLength);
      this.target = target;
      this.pname = pname;
      this.param = param;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexEnvi");
      target.debugString(t, "target");
      pname.debugString(t, "pname");
      t.decimal("param", param);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // The base-class comparison runs first, and the getClass check above means a subclass
      // instance is never equal to this class.
      if (!super.equals(o)) return false;

      RawGLrop_TexEnvi that = (RawGLrop_TexEnvi)o;

      if (param != that.param) return false;
      if (!pname.equals(that.pname)) return false;
      return target.equals(that.target);

   }

   @Override
   public int hashCode() {
      // Starts from the base hash and folds in each argument with the multiplier 31, covering the
      // same fields that equals compares.
      int result = super.hashCode();
      result = 31 * result + target.hashCode();
      result = 31 * result + pname.hashCode();
      result = 31 * result + param;
      return result;
   }
}
