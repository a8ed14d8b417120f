/*
 * Holds a decoded XInput ChangeFeedbackControl request in immutable fields: a 32-bit mask, a
 * device id, a feedback class id and a RawFEEDBACK_CLASS payload. The constructor fixes the XINPUT
 * major opcode and the ChangeFeedbackControl minor opcode. createRealRequest combines this raw
 * object with a Client to build an XInputChangeFeedbackControlRequest, which reads its fields from
 * this instance. traceExtensionRequestData writes the fields to a debug builder, and equals and
 * hashCode combine the base request state with all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFEEDBACK_CLASS;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputChangeFeedbackControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInputChangeFeedbackControlRequest extends RawExtensionRequest<XInputOpCode>
{
   @CARD32 public final int mask;
   @CARD8 public final byte id;
   @CARD8 public final byte classId;
   /**
    * This static zero holds no per-request data and only marks two pad bytes after classId.
    * Because it is static, it never takes part in equals or hashCode.
    */
   @PAD8(2) public final static int pad = 0;
   @NotNull public final RawFEEDBACK_CLASS feedbackClass;

   public RawXInputChangeFeedbackControlRequest(final int clientIndex, final long sequenceNumber, final int mask, final byte devId, final byte classId,
                                                @NotNull final RawFEEDBACK_CLASS feedbackClass)
   {
      // Both opcodes are constants, so every instance identifies itself as this XInput request no
      // matter what the caller passes.
      super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputChangeFeedbackControl, sequenceNumber);
      this.mask = mask;
      // The constructor parameter is named devId but is stored as id, which is the name the trace
      // output and equals use.
      this.id = devId;
      this.classId = classId;
      this.feedbackClass = feedbackClass;
   }

   @Override
   public @NotNull XInputChangeFeedbackControlRequest createRealRequest(Client client)
   {
      return new XInputChangeFeedbackControlRequest(client, this);
   }

   @Override
   public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
   {
      final String feedbackClassID = "feedback class id";
      // The three header values are written first. The nested feedback class then appends its own
      // entries, so the payload always appears after them in the trace.
      protocolDebugBuilder.hexInt("mask", mask);
      protocolDebugBuilder.decimal("device id", id);
      protocolDebugBuilder.decimal(feedbackClassID, classId);
      feedbackClass.debugString(protocolDebugBuilder);
   }

   @Override
   public boolean equals(final Object o)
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

      final RawXInputChangeFeedbackControlRequest that = (RawXInputChangeFeedbackControlRequest)o;

      // The payload is compared with equals, not ==, so two separately decoded requests with the
      // same content count as equal.
      return classId == that.classId && id == that.id && mask == that.mask && feedbackClass.equals(that.feedbackClass);

   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      result = 31 * result + mask;
      result = 31 * result + (int)id;
      result = 31 * result + (int)classId;
      // The payload's own hash is folded in last, after the three header values.
      result = 31 * result + feedbackClass.hashCode();
      return result;
   }
}
