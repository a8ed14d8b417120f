/*
 * Holds one decoded glClearIndex render command with a single 32-bit float value. createRealCmd
 * hands the record to the command that carries it out, trace writes the value under the label c,
 * and equals and hashCode compare the base record and the value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClearIndexRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ClearIndex extends RawGLRenderCmd {

      public
      RawGLrop_ClearIndex(
             GLXRenderOpcode code, int length
            , float clearValue
      ) {
         super(code, length);
         this.clearValue = clearValue;
      }
   
   @FLOAT32
   public final float clearValue;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLClearIndexRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glClearIndex");
        t.float32("c", clearValue);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_ClearIndex that = (RawGLrop_ClearIndex) o;

        // Float.compare makes NaN equal to NaN and keeps 0.0f and -0.0f apart.
        return Float.compare(that.clearValue, clearValue) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both zeros add 0 to the hash because -0.0f != +0.0f is false, so records equal under
        // Float.compare still get equal hashes.
        result = 31 * result + (clearValue != +0.0f ? Float.floatToIntBits(clearValue) : 0);
        return result;
    }

}
