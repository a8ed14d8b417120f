/*
 * Holds a decoded glLightfv render command: a light number, a pname and a float array whose wire
 * elements the PNAME_ARRAY annotation ties to pname as 32-bit floats. createRealCmd hands the
 * object to GLLightfvRenderCmd, trace prints its fields for protocol debugging, and equals and
 * hashCode compare by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Lightfv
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
   @PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
   public final float[]                      params;

   /**
    * The params reference is stored as passed, without a copy, so later changes by the caller to
    * that array show in this command.
    */
   public RawGLrop_Lightfv(GLXRenderOpcode glXOpcode, int length, int light, int pname, float[] params)
   {
      super(glXOpcode, length);
      this.light = light;
      this.pname = pname;
      this.params = params;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLightfvRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLightfv");
      t.hexInt("light", light);
      t.hexInt("pname", pname);
      t.array("params", params);
   }

   /**
    * A subclass instance never equals this class because getClass is compared, and the superclass
    * fields are checked before light, pname and params.
    */
   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_Lightfv that = (RawGLrop_Lightfv) o;

      if(light != that.light) return false;
      if(pname != that.pname) return false;
      // Arrays.equals compares floats by their bit pattern, so NaN matches NaN while 0.0 and -0.0
      // differ.
      return Arrays.equals(params, that.params);

   }

   @Override
   public int hashCode()
   {
      // With a superclass hash h, light 1 and pname 2, the result is ((31h+1)*31+2)*31 plus the
      // array hash, and a null params array adds 0.
      int result = super.hashCode();
      result = 31 * result + light;
      result = 31 * result + pname;
      result = 31 * result + Arrays.hashCode(params);
      return result;
   }
}
