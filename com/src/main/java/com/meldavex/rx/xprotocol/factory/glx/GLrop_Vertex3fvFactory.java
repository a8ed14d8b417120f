/*
 * Converts the body of the GLX render command holding a three-component float vertex between raw
 * bytes in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer
 * stream (decode, encode). The body is three 4-byte floats, 12 bytes, with no count field, so both
 * readers fix the size at 3. length does not size anything and only passes into the raw request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_Vertex3fv.class)
public final class GLrop_Vertex3fvFactory implements IRenderCmdFactory<RawGLrop_Vertex3fv> {
    
    /**
     * No per-request fields exist, so this single shared instance can serve every call.
     */
    public final static GLrop_Vertex3fvFactory instance = new GLrop_Vertex3fvFactory();
    
    public GLrop_Vertex3fvFactory(){}    

    /*---------------------------------------------------------------------------
     * readBody()
     ---------------------------------------------------------------------------*/
    public RawGLrop_Vertex3fv readBody(int length, XByteBuffer b){        
        
        // Three slots for the three 4-byte floats; the array length decides how many are read.
        float[] v = new float[3];
        b.getLISTofFLOAT32(v);
        // The opcode is fixed here, as in decode, so both read paths produce the same request
        // kind.
        return new RawGLrop_Vertex3fv(GLXRenderOpcode.X_GLrop_Vertex3fv, length, v);
    }                          
    
    /*---------------------------------------------------------------------------
     * writeBody()
     ---------------------------------------------------------------------------*/
    public void writeBody(RawGLrop_Vertex3fv request, XByteBuffer b){        
        // Writes every element of v; readBody and decode always make 3, giving 12 bytes.
        b.putLISTofFLOAT32(request.v);        
    }                    
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/       
    public RawGLrop_Vertex3fv decode(int length,
                                     SequenceNumberQueueEntry seqNumEntry, 
                                     RequestCache cache, 
                                     XDecodeBuffer s){   
        
        // Asks for exactly three floats, the number encode writes when v has three elements.
        float[] v = s.decodeLISTofFLOAT32(3);                                   
        
        return new RawGLrop_Vertex3fv(GLXRenderOpcode.X_GLrop_Vertex3fv, 
                                      length, 
                                      v);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/            
    public void encode(RawGLrop_Vertex3fv request,
                       SequenceNumberQueueEntry entry, 
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        // Uses the float coding decodeLISTofFLOAT32 reads; the two must change together.
        b.encodeLISTofFLOAT32(request.v);        
    }                    
}
