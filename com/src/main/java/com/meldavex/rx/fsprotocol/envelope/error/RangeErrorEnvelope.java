package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawRangeError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Range Error Envelope.
 */
public final class RangeErrorEnvelope extends FSErrorEnvelope<RawRangeError>
{
   /**
     * ErrorFactory for creation instances of RangeErrorEnvelope. 
     */
    public final static IErrorFactory<RawRangeError> factory = new IErrorFactory<RawRangeError>()
    {
        // Wraps an error that is already decoded, without reading from any buffer.
        @Override
        public RangeErrorEnvelope create(long sequenceNumber, RawRangeError error)
        {
            return new RangeErrorEnvelope(sequenceNumber, error);
        }
        
        @Override
        public RangeErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The length argument is ignored, because this body is always 12 bytes.
            return RangeErrorEnvelope.readBody(sequenceNumber, buffer);
        }
    };
    
    /**
     * Static method to create RangeErrorEnvelope from the passed in
     * java parameters.
     *
     * @param sequenceNumber  the sequence number for this error.
     * @param timestamp       time when the error occurred.
     * @param majorOpCode     major opcode value associated with the error.
     * @param minorOpCode     minor opcode value associated with the error.
     * @param badMinRow       one of the bad parameters on the request.
     * @param badMinCol       one of the bad parameters on the request.
     * @param badMaxRow       one of the bad parameters on the request.
     * @param badMaxCol       one of the bad parameters on the request.
     *                
     * @return                RangeErrorEnvelope from the
     *                        parameter java data.
     */
    public static RangeErrorEnvelope create(long sequenceNumber, long timestamp, int majorOpCode, int minorOpCode, short badMinRow, short badMinCol, short badMaxRow, short badMaxCol)
    {
        // The four bad values travel as single bytes, so writeBody stores only values in 0 to 255
        // faithfully.
        RawRangeError response = new RawRangeError(timestamp, majorOpCode, minorOpCode, badMinRow, badMinCol, badMaxRow, badMaxCol);
        return new RangeErrorEnvelope(sequenceNumber, response);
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
     * <LI> UINT8 for badMinRow. 
     * <LI> UINT8 for badMinCol. 
     * <LI> UINT8 for badMaxRow. 
     * <LI> UINT8 for badMaxCol. 
     * from the passed in XByteBuffer.
     * 
     * @param sequenceNumber the sequence number for this error.
     * @param buffer         XByteBuffer to read data from.
     * 
     * @return               RangeErrorEnvelope from the read java data.
     */
    public static RangeErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer)
    {
        // The UINT32 timestamp goes into a long so values above int range are kept.
        long timestamp = buffer.getCARD32();
        int majorOpCode  = buffer.getCARD8asInt();
        int minorOpCode  = buffer.getCARD8asInt();
        // Skipping the pad puts badMinRow at body offset 8, where writeBody puts it. Dropping the
        // skip would shift all four bad values by 2 bytes.
        buffer.skipPAD8(2);
        // The four values are read in the order min row, min col, max row, max col, and each takes
        // one byte. Swapping any two reads would silently exchange coordinates.
        short badMinRow  = buffer.getCARD8();
        short badMinCol  = buffer.getCARD8();
        short badMaxRow  = buffer.getCARD8();
        short badMaxCol  = buffer.getCARD8();
        // The constructor arguments follow the same min row, min col, max row, max col order as
        // the reads.
        RawRangeError response = new RawRangeError(timestamp, majorOpCode, minorOpCode, badMinRow, badMinCol, badMaxRow, badMaxCol);
        return new RangeErrorEnvelope(sequenceNumber, response);      
    }

    /**
     * Writes the java message to the passed in XByteBuffer. 
     * <p>
     * Write:
     * <LI> UINT32 for timestamp.
     * <LI> UINT8 for majorOpCode.
     * <LI> UINT8 for minorOpCode. 
     * <LI> 2 PAD bytes.
     * <LI> UINT8 for badMinRow. 
     * <LI> UINT8 for badMinCol. 
     * <LI> UINT8 for badMaxRow. 
     * <LI> UINT8 for badMaxCol. 
     * to the passed in XByteBuffer.
     * 
     * @param response  java representation of envelope data.
     * @param buffer    XByteBuffer to write on.
     */
    public static void writeBody(RawRangeError response, XByteBuffer buffer)
    {
        // The order must mirror readBody, including the 2 pad bytes before the four one-byte
        // values.
        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD8(response.badMinRow);
        buffer.putCARD8(response.badMinCol);
        buffer.putCARD8(response.badMaxRow);
        buffer.putCARD8(response.badMaxCol);
    }
    
    /**
     * Creates an instance of RangeErrorEnvelope for
     * the passed in RawRangeError. 
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param response        java representation of envelope data.
     */    
    public RangeErrorEnvelope(long sequenceNumber, RawRangeError response)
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
        // The body is 4 + 1 + 1 + 2 + 1 + 1 + 1 + 1 = 12 bytes, so 8 of these 20 bytes are not
        // written by writeBody.
        return 20;
    }
}
