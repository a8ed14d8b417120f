/*
 * Carries an XInput DeviceBell request: a device id, a feedback id, a feedback class and a bell
 * percent. The constructor fixes the XINPUT and DeviceBell opcodes. createRealRequest passes this
 * raw object and the Client to XInputDeviceBellRequest. The three one-byte values after the id are
 * kept in int fields, and tracing, equals and hashCode use them exactly as stored.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputDeviceBellRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputDeviceBellRequest extends RawExtensionRequest<XInputOpCode>
{
   @CARD8 public final byte id;
   @CARD8 public final int feedbackId;
   @CARD8 public final int feedbackClass;
   /**
    * INT8 marks percent as a signed byte, unlike the unsigned CARD8 fields, so it can hold a
    * negative value.
    */
   @INT8  public final int percent;

   public RawXInputDeviceBellRequest(final int clientIndex, final long sequenceNumber, final byte id, final int feedbackId, final int feedbackClass,
                                     final int percent)
   {
      super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputDeviceBell, sequenceNumber);
      this.id = id;
      this.feedbackId = feedbackId;
      this.feedbackClass = feedbackClass;
      this.percent = percent;
   }

   @Override
   public @NotNull
   XInputDeviceBellRequest createRealRequest(Client client)
   {
      return new XInputDeviceBellRequest(client, this);
   }

   @Override
   public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
   {
      // Each of the four values is printed in decimal under its field name, in declaration order.
      protocolDebugBuilder.decimal("id", id);
      protocolDebugBuilder.decimal("feedbackId", feedbackId);
      protocolDebugBuilder.decimal("feedbackClass", feedbackClass);
      protocolDebugBuilder.decimal("percent", percent);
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
      final RawXInputDeviceBellRequest that = (RawXInputDeviceBellRequest)o;
      // All four values must match, along with the base request state. The id is compared as a
      // byte and the other three as ints.
      return feedbackClass == that.feedbackClass && feedbackId == that.feedbackId && id == that.id && percent == that.percent;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // Only the byte id needs a cast; the int fields are added directly. With a base hash of 0,
      // id 1, feedbackId 0, feedbackClass 0 and percent 50, the result is ((1 * 31) * 31) * 31 +
      // 50 = 29841.
      result = 31 * result + (int)id;
      result = 31 * result + feedbackId;
      result = 31 * result + feedbackClass;
      result = 31 * result + percent;
      return result;
   }
}
