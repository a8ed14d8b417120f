/*
 * Converts the body of the GLX render command holding a two-component float vertex between raw
 * bytes in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer
 * stream (decode, encode). The body is two 4-byte floats, 8 bytes in all, with no count field, so
 * both readers fix the size at 2. length is never used for sizing; it only passes into the raw
 * request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_Vertex2fv.class)
public final class GLrop_Vertex2fvFactory implements IRenderCmdFactory<RawGLrop_Vertex2fv> {                
    
    /**
     * No per-request fields exist, so this one shared instance can serve all calls.
     */
    public final static GLrop_Vertex2fvFactory instance = new GLrop_Vertex2fvFactory();
    
    public GLrop_Vertex2fvFactory(){}
    
    /*---------------------------------------------------------------------------
     * readBody()
     ---------------------------------------------------------------------------*/
    public RawGLrop_Vertex2fv readBody(int length, XByteBuffer b){        
        
        // The array length decides how many floats are read; 2 matches the fixed 8-byte body.
        float[] v = new float[2];
        b.getLISTofFLOAT32(v);
        // The opcode is fixed here, as in decode, so both read paths produce the same request
        // kind.
        return new RawGLrop_Vertex2fv(GLXRenderOpcode.X_GLrop_Vertex2fv, length, v);
    }

    /*---------------------------------------------------------------------------
     * writeBody()
     ---------------------------------------------------------------------------*/
    public void writeBody(RawGLrop_Vertex2fv request, XByteBuffer b){        
        // Writes every element of v; readBody and decode always produce exactly 2.
        b.putLISTofFLOAT32(request.v);        
    }                   
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/
    public RawGLrop_Vertex2fv decode(int length,
                                     SequenceNumberQueueEntry seqNumEntry, 
                                     RequestCache cache, 
                                     XDecodeBuffer s){                                       
        
        // Requests exactly two floats, the number encode writes when v has two elements.
        float[] v = s.decodeLISTofFLOAT32(2);                                         
        
        return new RawGLrop_Vertex2fv(GLXRenderOpcode.X_GLrop_Vertex2fv, 
                                      length, 
                                      v);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/                
    public void encode(RawGLrop_Vertex2fv request,
                       SequenceNumberQueueEntry entry, 
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        // Must use the same float coding decodeLISTofFLOAT32 reads, so the two stay in step.
        b.encodeLISTofFLOAT32(request.v);        
    }                   
}
