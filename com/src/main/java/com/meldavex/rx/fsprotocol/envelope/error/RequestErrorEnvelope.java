package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawRequestError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Request Error Envelope.
 */
public final class RequestErrorEnvelope extends FSErrorEnvelope<RawRequestError>
{

    /**
     * ErrorFactory for creation instances of RequestErrorEnvelope. 
     */
    public final static IErrorFactory<RawRequestError> factory = new IErrorFactory<RawRequestError>()
    {
        // Wraps an error that is already decoded, so nothing is consumed from a buffer.
        @Override
        public RequestErrorEnvelope create(long sequenceNumber, RawRequestError error)
        {
            return new RequestErrorEnvelope(sequenceNumber, error);
        }
        
        @Override
        public RequestErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The length argument is not consulted, since the body is always 8 bytes.
            return RequestErrorEnvelope.readBody(sequenceNumber, buffer);
        }
    };
    
    /**
     * Static method to create RequestErrorEnvelope from the passed in
     * java parameters.
     *
     * @param sequenceNumber  the sequence number for this error.
     * @param timestamp       timestamp data.
     * @param majorOpCode     major opcode value associated with the error.
     * @param minorOpCode     minor opcode value associated with the error.
     *                
     * @return                RequestErrorEnvelope from the
     *                        parameter java data.
     */
    public static RequestErrorEnvelope create(long sequenceNumber, long timestamp, int majorOpCode, int minorOpCode)
    {
        RawRequestError response = new RawRequestError(timestamp, majorOpCode, minorOpCode);
        return new RequestErrorEnvelope(sequenceNumber, response);
    }
    
    /**
     * Parses the body of the envelope from an XByteBuffer and create its java 
     * representation. 
     * <p>
     * Read 
     * <LI> UINT32 for timestamp.
     * <LI> UINT8 for majorOpCode.
     * <LI> UINT8 for minorOpCode. 
     * <LI> ignore 2 bytes of PAD.
     * @param sequenceNumber the sequence number for this error.
     * @param buffer         XByteBuffer to read data from.
     * 
     * @return               RequestErrorEnvelope from the read java data.
     */
    public static RequestErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer)
    {
        // The timestamp is held in a long because a UINT32 can exceed int range, for example
        // 4294967295.
        long timestamp = buffer.getCARD32();
        int majorOpCode  = buffer.getCARD8asInt();
        int minorOpCode  = buffer.getCARD8asInt();
        // The pad must be consumed so readBody advances exactly the 8 bytes writeBody emits.
        // Otherwise the next read would begin 2 bytes early.
        buffer.skipPAD8(2);
        RawRequestError response = new RawRequestError(timestamp, majorOpCode, minorOpCode);
        return new RequestErrorEnvelope(sequenceNumber, response);      
    }

    /**
     * Writes the java message to the passed in XByteBuffer. 
     * <p>
     * Write:
     * <LI> UINT32 for timestamp
     * <LI> UINT8 for majorOpCode.
     * <LI> UINT8 for minorOpCode. 
     * <LI> 2 PAD bytes
     * to the passed in XByteBuffer.
     * 
     * @param response  java representation of envelope data.
     * @param buffer    XByteBuffer to write on.
     */
    public static void writeBody(RawRequestError response, XByteBuffer buffer)
    {
        // The field order must match readBody exactly, because the fields carry no tags.
        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
    }
    
    /**
     * Creates an instance of RequestErrorEnvelope for
     * the passed in RawRequestError. 
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param response        java representation of envelope data.
     */    
    public RequestErrorEnvelope(long sequenceNumber, RawRequestError response)
    {
        super(sequenceNumber, response);
    }
    
    /**
     * Returns the size in bytes of the envelope.
     * 
     */ 
    @Override
    public int getSize()
    {
        // The body is 4 + 1 + 1 + 2 = 8 bytes, so 8 of these 16 bytes are not written by
        // writeBody.
        return 16;
    }
}
