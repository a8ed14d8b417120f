/*
 * Converts an XInputGetExtensionVersion request, whose body is a CARD16 byte count followed by
 * that many bytes, between the plain X wire body (readBody/writeBody) and the compressed stream
 * (decode/encode). Static methods do the work, and the instance methods pass them the envelope's
 * request. getSize derives the total length from the data array, and writeBody sizes its output
 * buffer from it. The factory binds these routines to the XINPUT major and
 * XInputGetExtensionVersion minor op code, and it rebuilds requests for a translator.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetExtensionVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetExtensionVersionRequestEnvelope extends XRequestEnvelope<RawXInputGetExtensionVersionRequest> {

    /**
     * The 8 fixed bytes are 4 outside the body plus the CARD16 count and its 2 pad bytes. For a
     * 5-byte data array the size is 8 + 5 + XByteBuffer.pad(5). The length comes from data.length,
     * not from nbytes.
     */
    public static int getSize(RawXInputGetExtensionVersionRequest request) {
    	int size = 8;
        size += request.data.length;
        size += XByteBuffer.pad(request.data.length);
        return size;
    }

    /*
     * XInputGetExtensionVersion
     */

    public static XInputGetExtensionVersionRequestEnvelope create(int clientIndex, 
    		long sequenceNumber, int nbytes, byte[] data) {
        RawXInputGetExtensionVersionRequest request = new RawXInputGetExtensionVersionRequest(clientIndex, sequenceNumber, nbytes, data);
        return new XInputGetExtensionVersionRequestEnvelope(request);
    }

    /**
     * nbytes is read as a CARD16, so the array holds 0 to 65535 bytes; a count of zero yields an
     * empty array.
     */
    public static XInputGetExtensionVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) 
    																throws ErrorException {
        int nbytes = buffer.getCARD16();
        // These two pad bytes after the count come before the data bytes, matching the order in
        // which writeBody puts them.
        buffer.skipPAD8(2);
        byte[] data = new byte[nbytes];
        buffer.getLISTofINT8(data, true);
        RawXInputGetExtensionVersionRequest request = new RawXInputGetExtensionVersionRequest(clientIndex, sequenceNumber, nbytes, data);
        return new XInputGetExtensionVersionRequestEnvelope(request);
    }

    /**
     * Same layout as readBody: count, 2 pad bytes, then the data list.
     */
    public static void writeBody(RawXInputGetExtensionVersionRequest request, XByteBuffer buffer) {
    	buffer.putCARD16(request.nbytes);
    	buffer.putPAD8(2);
    	buffer.putLISTofINT8(request.data, true);
    }

    public static XInputGetExtensionVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The compressed form has no pad bytes. The count is decoded first because it gives
        // decodeLISTofINT8 the number of bytes to read.
        int nbytes = buffer.decodeCARD16();
        byte[] data = buffer.decodeLISTofINT8(nbytes);
        RawXInputGetExtensionVersionRequest request = new RawXInputGetExtensionVersionRequest(clientCache.index, sequenceNumber, nbytes, data);
        return new XInputGetExtensionVersionRequestEnvelope(request);
    }

    /**
     * Must write in decode's order: the count first, then the bytes.
     */
    public static void encode(RawXInputGetExtensionVersionRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.nbytes);
        //array length is encoded via nbytes
        buffer.encodeLISTofINT8(request.data);
    }

    public XInputGetExtensionVersionRequestEnvelope(RawXInputGetExtensionVersionRequest request_) {
        super(request_);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
    	return getSize(request);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The buffer is sized to the body alone, which is getSize minus the 4 bytes not written
        // here.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    public static final IRequestFactory<RawXInputGetExtensionVersionRequest> factory =
        new IRequestFactory<RawXInputGetExtensionVersionRequest>() {
            public OpCode getMajorOpCode() {
                return OpCode.XINPUT;
            }
            
            public Enum getMinorOpCode() {
                return XInputOpCode.XInputGetExtensionVersion;
            }

            public boolean hasSequenceNumber() {
                return true;
            }

            public boolean isSynchronous() {
                return true;
            }

            public XInputGetExtensionVersionRequestEnvelope create(RawXInputGetExtensionVersionRequest request) {
                return new XInputGetExtensionVersionRequestEnvelope(request);
            }
            
            public XInputGetExtensionVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpCode,
                    int bodyLength, XByteBuffer buffer) throws ErrorException {
                return XInputGetExtensionVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, bodyLength, buffer);
            }
            
            public XInputGetExtensionVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                    ForwarderClientState clientCache, XDecodeBuffer buffer) {
                return XInputGetExtensionVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            
            // No fields need remapping. Only the client index and sequence number come from the
            // translator, and the new request receives the same nbytes and the same data array.
            public RawXInputGetExtensionVersionRequest translate(RawXInputGetExtensionVersionRequest request,
                    ITranslator translator) {
            	return new RawXInputGetExtensionVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
                    											request.nbytes, request.data);
            }
        };
}
