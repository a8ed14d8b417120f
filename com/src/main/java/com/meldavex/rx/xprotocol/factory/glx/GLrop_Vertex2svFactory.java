/*
 * Converts the body of the GLX render command holding a two-component short vertex between raw
 * bytes in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer
 * stream (decode, encode). The body is two signed 16-bit values, 4 bytes in all, with no count
 * field and no pad, so both readers fix the size at 2. length is not used for sizing and only
 * passes into the raw request.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_Vertex2sv.class)
public final class GLrop_Vertex2svFactory implements IRenderCmdFactory<RawGLrop_Vertex2sv> {
    
    /**
     * No per-request fields exist, so this single shared instance can serve every call.
     */
    public final static GLrop_Vertex2svFactory instance = new GLrop_Vertex2svFactory();
    
    public GLrop_Vertex2svFactory(){}    

    /*---------------------------------------------------------------------------
     * readBody()
     ---------------------------------------------------------------------------*/
    public RawGLrop_Vertex2sv readBody(int length, XByteBuffer b){        
        
        // Two slots for the two 2-byte values; the array length decides how many are read.
        short[] v = new short[2];        
        b.getLISTofINT16(v);
        // The opcode is fixed here, as in decode, so both read paths produce the same request
        // kind.
        return new RawGLrop_Vertex2sv(GLXRenderOpcode.X_GLrop_Vertex2sv, length, v);
    }                          
    
    /*---------------------------------------------------------------------------
     * writeBody()
     ---------------------------------------------------------------------------*/
    public void writeBody(RawGLrop_Vertex2sv request, XByteBuffer b){        
        // Writes every element of v; readBody and decode always make 2, giving 4 bytes and no pad.
        b.putLISTofINT16(request.v);        
    }                   
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/
    public RawGLrop_Vertex2sv decode(int length,
                                     SequenceNumberQueueEntry seqNumEntry, 
                                     RequestCache cache, 
                                     XDecodeBuffer s){                                       
        
        // Asks for exactly two shorts, the number encode writes when v has two elements.
        short[] v = s.decodeLISTofINT16(2);                                                                 
        
        return new RawGLrop_Vertex2sv(GLXRenderOpcode.X_GLrop_Vertex2sv, 
                                      length, 
                                      v);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/                
    public void encode(RawGLrop_Vertex2sv request,
                       SequenceNumberQueueEntry entry, 
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        // Uses the 16-bit coding decodeLISTofINT16 reads; the two must change together or values
        // will be misread.
        b.encodeLISTofINT16(request.v);        
    }                   
}
