package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;
import com.meldavex.rx.fsprotocol.raw.error.RawResolutionError;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Resolution Error Envelope.
 */
public final class ResolutionErrorEnvelope extends FSErrorEnvelope<RawResolutionError>
{
    
    /**
     * ErrorFactory for creation instances of ResolutionErrorEnvelope. 
     */
    public final static IErrorFactory<RawResolutionError> factory = new IErrorFactory<RawResolutionError>()
    {
        // Wraps an error that is already decoded, without touching any buffer.
        @Override
        public ResolutionErrorEnvelope create(long sequenceNumber, RawResolutionError error)
        {
            return new ResolutionErrorEnvelope(sequenceNumber, error);
        }
        
        @Override
        public ResolutionErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The length argument is ignored, because this body is always 12 bytes.
            return ResolutionErrorEnvelope.readBody(sequenceNumber, buffer);
        }
    };

    /**
     * Static method to create ResolutionErrorEnvelope from the passed in
     * java parameters.
     * 
     * @param sequenceNumber  sequence number of the message to send.
     * 
     * @param timestamp       time when the error occured.
     * @param majorOpCode     major opcode value associated with the error.
     * @param minorOpCode     minor opcode value associated with the error.
     * @param resolution      bad resolution value.
     *                
     * @return                ResolutionErrorEnvelope from the
     *                        parameter java data.
     */
    public static ResolutionErrorEnvelope create(long sequenceNumber, long timestamp, int majorOpCode, int minorOpCode, RawRESOLUTION resolution)
    {
        // The resolution object is stored as passed, and writeBody later reads its three fields,
        // so it must not be null.
        RawResolutionError response = new RawResolutionError(timestamp, majorOpCode, minorOpCode, resolution);
        return new ResolutionErrorEnvelope(sequenceNumber, response);
    }
    
    /**
     * Parses the body of the data from an XByteBuffer and create its java 
     * representation. 
     * <p>
     * Read 
     * <LI> UINT32 for timestamp. 
     * <LI> UINT8 for majorOpCode.
     * <LI> UINT8 for minorOpCode.
     * <LI> UINT16 for res X.
     * <LI> UINT16 for res Y.
     * <LI> UINT16 for pointSize.
     * from the passed in XByteBuffer.
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param buffer          XByteBuffer to read data from.
     * 
     * @return ResolutionErrorEnvelope from the read java data.
     */
    public static ResolutionErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer)
    {
        // The UINT32 timestamp goes into a long so values above 2147483647 stay positive.
        long timestamp = buffer.getCARD32();
        int majorOpCode  = buffer.getCARD8asInt();
        int minorOpCode  = buffer.getCARD8asInt();        
        // Unlike the other error bodies, this one has no pad after the opcodes. The three UINT16
        // fields start at body offset 6, and adding a pad skip here would misread all three.
        int xRes = buffer.getCARD16();
        int yRes = buffer.getCARD16();
        int pointSize = buffer.getCARD16();
        // The RawRESOLUTION arguments follow the wire order: x resolution, y resolution, point
        // size.
        RawRESOLUTION resolution = new RawRESOLUTION(xRes, yRes, pointSize);
        RawResolutionError response = new RawResolutionError(timestamp, majorOpCode, minorOpCode, resolution);
        return new ResolutionErrorEnvelope(sequenceNumber, response);      
    }

    /**
     * Writes the java response to the passed in XByteBuffer. 
     * <p>
     * Write: <LI> UINT32 for timestamp. 
     *        <LI> UINT8 for majorOpCode.
     *        <LI> UINT8 for minorOpCode.
     *        <LI> UINT16 for res X.
     *        <LI> UINT16 for res Y.
     *        <LI> UINT16 for pointSize.
     *  to the passed in XByteBuffer.
     *  
     * @param response  java representation of envelope data.
     * @param buffer    XByteBuffer to write on.
     */
    public static void writeBody(RawResolutionError response, XByteBuffer buffer)
    {
        // This dereferences response.resolution, so a null resolution throws NullPointerException
        // after 6 bytes have already been written.
        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        // These three must be written in the same order readBody reads them: xRes, yRes,
        // pointSize.
        buffer.putCARD16(response.resolution.xRes);
        buffer.putCARD16(response.resolution.yRes);
        buffer.putCARD16(response.resolution.pointSize);
    }
    
    /**
     * Creates an instance of ResolutionErrorEnvelope for
     * the passed in RawResolutionError. 
     * 
     * @param sequenceNumber  the sequence number for this error.
     * @param response        java representation of envelope data.
     */    
    public ResolutionErrorEnvelope(long sequenceNumber, RawResolutionError response)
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
        // The body is 4 + 1 + 1 + 2 + 2 + 2 = 12 bytes, so 8 of these 20 bytes are not written by
        // writeBody.
        return 20;
    }
}
