/*
 * Holds a decoded glLightiv render command: a light number, a pname and an int array that the
 * PNAME_ARRAY annotation ties to pname as 32-bit signed wire values. createRealCmd passes the
 * object to GLLightivRenderCmd, trace prints it for protocol debugging, and equals and hashCode
 * compare its contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Lightiv
   extends RawGLRenderCmd
{
   /**
    * GL_LIGHTi light number
    */
   @CARD32
   public final int                          light;

   /**
    * parameter pname
    */
   @CARD32
   public final int                          pname;

   /**
    * values for pname
    */
   @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
   public final int[]                        params;

   /**
    * The params array is kept by reference and never copied, so the caller must not change it
    * after building the command.
    */
   public RawGLrop_Lightiv(GLXRenderOpcode glXOpcode, int length, int light, int pname, int[] params)
   {
      super(glXOpcode, length);
      this.light = light;
      this.pname = pname;
      this.params = params;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLightivRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLightiv");
      t.hexInt("light", light);
      t.hexInt("pname", pname);
      t.array("params", params);
   }

   /**
    * Classes must match exactly and the superclass fields must be equal before light, pname and
    * params are compared.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_Lightiv that = (RawGLrop_Lightiv) o;

      if(light != that.light) return false;
      if(pname != that.pname) return false;
      // Arrays.equals compares element by element, so two distinct arrays with the same values are
      // equal, and two null arrays are equal too.
      return Arrays.equals(params, that.params);

   }

   @Override
   public int hashCode()
   {
      // Arrays.hashCode matches Arrays.equals, so equal commands get equal hashes; a null params
      // array adds 0.
      int result = super.hashCode();
      result = 31 * result + light;
      result = 31 * result + pname;
      result = 31 * result + Arrays.hashCode(params);
      return result;
   }
}
