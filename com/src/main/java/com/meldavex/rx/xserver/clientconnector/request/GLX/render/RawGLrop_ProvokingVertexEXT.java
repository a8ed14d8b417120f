/*
 * Holds one decoded glProvokingVertexEXT render command whose only payload is a mode value.
 * createRealCmd passes this object to GLProvokingVertexEXTRenderCmd, and trace prints the mode in
 * hex. equals and hashCode combine the base-class state with mode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProvokingVertexEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ProvokingVertexEXT extends RawGLRenderCmd {

   /**
    * An unsigned 32-bit field held in a Java int, so values above Integer.MAX_VALUE are negative
    * in Java arithmetic, while the hex trace still shows the raw bits.
    */
   @CARD32 public final int mode;

   public RawGLrop_ProvokingVertexEXT(final GLXRenderOpcode code, final int length, final int mode) {
      super(code, length);
      this.mode = mode;
   }

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLProvokingVertexEXTRenderCmd(this);
   }

   @Override
   public void trace(@NotNull final ProtocolDebugBuilder t)
   {
      t.label("glProvokingVertexEXT");
      t.hexInt("mode",mode);
   }

   @Override
   public boolean equals(@Nullable final Object o) {
      if(this == o) return true;
      // The exact class match means an instance of a subclass never equals one of this class.
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      final RawGLrop_ProvokingVertexEXT that = (RawGLrop_ProvokingVertexEXT)o;

      if(mode != that.mode) return false;

      return true;
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      // With a base hash of 7 and mode 3, the result is 31*7+3 = 220.
      result = 31 * result + mode;
      return result;
   }
}
