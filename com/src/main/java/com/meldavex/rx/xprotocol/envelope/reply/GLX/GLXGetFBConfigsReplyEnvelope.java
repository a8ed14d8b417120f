/*
 * Converts the GLX GetFBConfigs reply between raw X wire bytes, a RawGLXGetFBConfigsReply holding
 * (name, value) attribute pairs, and the compressed XEncodeBuffer/XDecodeBuffer stream. The
 * factory, keyed by the GLX major opcode and the GetFBConfigs minor opcode, routes incoming data
 * to readBody or decode. The instance methods call writeBody and encode on the held response. The
 * wire body is two counts, 16 pad bytes, then numFBConfigs times numProperties pairs of CARD32.
 * The compressed stream keeps the counts and pairs but no padding, and every path treats the pair
 * count as the product of the two counts.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * GLXGetFBConfigs 
 +------------------------+
 |numFBConfigs            |
 +------------------------+
 |numProperties           |
 +------------------------+
 |numFBConfigs*numProperties*2: LISTofCARD32 
 +------------------------+
 *
 */
public final class GLXGetFBConfigsReplyEnvelope extends XReplyEnvelope<RawGLXGetFBConfigsReply> {

  public static final IReplyFactory<RawGLXGetFBConfigsReply> factory = new IReplyFactory<RawGLXGetFBConfigsReply>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.GLX_GetFBConfigs;
    }

    @Override
    public GLXGetFBConfigsReplyEnvelope create(final int serverIndex, final RawGLXGetFBConfigsReply response) {
      return new GLXGetFBConfigsReplyEnvelope(response, serverIndex);
    }

    @Override
    public GLXGetFBConfigsReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
      final long sequenceNumber, final int bytesRemaining, final XByteBuffer buffer) {
      return GLXGetFBConfigsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, bytesRemaining, buffer);
    }

    @Override
    public GLXGetFBConfigsReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
      final XDecodeBuffer buffer) {
      return GLXGetFBConfigsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  /**
   * Each pair is two CARD32 values, or 8 bytes, on top of 32 fixed bytes; 2 configs of 3
   * properties give 6 pairs and 32 + 48 = 80 bytes.
   */
  public static int getSize(final RawGLXGetFBConfigsReply response) {
    int size = 32;
    size += (8*response.frameBufferAttributesPairs.length);
    return size;
  }

  public static GLXGetFBConfigsReplyEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber,
    final int numFBConfigs, final int numProperties, final RawGL_AttributePair[] frameBufferAttributesPairs) {

    final RawGLXGetFBConfigsReply response = new RawGLXGetFBConfigsReply(clientIndex, sequenceNumber, numFBConfigs, numProperties,
      frameBufferAttributesPairs);

    return new GLXGetFBConfigsReplyEnvelope(response, serverIndex);
  }

  /**
   * Reads 24 fixed body bytes after the 8-byte header (two counts and 16 pad bytes), then the
   * pairs. It chooses between one bulk byte copy and per-value reads according to list size.
   */
  public static GLXGetFBConfigsReplyEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber,
    final int bytesRemaining, final XByteBuffer buffer) {

    // Directly parse the input reply data.
    final int numFBConfigs = buffer.getCARD32asInt();
    final int numProperties = buffer.getCARD32asInt();
    buffer.skipPAD8(16);

    // The product is taken as a long so two large counts cannot wrap around int before the
    // comparison. Negative counts, which are CARD32 values with the top bit set, also fail.
    // Passing the check bounds the product by half an int, so the int multiplication at the
    // allocation stays in range.
    if(numFBConfigs < 0 || numProperties < 0 || (long) numFBConfigs * numProperties > bytesRemaining / 2) {
      throw new IllegalArgumentException("GLXGetFBConfigs reply list size " + (numFBConfigs & 0xFFFFFFFFL) + "*"
        + (numProperties & 0xFFFFFFFFL) + " exceeds remaining reply length " + bytesRemaining);
    }

    // Every slot gets a fresh RawGL_AttributePair below, filled in wire order with name before
    // value.
    RawGL_AttributePair[] frameBufferAttributesPairs = new RawGL_AttributePair[numFBConfigs * numProperties];

    // Larger lists are read in one bulk transfer and unpacked by hand.
    if(frameBufferAttributesPairs.length >= 11) {
    	int index = 0;
    	// Eight bytes per pair: 4 for the name, then 4 for the value.
    	byte[] bytes = new byte[8*(frameBufferAttributesPairs.length)]; 
    	buffer.get(bytes);
    	
    	// The raw bytes have to be combined in the buffer's own byte order. In little-endian order
    	// the bytes 01 00 00 00 give name 1, while in big-endian order 00 00 00 01 give 1.
    	if(buffer.order() == ByteOrder.LITTLE_ENDIAN) { 
    		for(int i = 0; i < frameBufferAttributesPairs.length; i++) {
    			// Each & 0xff stops sign extension of the byte before it is shifted into place,
    			// and index advances across name then value.
    			int name = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
    			int value = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
    			frameBufferAttributesPairs[i] = new RawGL_AttributePair(name, value);
    		}
    	} else {
    		for(int i = 0; i < frameBufferAttributesPairs.length; i++) {
    			int name = (bytes[index++] & 0xff)<<24|(bytes[index++]& 0xff)<<16|(bytes[index++]& 0xff)<<8|(bytes[index++]& 0xff);
    			int value = (bytes[index++] & 0xff)<<24|(bytes[index++]& 0xff)<<16|(bytes[index++]& 0xff)<<8|(bytes[index++]& 0xff);
    			frameBufferAttributesPairs[i] = new RawGL_AttributePair(name, value);
    		}
    	}
    } else {
	    // Short lists are read one CARD32 at a time, name before value, in the same layout as the
	    // bulk path.
	    for(int i = 0; i < frameBufferAttributesPairs.length; i++) {
	    	final int name = buffer.getCARD32asInt();
	    	final int value = buffer.getCARD32asInt();
		    frameBufferAttributesPairs[i] = new RawGL_AttributePair(name, value);
	    }
    }

    final RawGLXGetFBConfigsReply response = new RawGLXGetFBConfigsReply(clientIndex, sequenceNumber, numFBConfigs, numProperties,
      frameBufferAttributesPairs);
    return new GLXGetFBConfigsReplyEnvelope(response, serverIndex);
  }

  /**
   * Writes the two counts, 16 pad bytes and 8 bytes per pair, which matches getSize minus the 8
   * header bytes. The counts are written as stored and are not checked against the array length.
   */
  public static void writeBody(final RawGLXGetFBConfigsReply response, final XByteBuffer buffer) {
    buffer.putCARD32asInt(response.numFBConfigs);
    buffer.putCARD32asInt(response.numProperties);
    buffer.putPAD8(16);
    
    // Larger lists are packed by hand and written in one bulk transfer.
    if(response.frameBufferAttributesPairs.length >= 11) {
    	int index = 0;
    	byte[] bytes = new byte[8*(response.frameBufferAttributesPairs.length)];
    	// Bytes are laid out in the buffer's order: little-endian puts the low byte of each value
    	// first, big-endian the high byte. The (byte) cast keeps only the low 8 bits after each
    	// shift.
    	if(buffer.order() == ByteOrder.LITTLE_ENDIAN) { 
    		for(int i = 0; i < response.frameBufferAttributesPairs.length; i++) {
    			bytes[index++] = (byte) response.frameBufferAttributesPairs[i].name;
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name>>8);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name>>16);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name>>24);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value>>8);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value>>16);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value>>24);
    		}
    	} else {
    		for(int i = 0; i < response.frameBufferAttributesPairs.length; i++) {
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name>>24);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name>>16);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name>>8);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].name);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value>>24);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value>>16);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value>>8);
    			bytes[index++] = (byte) (response.frameBufferAttributesPairs[i].value);
    		}
    	}
    	// A single put writes the whole block of 8 bytes per pair after the counts and padding.
    	buffer.put(bytes);
    } else {
	    for(int i = 0; i < response.frameBufferAttributesPairs.length; i++) {
	    	buffer.putCARD32asInt(response.frameBufferAttributesPairs[i].name);
	    	buffer.putCARD32asInt(response.frameBufferAttributesPairs[i].value);
	    }
    }
  }

  /**
   * Rebuilds a reply from the compressed stream. The pair count is not sent but recomputed as
   * numFBConfigs * numProperties, so the stream stays in step only if encode wrote exactly that
   * many pairs.
   */
  public static GLXGetFBConfigsReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
    final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    final int numFBConfigs = buffer.decodeCARD32asInt();
    final int numProperties = buffer.decodeCARD32asInt();

    RawGL_AttributePair[] frameBufferAttributesPairs = new RawGL_AttributePair[numFBConfigs * numProperties];

    for(int i = 0; i < frameBufferAttributesPairs.length; i++) {
    	final int name = buffer.decodeCARD32asInt();
    	final int value = buffer.decodeCARD32asInt();
	    frameBufferAttributesPairs[i] = new RawGL_AttributePair(name, value);
    }

    // Client index and sequence number come from the forwarder's caches, not the stream.
    final RawGLXGetFBConfigsReply response = new RawGLXGetFBConfigsReply(
        clientCache.index, requestCache.sequenceNumber, numFBConfigs, numProperties, frameBufferAttributesPairs);
    return new GLXGetFBConfigsReplyEnvelope(response, serverIndex);
  }

  /**
   * Writes both counts, then every pair with name before value, in the order decode reads them
   * back.
   */
  public static void encode(final RawGLXGetFBConfigsReply response, final SequenceNumberQueueEntry requestCache,
    final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(response.numFBConfigs);
    buffer.encodeCARD32asInt(response.numProperties);

    for(int i = 0; i < response.frameBufferAttributesPairs.length; i++) {
    	buffer.encodeCARD32asInt(response.frameBufferAttributesPairs[i].name);
    	buffer.encodeCARD32asInt(response.frameBufferAttributesPairs[i].value);
    }
  }

  public GLXGetFBConfigsReplyEnvelope(final RawGLXGetFBConfigsReply response, final int serverIndex) {
    super(response, serverIndex);
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
    // For 6 pairs this requests 80 - 8 = 72 bytes: the 24 fixed body bytes plus 48 for the pairs.
    final XByteBuffer b = buffer.need(getSize() - 8);
    writeBody(response, b);
  }

  @Override
  public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
    final XEncodeBuffer buffer) {
    encode(this.response, requestCache, clientCache, buffer);
  }
}
