package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawImplementationError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Implementation Error Envelope.
 */
public final class ImplementationErrorEnvelope extends FSErrorEnvelope<RawImplementationError>
{
    
    /**
     * ErrorFactory for creation instances of ImplementationErrorEnvelope. 
     */
    public final static IErrorFactory<RawImplementationError> factory = new IErrorFactory<RawImplementationError>()
    {
        // Wraps an error that is already decoded, so no buffer is read and nothing is consumed.
        @Override
        public ImplementationErrorEnvelope create(long sequenceNumber, RawImplementationError error)
        {
            return new ImplementationErrorEnvelope(sequenceNumber, error);
        }
        
        // The length argument is not used, because the body layout is fixed and readBody always
        // consumes exactly 8 bytes.
        @Override
        public ImplementationErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer)
        {
            return ImplementationErrorEnvelope.readBody(sequenceNumber, buffer);
        }
    };
    
   /**
     * Static method to create ImplementationErrorEnvelope from the passed in
     * java parameters.
     * 
     * @param sequenceNumber unique number to identify the error.
     * @param timestamp      time when the error occurred.
     * @param majorOpCode    major opcode value associated with the error.
     * @param minorOpCode    minor opcode value associated with the error.
     * 
     * @return               ImplementationErrorEnvelope from the
     *                       parameter data.
     */
    public static ImplementationErrorEnvelope create(long sequenceNumber, long timestamp, int majorOpCode, int minorOpCode)
    {
        // This builds the same object readBody would return for these field values, so a
        // create/writeBody/readBody round trip gives equal fields.
        RawImplementationError response = new RawImplementationError(timestamp, majorOpCode, minorOpCode);
        return new ImplementationErrorEnvelope(sequenceNumber, response);
    }
    
    /**
     * Parses the body of the message from an XByteBuffer and create its java 
     * representation. 
     * <p>
     * Read 
     * <LI> UINT32 for timestamp. 
     * <LI> UINT8 for majorOpCode.
     * <LI> UINT8 for minorOpCode.
     * <LI> ignore 2 bytes of PAD.
     * from the passed in XByteBuffer.
     * 
     * @param sequenceNumber the sequence number for this error.
     * @param buffer         XByteBuffer to read data from.
     * 
     * @return ImplementationErrorEnvelope from the read java data.
     */
    public static ImplementationErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer)
    {
        // The timestamp is held in a long because a UINT32 can exceed int range, for example
        // 4294967295.
        long timestamp = buffer.getCARD32();
        int  majorOpCode  = buffer.getCARD8asInt();
        int  minorOpCode  = buffer.getCARD8asInt();
        // Consuming the two pad bytes leaves the buffer 8 bytes further on, matching what
        // writeBody emits. Without this, the next read would start 2 bytes early.
        buffer.skipPAD8(2);

        RawImplementationError response = new RawImplementationError(timestamp, majorOpCode, minorOpCode);
        return new ImplementationErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the java message response to the passed in XByteBuffer. 
     * <p>
     * Write: <LI> UINT32 for timestamp.
     *        <LI> UINT8 for majorOpCode.
     *        <LI> UINT8 for minorOpCode.
     *        <LI> 2 PAD bytes
     *  to the passed in XByteBuffer.
     *  
     * @param response  raw response to write.
     * @param buffer    XByteBuffer to write data onto.
     */
    public static void writeBody(RawImplementationError response, XByteBuffer buffer)
    {
        // The field order here must stay identical to readBody, since neither side carries field
        // tags.
        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
    }
    
    /**
     * Creates an instance of ImplementationErrorEnvelope for
     * the passed in RawImplementationError. 
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param response        java representation of envelope data.
     */    
    public ImplementationErrorEnvelope(long sequenceNumber, RawImplementationError response)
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
        // writeBody emits 4 + 1 + 1 + 2 = 8 body bytes, so 8 of these 16 bytes are not written by
        // writeBody. Change this together with the body layout.
        return 16;
    }
}
