/*
 * Holds one decoded glClampColor render command made of two 32-bit values annotated CARD32, target
 * and clamp. createRealCmd hands the record to the command that carries it out, and trace writes
 * both values in hex. equals and hashCode combine the base record with the two values.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClampColorRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ClampColor extends RawGLRenderCmd {

      public
      RawGLrop_ClampColor(
             GLXRenderOpcode code, int length
            , int target
            , int clamp
      ) {
         super(code, length);
         this.target = target;
         this.clamp = clamp;
      }
   
   @CARD32
   public final int target;
   
   @CARD32
   public final int clamp;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLClampColorRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glClampColor");
        t.hexInt("target", target);
        t.hexInt("clamp", clamp);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ClampColor that = (RawGLrop_ClampColor) o;

        return clamp == that.clamp
                && target == that.target;
    }

    @Override
    public int hashCode() {
        // The hash starts from the base record's hash and folds in each field with the multiplier
        // 31, giving 961 * base + 31 * target + clamp. With target 1 and clamp 2, that adds 33 to
        // 961 times the base hash.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + clamp;
        return result;
    }

}
