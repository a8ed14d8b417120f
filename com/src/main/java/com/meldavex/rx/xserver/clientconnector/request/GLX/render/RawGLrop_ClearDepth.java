/*
 * Holds one decoded glClearDepth render command with a single 64-bit depth value. createRealCmd
 * hands the record to the command that carries it out, trace writes the depth, and equals and
 * hashCode compare the base record and the depth.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClearDepthRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ClearDepth extends RawGLRenderCmd {

      public
      RawGLrop_ClearDepth(
             GLXRenderOpcode code, int length
            , double depth
      ) {
         super(code, length);
         this.depth = depth;
      }
   
   @FLOAT64
   public final double depth;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLClearDepthRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glClearDepth");
        t.float64("depth", depth);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ClearDepth that = (RawGLrop_ClearDepth) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-pattern hash below.
        return Double.compare(that.depth, depth) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp = Double.doubleToLongBits(depth);
        // The 64 bits are folded into 32 by xoring the high half into the low half. A depth of 1.0
        // has the bits 0x3FF0000000000000, which gives 0x3FF00000.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
