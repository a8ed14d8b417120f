package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawLengthError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Length Error Envelope.
 */
public final class LengthErrorEnvelope extends FSErrorEnvelope<RawLengthError>
{
    
    /**
     * ErrorFactory for creation instances of LengthErrorEnvelope. 
     */
    public final static IErrorFactory<RawLengthError> factory = new IErrorFactory<RawLengthError>()
    {
        // Wraps an error that is already decoded, without touching any buffer.
        @Override
        public LengthErrorEnvelope create(long sequenceNumber, RawLengthError error)
        {
            return new LengthErrorEnvelope(sequenceNumber, error);
        }
        
        @Override
        public LengthErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The length argument is ignored, because this body is always 12 bytes and readBody
            // consumes exactly that many.
            return LengthErrorEnvelope.readBody(sequenceNumber, buffer);
        }
    };
    
    /**
     * Static method to create LengthErrorEnvelope from the passed in
     * java parameters.
     * 
     * @param sequenceNumber the sequence number for this error.
     * @param timestamp      time when the error occurred.
     * @param majorOpCode    major opcode value associated with the error.
     * @param minorOpCode    minor opcode value associated with the error.
     * @param badLength      bad length on the request.
     * 
     * @return               LengthErrorEnvelope from the
     *                       parameter data.
     */
    public static LengthErrorEnvelope create(long sequenceNumber, long timestamp, int majorOpCode, int minorOpCode, int badLength)
    {
        RawLengthError response = new RawLengthError(timestamp, majorOpCode, minorOpCode, badLength);
        return new LengthErrorEnvelope(sequenceNumber, response);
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
     * <LI> UINT32 for badLength.
     * from the passed in XByteBuffer.
     * 
     * @param sequenceNumber the sequence number for this error.
     * @param buffer         XByteBuffer to read data from.
     * 
     * @return LengthErrorEnvelope from the read java data.
     */
    public static LengthErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer)
    {
        // The UINT32 timestamp is kept in a long so values above 2147483647 stay positive.
        long timestamp = buffer.getCARD32();
        int majorOpCode  = buffer.getCARD8asInt();
        int minorOpCode  = buffer.getCARD8asInt();
        // Skipping the pad puts badLength at body offset 8, where writeBody places it. Without the
        // skip, badLength would start on the pad bytes.
        buffer.skipPAD8(2);
        // badLength is held in an int, unlike the timestamp, which is a long.
        int badLength  = buffer.getCARD32asInt();
        RawLengthError response = new RawLengthError(timestamp, majorOpCode, minorOpCode, badLength);
        return new LengthErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the java message response to the passed in XByteBuffer. 
     * <p>
     * Write: <LI> UINT32 for timestamp.
     *        <LI> UINT8 for majorOpCode.
     *        <LI> UINT8 for minorOpCode.
     *        <LI> 2 PAD bytes
     *        <LI> UINT32 for badLength
     *  to the passed in XByteBuffer.
     *  
     * @param response  raw response to write.
     * @param buffer    XByteBuffer to write data onto.
     */
    public static void writeBody(RawLengthError response, XByteBuffer buffer)
    {
        // The order must mirror readBody exactly, including the 2 pad bytes before badLength.
        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.badLength);
    }
    
    /**
     * Creates an instance of LengthErrorEnvelope for
     * the passed in RawLengthError. 
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param response        java representation of envelope data.
     */    
    public LengthErrorEnvelope(long sequenceNumber, RawLengthError response)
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
        // The body is 4 + 1 + 1 + 2 + 4 = 12 bytes, so 8 of these 20 bytes are not written by
        // writeBody. Keep this in step if fields are added.
        return 20;
    }
}
