/*
 * Represents an MIT-SHM QueryVersion request, which carries no fields beyond the client index and
 * sequence number handed to RawExtensionRequest with the MIT_SHM and QueryVersion opcodes.
 * createRealRequest turns it into an MIT_SHMQueryVersionRequest for a given Client.
 */
package com.meldavex.rx.xserver.clientconnector.request.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.request.MIT_SHMQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

//----------------------------------------------------------------------------------------------------------------------

public class RawMIT_SHMQueryVersionRequest extends RawExtensionRequest<MITSharedMemoryOpCode>
{
   public RawMIT_SHMQueryVersionRequest(int oldClientIndex,
                                        long sequenceNumber)
   {
      // The opcodes are fixed, so the client index and sequence number are the only variable
      // inputs.
      super(oldClientIndex,
            OpCode.MIT_SHM,
            MITSharedMemoryOpCode.MIT_SHMQueryVersion,
            sequenceNumber);
   }

//----------------------------------------------------------------------------------------------------------------------

   @NotNull
   @Override
   public MIT_SHMQueryVersionRequest createRealRequest(Client client)
   {
      // The Client is supplied only at this point.
      return new MIT_SHMQueryVersionRequest(client, this);
   }

//----------------------------------------------------------------------------------------------------------------------
   
   @Override
   protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
   {
      // This request has no variable data.
   }

}
