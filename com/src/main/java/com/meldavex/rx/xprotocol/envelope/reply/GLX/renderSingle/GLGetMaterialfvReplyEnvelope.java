/*
 * Converts a GLX GetMaterialfv reply between three forms: the raw X wire body, a compact stream
 * for the compressor buffers, and the RawGLGetMaterialfvReply the envelope holds. The count n
 * picks the layout in every form. When n is 1 the reply carries one float in param; for any other
 * n it carries a float list in params. getSize, readBody and writeBody must agree on the padding
 * for both cases. The factory sends replies with this opcode pair to readBody or decode, and the
 * instance methods pass the stored response to the static writers.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMaterialfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetMaterialfvReplyEnvelope extends XReplyEnvelope<RawGLGetMaterialfvReply> {
    public static final IReplyFactory<RawGLGetMaterialfvReply> factory = new IReplyFactory<RawGLGetMaterialfvReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetMaterialfv;
        }

        public GLGetMaterialfvReplyEnvelope create(int serverIndex, RawGLGetMaterialfvReply rawObject) {
            return new GLGetMaterialfvReplyEnvelope(rawObject, serverIndex);
        }

        // The data byte is ignored; only the body after it is parsed.
        public GLGetMaterialfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int dataLength, XByteBuffer buffer) {
          return GLGetMaterialfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, dataLength, buffer);
        }
        public GLGetMaterialfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestData, ForwarderClientState clientState, XDecodeBuffer buffer) {
            return GLGetMaterialfvReplyEnvelope.decode(serverIndex, requestData, clientState, buffer);
        }
    };

    /**
     * Gives the total reply size in bytes, including the 8 bytes that writeBody leaves to its
     * caller. For n of 1 it is 16 + 4 + 12 = 32; for n of 3 with a three-element array it is 16 +
     * 16 + 12 = 44. The list term uses the array length, not n. It reads params whenever n is not
     * 1, so such a reply must carry a non-null array or this throws NullPointerException.
     */
    public static int getSize(RawGLGetMaterialfvReply response) {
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
    public static GLGetMaterialfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
                                                   RawGLXNewSingleFloat single) {

      RawGLGetMaterialfvReply response = new RawGLGetMaterialfvReply(clientIndex, sequenceNumber, single);

      return new GLGetMaterialfvReplyEnvelope(response, serverIndex);

    }

    /**
     * Reads fields in the same order writeBody writes them: 4 pad bytes, then the count, then
     * either the float and 12 pad bytes, or 16 pad bytes and n floats. Whichever field goes unread
     * keeps its default, 0 for param or null for params.
     */
    public static GLGetMaterialfvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int dataLength, XByteBuffer buffer) {
      int n;
      float param;
      float[] params;
        buffer.skipPAD8(8 - 4);
        n = buffer.getCARD32asInt();
          if(n == 1) {
        param = buffer.getFLOAT32();
          } else {
        param = (float) 0;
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
        // Checks the count before it sizes the array, so a negative or oversized count fails here
        // instead of allocating. A count of 0 passes and gives an empty array.
        if(n < 0 || n > dataLength) {
          throw new IllegalArgumentException("Invalid element count " + n + " for reply length " + dataLength);
        }
        params  = new float[ n];
        // List
        buffer.getLISTofFLOAT32(params);
      } else {
        params = null;
      }
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetMaterialfvReply response = new RawGLGetMaterialfvReply(clientIndex, sequenceNumber, single);

        return new GLGetMaterialfvReplyEnvelope(response, serverIndex);

    }

    /**
     * Writes exactly getSize(response) - 8 bytes. Any change to the padding here must also be made
     * in getSize and readBody.
     */
    public static void writeBody(RawGLGetMaterialfvReply response, XByteBuffer buffer) {
        buffer.putPAD8(8 - 4);
        buffer.putCARD32asInt(response.single.n);
          if(response.single.n == 1) {
        buffer.putFLOAT32(response.single.param);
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
        buffer.putLISTofFLOAT32(response.single.params);
      }
    }

    /**
     * The compressed form has no padding, only the count and then either one float or n floats.
     * The client index and sequence number come from clientState and requestData, not from the
     * stream.
     */
    public static GLGetMaterialfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestData, 
                      ForwarderClientState clientState, XDecodeBuffer buffer) {
      int n;
      float param;
      float[] params;
      n = buffer.decodeCARD32asInt();
      if(n == 1) {
        param = buffer.decodeFLOAT32();
      } else {
        param = (float) 0;
      }
      if(n != 1) {
        params = buffer.decodeLISTofFLOAT32( n);
      } else {
        params = null;
      }
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetMaterialfvReply response = new RawGLGetMaterialfvReply(clientState.index, requestData.sequenceNumber, single);

        return new GLGetMaterialfvReplyEnvelope(response, serverIndex);

    }

    /**
     * Must emit fields in the order decode reads them.
     */
    public static void encode(RawGLGetMaterialfvReply response, SequenceNumberQueueEntry requestData, 
                              ForwarderClientState clientState, XEncodeBuffer buffer) {
      buffer.encodeCARD32asInt(response.single.n);
      if(response.single.n == 1) {
        buffer.encodeFLOAT32(response.single.param);
      }
      if(response.single.n != 1) {
        buffer.encodeLISTofFLOAT32( response.single.params);
      }
    }

    public GLGetMaterialfvReplyEnvelope(RawGLGetMaterialfvReply response, int serverIndex) {
        super(response, serverIndex);
    }

    public int getSize() {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the bytes the static writeBody produces, for example 32 - 8 = 24 when n
        // is 1.
        XByteBuffer writeBuffer = buffer.need(getSize() - 8);
        writeBody(response, writeBuffer);     
    }

    public void encode(SequenceNumberQueueEntry requestData, ForwarderClientState clientState, XEncodeBuffer buffer) {
        encode(response, requestData, clientState, buffer);
    }

}
