/*
 * Serializes the leading fixed fields of replies, errors, events and the connection-setup reply
 * into an XByteBuffer obtained from an OutputBuffer. Each helper casts the envelope's response to
 * the matching raw type, asks need() for the header size, and writes the first fields in wire
 * order. The remaining header bytes and the body are not written here.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public abstract class AbstractResponseWriter {

   protected AbstractResponseWriter() {
   }

   protected void writeReplyHeader(XReplyEnvelope aEnvelope, OutputBuffer<XByteBuffer> aOutput) {
      final XByteBuffer output = aOutput.need(32);
      final RawReply response = (RawReply) aEnvelope.getResponse();

      output.putCARD8asInt(EventCode.Reply.ordinal());
      output.putByte(response.getDetail());
      // The cast keeps only the low 16 bits of the sequence number, so 65537 goes out as 1.
      output.putCARD16asShort((short) response.getSequence());
      // This is the reply size beyond the 32-byte base, in 4-byte words. A 40-byte reply gives (40
      // - 32) >> 2 = 2, and a bare 32-byte reply gives 0.
      final int extraLength = (aEnvelope.getSize() - 32) >> 2;  // converted to words
      output.putCARD32asInt(extraLength);
   }

   protected void writeErrorHeader(XErrorEnvelope aEnvelope, OutputBuffer<XByteBuffer> aOutput) {
      final RawError error = (RawError) aEnvelope.getResponse();
      XByteBuffer output = aOutput.need(32);

      output.putCARD8asInt(EventCode.Error.ordinal());
      output.putByte(error.getErrorCodeNum());
      output.putCARD16asShort((short) error.getSequence());
   }

   protected void writeEventHeader(XEventEnvelope aEnvelope, OutputBuffer<XByteBuffer> aOutput) {
      RawEvent response = (RawEvent) aEnvelope.getResponse();
      final XByteBuffer output = aOutput.need(32);
      output.putCARD8asInt(response.getRawEventCode());
      // Detail and sequence are written only when the envelope reports a sequence number;
      // otherwise just the code byte is written.
      if (aEnvelope.hasSequenceNumber()) {
         output.putByte(response.getDetail());
         output.putCARD16asShort((short) response.getSequence());
      }
   }

   protected void writeConnectionSetupReplyHeader(ConnectionSetupReplyEnvelope aEnvelope, OutputBuffer<XByteBuffer> aOutput) {
      final RawConnectionSetupReply response = aEnvelope.getResponse();
      // The header is 8 bytes: 1 + 1 + 2 + 2 + 2, matching the five fields written below.
      XByteBuffer output = aOutput.need(8);
      output.putCARD8asInt(response.reply.success);
      // The second byte is shared. It carries detail when success is nonzero and the reason length
      // when success is zero.
      if (response.reply.success != 0) {
         output.putCARD8asInt(response.reply.detail);
      }
      else {
         output.putCARD8asInt(response.reply.reasonLength);
      }
      output.putCARD16(response.reply.majorVersion);
      output.putCARD16(response.reply.minorVersion);
      output.putCARD16(response.reply.length);
   }

}
