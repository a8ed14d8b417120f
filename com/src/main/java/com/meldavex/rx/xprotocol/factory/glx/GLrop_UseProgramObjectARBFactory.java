/*
 * Converts the body of the GLX render command carrying a program object handle between raw bytes
 * in an XByteBuffer (readBody, writeBody) and the compressed XDecodeBuffer/XEncodeBuffer stream
 * (decode, encode). Every method handles just the one 4-byte handle, so the readers and writers
 * stay symmetric as long as all four keep the same CARD32 coding. length is carried into the raw
 * request unchanged and sizes nothing here.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UseProgramObjectARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names the raw request class whose body this factory reads and writes.
 */
@GLXRenderFactory(RawGLrop_UseProgramObjectARB.class)
public final class GLrop_UseProgramObjectARBFactory implements IRenderCmdFactory<RawGLrop_UseProgramObjectARB> {
    
    /**
     * The class keeps no per-call state, so one shared instance serves every request.
     */
    public final static GLrop_UseProgramObjectARBFactory instance = new GLrop_UseProgramObjectARBFactory();
    
    public GLrop_UseProgramObjectARBFactory(){}    

    public RawGLrop_UseProgramObjectARB readBody(int length, XByteBuffer b){     
        
        // Reads the handle as an unsigned 32-bit field held in an int; these 4 bytes are the whole
        // body, with no padding.
        int handle = b.getCARD32asInt();                
        
        return new RawGLrop_UseProgramObjectARB(GLXRenderOpcode.X_GLrop_UseProgramObjectARB, 
                                                length, 
                                                handle);
    }                          
    
    public void writeBody(RawGLrop_UseProgramObjectARB request, XByteBuffer b){
        
        // Writes the handle as the same 4-byte field readBody reads back.
        b.putCARD32asInt(request.handle);        
    }    
    
    /*--------------------------------------------------------------------------
     * IRenderCmdFactory interface
     ------------------------------------------------------------------------*/                
    
    /*---------------------------------------------------------------------------
     * decode()
     *-------------------------------------------------------------------------*/                       
    public RawGLrop_UseProgramObjectARB decode(int length,
                                      SequenceNumberQueueEntry seqNumEntry, 
                                      RequestCache cache, 
                                      XDecodeBuffer s){                                                                     
        
        // Uses the same CARD32 coding as encode; changing one without the other would misread the
        // stream.
        int handle = s.decodeCARD32asInt();                                         
        
        // The opcode is fixed here, as in readBody, so both read paths build the same kind of
        // request.
        return new RawGLrop_UseProgramObjectARB(GLXRenderOpcode.X_GLrop_UseProgramObjectARB, 
                                                length, 
                                                handle);
    }

    /*---------------------------------------------------------------------------
     * encode()
     *-------------------------------------------------------------------------*/            
    public void encode(RawGLrop_UseProgramObjectARB request,
                       SequenceNumberQueueEntry seqNumEntry,
                       RequestCache cache, 
                       XEncodeBuffer b){
        
        b.encodeCARD32asInt(request.handle);                  
    }        
}
