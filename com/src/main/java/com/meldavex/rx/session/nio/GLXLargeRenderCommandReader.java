/*
 * Decodes one GLX render command whose header has a 32-bit length and a 32-bit opcode. The body is
 * handed to the factory registered for that opcode in the default GLXRenderCmdVector. An unknown
 * opcode, a buffer that runs out, or a consumed byte count that differs from the declared length
 * is each reported as an ErrorException.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.xprotocol.factory.glx.GLXRenderCmdVector;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.nio.BufferUnderflowException;

public class GLXLargeRenderCommandReader {

   public IRawGLRenderCmd read(XByteBuffer aBuffer) throws ErrorException {
      // The start position is kept so that the bytes consumed, both header fields included, can be
      // compared with the declared length afterwards.
      int pos = aBuffer.position();
      final int length = aBuffer.getCARD32asInt();
      int rawOpcode = aBuffer.getCARD32asInt();

      GLXRenderOpcode opcode = GLXRenderOpcode.getOpCode(rawOpcode);
      if (opcode == null) {
         throw new ErrorException("Unknown GLX render opcode", ErrorCode.GLXBadRenderRequest, rawOpcode);
      }

      try {
         final IRenderCmdFactory factory = GLXRenderCmdVector.getDefault().getFactory(opcode);

         // The factory is given the declared length less 4.
         IRawGLRenderCmd rawCmd = factory.readBody(length - 4, aBuffer);

         int lengthRead = aBuffer.position() - pos;
         // For example, with length 40 and a start at position 100, reading must end at 140 or
         // BadLength is raised.
         if (lengthRead != length) {
            throw new ErrorException("Mismatch in length read (" + lengthRead + ") and length specified (" + length + ") for " + opcode.name(), ErrorCode.BadLength);
         }
         return rawCmd;
      }
      catch (BufferUnderflowException e) {
         throw new ErrorException("The length specified in the GLX render command (" + length +
               " bytes) is insufficient for this GLX render command: " + opcode, ErrorCode.BadLength);
      }
   }
}
