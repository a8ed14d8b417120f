/*
 * Holds a decoded glLogicOp render command carrying one 32-bit logic operation code, which is
 * separate from the GLX render opcode kept by the superclass. createRealCmd passes it to
 * GLLogicOpRenderCmd, and trace prints the code in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLogicOpRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_LogicOp
   extends RawGLRenderCmd
{
   @CARD32
   public final int opcode;

   public RawGLrop_LogicOp(GLXRenderOpcode glXOpcode, int length, int opcode)
   {
      super(glXOpcode, length);
      this.opcode = opcode;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLogicOpRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLogicOp");
      t.hexInt("opcode", opcode);
   }

   /**
    * Needs the same concrete class and equal superclass fields, then compares only the logic
    * operation code.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_LogicOp that = (RawGLrop_LogicOp) o;

      return opcode == that.opcode;

   }

   @Override
   public int hashCode()
   {
      // With a superclass hash h and opcode 3 the result is 31h+3.
      int result = super.hashCode();
      result = 31 * result + opcode;
      return result;
   }
}
