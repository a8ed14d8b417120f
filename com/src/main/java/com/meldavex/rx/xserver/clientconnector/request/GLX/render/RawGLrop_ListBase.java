/*
 * Holds a decoded glListBase render command carrying a single 32-bit base value. createRealCmd
 * passes it to GLListBaseRenderCmd, and trace prints the base in decimal under the label listBase.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLListBaseRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ListBase
   extends RawGLRenderCmd
{
   @CARD32
   public final int  base;

   public RawGLrop_ListBase(GLXRenderOpcode glXOpcode, int length, int base)
   {
      super(glXOpcode, length);
      this.base = base;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLListBaseRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glListBase");
      t.decimal("listBase", base);
   }

   /**
    * Needs the same concrete class and equal superclass fields, then compares base alone.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_ListBase that = (RawGLrop_ListBase) o;

      return base == that.base;
   }

   @Override
   public int hashCode()
   {
      // With a superclass hash h and base 10 the result is 31h+10, which matches equals since base
      // is the only field it checks.
      int result = super.hashCode();
      result = 31 * result + base;
      return result;
   }
}
