package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawNameError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Name Error Envelope.
 */
public final class NameErrorEnvelope extends FSErrorEnvelope<RawNameError>
{  
    /**
     * ErrorFactory for creation instances of NameErrorEnvelope. 
     */
    public final static IErrorFactory<RawNameError> factory = new IErrorFactory<RawNameError>()
    {
        // Wraps an error that is already decoded, so no bytes are consumed.
        @Override
        public NameErrorEnvelope create(long sequenceNumber, RawNameError error)
        {
            return new NameErrorEnvelope(sequenceNumber, error);
        }
        
        @Override
        public NameErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The length argument is not consulted, since the body is always 8 bytes.
            return NameErrorEnvelope.readBody(sequenceNumber, buffer);
        }
    };

   /**
     * Static method to create NameErrorEnvelope from the passed in
     * java parameters.
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param timestamp       time when the error occurred.
     * @param majorOpCode     major opcode value associated with the error.
     * @param minorOpCode     minor opcode value associated with the error.
     *                
     * @return                NameErrorEnvelope from the
     *                        parameter data.
     */
    public static NameErrorEnvelope create(long sequenceNumber, long timestamp, int majorOpCode, int minorOpCode)
    {
        RawNameError response = new RawNameError(timestamp, majorOpCode, minorOpCode);
        return new NameErrorEnvelope(sequenceNumber, response);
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
     * from the passed in XByteBuffer.
     * 
     * @param sequenceNumber the sequence number for this error.
     * @param buffer         XByteBuffer to read data from.
     * 
     * @return               NameErrorEnvelope from the read java data.
     */
    public static NameErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer)
    {
        // The timestamp is read into a long because a UINT32 can exceed int range.
        long timestamp = buffer.getCARD32();
        int majorOpCode  = buffer.getCARD8asInt();
        int minorOpCode  = buffer.getCARD8asInt();
        // The pad must be consumed so the buffer ends 8 bytes on, exactly as far as writeBody
        // writes. Otherwise the following data would be read 2 bytes early.
        buffer.skipPAD8(2);
        RawNameError response = new RawNameError(timestamp, majorOpCode, minorOpCode);
        return new NameErrorEnvelope(sequenceNumber, response);      
    }

    /**
     * Writes the java message to the passed in XByteBuffer. 
     * <p>
     * Write:
     * <LI> UINT32 for timestamp.
     * <LI> UINT8 for majorOpCode.
     * <LI> UINT8 for minorOpCode. 
     * <LI> 2 PAD bytes
     * to the passed in XByteBuffer.
     * 
     * @param response java representation of envelope data.
     * @param buffer   XByteBuffer to write on.
     */
    public static void writeBody(RawNameError response, XByteBuffer buffer)
    {
        // The field order must match readBody byte for byte, because no field is tagged.
        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
    }
    
    /**
     * Creates an instance of NameErrorEnvelope for
     * the passed in RawNameError. 
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param response  java representation of envelope data.
     */    
    public NameErrorEnvelope(long sequenceNumber, RawNameError response)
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
        // writeBody. This must change if the body layout changes.
        return 16;
    }
}
