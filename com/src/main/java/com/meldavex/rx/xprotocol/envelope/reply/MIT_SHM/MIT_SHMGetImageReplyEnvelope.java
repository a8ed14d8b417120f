/*
 * Converts the MIT-SHM GetImage reply, which carries depth, visual ID and size, between three
 * forms: the raw wire body, the compressed stream and a RawMIT_SHMGetImageReply. The factory makes
 * these conversions available under the MIT_SHM major opcode and the GetImage minor opcode, and
 * the instance methods pass the wrapped response to the static ones. Depth is carried differently
 * in each form: on the wire it is taken from the header's detail byte, while the compressed stream
 * codes it as a field of its own.
 */
package com.meldavex.rx.xprotocol.envelope.reply.MIT_SHM;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM.RawMIT_SHMGetImageReply;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMGetImageReplyEnvelope extends XReplyEnvelope<RawMIT_SHMGetImageReply> {

  public static final IReplyFactory<RawMIT_SHMGetImageReply> factory
    = new IReplyFactory<RawMIT_SHMGetImageReply>() {
    
      @Override
      public OpCode getMajorOpCode() {
        return OpCode.MIT_SHM;
      }
      
      @Override
      public Enum getMinorOpCode() {
        return MITSharedMemoryOpCode.MIT_SHMGetImage;
      }
      
      @Override
      public MIT_SHMGetImageReplyEnvelope create(int serverIndex, RawMIT_SHMGetImageReply reply) {
        return new MIT_SHMGetImageReplyEnvelope(reply, serverIndex);
      }
  
      // Detail is passed on because depth is read from it; length is dropped because the body size
      // is fixed.
      @Override
      public MIT_SHMGetImageReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, 
                                                   long sequenceNumber, int length, XByteBuffer buffer) {
        return MIT_SHMGetImageReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
      }
  
      @Override
      public MIT_SHMGetImageReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
                                                 ForwarderClientState clientCache, XDecodeBuffer buffer) {
        return MIT_SHMGetImageReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
    };
  
  public static MIT_SHMGetImageReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, 
                                                    int depth, int visualID, int size) {
    RawMIT_SHMGetImageReply reply = new RawMIT_SHMGetImageReply(clientIndex, sequenceNumber, depth, visualID, size);
    return new MIT_SHMGetImageReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Masking with 0xFF reads detail as unsigned, so a byte of -1 gives depth 255 rather than -1,
   * while 24 stays 24. Visual ID and size then take 4 bytes each, and 16 padding bytes complete
   * the 24-byte body.
   */
  public static MIT_SHMGetImageReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                      long sequenceNumber, XByteBuffer buffer) {
    int depth = (detail & 0xFF);
    int visualID = buffer.getCARD32asInt();
    int size = buffer.getCARD32asInt();
    buffer.skipPAD8(16);
    
    RawMIT_SHMGetImageReply reply = new RawMIT_SHMGetImageReply(clientIndex, sequenceNumber, depth, visualID, size);
    return new MIT_SHMGetImageReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Depth is absent here, matching readBody, which takes it from detail rather than from the body.
   * Only visual ID, size and padding are written, 24 bytes in all.
   */
  public static void writeBody(RawMIT_SHMGetImageReply response, XByteBuffer buffer) {
    buffer.putCARD32asInt(response.visualID);
    buffer.putCARD32asInt(response.size);
    buffer.putPAD8(16);
  }
  
  /**
   * Reads depth, visual ID and size in the order encode writes them. The client index and sequence
   * number come from the forwarder state, not from the stream.
   */
  public static MIT_SHMGetImageReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
                                                    ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int depth = buffer.decodeCARD8asInt();
    int visualID = buffer.decodeCARD32asInt();
    int size = buffer.decodeCARD32asInt();
    RawMIT_SHMGetImageReply reply = new RawMIT_SHMGetImageReply(clientCache.index, requestCache.sequenceNumber, depth, visualID, size);
    return new MIT_SHMGetImageReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Unlike writeBody, this includes depth, because decode reads depth from this stream rather than
   * from a header byte.
   */
  public static void encode(RawMIT_SHMGetImageReply response, SequenceNumberQueueEntry requestCache, 
                            ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeCARD8asInt(response.depth);
    buffer.encodeCARD32asInt(response.visualID);
    buffer.encodeCARD32asInt(response.size);
  }

  public MIT_SHMGetImageReplyEnvelope(RawMIT_SHMGetImageReply reply, int serverIndex) {
    super(reply, serverIndex);
  }
  
  
  /**
   * Returns 32: the 24 body bytes written by writeBody plus 8 bytes ahead of them that writeBody
   * does not produce.
   */
  @Override
  public int getSize() {
    return 32;
  }
  
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves the 24 body bytes that the static writeBody fills.
    XByteBuffer buffer = output.need(24);
    writeBody(response, buffer);
  }
  
  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }
  
}
