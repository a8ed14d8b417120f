/*
 * Carries a SYNC SetPriority request, an xid and a signed priority, between three forms: raw X
 * wire bytes through readBody and writeBody, the compressed forwarder stream through decode and
 * encode, and a rebuilt copy for replay through the factory's translate. The shared factory
 * reports the opcodes and flags and hands each conversion to the static helpers. The instance
 * overrides call the same helpers, so every path uses one field order: xid as CARD32, then
 * priority as INT32. Reading and decoding each build a fresh envelope around a new
 * RawSyncSetPriorityRequest.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetPriorityRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncSetPriorityRequestEnvelope extends XRequestEnvelope<RawSyncSetPriorityRequest> {
   /**
    * Stateless and shared; each method either returns a constant describing this request or
    * delegates to the static helpers below, so it holds no per-request data.
    */
   public static final IRequestFactory<RawSyncSetPriorityRequest> factory =
         new IRequestFactory<RawSyncSetPriorityRequest>() {
            @Override
            public OpCode getMajorOpCode() {
               return OpCode.SYNC;
            }

            @Override
            public Enum getMinorOpCode() {
               return SyncOpCode.SyncSetPriority;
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
            public SyncSetPriorityRequestEnvelope create(final RawSyncSetPriorityRequest request) {
               return new SyncSetPriorityRequestEnvelope(request);
            }

            @Override
            public SyncSetPriorityRequestEnvelope readBody(final int clientIndex,
                                                           final long sequenceNumber,
                                                           final byte detail,
                                                           final int length,
                                                           final XByteBuffer buffer) throws ErrorException {
               // The detail byte and length are ignored because the body is always an xid followed
               // by a priority, so the static readBody consumes exactly 8 bytes.
               return SyncSetPriorityRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }

            @Override
            public SyncSetPriorityRequestEnvelope decode(final long sequenceNumber,
                                                         final SequenceNumberQueueEntry requestCache,
                                                         final ForwarderClientState clientCache,
                                                         final XDecodeBuffer buffer) {
               // requestCache is passed along, but the static decode never reads it; only
               // clientCache supplies state, and only its client index.
               return SyncSetPriorityRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }

            @Override
            public RawSyncSetPriorityRequest translate(final RawSyncSetPriorityRequest request,
                                                       final ITranslator translator) {
               // Replay rebuilds the request with the translator's client index and sequence
               // number. The xid goes through translateXID, like the fence id in
               // SyncTriggerFenceRequestEnvelope; the priority is copied as is.
               return new RawSyncSetPriorityRequest(translator.getClientIndex(),
                                                    translator.getSequenceNumber(),
                                                    translator.translateXID(request.xid),
                                                    request.priority);
            }
         };

   //--------- Static Methods ---------

   public static SyncSetPriorityRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int xid, final int priority) {
      final RawSyncSetPriorityRequest request = new RawSyncSetPriorityRequest(clientIndex, sequenceNumber, xid, priority);
      return new SyncSetPriorityRequestEnvelope(request);
   }

   public static SyncSetPriorityRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException {
      // Field order must match writeBody: the 4-byte xid first, then the 4-byte signed priority,
      // so a priority written as -5 reads back as -5.
      final int xid = buffer.getCARD32asInt();
      final int priority = buffer.getINT32();

      final RawSyncSetPriorityRequest request = new RawSyncSetPriorityRequest(clientIndex, sequenceNumber, xid, priority);
      return new SyncSetPriorityRequestEnvelope(request);
   }

   public static void writeBody(final RawSyncSetPriorityRequest request, final XByteBuffer buffer) {
      buffer.putCARD32asInt(request.xid);
      buffer.putINT32(request.priority);
   }

   public static SyncSetPriorityRequestEnvelope decode(final long sequenceNumber,
                                                       final SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientCache,
                                                       XDecodeBuffer buffer) {
      final int xid = buffer.decodeCARD32asInt();
      final int priority = buffer.decodeINT32();

      // The client index comes from clientCache rather than from the stream, so the compressed
      // form carries only the xid and the priority.
      final RawSyncSetPriorityRequest request = new RawSyncSetPriorityRequest(clientCache.index, sequenceNumber, xid, priority);
      return new SyncSetPriorityRequestEnvelope(request);
   }

   public static void encode(final RawSyncSetPriorityRequest request,
                             final ForwarderClientState clientCache,
                             final SequenceNumberQueueEntry requestCache,
                             final XEncodeBuffer buffer) {
      // Written in the same order that decode reads; swapping these two lines would make the far
      // side take the priority as the xid.
      buffer.encodeCARD32asInt(request.xid);
      buffer.encodeINT32(request.priority);
   }

   //--------- Instance Methods ---------
   public SyncSetPriorityRequestEnvelope(final RawSyncSetPriorityRequest request) {super(request);}

   @Override
   public int getSize() {
      // 12 bytes are the 4-byte request header plus an 8-byte body of xid and priority, which
      // matches the need(8) in writeBody.
      return 12;
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> output) {
      // Reserves the 8 body bytes for the xid and the priority, which is getSize less the 4-byte
      // header.
      final XByteBuffer buffer = output.need(8);
      writeBody(request, buffer);
   }

   @Override
   public void encode(final ForwarderClientState clientCache,
                      final SequenceNumberQueueEntry requestCache,
                      final XEncodeBuffer buffer) {
      // Delegates so the compressed form comes from one routine, whether it is reached from an
      // instance or from a caller that holds only the raw request.
      SyncSetPriorityRequestEnvelope.encode(request, clientCache, requestCache, buffer);
   }
}
