/*
 * Holds a decoded glLinkProgram render command whose only payload is a 32-bit program id.
 * createRealCmd passes it to GLLinkProgramRenderCmd, trace prints the id in hex, and equals and
 * hashCode add the id to the superclass comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLinkProgramRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_LinkProgram
   extends RawGLRenderCmd
{
   @CARD32
   public final int  program;

   public RawGLrop_LinkProgram(GLXRenderOpcode glXOpcode, int length, int program)
   {
      super(glXOpcode, length);
      this.program = program;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLinkProgramRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLinkProgram");
      t.hexInt("program", program);
   }

   /**
    * Two commands are equal only if they have the same concrete class, equal superclass fields and
    * the same program id.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_LinkProgram that = (RawGLrop_LinkProgram) o;

      return program == that.program;
   }

   @Override
   public int hashCode()
   {
      // With a superclass hash h and program 5 the result is 31h+5.
      int result = super.hashCode();
      result = 31 * result + program;
      return result;
   }
}
