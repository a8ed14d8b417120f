/*
 * Represents a BigFont QueryVersion request that carries nothing beyond the client index and
 * sequence number given to RawExtensionRequest with the BIG_FONT and BigFontQueryVersion opcodes.
 * createRealRequest converts it into a BigFontQueryVersionRequest for a Client, isQuery returns
 * true, and tracing writes nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request.bigfont;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.extensions.bigfont.request.BigFontQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------------------------------------------------

public class RawBigFontQueryVersionRequest extends RawExtensionRequest<BigFontOpCode>
{
   public RawBigFontQueryVersionRequest(int oldClientIndex,
                                        long sequenceNumber)
   {
      // The opcodes are fixed, so the client index and sequence number are the only inputs.
      super(oldClientIndex,
            OpCode.BIG_FONT,
            BigFontOpCode.BigFontQueryVersion,
            sequenceNumber);
   }

//----------------------------------------------------------------------------------------------------------------------
   
   @NotNull
   @Override
   public BigFontQueryVersionRequest createRealRequest(Client client)
   {
      // The Client is needed only here.
      return new BigFontQueryVersionRequest(client, this);
   }

//---------------------------------------------------------------------------------------------------------------------

   @Override
   public boolean isQuery()
   {
      // Returns true unconditionally, the same as the QueryFont request in this extension.
      return true;
   }
//----------------------------------------------------------------------------------------------------------------------

   
   @Override
   protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
   {
      // None needed
   }

}
