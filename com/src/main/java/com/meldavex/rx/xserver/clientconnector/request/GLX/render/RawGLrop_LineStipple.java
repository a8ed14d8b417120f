/*
 * Holds a decoded glLineStipple render command: a signed repeat factor and a 16-bit pattern
 * followed by 16 bits of padding. createRealCmd passes it to GLLineStippleRenderCmd, and trace
 * prints the factor in decimal and the pattern in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLineStippleRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_LineStipple
   extends RawGLRenderCmd
{
   @INT32
   public final int factor;

   @CARD16
   public final short pattern;

   /**
    * Static, so this padding marker is not per-instance state and plays no part in equals or
    * hashCode.
    */
   @PAD16
   private static final int pad = 0x0;

   public RawGLrop_LineStipple(GLXRenderOpcode glXOpcode, int length, int factor, short pattern)
   {
      super(glXOpcode, length);
      this.factor = factor;
      this.pattern = pattern;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLineStippleRenderCmd(this);
   }

   /**
    * The short pattern is widened to int before hexInt gets it, so a pattern with its top bit set
    * reaches the tracer sign-extended.
    */
   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLineStipple");
      t.decimal("factor", factor);
      t.hexInt("pattern", pattern);
   }

   @Override
   public boolean equals(@Nullable Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_LineStipple request = (RawGLrop_LineStipple) o;

      if(factor != request.factor) return false;
      return pattern == request.pattern;

   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + factor;
      // The cast sign-extends, so a pattern of 0xFFFF, held as the short -1, adds -1 here.
      result = 31 * result + (int) pattern;
      return result;
   }
}
