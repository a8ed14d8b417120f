/*
 * Holds one decoded glProgramParameteriEXT render command: a program, a parameter name and an
 * integer value. createRealCmd passes this object to GLProgramParameteriEXTRenderCmd and is marked
 * as never returning null. trace shows program and value in decimal and pname in hex. equals and
 * hashCode combine the base-class state with the three ints.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramParameteriEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ProgramParameteriEXT extends RawGLRenderCmd {

   @CARD32 public final int program;
   @CARD32 public final int pname;
   /**
    * Marked INT32 rather than CARD32, so this is a signed field, and trace prints it in decimal,
    * showing -1 as -1.
    */
   @INT32 public final int value;

   public RawGLrop_ProgramParameteriEXT(final GLXRenderOpcode code,final int length, final int program, final int pname, final int value) {
      super(code,length);
      this.program = program;
      this.pname = pname;
      this.value = value;
   }

   @Override
   @NotNull
   public GLRenderCmd createRealCmd() {
      return new GLProgramParameteriEXTRenderCmd(this);
   }

   @Override
   public void trace(@NotNull final ProtocolDebugBuilder t) {
      t.label("glProgramParameteriEXT");
      t.decimal("program",program);
      t.hexInt("pname",pname);
      t.decimal("value",value);
   }

   @Override
   public boolean equals(final Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      // The exact class match above means an instance of a subclass never equals one of this
      // class.
      if(!super.equals(o)) return false;

      final RawGLrop_ProgramParameteriEXT that = (RawGLrop_ProgramParameteriEXT)o;

      if(pname != that.pname) return false;
      if(program != that.program) return false;
      if(value != that.value) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // With a base hash of 0, program 5, pname 2 and value 1, the value runs 5, then 31*5+2 =
      // 157, then 31*157+1 = 4868.
      int result = super.hashCode();
      result = 31 * result + program;
      result = 31 * result + pname;
      result = 31 * result + value;
      return result;
   }
}
