/*
 * Holds a decoded glLoadIdentity render command, which carries no fields beyond the opcode and
 * length passed to the superclass.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLoadIdentityRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields of its own, so it keeps the equals and hashCode it inherits.
 */
public class RawGLrop_LoadIdentity
   extends RawGLRenderCmd
{
   public RawGLrop_LoadIdentity(GLXRenderOpcode glXOpcode, int length)
   {
      super(glXOpcode, length);
   }

   @NotNull
   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLoadIdentityRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLoadIdentity");
   }
}
