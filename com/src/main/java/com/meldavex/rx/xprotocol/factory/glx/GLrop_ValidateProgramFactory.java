/*
 * Converts the body of the GLX render command that names a program between raw bytes in an
 * XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer stream (decode,
 * encode). The body is one 4-byte program value and nothing else, so each reader mirrors its
 * writer field for field. length is passed into the raw request unchanged and is not used to size
 * or check anything.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ValidateProgram;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_ValidateProgram.class)
public final class GLrop_ValidateProgramFactory implements IRenderCmdFactory<RawGLrop_ValidateProgram> {
    
    /**
     * No per-request fields exist, so this single shared instance can be reused for every call.
     */
    public final static GLrop_ValidateProgramFactory instance = new GLrop_ValidateProgramFactory();
    
    public GLrop_ValidateProgramFactory(){}    

    public RawGLrop_ValidateProgram readBody(int length, XByteBuffer b){     
        
        // The program value is read as an unsigned 32-bit field held in an int; it fills the whole
        // 4-byte body.
        int program = b.getCARD32asInt();                
        
        return new RawGLrop_ValidateProgram(GLXRenderOpcode.X_GLrop_ValidateProgramARB, 
                                            length, 
                                            program);
    }                          
    
    public void writeBody(RawGLrop_ValidateProgram request, XByteBuffer b){
        
        // Writes the program as the same 4-byte field readBody reads, with no pad.
        b.putCARD32asInt(request.program);        
    }    
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/                       
    public RawGLrop_ValidateProgram decode(int length,
                                      SequenceNumberQueueEntry seqNumEntry, 
                                      RequestCache cache, 
                                      XDecodeBuffer s){                                                                     
        
        // Same CARD32 coding as encode; the two must change together or decode will misread the
        // stream.
        int program = s.decodeCARD32asInt();                                         
        
        // The opcode constant here is the same one readBody uses, so both read paths yield the
        // same request kind.
        return new RawGLrop_ValidateProgram(GLXRenderOpcode.X_GLrop_ValidateProgramARB, 
                                            length, 
                                            program);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/            
    public void encode(RawGLrop_ValidateProgram request,
                       SequenceNumberQueueEntry seqNumEntry,
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        b.encodeCARD32asInt(request.program);                  
    }        
}
