/*
 * Carries the x axis, y axis and device id of an XInput ChangePointerDevice request. Construction
 * fixes the XINPUT major and ChangePointerDevice minor opcodes. createRealRequest pairs this raw
 * object with a Client to build an XInputChangePointerDeviceRequest, which reads the raw fields
 * through this instance. Tracing, equals and hashCode each use the three bytes on top of the base
 * request state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputChangePointerDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputChangePointerDeviceRequest extends RawExtensionRequest<XInputOpCode>
{
   @CARD8 public final byte xaxis;
   @CARD8 public final byte yaxis;
   @CARD8 public final byte id;
   /**
    * This static zero only marks padding after the id and holds no instance data.
    */
   @PAD8 private final static int pad = 0;

   public RawXInputChangePointerDeviceRequest(final int clientIndex, final long sequenceNumber, final byte xaxis, final byte yaxis, final byte id)
   {
      super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputChangePointerDevice, sequenceNumber);
      this.xaxis = xaxis;
      this.yaxis = yaxis;
      this.id = id;
   }

   @Override
   public @NotNull XInputChangePointerDeviceRequest createRealRequest(Client client)
   {
      return new XInputChangePointerDeviceRequest(client, this);
   }

   @Override
   public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
   {
      // The values are written in the same order the fields are declared: x axis, y axis, then id.
      protocolDebugBuilder.decimal("xaxis", xaxis);
      protocolDebugBuilder.decimal("yaxis", yaxis);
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
      final RawXInputChangePointerDeviceRequest that = (RawXInputChangePointerDeviceRequest)o;
      // All three bytes must match, so swapping xaxis and yaxis gives a different request even
      // though the same two values appear.
      return id == that.id && xaxis == that.xaxis && yaxis == that.yaxis;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // Each step multiplies the running hash by 31 before adding, so field order matters. With a
      // base hash of 0 and id 0, xaxis 1 and yaxis 2 give ((1 * 31) + 2) * 31 = 1023, while the
      // swapped pair gives ((2 * 31) + 1) * 31 = 1953.
      result = 31 * result + (int)xaxis;
      result = 31 * result + (int)yaxis;
      result = 31 * result + (int)id;
      return result;
   }
}
