/*
 * Converts the body of a GLX render command carrying 4x3 float matrices between raw bytes in an
 * XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer stream (decode,
 * encode). Each pair handles location, count, transpose and the float list in one fixed order, so
 * a change to a writer needs the same change to its reader. Only the byte form holds 3 pad bytes
 * after transpose. Both readers get the float count from valueCount, which checks it against
 * length before an array is made.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix4x3fv;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_UniformMatrix4x3fv.class)
public final class GLrop_UniformMatrix4x3fvFactory implements IRenderCmdFactory<RawGLrop_UniformMatrix4x3fv> {
    
    /**
     * No per-request fields exist, so this single shared instance can serve all calls.
     */
    public final static GLrop_UniformMatrix4x3fvFactory instance = new GLrop_UniformMatrix4x3fvFactory();
    
    public GLrop_UniformMatrix4x3fvFactory(){}    

    /**
     * The body is location (4 bytes), count (4), transpose (1), 3 pad bytes, then 4-byte floats
     * from byte 12 on.
     */
    public RawGLrop_UniformMatrix4x3fv readBody(int length, XByteBuffer b){     
        
        int location = b.getINT32();
        
        int count = b.getCARD32asInt();
        
        byte transpose = b.getCARD8asByte();
        
        // Skipping the pad puts the read position on the first float; without it each float would
        // be shifted 3 bytes.
        b.skipPAD8(3);        
        
        // valueCount throws IllegalArgumentException on a bad count before the array exists; count
        // 2 means 24 floats, so length must be at least 96.
        float[] value = new float[valueCount(count, length)];
        b.getLISTofFLOAT32(value);                  
        
        return new RawGLrop_UniformMatrix4x3fv(GLXRenderOpcode.X_GLrop_UniformMatrix4x3fvNV, 
                                               length, 
                                               location,
                                               count,
                                               transpose,
                                               value);
    }                          
    
    public void writeBody(RawGLrop_UniformMatrix4x3fv request, XByteBuffer b){
        
        b.putINT32(request.location);
        
        b.putCARD32asInt(request.count);
        
        b.putCARD8asByte(request.transpose);
        
        // Matches the 3 pad bytes readBody skips, keeping the float list at byte 12.
        b.putPAD8(3);            
        
        // Writes the whole value array; the count field is written as stored and is not checked
        // against value's length.
        b.putLISTofFLOAT32(request.value);        
    }    
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/       
    public RawGLrop_UniformMatrix4x3fv decode(int length,
                                             SequenceNumberQueueEntry seqNumEntry,
                                             RequestCache cache, 
                                             XDecodeBuffer s){ 
                                                 
        int location = s.decodeINT32();                                                                                           
                                                                        
        int count = s.decodeCARD32asInt();        
        
        byte transpose = s.decodeENUMasByte(XBoolean.class);
        
        // Uses the same bound as readBody: count 3 needs 36 floats, or 144 bytes, so length 140
        // throws and length 144 passes.
        float[] value = s.decodeLISTofFLOAT32(valueCount(count, length));
        
        return new RawGLrop_UniformMatrix4x3fv(GLXRenderOpcode.X_GLrop_UniformMatrix4x3fvNV, 
                                               length, 
                                               location,
                                               count,
                                               transpose,
                                               value);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/            
    public void encode(RawGLrop_UniformMatrix4x3fv request,
                        SequenceNumberQueueEntry seqNumEntry,
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        b.encodeINT32(request.location);
        
        b.encodeCARD32asInt(request.count);
        
        // transpose goes out as an XBoolean enum, the coding decode expects, and this form writes
        // no pad after it.
        b.encodeENUMasByte(request.transpose, XBoolean.class);                        
        
        b.encodeLISTofFLOAT32(request.value);       
    }        

    /**
     * Number of floats for count 4x3 matrices, 12 per matrix, so count 3 gives 36. The product is
     * formed in long so a large count cannot wrap. A negative count, or a product whose 4-byte
     * floats exceed length bytes (a negative length counts as 0), throws IllegalArgumentException;
     * count 0 gives an empty array.
     */
    private static int valueCount(int count, int length){
        long n = (long) count * 4 * 3;
        // A negative count makes n negative, which would slip under the size test, so count < 0 is
        // tested first; count 1 with length 40 needs 48 bytes and throws.
        if (count < 0 || n * 4 > Math.max(length, 0)) {
            throw new IllegalArgumentException("Invalid matrix count: " + count);
        }
        // The check guarantees n * 4 ≤ length ≤ Integer.MAX_VALUE, so n fits in an int and the
        // cast loses nothing.
        return (int) n;
    }
}
