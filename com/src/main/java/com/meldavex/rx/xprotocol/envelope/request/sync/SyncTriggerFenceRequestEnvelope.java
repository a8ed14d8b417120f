/*
 * Carries a SYNC TriggerFence request, whose only field is a fence xid wrapped in RawFENCE,
 * between raw X wire bytes, the compressed forwarder stream and a replay copy. The factory
 * supplies opcodes and flags and delegates to the static helpers, and the instance overrides reuse
 * the same helpers. On the wire the xid is a plain CARD32. In the compressed stream, encode and
 * decode agree on a one-bit flag followed by either 29 or 32 bits, so an xid with its top three
 * bits clear costs 30 bits instead of 33.
 */
package com.meldavex.rx.xprotocol.envelope.request.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawFENCE;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncTriggerFenceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncTriggerFenceRequestEnvelope extends XRequestEnvelope<RawSyncTriggerFenceRequest> {
   public static final IRequestFactory<RawSyncTriggerFenceRequest> factory =
         new IRequestFactory<RawSyncTriggerFenceRequest>() {
            @Override
            public OpCode getMajorOpCode() {
               return OpCode.SYNC;
            }

            @Override
            public Enum getMinorOpCode() {
               return SyncOpCode.SyncTriggerFence;
            }

            @Override
            public boolean hasSequenceNumber() {
               return true;
            }

            @Override
            public boolean isSynchronous() {
               return false;
            }

            @Override
            public SyncTriggerFenceRequestEnvelope create(final RawSyncTriggerFenceRequest request) {
               return new SyncTriggerFenceRequestEnvelope(request);
            }

            @Override
            public SyncTriggerFenceRequestEnvelope readBody(final int clientIndex,
                                                            final long sequenceNumber,
                                                            final byte detail,
                                                            final int length,
                                                            final XByteBuffer buffer) throws ErrorException {
               return SyncTriggerFenceRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }

            @Override
            public SyncTriggerFenceRequestEnvelope decode(final long sequenceNumber,
                                                          final SequenceNumberQueueEntry requestCache,
                                                          final ForwarderClientState clientCache,
                                                          final XDecodeBuffer buffer) {
               return SyncTriggerFenceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }

            @Override
            public RawSyncTriggerFenceRequest translate(final RawSyncTriggerFenceRequest request,
                                                        final ITranslator translator) {
               // The fence is a resource xid, so it is mapped through translateXID before being
               // wrapped again; the client index and sequence number come from the translator, not
               // from the recorded request.
               final int xid = translator.translateXID(request.fenceId.xid);
               final RawFENCE fenceId = new RawFENCE(xid);

               return new RawSyncTriggerFenceRequest(translator.getClientIndex(),
                                                     translator.getSequenceNumber(),
                                                     fenceId);
            }
         };

   //--------- Static Methods ---------

   public static SyncTriggerFenceRequestEnvelope create(final int clientIndex,
                                                        final long sequenceNumber,
                                                        final RawFENCE fenceId) {
      // Builds the envelope straight from a RawFENCE without touching any buffer; the xid is
      // stored as given.
      final RawSyncTriggerFenceRequest request = new RawSyncTriggerFenceRequest(clientIndex, sequenceNumber, fenceId);
      return new SyncTriggerFenceRequestEnvelope(request);
   }

   public static SyncTriggerFenceRequestEnvelope readBody(final int clientIndex,
                                                          final long sequenceNumber,
                                                          final XByteBuffer buffer) throws ErrorException {
      // Reads the single 4-byte field; the detail and length passed to the factory's readBody are
      // not consulted.
      final int xid = buffer.getCARD32asInt();
      final RawFENCE fenceId = new RawFENCE(xid);

      final RawSyncTriggerFenceRequest request = new RawSyncTriggerFenceRequest(clientIndex, sequenceNumber, fenceId);
      return new SyncTriggerFenceRequestEnvelope(request);
   }

   public static void writeBody(final RawSyncTriggerFenceRequest request,
                                final XByteBuffer buffer) {
      buffer.putCARD32asInt(request.fenceId.xid);
   }

   public static SyncTriggerFenceRequestEnvelope decode(final long sequenceNumber,
                                                        final SequenceNumberQueueEntry requestCache,
                                                        ForwarderClientState clientCache,
                                                        XDecodeBuffer buffer) {
      final int xid;
      // Must mirror encode bit for bit: a flag of 1 means 32 bits follow, and a flag of 0 means 29
      // bits follow. For example, flag 0 followed by the 29-bit value 0x00400001 gives xid
      // 0x00400001.
      int hasHighBit = buffer.readLowOrderNBits(1);
      if (hasHighBit == 1) {
         xid = buffer.decodeCARD32asInt(32);
      } else {
         xid = buffer.decodeCARD32asInt(29);
      }
      final RawFENCE fenceId = new RawFENCE(xid);
      // The client index is taken from clientCache because the compressed stream carries only the
      // fence xid.
      final RawSyncTriggerFenceRequest request = new RawSyncTriggerFenceRequest(clientCache.index, sequenceNumber, fenceId);
      return new SyncTriggerFenceRequestEnvelope(request);
   }

   public static void encode(final RawSyncTriggerFenceRequest request,
                             final ForwarderClientState clientCache,
                             final SequenceNumberQueueEntry requestCache,
                             final XEncodeBuffer buffer) {
      // A leading flag bit tells whether the xid needs all 32 bits or fits in 29
      if ((request.fenceId.xid & 0xE0000000) != 0x00000000) {
         // The mask 0xE0000000 picks the top three bits, and if any of them is set the value
         // cannot fit in 29 bits. For example, 0x20000000 sets bit 29, so it gets flag 1 and 32
         // bits, while 0x1FFFFFFF gets flag 0 and 29 bits.
         buffer.writeLowOrderNBits(1,1);
         buffer.encodeCARD32asInt(request.fenceId.xid,32); // CARD32
      } else {
         // Bits 29 to 31 are known to be clear here, so the low 29 bits hold the whole xid and
         // decode restores it exactly.
         buffer.writeLowOrderNBits(0,1);
         buffer.encodeCARD32asInt(request.fenceId.xid,29); // CARD29
      }
   }

   //--------- Instance Methods ---------
   public SyncTriggerFenceRequestEnvelope(final RawSyncTriggerFenceRequest request) {super(request);}

   @Override
   public int getSize() {
      // 8 bytes are the 4-byte request header plus the 4-byte fence xid.
      return 8;
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> output) {
      // Reserves only the 4-byte body, which is getSize less the header.
      final XByteBuffer buffer = output.need(4);
      writeBody(request, buffer);
   }

   @Override
   public void encode(final ForwarderClientState clientCache,
                      final SequenceNumberQueueEntry requestCache,
                      final XEncodeBuffer buffer) {
      // Uses the same static routine as the factory path, so both produce the flagged 29-bit or
      // 32-bit form.
      SyncTriggerFenceRequestEnvelope.encode(request, clientCache, requestCache, buffer);
   }
}
