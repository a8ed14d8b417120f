/*
 * Converts the body of the GLX render command holding a three-component double vertex between raw
 * bytes in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer
 * stream (decode, encode). The body is three 8-byte floats, 24 bytes, with no count field, so both
 * readers fix the size at 3. length is never used for sizing; it is only stored in the raw
 * request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_Vertex3dv.class)
public final class GLrop_Vertex3dvFactory implements IRenderCmdFactory<RawGLrop_Vertex3dv> {
    
    /**
     * The class keeps no per-call state, so one shared instance serves all requests.
     */
    public final static GLrop_Vertex3dvFactory instance = new GLrop_Vertex3dvFactory();
    
    public GLrop_Vertex3dvFactory(){}    

    /*---------------------------------------------------------------------------
     * readBody()
     ---------------------------------------------------------------------------*/
    public RawGLrop_Vertex3dv readBody(int length, XByteBuffer b){        
        
        // Three slots for the three 8-byte values; the array length sets how many are read.
        double[] v = new double[3];
        b.getLISTofFLOAT64(v);
        // The opcode is fixed here, matching decode, so both read paths build the same request
        // kind.
        return new RawGLrop_Vertex3dv(GLXRenderOpcode.X_GLrop_Vertex3dv, length, v);
    }                          
    
    /*---------------------------------------------------------------------------
     * writeBody()
     ---------------------------------------------------------------------------*/
    public void writeBody(RawGLrop_Vertex3dv request, XByteBuffer b){        
        // Writes every element of v; the read paths always build exactly 3, giving 24 bytes.
        b.putLISTofFLOAT64(request.v);        
    }                    
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/       
    public RawGLrop_Vertex3dv decode(int length,
                                     SequenceNumberQueueEntry seqNumEntry, 
                                     RequestCache cache, 
                                     XDecodeBuffer s){   
        
        // Requests exactly three doubles, the number encode writes when v has three elements.
        double[] v = s.decodeLISTofFLOAT64(3);                                   
        
        return new RawGLrop_Vertex3dv(GLXRenderOpcode.X_GLrop_Vertex3dv, 
                                      length, 
                                      v);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/            
    public void encode(RawGLrop_Vertex3dv request,
                       SequenceNumberQueueEntry entry, 
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        // Uses the double coding decodeLISTofFLOAT64 reads, so encode and decode stay in step.
        b.encodeLISTofFLOAT64(request.v);        
    }                    
}
