/*
 * Holds one decoded glClear render command whose single value is a bit mask. createRealCmd hands
 * the record to the command that carries it out, and equals and hashCode compare the base record
 * and the mask.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstantsMask;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClearRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Clear extends RawGLRenderCmd {

      public
      RawGLrop_Clear(
             GLXRenderOpcode code, int length
            , int mask
      ) {
         super(code, length);
         this.mask = mask;
      }
   
   @INT32
   public final int mask;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLClearRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glClear");
        // Unlike the fields of the neighbouring commands, the mask is not written as a plain hex
        // or decimal value. It is handed to GLConstantsMask.BUFFER_MASK together with the builder
        // and the label mask.
        GLConstantsMask.BUFFER_MASK.debugString(t,mask, "mask");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Clear that = (RawGLrop_Clear) o;

        return mask == that.mask;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mask;
        return result;
    }

}
