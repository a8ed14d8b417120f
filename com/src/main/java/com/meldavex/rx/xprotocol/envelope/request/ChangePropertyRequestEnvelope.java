/*
 * Carries the X11 ChangeProperty request, which sets a window property to a list of 8-, 16- or
 * 32-bit items, between wire bytes, the compressed stream and replay. readBody parses the 20 fixed
 * body bytes and then a list sized by the format and count, after checking the count against the
 * request length. writeBody and getSize reproduce the same layout. decode and encode pass each
 * field through a per-client cache in clientCache.requestCache, so both ends must make the same
 * calls in the same order for those caches to stay in step. The list is held as a byte[], short[]
 * or int[] chosen by rawFormat, and every path casts data according to that format.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;

/**
 * All intgers 0-255 are CARD8.
 * <p/>
 * #define X_ChangeProperty                18
 * <p/>
 * typedef struct _ChangeProperty:CARD8 {
 * CARD8	reqType;		# always X_ChangeProperty #
 * CARD8	mode;
 * CARD16	length;
 * CARD32	window;
 * CARD32	property;
 * CARD32	type;
 * CARD8	format;
 * CARD8	pad1,pad2,pad3;
 * CARD32	nUnits;		# length of stuff worth of data #
 * } xChangePropertyReq;
 * #define sz_xChangePropertyReq		24
 */

/*
 * This is the assembler for X11 request X_ChangeProperty.
 * xChangePropertyReq
 *      CARD32 Window
 *      CARD32 ATOM1
 *      CARD32 ATOM2
 *      CARD8 BYTE
 *      BYTE PAD (3 bytes)
 *      CARD32 CARD32
 *      char * STRING8  or Icccm/ewmh bitmaps, etc
 * <p/>
 * MINOR OPCODE:
 * BODY:
 */

public final class ChangePropertyRequestEnvelope extends XRequestEnvelope<RawChangePropertyRequest> {

    /**
     * Envelope Factory for this type of request.
     */
    public static final IRequestFactory<RawChangePropertyRequest> factory =
            new IRequestFactory<RawChangePropertyRequest>() {

                public OpCode getMajorOpCode() {
                    return OpCode.CHANGE_PROPERTY;
                }

                public Enum getMinorOpCode() {
                    return null;  // no minor opcode for this request.
                }

                public boolean hasSequenceNumber() {
                    return true;
                }

                public boolean isSynchronous() {
                    return false;
                }

                public ChangePropertyRequestEnvelope create(RawChangePropertyRequest request) {
                    return new ChangePropertyRequestEnvelope(request);
                }

                // Both parm and requestLength are passed on: parm supplies the mode, and
                // requestLength bounds the size of the item list.
                public ChangePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte parm,
                                                              int requestLength, XByteBuffer buffer)
                        throws ErrorException {
                    return ChangePropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, parm,
                            requestLength, buffer);
                }

                public ChangePropertyRequestEnvelope decode(long sequenceNumber,
                                                            SequenceNumberQueueEntry requestCache,
                                                            ForwarderClientState clientCache,
                                                            XDecodeBuffer decoder) {
                    return ChangePropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decoder);
                }

                // For replay, the window XID and both atoms are mapped through the translator.
                // Mode, format, count and data are passed on as given, and the client index and
                // sequence number come from the translator.
                public RawChangePropertyRequest translate(RawChangePropertyRequest request,
                                                          ITranslator translator) {

                    int xid = translator.translateXID(request.windowID.xid);
                    RawWINDOW windowID = new RawWINDOW(xid);
                    int value = translator.translateAtom(request.propertyAtom.value);
                    RawATOM propertyAtom = new RawATOM(value);
                    value = translator.translateAtom(request.typeAtom.value);
                    RawATOM typeAtom = new RawATOM(value);

                    RawChangePropertyRequest newRequest = new RawChangePropertyRequest(translator.getClientIndex(),
                            translator.getSequenceNumber(),
                            request.mode,
                            windowID,
                            propertyAtom,
                            typeAtom,
                            request.rawFormat,
                            request.dataLength,
                            request.data);

                    return newRequest;

                }

            };


    /**
     * Returns the total request size in bytes: the 24-byte fixed part plus the list. For formats 8
     * and 16, the list length is extended by XByteBuffer.pad of that length. Format 32 items are
     * already 4 bytes each, so no pad is added. Example: format 32 with 3 ints gives 24 + 12 = 36.
     * A null data value or any other format leaves the size at 24.
     */
    public static int getSize(RawChangePropertyRequest request) {
        int size = 24;
        if (request.data != null) {
            switch (request.rawFormat) {
                case 8:
                    size += ((byte[]) request.data).length;
                    size += XByteBuffer.pad(((byte[]) request.data).length);
                    break;

                case 16:
                    size += (2 * ((short[]) request.data).length);
                    size += XByteBuffer.pad(2 * ((short[]) request.data).length);
                    break;

                case 32:
                    size += 4 * ((int[]) request.data).length;
                    break;

                default:
                    break;
            }

        }

        return size;

    }


    public static ChangePropertyRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                       byte mode, RawWINDOW windowID, RawATOM propertyAtom,
                                                       RawATOM typeAtom, int rawFormat, int dataLength,
                                                       Serializable data) {
        RawChangePropertyRequest request = new RawChangePropertyRequest(clientIndex, sequenceNumber, mode, windowID, propertyAtom,
                typeAtom, rawFormat, dataLength, data);
        return new ChangePropertyRequestEnvelope(request);
    }


    /**
     * Parses the body after the 4-byte header: window, property atom, type atom, format byte, 3
     * pad bytes and the item count, then the items. The mode is taken from the header byte parm,
     * not from the buffer.
     */
    public static ChangePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte parm,
                                                         int requestLength, XByteBuffer buffer)
            throws ErrorException {
        byte mode = parm;
        int xid = buffer.getCARD32asInt();
        RawWINDOW windowID = new RawWINDOW(xid);
        int value = buffer.getCARD32asInt();
        RawATOM propertyAtom = new RawATOM(value);
        value = buffer.getCARD32asInt();
        RawATOM typeAtom = new RawATOM(value);
        int rawFormat = buffer.getCARD8asInt();
        buffer.skipPAD8(3);
        int dataLength = buffer.getCARD32asInt();

        Serializable data = null;
        // A format other than 8, 16 or 32 reads no list and leaves data null, but dataLength is
        // still kept as read.
        switch (rawFormat) {
            case 8: {
                // The check runs before the array is created, so the array size is never taken
                // from the count alone. A count that is negative or too large raises
                // IllegalArgumentException here.
                checkDataLength(dataLength, 1, requestLength);
                byte[] temp = new byte[dataLength];
                buffer.getLISTofCARD8asByte(temp, true);
                data = temp;
                break;
            }
            case 16: {
                checkDataLength(dataLength, 2, requestLength);
                short[] temp = new short[dataLength];
                buffer.getLISTofCARD16asShort(temp, true);
                data = temp;
                break;
            }
            case 32: {
                checkDataLength(dataLength, 4, requestLength);
                int[] temp = new int[dataLength];
                buffer.getLISTofCARD32asInt(temp);
                data = temp;
                break;
            }
        }

        RawChangePropertyRequest request = new RawChangePropertyRequest(clientIndex, sequenceNumber, mode, windowID, propertyAtom,
                typeAtom, rawFormat, dataLength, data);
        return new ChangePropertyRequestEnvelope(request);
    }


    /**
     * Rejects a negative count, or one whose bytes exceed requestLength counted in 4-byte units.
     * Long arithmetic keeps large products from overflowing int. Example: requestLength 10 allows
     * 40 bytes, so format 16 with dataLength 21 (42 bytes) throws, while dataLength 20 passes.
     */
    private static void checkDataLength(int dataLength, int unitSize, int requestLength) {
        if (dataLength < 0 || (long) dataLength * unitSize > (long) requestLength * 4) {
            throw new IllegalArgumentException("property data length " + dataLength
                    + " exceeds request length " + requestLength);
        }
    }

    /**
     * Writes the inverse of readBody: the 20 fixed bytes, then the list cast by rawFormat. The
     * mode is not written here. A null data value or an unknown format writes only the fixed part,
     * with dataLength still written as stored.
     */
    public static void writeBody(RawChangePropertyRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.windowID.xid);
        buffer.putCARD32asInt(request.propertyAtom.value);
        buffer.putCARD32asInt(request.typeAtom.value);
        buffer.putCARD8asInt(request.rawFormat);
        buffer.putPAD8(3);
        buffer.putCARD32asInt(request.dataLength);
        if (request.data != null) {
            switch (request.rawFormat) {
                case 8:
                    buffer.putLISTofCARD8asByte((byte[]) request.data, true);
                    break;

                case 16:
                    buffer.putLISTofCARD16asShort((short[]) request.data, true);
                    break;

                case 32:
                    buffer.putLISTofCARD32asInt((int[]) request.data);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Reads the fields in exactly the order encode writes them, each through the same cache, so a
     * change to either method must be made in both. The client index comes from clientCache.
     */
    public static ChangePropertyRequestEnvelope decode(long sequenceNumber,
                                                       SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientCache,
                                                       XDecodeBuffer decoder) {
        byte mode = decoder.decodeENUMasByte(PropertyMode.class);

        int xid;
        //A leading flag bit tells whether the window id needs all 32 bits or only 29.
        if (decoder.readLowOrderNBits(1) == 1) {
            xid = decoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = decoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW windowID = new RawWINDOW(xid);

        // The property atom and the type atom each have their own cache, and the 32 and 7
        // arguments must match those given in encode.
        int value = decoder.decodeCARD32asInt(clientCache.requestCache.changePropertyPropertyCache, 32, 7);
        RawATOM propertyAtom = new RawATOM(value);
        value = decoder.decodeCARD32asInt(clientCache.requestCache.changePropertyTypeCache, 32, 7);
        RawATOM typeAtom = new RawATOM(value);


        // The format and the count use caches looked up by these string keys. The keys and the
        // size arguments must match encode exactly, or decode would read from a different cache
        // than encode wrote to.
        int rawFormat = decoder.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawChangePropertyRequest.rawFormat", 8), 8);
        int dataLength = decoder.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangePropertyRequest.dataLength", 0, 6), 32, 6);

        Serializable data = null;

        // The list is decoded with the same codec encode chose for that format: the text
        // compressor for 8-bit items and separate caches for 16-bit and 32-bit items. Any other
        // format leaves data null.
        switch (rawFormat) {
            case 8:
                data = decoder.decodeLISTofCARD8asByte(dataLength, clientCache.requestCache.changePropertyTextCompressor);
                break;
            case 16:
                data = decoder.decodeLISTofCARD16asShort(dataLength, clientCache.requestCache.changePropertyData16Cache);
                break;
            case 32:
                data = decoder.decodeLISTofCARD32asInt(dataLength, clientCache.requestCache.changePropertyData32Cache);
                break;
        }

        RawChangePropertyRequest request = new RawChangePropertyRequest(clientCache.index, sequenceNumber, mode,
                windowID, propertyAtom, typeAtom, rawFormat, dataLength, data);

        return new ChangePropertyRequestEnvelope(request);

    }


    /**
     * The order of the writes here defines the stream layout that decode expects, and both ends
     * must use the same client's caches.
     */
    public static void encode(RawChangePropertyRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer encoder) {

        //write out request body content
        encoder.encodeENUMasByte(request.mode, PropertyMode.class);

        //A leading flag bit tells whether the window id needs all 32 bits or only 29.
        if ((request.windowID.xid & 0xE0000000) != 0) {
            // The mask tests the top three bits. For example, 0x20000000 has one of them set, so
            // it is sent with flag 1 in 32 bits. 0x00400001 has them clear, so it is sent with
            // flag 0 in 29 bits, saving three bits.
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.windowID.xid, clientCache.requestCache.windowCache, 32);
        } else {
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.windowID.xid, clientCache.requestCache.windowCache, 29);
        }

        // Each atom goes through its own cache, in the same order decode reads them.
        encoder.encodeCARD32asInt(request.propertyAtom.value, clientCache.requestCache.changePropertyPropertyCache, 32, 7);
        encoder.encodeCARD32asInt(request.typeAtom.value, clientCache.requestCache.changePropertyTypeCache, 32, 7);


        // These keys and size arguments must be the same strings and numbers that decode uses.
        encoder.encodeCARD8asInt(request.rawFormat, clientCache.requestCache.getByteCache("RawChangePropertyRequest.rawFormat", 8), 8);
        encoder.encodeCARD32asInt(request.dataLength, clientCache.requestCache.getIntCache("RawChangePropertyRequest.dataLength", 0, 6), 32, 6);

        // When data is null, nothing is written after the count.
        if (request.data != null) {
            switch (request.rawFormat) {
                case 8:
                    encoder.encodeLISTofCARD8asByte((byte[]) request.data, clientCache.requestCache.changePropertyTextCompressor);
                    break;
                case 16:
                    encoder.encodeLISTofCARD16asShort((short[]) request.data, clientCache.requestCache.changePropertyData16Cache);
                    break;
                case 32:
                    encoder.encodeLISTofCARD32asInt((int[]) request.data, clientCache.requestCache.changePropertyData32Cache);
                    break;
            }
        }

    }


    /**
     * Create this XRequest from a RawXRequest.  Can be used to verify the received request.
     *
     * @param request - RawChangePropertyRequest representing the raw contents of the received request.
     */
    public ChangePropertyRequestEnvelope(RawChangePropertyRequest request) {
        super(request);
    }


    /**
     * Delegates to the static getSize, so the reported size and the space writeBody reserves come
     * from one calculation.
     */
    public int getSize() {
        return getSize(request);
    }

    /**
     * write body out to buffer.
     *
     * @param outputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Leaves out the 4 header bytes, so need covers the 20 fixed body bytes plus the list.
        // Example: format 32 with 3 ints gives 36 - 4 = 32.
        int size = getSize(request);
        size -= 4;
        XByteBuffer buffer = outputBuffer.need(size);
        writeBody(request, buffer);


    }

    /**
     * encode this RawXRequest into the specified encoder (buffer).
     *
     * @param encoder
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
        // Delegates to the static encode, so an instance and a raw request produce the same bits.
        encode(request, clientCache, requestCache, encoder);

    }

}
