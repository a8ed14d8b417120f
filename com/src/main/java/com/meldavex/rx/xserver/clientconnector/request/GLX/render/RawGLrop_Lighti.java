/*
 * Holds a decoded glLighti render command with a light number, a pname and one signed 32-bit
 * value. createRealCmd wraps it in GLLightiRenderCmd, and trace prints light and pname in hex but
 * param in decimal since it is a signed value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightiRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Lighti
   extends RawGLRenderCmd
{
   /**
    * GL_LIGHTi light number
    */
   @CARD32
   public final int  light;

   /**
    * parameter pname
    */
   @CARD32
   public final int  pname;

   /**
    * param-value for pname
    */
   @INT32
   public final int  param;

   public RawGLrop_Lighti(GLXRenderOpcode glXOpcode, int length, int light, int pname, int param)
   {
      super(glXOpcode, length);
      this.light = light;
      this.pname = pname;
      this.param = param;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLightiRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLighti");
      t.hexInt("light", light);
      t.hexInt("pname", pname);
      t.decimal("param", param);
   }

   /**
    * Equality needs the same concrete class and equal superclass fields; light, param and pname
    * are then compared, and their order has no effect on the result.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_Lighti that = (RawGLrop_Lighti) o;

      if(light != that.light) return false;
      if(param != that.param) return false;
      return pname == that.pname;

   }

   @Override
   public int hashCode()
   {
      // Mixes the superclass hash with light, pname and param in that order, so it matches every
      // field that equals checks.
      int result = super.hashCode();
      result = 31 * result + light;
      result = 31 * result + pname;
      result = 31 * result + param;
      return result;
   }
}
