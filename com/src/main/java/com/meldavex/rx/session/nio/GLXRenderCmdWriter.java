/*
 * Encodes a GLX render command as a 16-bit length, then a 16-bit raw opcode, then the body written
 * by the opcode's factory, which is the layout GLXRenderCmdReader consumes.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xprotocol.factory.glx.GLXRenderCmdVector;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

public class GLXRenderCmdWriter {

   public void write(IRawGLRenderCmd aCmd, XByteBuffer aOutput) {
      final int length = aCmd.getLength();
      final GLXRenderOpcode opcode = aCmd.getOpcode();
      final IRenderCmdFactory factory = GLXRenderCmdVector.getDefault().getFactory(opcode);
      // A factory must exist for the command's opcode; this check runs only when assertions are
      // enabled.
      assert factory != null;

      aOutput.putCARD16(length);
      aOutput.putCARD16(opcode.getRawcode());
      factory.writeBody(aCmd, aOutput);
   }
}
