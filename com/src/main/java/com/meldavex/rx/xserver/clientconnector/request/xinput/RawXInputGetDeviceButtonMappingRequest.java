/*
 * Carries the device id of an XInput GetDeviceButtonMapping request. It is the only one of these
 * requests that overrides isQuery, which here returns true. The constructor fixes the XINPUT and
 * GetDeviceButtonMapping opcodes. createRealRequest passes this raw object and the Client to
 * XInputGetDeviceButtonMappingRequest. The trace, equals and hashCode methods use the id together
 * with the base request state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceButtonMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceButtonMappingRequest extends RawExtensionRequest<XInputOpCode>
{
   @CARD8 public final byte id;
   /**
    * This static zero only marks three pad bytes after the id and never affects equality.
    */
   @PAD8(3) private final static int pad = 0;

   public RawXInputGetDeviceButtonMappingRequest(final int clientIndex, final long sequenceNumber, final byte id)
   {
      super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGetDeviceButtonMapping, sequenceNumber);
      this.id = id;
   }

   @Override
   public @NotNull
   XInputGetDeviceButtonMappingRequest createRealRequest(final Client client)
   {
      return new XInputGetDeviceButtonMappingRequest(client, this);
   }

   @Override
   public boolean isQuery()
   {
      return true;
   }

   @Override
   public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
   {
      protocolDebugBuilder.decimal("id", id);
   }

   @Override
   public boolean equals(@Nullable final Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (o == null || getClass() != o.getClass())
      {
         return false;
      }
      if (!super.equals(o))
      {
         return false;
      }
      // The exact-class check above guarantees this cast succeeds.
      final RawXInputGetDeviceButtonMappingRequest that = (RawXInputGetDeviceButtonMappingRequest)o;
      return id == that.id;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // Folds the sign-extended id into the base hash with multiplier 31. For example, a base hash
      // of 3 and an id of 4 give 97.
      result = 31 * result + (int)id;
      return result;
   }
}
