/*
 * Reads length-prefixed packets for subclass readers. readPacketHeader decodes the length from a
 * 2-byte header, widening to a 5-byte header when 2 bytes are not enough, and allocates a body
 * array of that length. readPacketBody then fills that array. The header bytes count toward the
 * length and are copied to the front of the body, so the array holds the whole packet. Calls must
 * alternate, header then body, because the body read depends on the array and on the short/long
 * flag left by the header read. Both methods return a not-enough-data marker when the input lacks
 * bytes.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.DecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.EndOfBufferException;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.forwarder.XReader;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;

import java.util.Arrays;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDecoder<Type extends XEnvelope> implements XReader<Type> {
    protected final Logger logger;
    /**
     * Allocated by readPacketHeader with the decoded length and filled by readPacketBody; it is
     * replaced on every header read.
     */
    private byte[] body;

    @NotNull
    private final DecodeBuffer decodeBuffer;

    //internal buffer for the short packet header (2 bytes)
    private final byte[] shortBufferArea;
    //internal buffer for the long packet header (5 bytes)
    private final byte[] longBufferArea;
    // whether the header bytes read so far are in the short or the long buffer
    private boolean dataInShortBuffer;

    protected AbstractDecoder(Logger logger) {
        this.logger = logger;
        shortBufferArea = new byte[2];
        longBufferArea = new byte[5];
        // Created with no backing bytes; each header read points it at one of the two header
        // arrays.
        decodeBuffer = new DecodeBuffer(null, 0);
    }

    /**
     * Read packet header from input. Returns -1 if not enough data was retrieved.
     *
     * @param input InputBuffer where data will be retrieved.
     * @return Length of the packet body.
     */
    protected final int readPacketHeader(InputBuffer<XByteBuffer> input) {
        int length;

        // read the short header first
        XByteBuffer buffer = input.need(2);
        if (buffer == null) {
            return -1;
        }
        // Recorded so that readPacketBody knows how many header bytes were consumed and which
        // array holds them.
        dataInShortBuffer = true;
        //clear the buffer and populate it
        Arrays.fill(shortBufferArea, (byte) 0);
        buffer.get(shortBufferArea);
        decodeBuffer.resetBuffer(shortBufferArea);
        try {
            // If the encoded length needs more than these two bytes, decoding runs off the end and
            // throws, which switches to the long header.
            length = decodeBuffer.blockDecode(32, 7);
        } catch (EndOfBufferException eob) {
            //the length does not fit the short header; read the remaining 3 bytes of the long header
            buffer = input.need(3);
            if (buffer == null) {
                return -1;
            }
            //clear the buffer and populate it
            Arrays.fill(longBufferArea, (byte) 0);
            //copy the content read so far in the first buffer
            System.arraycopy(shortBufferArea, 0, longBufferArea, 0, shortBufferArea.length);
            //read remaining data
            buffer.get(longBufferArea, shortBufferArea.length, longBufferArea.length - shortBufferArea.length);
            dataInShortBuffer = false;
            decodeBuffer.resetBuffer(longBufferArea);
            length = decodeBuffer.blockDecode(32, 7);
        }
        //the packet length includes the header bytes already read
        int headerLength = dataInShortBuffer ? shortBufferArea.length : longBufferArea.length;
        // A zero length passes this check. Any other length must at least cover the header bytes,
        // so a length of 3 with a 5-byte header is rejected.
        if (length != 0 && length < headerLength) {
            throw new IllegalStateException("Invalid packet length: " + length);
        }
        body = new byte[length];
        return length;
    }

    /**
     * Read packet body from input (length returned from readPacketHeader) Returns null if not enough
     * data was retrieved.
     *
     * @param input InputBuffer where data will be retrieved.
     * @return Packet body.
     */
    @Nullable
    protected final byte[] readPacketBody(InputBuffer<XByteBuffer> input) {

        //The header bytes already read are part of the body, so only the rest of the body
        //is read from the input

        int previouslyReadLength = dataInShortBuffer ? shortBufferArea.length : longBufferArea.length;
        // Example: a 2-byte header and a length of 10 leave 8 bytes to take from the input.
        int additionalReqLength = body.length - previouslyReadLength;

        XByteBuffer buffer = input.need(additionalReqLength);
        if (buffer == null) {
            return null;
        }
        // Nothing is copied until the input can supply the rest, so a null return leaves the body
        // untouched for a later retry.
        System.arraycopy(dataInShortBuffer ? shortBufferArea : longBufferArea, 0, body, 0, previouslyReadLength);
        buffer.get(body, previouslyReadLength, additionalReqLength);

        return body;
    }
}
