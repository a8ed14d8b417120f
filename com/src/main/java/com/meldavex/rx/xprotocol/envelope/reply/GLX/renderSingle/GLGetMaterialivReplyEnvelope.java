/*
 * Translates GetMaterialiv replies, which carry integers, between the X wire body, the
 * compressor's compact stream and a RawGLGetMaterialivReply. The count n decides the shape of each
 * form. When n is 1 the reply carries a single INT32 in param; for any other n it carries an INT32
 * list in params. readBody and writeBody mirror each other, and getSize must match their byte
 * counts. The factory maps the GLX major opcode and this minor opcode to the static readers, and
 * the instance methods delegate to the static writers with the stored response.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMaterialivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetMaterialivReplyEnvelope extends XReplyEnvelope<RawGLGetMaterialivReply> {
    public static final IReplyFactory<RawGLGetMaterialivReply> factory = new IReplyFactory<RawGLGetMaterialivReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetMaterialiv;
        }

        public GLGetMaterialivReplyEnvelope create(int serverIndex, RawGLGetMaterialivReply rawObject) {
            return new GLGetMaterialivReplyEnvelope(rawObject, serverIndex);
        }

        // Only the body is read; the data byte is not used.
        public GLGetMaterialivReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int dataLength, XByteBuffer buffer) {
          return GLGetMaterialivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, dataLength, buffer);
        }
        public GLGetMaterialivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestData, ForwarderClientState clientState, XDecodeBuffer buffer) {
            return GLGetMaterialivReplyEnvelope.decode(serverIndex, requestData, clientState, buffer);
        }
    };

    /**
     * Gives the size of the whole reply, 8 bytes more than writeBody writes. For n of 1 the total
     * is 16 + 4 + 12 = 32. For n of 5 with five ints it is 16 + 16 + 20 = 52. The size follows
     * params.length rather than n. params is dereferenced for every n other than 1, so it must not
     * be null then.
     */
    public static int getSize(RawGLGetMaterialivReply response) {
      int size = 16;
      // Optional Element Size
      if(response.single.n == 1) {
                size += 4;
      }

      // Special Operand Size
      if(response.single.n == 1) {
        size += 3 * 4;
      }

      // Special Operand Size
      if(response.single.n != 1) {
        size += 2 * 8;
      }

      // Length and/or List
      if(response.single.n != 1) {
                size += 4 * ((response.single.params).length );
      }

      return size;
    }
    public static GLGetMaterialivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
                                                   RawGLXNewSingleInteger single) {

      RawGLGetMaterialivReply response = new RawGLGetMaterialivReply(clientIndex, sequenceNumber, single);

      return new GLGetMaterialivReplyEnvelope(response, serverIndex);

    }

    /**
     * The layout is 4 pad bytes and the count, then either the int and 12 pad bytes, or 16 pad
     * bytes and an int list. Whichever of param or params is not read is left as 0 or null.
     */
    public static GLGetMaterialivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int dataLength, XByteBuffer buffer) {
      int n;
      int param;
      int[] params;
        buffer.skipPAD8(8 - 4);
        n = buffer.getCARD32asInt();
          if(n == 1) {
        param = buffer.getINT32();
          } else {
        param = (int) 0;
          }
        if(n == 1) {
          // Special Operand
          buffer.skipPAD8(8 - 4);
          buffer.skipPAD8(8 - 4);
          buffer.skipPAD8(8 - 4);
        }
      if(n != 1) {
        // Special Operand
        buffer.skipPAD8(8);
        // Special Operand
        buffer.skipPAD8(8);
      }
      // Length Operand
      if(n != 1) {
        // Rejects a negative count or one larger than dataLength before allocating; n of 0 is
        // accepted and yields an empty array.
        if(n < 0 || n > dataLength) {
          throw new IllegalArgumentException("Invalid element count " + n + " for reply length " + dataLength);
        }
        params  = new int[ n];
        // List
        buffer.getLISTofINT32(params);
      } else {
        params = null;
      }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetMaterialivReply response = new RawGLGetMaterialivReply(clientIndex, sequenceNumber, single);

        return new GLGetMaterialivReplyEnvelope(response, serverIndex);

    }

    /**
     * Output length is getSize(response) - 8. Changing a pad here without changing getSize would
     * leave the reserved space and the written bytes out of step.
     */
    public static void writeBody(RawGLGetMaterialivReply response, XByteBuffer buffer) {
        buffer.putPAD8(8 - 4);
        buffer.putCARD32asInt(response.single.n);
          if(response.single.n == 1) {
        buffer.putINT32(response.single.param);
          }
        if(response.single.n == 1) {
          // Special Operand
          buffer.putPAD8(8 - 4);
          buffer.putPAD8(8 - 4);
          buffer.putPAD8(8 - 4);
        }
      if(response.single.n != 1) {
        // Special Operand
        buffer.putPAD8(8);
        // Special Operand
        buffer.putPAD8(8);
      }
      if(response.single.n != 1) {
        // List
        buffer.putLISTofINT32(response.single.params);
      }
    }

    /**
     * No pads in the compressed form: the count, then one int or a list of n ints. Client index
     * and sequence number come from the forwarder state, not from the stream.
     */
    public static GLGetMaterialivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestData, 
                      ForwarderClientState clientState, XDecodeBuffer buffer) {
      int n;
      int param;
      int[] params;
      n = buffer.decodeCARD32asInt();
      if(n == 1) {
        param = buffer.decodeINT32();
      } else {
        param = (int) 0;
      }
      if(n != 1) {
        params = buffer.decodeLISTofINT32( n);
      } else {
        params = null;
      }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetMaterialivReply response = new RawGLGetMaterialivReply(clientState.index, requestData.sequenceNumber, single);

        return new GLGetMaterialivReplyEnvelope(response, serverIndex);

    }

    /**
     * Field order has to match decode, or decoding shifts out of step.
     */
    public static void encode(RawGLGetMaterialivReply response, SequenceNumberQueueEntry requestData, 
                              ForwarderClientState clientState, XEncodeBuffer buffer) {
      buffer.encodeCARD32asInt(response.single.n);
      if(response.single.n == 1) {
        buffer.encodeINT32(response.single.param);
      }
      if(response.single.n != 1) {
        buffer.encodeLISTofINT32( response.single.params);
      }
    }

    public GLGetMaterialivReplyEnvelope(RawGLGetMaterialivReply response, int serverIndex) {
        super(response, serverIndex);
    }

    public int getSize() {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // getSize() - 8 equals what the static writeBody emits; with an empty list that is 32 - 8
        // = 24 bytes.
        XByteBuffer writeBuffer = buffer.need(getSize() - 8);
        writeBody(response, writeBuffer);     
    }

    public void encode(SequenceNumberQueueEntry requestData, ForwarderClientState clientState, XEncodeBuffer buffer) {
        encode(response, requestData, clientState, buffer);
    }

}
