/*
 * Carries a SYNC-extension request that waits on a list of fence XIDs through four forms: raw
 * bytes in an XByteBuffer (readBody/writeBody), a bit-packed stream (decode/encode), an envelope
 * wrapping RawSyncAwaitFenceRequest, and a copy with translated XIDs. The static factory hands
 * protocol dispatch its opcodes and delegates to the static methods here. getSize is the shared
 * rule behind every path: one 4-byte header word plus one 4-byte word per fence. That is why each
 * reader sizes its fence array as length minus one, and why encode sends getSize/4 as the length.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitFenceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Request envelope for the SYNC extension's SyncAwaitFence request. Reads, writes,
 * encodes and decodes the list of fence XIDs that make up the request body.
 *
 * @see com.meldavex.rx.xprotocol.envelope.XRequestEnvelope
 */
public final class SyncAwaitFenceRequestEnvelope extends XRequestEnvelope<RawSyncAwaitFenceRequest> {
    /**
     * Shared stateless factory. It reports SYNC/SyncAwaitFence as its opcodes and forwards each
     * operation to this class's static methods.
     */
    public static final IRequestFactory<RawSyncAwaitFenceRequest> factory = new IRequestFactory<RawSyncAwaitFenceRequest>() {
        @Override
        public SyncAwaitFenceRequestEnvelope decode(
            long sequenceNumber, 
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, 
            XDecodeBuffer decodeBuffer) {
            return SyncAwaitFenceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }

        // Builds a new request rather than changing the one passed in. Each fence XID goes through
        // translator.translateXID, and the client index and sequence number come from the
        // translator, not from the original request.
        @Override
        public RawSyncAwaitFenceRequest translate(RawSyncAwaitFenceRequest request, ITranslator translator) {
            RawFENCE[] fences = new RawFENCE[request.fences.length];
            for (int i=0; i<fences.length; i++) {
                int translatedId = translator.translateXID(request.fences[i].xid);
                fences[i] = new RawFENCE(translatedId);
            }
            return new RawSyncAwaitFenceRequest(translator.getClientIndex(), translator.getSequenceNumber(), fences);
        }

        // firstByte is not passed on, since this request's body is only the fence list.
        @Override
        public SyncAwaitFenceRequestEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte firstByte,
            int requestBodyLength,
            XByteBuffer xb
            ) throws ErrorException {
            return SyncAwaitFenceRequestEnvelope.readBody(
                clientIndex,
                sequenceNumber,
                requestBodyLength,
                xb
                );
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode() {
            return SyncOpCode.SyncAwaitFence;
        }

        @Override
        public SyncAwaitFenceRequestEnvelope create(RawSyncAwaitFenceRequest request) {
            return new SyncAwaitFenceRequestEnvelope(request);
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }
    };

    /**
     * Example: 3 fences give 4 + 12 = 16 bytes, which is 4 words. An empty fence list gives 4.
     */
    public static int getSize(RawSyncAwaitFenceRequest request) {
        int size = 4; //Header
        size += 4 * request.fences.length;
        return size;
    }

    public static SyncAwaitFenceRequestEnvelope create(
            int clientIndex,
            long sequenceNumber,
            RawFENCE[] fences
            ) {
        RawSyncAwaitFenceRequest rsqReq = new RawSyncAwaitFenceRequest(
                clientIndex,
                sequenceNumber,
                fences
                );
        return new SyncAwaitFenceRequestEnvelope(rsqReq);
    }

    public static SyncAwaitFenceRequestEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            int length,
            XByteBuffer xBuffer
            ) throws ErrorException {
        
        // length counts 4-byte words including the header, so length 4 yields 3 fences. A length
        // of 1 yields an empty list, and a length of 0 makes the array size negative and throws.
        RawFENCE[] fences = new RawFENCE[length-1];
        
        // Larger fence lists are read in one bulk transfer and assembled by hand
        if (fences.length >= 21) {
            int i = 0;
            byte[] fencesArray = new byte[4 * fences.length];
            xBuffer.get(fencesArray);
            
            // Both loops produce the same ints that getCARD32asInt would return, assembling each
            // group of four bytes in the buffer's byte order.
            if (xBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
                int j=0;
                for (i=0; i<fences.length; i++)  {
                    int fenceId = (fencesArray[j++] & 0xff);
                    fenceId |= ((fencesArray[j++] & 0xff) << 8);
                    fenceId |= ((fencesArray[j++] & 0xff) << 16);
                    fenceId |= ((fencesArray[j++] & 0xff) << 24);
                    fences[i] = new RawFENCE(fenceId);
                }
            }
            else {
                int j=0;
                for (i=0; i<fences.length; i++)  {
                    // Big-endian: the first byte is most significant, so bytes 01 02 03 04 give
                    // 0x01020304. The little-endian loop above gives 0x04030201 for the same
                    // bytes.
                    int fenceId = ((fencesArray[j++] & 0xff) << 24);
                    fenceId |= ((fencesArray[j++] & 0xff) << 16);
                    fenceId |= ((fencesArray[j++] & 0xff) << 8);
                    fenceId |= (fencesArray[j++] & 0xff);
                    fences[i] = new RawFENCE(fenceId);
                }                
            }
            
        }
        else {
            // Small lists read one CARD32 at a time. The result is the same as in the bulk branch,
            // only the way the bytes are fetched differs.
            for (int i=0; i<fences.length; i++) {
                int fenceId = xBuffer.getCARD32asInt();
                fences[i] = new RawFENCE(fenceId);
            }            
        }
        
        RawSyncAwaitFenceRequest rsqReq = new RawSyncAwaitFenceRequest(
                clientIndex,
                sequenceNumber,
                fences
                );
        return new SyncAwaitFenceRequestEnvelope(rsqReq);                
    }

    /**
     * Writes only the fence words, 4 bytes each in xBuffer's byte order. The caller must supply a
     * buffer with at least 4 × fences.length bytes free.
     */
    public static void writeBody(
            RawSyncAwaitFenceRequest request,
            XByteBuffer xBuffer
            ) {
        
        // Mirrors readBody: the bytes are packed by hand for 21 or more fences, and the output is
        // the same as the per-word branch.
        if (request.fences.length >= 21) {
            int i = 0;
            byte[] fencesArray = new byte[4 * request.fences.length];
            
            if (xBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
                int j=0;
                for (i=0; i<request.fences.length; i++)  {
                    fencesArray[j++] = (byte) request.fences[i].xid;
                    fencesArray[j++] = (byte) (request.fences[i].xid >> 8);
                    fencesArray[j++] = (byte) (request.fences[i].xid >> 16);
                    fencesArray[j++] = (byte) (request.fences[i].xid >> 24);
                }
            }
            else {
                int j=0;
                for (i=0; i<request.fences.length; i++)  {
                    fencesArray[j++] = (byte) (request.fences[i].xid >> 24);
                    fencesArray[j++] = (byte) (request.fences[i].xid >> 16);
                    fencesArray[j++] = (byte) (request.fences[i].xid >> 8);
                    fencesArray[j++] = (byte) request.fences[i].xid;
                }                
            }
            // A single bulk put of all packed bytes. Nothing reaches xBuffer until the whole array
            // is built.
            xBuffer.put(fencesArray);
        }
        else {
            for (int i=0; i<request.fences.length; i++)  {
                xBuffer.putCARD32asInt(request.fences[i].xid);
            }
        }
    }

    /**
     * Must consume bits in exactly the order encode wrote them: the length first, then a 1-bit
     * flag followed by the XID for each fence.
     */
    public static SyncAwaitFenceRequestEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer decodeBuffer
            ) {
        
        int length = decodeBuffer.decodeLength();
        
        // The same length-minus-header rule as readBody: an encoded length of 3 means 2 fences.
        RawFENCE[] fences = new RawFENCE[length-1];
        
        for (int i=0; i<fences.length; i++) {
            int xid;
            // A flag of 1 means at least one of the top three bits was set, so the full 32 bits
            // follow. A flag of 0 means the XID fits in 29 bits.
            if (decodeBuffer.readLowOrderNBits(1)==1) {
                xid = decodeBuffer.decodeCARD32asInt(32);
            }
            else {
                xid = decodeBuffer.decodeCARD32asInt(29);
            }
            fences[i] = new RawFENCE(xid);
        }
        
        RawSyncAwaitFenceRequest request = new RawSyncAwaitFenceRequest(
            clientCache.index,
            sequenceNumber,
            fences
            );
        return new SyncAwaitFenceRequestEnvelope(request);
    }

    public static void encode(
            RawSyncAwaitFenceRequest request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer encodeBuffer
            ) {
        // Always a whole number, since getSize is a multiple of 4. For 2 fences that is 12/4 = 3.
        int length = getSize(request)/4;
        
        encodeBuffer.encodeLength(length);
                
        //Fence XIDs (count = length - 1)
        int nfences = request.fences.length;
        for(int i=0; i< nfences; i++){
            //Use 29 bits when the XID is < 2^29, otherwise flag and use 32 bits
            if(( request.fences[i].xid & 0xE0000000) != 0) {
                // Example: 0x20000000 has bit 29 set, so it costs 1 + 32 = 33 bits. 0x00400001
                // passes the mask check and costs 1 + 29 = 30 bits.
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(request.fences[i].xid, 32);
            } else {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(request.fences[i].xid, 29);
            }
        }
    }

    public SyncAwaitFenceRequestEnvelope(RawSyncAwaitFenceRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> dest) {
        // Subtracts the 4-byte header, leaving exactly 4 bytes per fence, which is what the static
        // writeBody fills.
        int requestBodyLength = getSize(request) - 4;
        // The buffer returned by need is passed straight to the static writeBody, which depends on
        // it having room for every fence word.
        XByteBuffer xBuffer = dest.need(requestBodyLength);
        writeBody(request, xBuffer);
    }

    @Override
    public void encode(
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer encodeBuffer
            )
    {
        // Delegates to the static encode using the wrapped request, so envelope and factory paths
        // produce identical bits.
        encode(request, clientCache, requestCache, encodeBuffer);
    }
}
