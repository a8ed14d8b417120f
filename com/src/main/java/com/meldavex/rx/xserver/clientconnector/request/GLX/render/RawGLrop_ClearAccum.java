/*
 * Holds one decoded glClearAccum render command with four 32-bit float components: red, green,
 * blue and alpha. createRealCmd hands the record to the command that carries it out, and trace
 * writes the components under the short labels r, g, b and a. equals and hashCode compare the base
 * record and all four components.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClearAccumRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ClearAccum extends RawGLRenderCmd {

      public
      RawGLrop_ClearAccum(
             GLXRenderOpcode code, int length
            , float red
            , float green
            , float blue
            , float alpha
      ) {
         super(code, length);
         this.red = red;
         this.green = green;
         this.blue = blue;
         this.alpha = alpha;
      }
   
   @FLOAT32
   public final float red;
   
   @FLOAT32
   public final float green;
   
   @FLOAT32
   public final float blue;
   
   @FLOAT32
   public final float alpha;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLClearAccumRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glClearAccum");
        t.float32("r", red);
        t.float32("g", green);
        t.float32("b", blue);
        t.float32("a", alpha);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ClearAccum that = (RawGLrop_ClearAccum) o;

        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
        return Float.compare(that.alpha, alpha) == 0 &&
                Float.compare(that.blue, blue) == 0 &&
                Float.compare(that.green, green) == 0 &&
                Float.compare(that.red, red) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The test != +0.0f treats -0.0f and +0.0f as equal, so both zeros add 0 to the hash.
        // Records that are equal under Float.compare still hash alike, and floatToIntBits maps
        // every NaN to one bit pattern.
        result = 31 * result + (red != +0.0f ? Float.floatToIntBits(red) : 0);
        result = 31 * result + (green != +0.0f ? Float.floatToIntBits(green) : 0);
        result = 31 * result + (blue != +0.0f ? Float.floatToIntBits(blue) : 0);
        result = 31 * result + (alpha != +0.0f ? Float.floatToIntBits(alpha) : 0);
        return result;
    }

}
