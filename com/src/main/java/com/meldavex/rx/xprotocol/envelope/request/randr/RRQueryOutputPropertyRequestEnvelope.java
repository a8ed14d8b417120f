/*
 * Carries a RandR RRQueryOutputProperty request, which names an output and a property atom,
 * through three forms. The first is the uncompressed wire body, handled by readBody and writeBody
 * as two CARD32 fields. The second is the compressed stream, handled by encode and decode at bit
 * level with a width flag and a cached atom. The third is replay, where translate maps the output
 * XID and the atom into the playback session's values. The static factory lets generic dispatch
 * reach these static methods by opcode, and the instance overrides forward to them with the
 * wrapped request. Encode and decode must stay mirror images, because the decoder reads fields in
 * exactly the order and widths the encoder wrote them.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRQueryOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRQueryOutputPropertyRequestEnvelope
  extends XRequestEnvelope<RawRRQueryOutputPropertyRequest>
{

    /** Factory for this opcode. */
    public final static IRequestFactory<RawRRQueryOutputPropertyRequest> factory
        = new IRequestFactory<RawRRQueryOutputPropertyRequest>()
    {
        // The factory is keyed by major opcode RANDR and minor RRQueryOutputProperty, and it
        // reports a sequence number and synchronous handling, matching the envelope's own
        // isSynchronous override.
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.RANDR;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return RandROpCode.RRQueryOutputProperty;
        }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return true; }

        @Override
        public RRQueryOutputPropertyRequestEnvelope create(RawRRQueryOutputPropertyRequest parsedMessage)
        {
            return new RRQueryOutputPropertyRequestEnvelope(parsedMessage);
        }

        @Override
        public RRQueryOutputPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                                                  XByteBuffer reader) throws ErrorException {
            return RRQueryOutputPropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, reader);
        }

        @Override
        public RRQueryOutputPropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                              ForwarderClientState clientCache,
                                              XDecodeBuffer reader) {
            return RRQueryOutputPropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, reader);
        }

        @Override
        public RawRRQueryOutputPropertyRequest translate(RawRRQueryOutputPropertyRequest rawMessage, ITranslator translator) {
            // Both identifiers are remapped, the output as an XID and the property through the
            // atom table, and the rebuilt request takes its client index and sequence number from
            // the translator rather than from rawMessage.
            int _output_xid = translator.translateXID(rawMessage.output.xid);
            RawOUTPUT _output = new RawOUTPUT(_output_xid);

            int _propertyAtom_value = translator.translateAtom(rawMessage.propertyAtom.value);
            RawATOM _propertyAtom = new RawATOM(_propertyAtom_value);
            return new RawRRQueryOutputPropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(), _output, _propertyAtom);}
    };



    /**
     * Create the Raw Request
     * @param _clientindex
     * @param _sequenceNumber
     * @param _output
     * @param _propertyAtom
     */
    public static RRQueryOutputPropertyRequestEnvelope create( int _clientindex, long _sequenceNumber, RawOUTPUT _output, RawATOM _propertyAtom)
    {
        RawRRQueryOutputPropertyRequest rawRequest = new RawRRQueryOutputPropertyRequest(_clientindex, _sequenceNumber, _output, _propertyAtom);

        return new RRQueryOutputPropertyRequestEnvelope(rawRequest);
    }



    /**
     * Read the Body of the message
     */
    public static RRQueryOutputPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer reader)
    throws ErrorException

    {

        // The order, output then atom, must match writeBody; each CARD32 lands in a Java int, so a
        // value with the top bit set is held as a negative number.
        int output_xid = reader.getCARD32asInt();
        RawOUTPUT output = new RawOUTPUT(output_xid);

        int propertyAtom_value = reader.getCARD32asInt();
        RawATOM propertyAtom = new RawATOM(propertyAtom_value);
        RawRRQueryOutputPropertyRequest indata = new RawRRQueryOutputPropertyRequest(clientIndex, sequenceNumber, output, propertyAtom);
        return new RRQueryOutputPropertyRequestEnvelope(indata);
    }

    /**
     * Write the body of the message
     * @param buf
     */
    public static void writeBody(RawRRQueryOutputPropertyRequest message, XByteBuffer buf)
    {
        buf.putCARD32asInt(message.output.xid);
        buf.putCARD32asInt(message.propertyAtom.value);
    }


    /**
     * Reads the message content from the compressed stream.
     * @param reader
     * @param requestCache
     * @param clientCache
     * @return the request
     */
    public static RRQueryOutputPropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                  ForwarderClientState clientCache,
                                                  XDecodeBuffer reader)
    {
        int output_xid;

        // A one-bit flag chooses the width: 1 means the encoder found one of the top three bits
        // set and wrote all 32 bits, and 0 means the XID fits in 29 bits.
        if (reader.readLowOrderNBits(1) == 1)
        {
            output_xid = reader.decodeCARD32asInt(32);
        }
        else
        {
            output_xid = reader.decodeCARD32asInt(29);
        }
        RawOUTPUT output = new RawOUTPUT(output_xid);

        int propertyAtom_value;
        // The atom is decoded against a per-client int cache found by this string key with
        // arguments 0 and 7. encode uses the same key and arguments, so both ends update the same
        // cache in step, and changing only one side desynchronises every later atom.
        propertyAtom_value = reader.decodeCARD32asInt(
                clientCache.requestCache.getIntCache("RawRRQueryOutputPropertyRequest.propertyAtom.value", 0, 7),
                32,
                7
                );
        RawATOM propertyAtom = new RawATOM(propertyAtom_value);
        RawRRQueryOutputPropertyRequest indata = new RawRRQueryOutputPropertyRequest(clientCache.index, sequenceNumber, output, propertyAtom);
        return new RRQueryOutputPropertyRequestEnvelope(indata);


    }

    /**
     * Encodes the message content to the compressed stream.
     * @param request
     * @param clientCache
     * @param requestCache
     * @param buffer
     */
    public static void encode(RawRRQueryOutputPropertyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // The mask 0xe0000000 tests the top three bits. For example, xid 0x00400001 clears the
        // mask, so it gets flag 0 and 29 bits, while 0x20000000 sets it and gets flag 1 and a full
        // 32 bits.
        if ((request.output.xid & 0xe0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.output.xid, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0,1);
            buffer.encodeCARD32asInt(request.output.xid, 29);
        }
        buffer.encodeCARD32asInt(request.propertyAtom.value,
                clientCache.requestCache.getIntCache( "RawRRQueryOutputPropertyRequest.propertyAtom.value", 0, 7), 32, 7
                );
    }


    /**
     * Constructor.
     *
     * @param request The message
     */
    public RRQueryOutputPropertyRequestEnvelope(RawRRQueryOutputPropertyRequest request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous() { return true; }


    

    @Override
    public int getSize()
    {
        // The value is the 8 body bytes written by writeBody plus 4 for the X request header.
        return (4 + 8);

    }

    /**
     * Write the envelope to the result buffer.
     *
     * @param buffer The buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Exactly 8 bytes are reserved because the static writeBody puts two CARD32 values and
        // nothing else.
        XByteBuffer buf = buffer.need(8);
        writeBody(request, buf);
    }

    /**
     * Encode Message specific data
     *
     * @param clientCache  client cache to used
     * @param requestCache request counter to use
     * @param buffer       buffer to write to
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
         encode(request, clientCache, requestCache, buffer);
    }


}
