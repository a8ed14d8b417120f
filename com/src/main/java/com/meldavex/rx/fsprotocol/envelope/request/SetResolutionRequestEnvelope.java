/*
 * Wraps a SetResolution request that carries an array of resolutions, each made of three 16-bit
 * fields: x resolution, y resolution and point size, 6 bytes per entry. On read, the entry count
 * comes from the detail byte. readBody and writeBody mirror each other. With 7 or more entries
 * they move the whole array as one byte array and order the bytes by hand to match the buffer's
 * byte order; with fewer they use the per-field CARD16 calls. Both end with padding, and getSize
 * uses the same 6*n plus padding figure, so writeBody can reserve space before writing.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;
import com.meldavex.rx.fsprotocol.raw.request.RawSetResolutionRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteOrder;

/**
 * Enveloped version of {@link RawSetResolutionRequest}
 */
public final class SetResolutionRequestEnvelope extends FSRequestEnvelope<RawSetResolutionRequest> {

   public static SetResolutionRequestEnvelope create(long sequenceNumber, RawRESOLUTION[] resolutions) {
      RawSetResolutionRequest request = new RawSetResolutionRequest(resolutions);
      return new SetResolutionRequestEnvelope(sequenceNumber, request);
   }

   public static SetResolutionRequestEnvelope readBody(long sequenceNumber, byte detail, XByteBuffer buffer) {
      // The mask reads detail as unsigned, so the count is 0 to 255; a detail byte of -1 gives 255
      // entries rather than a negative array size.
      RawRESOLUTION[] resolutions = new RawRESOLUTION[(detail & 0xFF)];

      // Both branches consume the same 6*n bytes. Seven or more entries are fetched with one bulk
      // get and decoded by hand, while fewer entries are read field by field.
      if (resolutions.length >= 7) {
         int index = 0;
         byte[] dataBuffer = new byte[6 * resolutions.length];
         buffer.get(dataBuffer);

         // Decoding follows the buffer's own order so that the bulk path agrees with getCARD16. In
         // little-endian order the low byte comes first, so bytes 0x48, 0x00 give 72.
         if (buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {
            for (int i = 0; i < resolutions.length; i++) {
               int xRes = dataBuffer[index++] & 0xFF | (dataBuffer[index++] & 0xff) << 8;
               int yRes = dataBuffer[index++] & 0xFF | (dataBuffer[index++] & 0xff) << 8;
               int size = dataBuffer[index++] & 0xFF | (dataBuffer[index++] & 0xff) << 8;
               resolutions[i] = new RawRESOLUTION(xRes, yRes, size);
            }
         }
         else {
            // In big-endian order the high byte comes first, so bytes 0x00, 0x48 give 72.
            for (int i = 0; i < resolutions.length; i++) {
               int xRes = (dataBuffer[index++] & 0xff) << 8 | dataBuffer[index++] & 0xFF;
               int yRes = (dataBuffer[index++] & 0xff) << 8 | dataBuffer[index++] & 0xFF;
               int size = (dataBuffer[index++] & 0xff) << 8 | dataBuffer[index++] & 0xFF;
               resolutions[i] = new RawRESOLUTION(xRes, yRes, size);
            }
         }
         
      }
      else {
         for (int i=0; i<resolutions.length; i++) {
            int xRes = buffer.getCARD16();
            int yRes = buffer.getCARD16();
            int size = buffer.getCARD16();
            resolutions[i] = new RawRESOLUTION(xRes, yRes, size);
         }
      }

      // Skips the padding after the 6*n data bytes, with 4 as the alignment; for example, 3
      // entries take 18 bytes and are followed by 2 pad bytes.
      buffer.skipPad(6 * resolutions.length, 4);

      RawSetResolutionRequest request = new RawSetResolutionRequest(resolutions);
      return new SetResolutionRequestEnvelope(sequenceNumber, request);
   }

   /**
    * Mirrors readBody with the same threshold of 7 entries. In the bulk path, the byte casts keep
    * only the low 16 bits of each field.
    */
   public static void writeBody(RawSetResolutionRequest request, XByteBuffer buffer) {
      if (request.resolutions.length >= 7) {
         int index = 0;
         byte[] dataBuffer = new byte[6 * request.resolutions.length];

         if (buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {
            for (int i = 0; i < request.resolutions.length; i++) {
               // The low byte is written first, so 300 (0x012C) becomes 0x2C, 0x01.
               dataBuffer[index++] = (byte) request.resolutions[i].xRes;
               dataBuffer[index++] = (byte) (request.resolutions[i].xRes >> 8);
               dataBuffer[index++] = (byte) request.resolutions[i].yRes;
               dataBuffer[index++] = (byte) (request.resolutions[i].yRes >> 8);
               dataBuffer[index++] = (byte) request.resolutions[i].pointSize;
               dataBuffer[index++] = (byte) (request.resolutions[i].pointSize >> 8);
            }
         }
         else {
            for (int i = 0; i < request.resolutions.length; i++) {
               // The high byte is written first, so 300 becomes 0x01, 0x2C.
               dataBuffer[index++] = (byte) (request.resolutions[i].xRes >> 8);
               dataBuffer[index++] = (byte) request.resolutions[i].xRes;
               dataBuffer[index++] = (byte) (request.resolutions[i].yRes >> 8);
               dataBuffer[index++] = (byte) request.resolutions[i].yRes;
               dataBuffer[index++] = (byte) (request.resolutions[i].pointSize >> 8);
               dataBuffer[index++] = (byte) request.resolutions[i].pointSize;
            }
         }

         buffer.put(dataBuffer);
      }
      else {
         for (int i = 0; i < request.resolutions.length; i++) {
            buffer.putCARD16(request.resolutions[i].xRes);
            buffer.putCARD16(request.resolutions[i].yRes);
            buffer.putCARD16(request.resolutions[i].pointSize);
         }
      }

      // Writes the padding that readBody skips with skipPad, so both sides stay aligned.
      buffer.putPad(6 * request.resolutions.length, 4);
   }

   /**
    * Adds 4 fixed bytes, the entry data and its padding; for 3 entries this gives 4 + 18 + 2 = 24.
    */
   public static int getSize(RawSetResolutionRequest request) {
      int size = 4;
      size += 6 * request.resolutions.length;
      size += XByteBuffer.pad(6 * request.resolutions.length);

      return size;
   }

   public static final IRequestFactory<RawSetResolutionRequest> factory = new
         IRequestFactory<RawSetResolutionRequest>() {
            @Override
            public SetResolutionRequestEnvelope create(long sequenceNumber, RawSetResolutionRequest rawRequest) {
               return new SetResolutionRequestEnvelope(sequenceNumber, rawRequest);
            }

            @Override
            public SetResolutionRequestEnvelope readBody(long sequenceNumber, byte detail, int length,
                  XByteBuffer buffer) {
               // The detail byte is passed on as the entry count, and length is not used.
               return SetResolutionRequestEnvelope.readBody(sequenceNumber, detail, buffer);
            }
         };

   public SetResolutionRequestEnvelope(long sequenceNumber, RawSetResolutionRequest request) {
      super(sequenceNumber, request);
   }

   /**
    * Returns request size in bytes
    */
   @Override
   public int getSize() {
      return getSize(this.request);
   }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> output) {
      // Reserves the same getSize figure that is reported as the request size.
      int bodySize = getSize(this.request);
      XByteBuffer buffer = output.need(bodySize);
      SetResolutionRequestEnvelope.writeBody(this.request, buffer);
   }
}
