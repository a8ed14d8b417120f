/*
 * Wraps a pseudo request that carries an XDMHost, moving it between the raw X byte stream and the
 * compressed forwarder stream as a serialized byte array made by CompressionUtility. The factory
 * tells the dispatcher this is an asynchronous pseudo request with no sequence number, and hands
 * readBody and decode to the static helpers, which deserialize the host and keep the bytes they
 * read. getSize, writeBody and encode all get their bytes from getSerializedHost, so the host is
 * serialized at most once per envelope and the same array sets both the size and the bytes
 * written. The raw body is a CARD32 byte count, the bytes, then padding to a 4-byte boundary.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddXDMHostRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.xdmcp.XDMHost;

public final class AddXDMHostRequestEnvelope extends XRequestEnvelope<RawAddXDMHostRequest> {
    /**
     * Shared factory the dispatcher uses to classify the request and to rebuild envelopes from
     * either stream.
     */
    public static final IRequestFactory<RawAddXDMHostRequest> factory = new IRequestFactory<RawAddXDMHostRequest>() {
        // +=================+
        // | Type Attributes |
        // +=================+

        @Override 
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOAddXDMHost;
        }

        @Override
        public boolean hasSequenceNumber() {
            // Matches the instance override below, so neither the factory nor the envelope reports
            // a sequence number.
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
        public AddXDMHostRequestEnvelope create(RawAddXDMHostRequest req) {
            return new AddXDMHostRequestEnvelope(req);
        }

        // +===================+
        // | XByteBuffer-Based |
        // +===================+

        @Override
        public AddXDMHostRequestEnvelope readBody(int clientIndex,
                                                  long sequenceNumber,
                                                  byte minorOpCode,
                                                  int length,
                                                  XByteBuffer in) throws ErrorException {
            // Client index and sequence number are dropped because the request carries neither.
            return AddXDMHostRequestEnvelope.readBody(length, in);
        }

        // +============================+
        // | XDecodeBuffer--Based Creation |
        // +============================+

        @Override
        public AddXDMHostRequestEnvelope decode(long sequenceNumber,
                                      SequenceNumberQueueEntry requestCache,
                                      ForwarderClientState clientCache,
                                      XDecodeBuffer in) {
            return AddXDMHostRequestEnvelope.decode(clientCache, in);
        }

        @Override
        public RawAddXDMHostRequest translate(RawAddXDMHostRequest request, ITranslator translator) {
            // Returned unchanged because there is no client index or sequence number to rewrite.
            return request;
        }
    };

    // Serialized form of the host, built lazily when not supplied
    private byte [] serializedHost = null;

    /*************************************************
     ** static interface                            **
     *************************************************/

    public static int getSize(RawAddXDMHostRequest req,byte[] serializedHost) {
        // Starts with the 4-byte request header. For example, a 10-byte host gives 4 + 4 + 10 +
        // pad(10). The padding term has to equal what putPad writes in writeBody, because
        // writeBody reserves exactly size - 4 bytes.
        int size = 4;

	// The 4 covers the CARD32 count that comes before the host bytes.
	size += 4 + serializedHost.length;
	size += XByteBuffer.pad(serializedHost.length);
	return size;
    }

    /*************************************************
     ** raw interface                               **
     *************************************************/

    public static AddXDMHostRequestEnvelope create(XDMHost host) {
        RawAddXDMHostRequest raw = new RawAddXDMHostRequest(host);
        // Passes null so the host is serialized only when size, write or encode first needs the
        // bytes.
        return new AddXDMHostRequestEnvelope(raw, null);
    }

    /*************************************************
     ** ByteBuffer based interface                  **
     *************************************************/

    public static AddXDMHostRequestEnvelope readBody(int length,
                                                     XByteBuffer in)
                                              throws ErrorException {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Consumed. |
        // + ---------------------------------+

        int countOfHost = (int) in.getCARD32 ();

        // The count is an unsigned CARD32 cast to int, so a value above Integer.MAX_VALUE becomes
        // negative and this allocation throws.
        byte[] serializedHost = new byte[countOfHost];
        // Reads exactly countOfHost bytes, leaving the buffer at the start of the padding.
        in.get (serializedHost);
        
        // Uses the same true flag that getSerializedHost passes to serialize, so both directions
        // stay symmetric.
        XDMHost host = (XDMHost) CompressionUtility.deserialize(serializedHost, true);
        // Must run after the bytes are read, so the next request starts on a 4-byte boundary.
        in.skipPad(countOfHost, 4);

        RawAddXDMHostRequest raw = new RawAddXDMHostRequest(host);
        // Keeps the bytes that were read, so forwarding this envelope writes them back without
        // serializing again.
        return new AddXDMHostRequestEnvelope(raw, serializedHost);
    }

    /**
     * The caller passes serializedHost rather than letting this method derive it, so the written
     * bytes match the size already reserved.
     */
    public static void writeBody(RawAddXDMHostRequest req,
                                 XByteBuffer out,
		                 byte[] serializedHost) {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Generated. |
        // + ---------------------------------+

        out.putCARD32(serializedHost.length);

	out.put(serializedHost);
	out.putPad (serializedHost.length, 4);
    }

    /*************************************************
     ** Compression/Decompression                   **
     *************************************************/

    public static AddXDMHostRequestEnvelope decode(
        ForwarderClientState clientCache,
        XDecodeBuffer in) {
        // The two extra arguments must match the ones encode passes to encodeCARD32asInt, or the
        // count is misread.
        int countOfHost = in.decodeCARD32asInt(32,8);

        // Unlike readBody, no padding is skipped, because encode writes none to the compressed
        // stream.
        byte[] serializedHost = in.decodeLISTofINT8(countOfHost);
        XDMHost host = (XDMHost) CompressionUtility.deserialize(serializedHost, true);

        RawAddXDMHostRequest raw = new RawAddXDMHostRequest(host);
        return new AddXDMHostRequestEnvelope(raw, serializedHost);
    }

    public static void encode(
        RawAddXDMHostRequest req,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer out,
	byte[] serializedHost) {
        // Writes the count and then the raw bytes, with no padding.
        out.encodeCARD32asInt(serializedHost.length,32,8);
        
        out.encodeLISTofINT8(serializedHost);
    }

    /*************************************************
     ** constructors                                **
     *************************************************/

    public AddXDMHostRequestEnvelope(RawAddXDMHostRequest req) {
        // Leaves serializedHost null; getSerializedHost builds it from request.host on first use.
        super(req);
    }

    public AddXDMHostRequestEnvelope(RawAddXDMHostRequest req, byte[] serializedHost) {
        super(req);
	// The array may be null (from create) or bytes already read from a stream (from readBody or
	// decode).
	this.serializedHost = serializedHost;
    }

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
        // Calling this may trigger the one-time serialization of the host.
        return getSize(request, getSerializedHost());
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Gets the array once, so the size calculation and the write use the same bytes.
        byte[] serializedHost = getSerializedHost();
	int size = getSize(this.request, serializedHost);
        // Subtracts 4 because the 4-byte header is written by the caller before writeBody.
        XByteBuffer buffer = out.need(size - 4);
        writeBody(request, buffer, serializedHost);
    }

    /*************************************************
     ** compress/decompress                         **
     *************************************************/

    @Override
    public void encode (
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache, 
        XEncodeBuffer out) {
        byte[] serializedHost = getSerializedHost();
        encode(request, clientCache, requestCache, out, serializedHost);
    }
    /**
     * Synchronized so that callers racing on first use see a single cached array rather than
     * serializing twice.
     */
    private synchronized byte[] getSerializedHost() {
        if (null == serializedHost) {
	    serializedHost = CompressionUtility.serialize(request.host, true).getBuf();
	}
	return serializedHost;
    }
}
