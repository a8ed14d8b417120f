/*
 * Carries a pseudo request whose body is an opaque byte payload, sized by the request's length
 * field. The raw body is just the bytes, with padding to a 4-byte boundary. The compressed form
 * writes an explicit length in 4-byte units, then the bytes. The length is counted in 4-byte units
 * and includes the header, so both decode paths turn it into (length - 1) << 2 bytes and always
 * give a multiple of 4. The factory reports no sequence number, and translate returns the request
 * unchanged.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawBandwidthTestRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class BandwidthTestRequestEnvelope extends XRequestEnvelope<RawBandwidthTestRequest> {
    public static final IRequestFactory<RawBandwidthTestRequest> factory = new IRequestFactory<RawBandwidthTestRequest>() {
        // +=================+
        // | Type Attributes |
        // +=================+

        @Override 
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.BandwidthTest;
        }

        @Override
        public boolean hasSequenceNumber() {
            // The instance override below agrees, so no sequence number is reported from either
            // place.
            return false;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        // +=============================+
        // | Instance-Creation Functions |
        // +=============================+

        @Override
        public BandwidthTestRequestEnvelope create(RawBandwidthTestRequest req) {
            return new BandwidthTestRequestEnvelope(req);
        }

        // +===================+
        // | XByteBuffer-Based |
        // +===================+

        @Override
        public BandwidthTestRequestEnvelope readBody(int clientIndex,
                                                  long sequenceNumber,
                                                  byte minorOpCode,
                                                  int length,
                                                  XByteBuffer in) throws ErrorException {
            // The length is needed here because it alone sets the payload size.
            return BandwidthTestRequestEnvelope.readBody(length, in);
        }

        // +============================+
        // | XDecodeBuffer--Based Creation |
        // +============================+

        @Override
        public BandwidthTestRequestEnvelope decode(long sequenceNumber,
                                      SequenceNumberQueueEntry requestCache,
                                      ForwarderClientState clientCache,
                                      XDecodeBuffer in) {
            return BandwidthTestRequestEnvelope.decode(clientCache, in);
        }

        @Override
        public RawBandwidthTestRequest translate(RawBandwidthTestRequest request, ITranslator translator) {
            // Returned as is because there is no client index or sequence number to rewrite.
            return request;
        }
    };

    /*************************************************
     ** static interface                            **
     *************************************************/

    public static int getSize(RawBandwidthTestRequest req) {
        // Starts with the 4-byte header. For example, a 16-byte buffer gives 4 + 16 + pad(16), and
        // encode turns that total into its length field.
        int size = 4;

	size += req.buffer.length;
	size += XByteBuffer.pad(req.buffer.length);
	return size;
    }

    /*************************************************
     ** raw interface                               **
     *************************************************/

    public static BandwidthTestRequestEnvelope create(byte [] buffer) {
        // The buffer is kept by reference in the raw request.
        RawBandwidthTestRequest raw = new RawBandwidthTestRequest(buffer);
        return new BandwidthTestRequestEnvelope(raw);
    }

    /*************************************************
     ** ByteBuffer based interface                  **
     *************************************************/

    public static BandwidthTestRequestEnvelope readBody(int length,
                                                     XByteBuffer in)
                                              throws ErrorException {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Consumed. |
        // + ---------------------------------+

	byte [] buffer = new byte [(length-1)<<2];
        // Fills the whole array sized from the header length. For example, a length of 5 gives (5
        // - 1) << 2 = 16 bytes. A length of 0 gives -4, so the allocation above throws.
        in.getLISTofINT8 (buffer,true);

        RawBandwidthTestRequest raw = new RawBandwidthTestRequest(buffer);
        return new BandwidthTestRequestEnvelope(raw);
    }

    public static void writeBody(RawBandwidthTestRequest req,
                                 XByteBuffer out) {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Generated. |
        // + ---------------------------------+

        out.putLISTofINT8(req.buffer,true);
    }

    /*************************************************
     ** Compression/Decompression                   **
     *************************************************/

    public static BandwidthTestRequestEnvelope decode(
					  ForwarderClientState clientCache,
					  XDecodeBuffer in) {
	// Reads the length that encode wrote in 4-byte units, including the header word.
	int length = in.decodeLength();
	// Subtracting the header word and shifting by 2 turns the length back into a byte count, the
	// same way readBody does.
	byte [] buffer = in.decodeLISTofINT8((length-1)<<2);
        RawBandwidthTestRequest raw = new RawBandwidthTestRequest(buffer);
        return new BandwidthTestRequestEnvelope(raw);
    }

    public static void encode(
            		      RawBandwidthTestRequest req,
            		      ForwarderClientState clientCache,
                	      SequenceNumberQueueEntry requestCache,
                	      XEncodeBuffer out) {
	// Shifting by 2 turns the byte size into 4-byte units. For example, if pad(16) is zero, a
	// 16-byte buffer gives 20 >> 2 = 5, and decode then reads 16 bytes.
	int length = getSize(req) >> 2;
	out.encodeLength (length);
        // Writes the bytes without padding; any padding counted in the length is made up on decode
        // by reading extra bytes.
        out.encodeLISTofINT8(req.buffer);
    }

    /*************************************************
     ** constructors                                **
     *************************************************/

    public BandwidthTestRequestEnvelope(RawBandwidthTestRequest req) { super(req); }

    /*************************************************
     ** IEnvelope interface                         **
     *************************************************/

    @Override
    public boolean hasSequenceNumber() {
        // Agrees with the factory's hasSequenceNumber.
        return false;
    }

    /*************************************************
     ** OutputBuffer-based API                      **
     *************************************************/

    @Override
    public int getSize() {
        // Varies with the buffer length, unlike the fixed-size envelopes.
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
	int size = getSize(this.request);
        // Reserves size - 4 bytes because the caller writes the 4-byte header before this body.
        XByteBuffer buffer = out.need(size - 4);
        writeBody(request, buffer);
    }

    /*************************************************
     ** compress/decompress                         **
     *************************************************/

    @Override
    public void encode (ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, 
                        XEncodeBuffer out) {
        encode(request, clientCache, requestCache, out);
    }
}
