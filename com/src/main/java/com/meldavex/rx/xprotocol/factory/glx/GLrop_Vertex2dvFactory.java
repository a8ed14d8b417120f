/*
 * Converts the body of the GLX render command holding a two-component double vertex between raw
 * bytes in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer
 * stream (decode, encode). The body is two 8-byte floats, 16 bytes, with no count field, so both
 * readers fix the size at 2 and never consult length, which only passes into the raw request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class handled here.
 */
@GLXRenderFactory(RawGLrop_Vertex2dv.class)
public final class GLrop_Vertex2dvFactory implements IRenderCmdFactory<RawGLrop_Vertex2dv> {
    /**
     * The class holds no per-request state, so one shared instance serves every call.
     */
    public final static GLrop_Vertex2dvFactory instance = new GLrop_Vertex2dvFactory();
    
    public GLrop_Vertex2dvFactory(){}    

    public RawGLrop_Vertex2dv readBody(int length, XByteBuffer b){
        // The array length sets how many doubles are read; 2 matches the fixed 16-byte body.
        double[] v = new double[2];
        b.getLISTofFLOAT64(v);
        return new RawGLrop_Vertex2dv(GLXRenderOpcode.X_GLrop_Vertex2dv, length, v);
    }                          
    
    public void writeBody(RawGLrop_Vertex2dv request, XByteBuffer b){        
        // Writes every element of v; readBody and decode always build exactly 2.
        b.putLISTofFLOAT64(request.v);
    }
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/
    public RawGLrop_Vertex2dv decode(int length,
                                     SequenceNumberQueueEntry seqNumEntry, 
                                     RequestCache cache, 
                                     XDecodeBuffer s){                                       
        
        // Asks for exactly two values, the number encode writes when v has two elements.
        double[] v = s.decodeLISTofFLOAT64(2);                                                                 
        
        return new RawGLrop_Vertex2dv(GLXRenderOpcode.X_GLrop_Vertex2dv, 
                                      length, 
                                      v);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/                
    public void encode(RawGLrop_Vertex2dv request,
                       SequenceNumberQueueEntry entry, 
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        // Must use the same double coding decodeLISTofFLOAT64 reads, element for element.
        b.encodeLISTofFLOAT64(request.v);        
    }                   
}
