/*
 * Decodes one GLX render command with a 16-bit length and a 16-bit opcode header, the layout
 * GLXRenderCmdWriter produces. The opcode selects a factory from the default GLXRenderCmdVector,
 * and that factory reads the body. Afterwards, the bytes consumed from the start of the header
 * must equal the declared length.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xprotocol.factory.glx.GLXRenderCmdVector;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.nio.BufferUnderflowException;

public class GLXRenderCmdReader {

   public IRawGLRenderCmd read(XByteBuffer aBuffer) throws ErrorException {
      int pos = aBuffer.position();
      final int length = aBuffer.getCARD16();
      int rawOpcode = aBuffer.getCARD16();

      GLXRenderOpcode opcode = GLXRenderOpcode.getOpCode(rawOpcode);
      if (opcode == null) {
         throw new ErrorException("Unknown GLX render opcode", ErrorCode.GLXBadRenderRequest, rawOpcode);
      }
      else if (opcode.equals(GLXRenderOpcode.X_GLrop_Invalid)) {
         throw new ErrorException("Unknown GLX render opcode", ErrorCode.GLXBadRenderRequest, 0);
      }

      try {
         final IRenderCmdFactory factory = GLXRenderCmdVector.getDefault().getFactory(opcode);

         // The full declared length, header included, is passed to the factory, unlike the
         // large-command reader, which passes length less 4.
         IRawGLRenderCmd rawCmd = factory.readBody(length, aBuffer);

         int lengthRead = aBuffer.position() - pos;
         // For example, with length 16 and a start at position 0, the position must be 16 after
         // the body, or BadLength is raised.
         if (lengthRead != length) {
            throw new ErrorException("Mismatch in length read (" + lengthRead + ") and length specified (" + length + ") for " + opcode.name(), ErrorCode.BadLength);
         }
         return rawCmd;
      }
      catch (BufferUnderflowException e) {
         throw new ErrorException("The length specified in the GLX render command (" + length +
               " bytes) is insufficient for this GLX render command: " + opcode, ErrorCode.BadLength);
      }
      catch (NullPointerException e) {
         throw new ErrorException("Unhandled GLX render opcode", ErrorCode.GLXBadRenderRequest, rawOpcode);
      }
   }

}
