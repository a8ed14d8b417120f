/*
 * Converts the MIT-SHM QueryVersion reply between three forms: the raw wire body, the compressed
 * stream and a RawMIT_SHMQueryVersionReply holding pixmaps, the major and minor version, uid, gid
 * and pixmapFormat. The factory makes these conversions available under the MIT_SHM major opcode
 * and the QueryVersion minor opcode, and the instance methods pass the wrapped response to the
 * static ones. The two serialised forms differ in two fields. On the wire, pixmaps comes from the
 * header's detail byte and pixmapFormat is a plain byte. In the compressed stream, both are coded
 * against enum classes.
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
import com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM.RawMIT_SHMQueryVersionReply;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMQueryVersionReplyEnvelope extends XReplyEnvelope<RawMIT_SHMQueryVersionReply> {

  public static final IReplyFactory<RawMIT_SHMQueryVersionReply> factory
    = new IReplyFactory<RawMIT_SHMQueryVersionReply>() {
    
      @Override
      public OpCode getMajorOpCode() {
        return OpCode.MIT_SHM;
      }
      
      @Override
      public Enum getMinorOpCode() {
        return MITSharedMemoryOpCode.MIT_SHMQueryVersion;
      }
      
      @Override
      public MIT_SHMQueryVersionReplyEnvelope create(int serverIndex, RawMIT_SHMQueryVersionReply reply) {
        return new MIT_SHMQueryVersionReplyEnvelope(reply, serverIndex);
      }
  
      // Detail is passed on because pixmaps is read from it; length is dropped because the body
      // layout is fixed.
      @Override
      public MIT_SHMQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                       long sequenceNumber, int length, XByteBuffer buffer) {
        return MIT_SHMQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
      }
  
      @Override
      public MIT_SHMQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
                                                     ForwarderClientState clientCache, XDecodeBuffer buffer) {
        return MIT_SHMQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
    };
  
  public static MIT_SHMQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, 
                                                        int pixmaps, int major, int minor, int uid, int gid, int pixmapFormat) {
    RawMIT_SHMQueryVersionReply reply = new RawMIT_SHMQueryVersionReply(clientIndex, sequenceNumber, pixmaps, major, minor, uid, gid, pixmapFormat);
    return new MIT_SHMQueryVersionReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Pixmaps is the detail byte read as unsigned, 0 to 255. The body holds four 16-bit fields (8
   * bytes), one byte for pixmapFormat and 15 padding bytes, so 8 + 1 + 15 = 24.
   */
  public static MIT_SHMQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                                                          long sequenceNumber, XByteBuffer buffer) {
    int pixmaps = (detail & 0xFF);
    int major = buffer.getCARD16();
    int minor = buffer.getCARD16();
    int uid = buffer.getCARD16();
    int gid = buffer.getCARD16();
    int pixmapFormat = buffer.getCARD8asInt();
    buffer.skipPAD8(15);
    
    RawMIT_SHMQueryVersionReply reply = new RawMIT_SHMQueryVersionReply(clientIndex, sequenceNumber, pixmaps, major, minor, uid, gid, pixmapFormat);
    return new MIT_SHMQueryVersionReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Mirrors readBody without pixmaps, which lives in detail rather than in the body. The 15
   * padding bytes bring the body to 24 bytes.
   */
  public static void writeBody(RawMIT_SHMQueryVersionReply response, XByteBuffer buffer) {
    buffer.putCARD16(response.major);
    buffer.putCARD16(response.minor);
    buffer.putCARD16(response.uid);
    buffer.putCARD16(response.gid);
    buffer.putCARD8asInt(response.pixmapFormat);
    buffer.putPAD8(15);
  }
  
  /**
   * Pixmaps is decoded against XBoolean and pixmapFormat against Imaging, so encode must use the
   * same classes in the same order. The client index and sequence number come from the forwarder
   * state, not from the stream.
   */
  public static MIT_SHMQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
                                                        ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int pixmaps = buffer.decodeENUMasInt(XBoolean.class);
    int major = buffer.decodeCARD16();
    int minor = buffer.decodeCARD16();
    int uid = buffer.decodeCARD16();
    int gid = buffer.decodeCARD16();
    int pixmapFormat = buffer.decodeENUMasInt(Imaging.class);
    RawMIT_SHMQueryVersionReply reply = new RawMIT_SHMQueryVersionReply(clientCache.index, requestCache.sequenceNumber, pixmaps, major, minor, uid, gid, pixmapFormat);
    return new MIT_SHMQueryVersionReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Writes the fields in the order decode reads them: pixmaps, major, minor, uid, gid,
   * pixmapFormat. The two enum-coded fields use the classes decode expects, and no padding is
   * sent.
   */
  public static void encode(RawMIT_SHMQueryVersionReply response, SequenceNumberQueueEntry requestCache, 
                            ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeENUMasInt(response.pixmaps, XBoolean.class);
    buffer.encodeCARD16(response.major);
    buffer.encodeCARD16(response.minor);
    buffer.encodeCARD16(response.uid);
    buffer.encodeCARD16(response.gid);
    buffer.encodeENUMasInt(response.pixmapFormat, Imaging.class);
  }

  public MIT_SHMQueryVersionReplyEnvelope(RawMIT_SHMQueryVersionReply reply, int serverIndex) {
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
