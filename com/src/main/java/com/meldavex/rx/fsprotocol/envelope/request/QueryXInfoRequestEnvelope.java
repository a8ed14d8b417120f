/*
 * Wraps a QueryXInfo request whose only payload is a font id. create builds it from a RawFONT,
 * readBody decodes it from a single CARD32 xid, and writeBody encodes that xid back. The factory
 * gives generic request dispatch access to both paths.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawQueryXInfoRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

/**
 * Enveloped version of {@link RawQueryXInfoRequest}.
 *
 */
public final class QueryXInfoRequestEnvelope extends FSRequestEnvelope<RawQueryXInfoRequest> {

   public static QueryXInfoRequestEnvelope create(long sequenceNumber, RawFONT fontId) {
      RawQueryXInfoRequest request = new RawQueryXInfoRequest(fontId);
      return new QueryXInfoRequestEnvelope(sequenceNumber, request);
   }

   /**
    * The buffer must already be at the body start, because the sequence number comes from the
    * caller and not from the buffer; exactly four bytes are consumed.
    */
   public static QueryXInfoRequestEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {
      int xid = buffer.getCARD32asInt();
      RawFONT fontId = new RawFONT(xid);
      RawQueryXInfoRequest request = new RawQueryXInfoRequest(fontId);
      return new QueryXInfoRequestEnvelope(sequenceNumber, request);
   }

   public static void writeBody(RawQueryXInfoRequest request, XByteBuffer buffer) {
      buffer.putCARD32asInt(request.fontId.xid);
   }

   public static final IRequestFactory<RawQueryXInfoRequest> factory = new IRequestFactory<RawQueryXInfoRequest>() {
      @Override
      public QueryXInfoRequestEnvelope create(long sequenceNumber, RawQueryXInfoRequest request) {
         return new QueryXInfoRequestEnvelope(sequenceNumber, request);
      }

      // Detail and length are ignored because the body always holds exactly one CARD32.
      @Override
      public QueryXInfoRequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buffer) {
         return QueryXInfoRequestEnvelope.readBody(sequenceNumber, buffer);
      }
   };

   public QueryXInfoRequestEnvelope(long sequenceNumber, RawQueryXInfoRequest request) {
      super(sequenceNumber, request);
   }

   /**
    * Return request size in bytes
    */
   @Override
   public int getSize() {
      // The size is fixed at 8 bytes, but writeBody fills only the 4-byte font id; the other 4 are
      // not written by this class.
      return 8;
   }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> output) {
      // Reserves exactly the four bytes of the CARD32 before the static encoder writes them.
      XByteBuffer buffer = output.need(4);
      QueryXInfoRequestEnvelope.writeBody(this.request, buffer);
   }
}
