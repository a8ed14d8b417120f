/*
 * Converts the body of the GLX render command holding a two-component integer vertex between raw
 * bytes in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer
 * stream (decode, encode). The body is two signed 32-bit integers, 8 bytes, with no count field,
 * so both readers fix the size at 2. length plays no part in sizing and only passes into the raw
 * request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_Vertex2iv.class)
public final class GLrop_Vertex2ivFactory implements IRenderCmdFactory<RawGLrop_Vertex2iv> {
    
    /**
     * The class holds no per-call state, so one shared instance serves every request.
     */
    public final static GLrop_Vertex2ivFactory instance = new GLrop_Vertex2ivFactory();
    
    public GLrop_Vertex2ivFactory(){}        
    
    /*---------------------------------------------------------------------------
     * readBody()
     ---------------------------------------------------------------------------*/
    public RawGLrop_Vertex2iv readBody(int length, XByteBuffer b){
        
        // Two slots because the body holds two 4-byte signed integers; the array length sets how
        // many are read.
        int[] v = new int[2];        
        b.getLISTofINT32(v);
        // The opcode is fixed here, matching decode, so both read paths build the same request
        // kind.
        return new RawGLrop_Vertex2iv(GLXRenderOpcode.X_GLrop_Vertex2iv, length, v);
    }                          
    
    /*---------------------------------------------------------------------------
     * writeBody()
     ---------------------------------------------------------------------------*/
    public void writeBody(RawGLrop_Vertex2iv request, XByteBuffer b){        
        // Writes every element of v; the read paths always build exactly 2, giving 8 bytes.
        b.putLISTofINT32(request.v);        
    }                   
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/
    public RawGLrop_Vertex2iv decode(int length,
                                     SequenceNumberQueueEntry seqNumEntry, 
                                     RequestCache cache, 
                                     XDecodeBuffer s){                                       
        
        // Requests exactly two integers, the number encode writes when v has two elements.
        int[] v = s.decodeLISTofINT32(2);                                                                 
        
        return new RawGLrop_Vertex2iv(GLXRenderOpcode.X_GLrop_Vertex2iv, 
                                      length, 
                                      v);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/                
    public void encode(RawGLrop_Vertex2iv request,
                       SequenceNumberQueueEntry entry, 
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        // Uses the signed 32-bit coding decodeLISTofINT32 reads; the two must change together.
        b.encodeLISTofINT32(request.v);        
    }                   
}
