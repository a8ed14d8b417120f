/*
 * Converts the body of a CallLists render command between its wire form and a RawGLrop_CallLists
 * object in two ways: readBody and writeBody work on an XByteBuffer, and decode and encode work on
 * the compressor's XDecodeBuffer and XEncodeBuffer. Each path handles a signed count, a type code,
 * and then a list whose element width is chosen by that type code. The list size is not carried as
 * a field of its own. readBody and decode derive it from the command length, so the length given
 * to them must match the body that was written. The sequence-number and request-cache arguments
 * are not used here.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CallLists;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Registered through GLXRenderFactory against RawGLrop_CallLists; the class keeps no fields apart
 * from the shared instance, so one object can serve every command.
 */
@GLXRenderFactory(RawGLrop_CallLists.class)
public final class GLrop_CallListsFactory implements IRenderCmdFactory<RawGLrop_CallLists>
{
   /**
    * Reads numLists and listType, then fills an array whose size comes from length, not from
    * numLists. Codes 0x1400 to 0x1406 produce byte, byte, short, short, int, int and float arrays;
    * codes 0x1407 to 0x1409 all produce plain byte arrays of listBytes bytes. Any other code reads
    * nothing further and leaves lists null.
    */
   @Override
   public RawGLrop_CallLists readBody(int length, XByteBuffer buffer)
   {
      int numLists = buffer.getINT32();
      int listType = buffer.getCARD32asInt();
      // Counts the bytes left for the list after the 12 bytes before it, floored at zero so that a
      // short length gives an empty array instead of a negative array size. Example: length 28
      // gives 16 list bytes, and length 8 gives 0.
      int listBytes = Math.max(0, length-12);
      
      Object lists;
      switch(listType)
      {
         case 0x1400:
            byte[] temp_8_lists = new byte[listBytes];
            buffer.getLISTofINT8(temp_8_lists,true);
            lists = temp_8_lists;
            break;
         case 0x1401:
            byte[] temp_u8_lists = new byte[listBytes];
            buffer.getLISTofCARD8asByte(temp_u8_lists,true);
            lists = temp_u8_lists;
            break;
         case 0x1402:
            // The shift converts bytes into 16-bit elements and drops an odd byte: 16 bytes give 8
            // shorts, and 15 give 7, with the last byte left unread by this call.
            short[] temp_16_lists = new short[listBytes >> 1];
            buffer.getLISTofINT16(temp_16_lists,true);
            lists = temp_16_lists;
            break;
         case 0x1403:
            short[] temp_u16_lists = new short[listBytes >> 1];
            buffer.getLISTofCARD16asShort(temp_u16_lists,true);
            lists = temp_u16_lists;
            break;
         case 0x1404:
            // Shifting by two counts 4-byte elements: 16 bytes give 4 ints, and 18 bytes also give
            // 4, leaving two bytes that this list read does not consume.
            int[] temp_32_lists = new int[listBytes >> 2];
            buffer.getLISTofINT32(temp_32_lists);
            lists = temp_32_lists;
            break;
         case 0x1405:
            int[] temp_u32_lists = new int[listBytes >> 2];
            buffer.getLISTofCARD32asInt(temp_u32_lists);
            lists = temp_u32_lists;
            break;
         case 0x1406:
            float[] temp_float_lists = new float[listBytes >> 2];
            buffer.getLISTofFLOAT32(temp_float_lists);
            lists = temp_float_lists;
            break;
         case 0x1407:
            // This code and the next two are all read byte for byte, with no grouping into wider
            // elements, so the array length is listBytes unchanged.
            byte[] temp_2_bytes_lists = new byte[listBytes];
            buffer.getLISTofCARD8asByte(temp_2_bytes_lists,true);
            lists = temp_2_bytes_lists;
            break;
         case 0x1408:
            byte[] temp_3_bytes_lists = new byte[listBytes];
            buffer.getLISTofCARD8asByte(temp_3_bytes_lists,true);
            lists = temp_3_bytes_lists;
            break;
         case 0x1409:
            byte[] temp_4_bytes_lists = new byte[listBytes];
            buffer.getLISTofCARD8asByte(temp_4_bytes_lists,true);
            lists = temp_4_bytes_lists;
            break;
         // An unrecognised type code consumes no list bytes and yields null, and writeBody and
         // encode then emit only the two leading words.
         default:
            lists = null;
      }

      // length is passed through as received, not recomputed from the array that was actually
      // filled.
      return new RawGLrop_CallLists(GLXRenderOpcode.X_GLrop_CallLists,length,numLists,listType,lists);
   }

   /**
    * Writes the two leading words in the order readBody reads them, then the list with the put
    * method that matches the get used for that code. Each cast must agree with the array type
    * readBody builds for the same listType; an array of another type throws ClassCastException.
    * When lists is null, only the two words are written.
    */
   @Override
   public void writeBody(RawGLrop_CallLists command, XByteBuffer buffer)
   {
      buffer.putINT32(command.numLists);
      buffer.putCARD32asInt(command.listType);
      if(command.lists != null)
      {
         switch(command.listType)
         {
            case 0x1400:
               buffer.putLISTofINT8((byte[]) command.lists,true);
               break;
            case 0x1401:
               buffer.putLISTofCARD8asByte((byte[]) command.lists,true);
               break;
            case 0x1402:
               buffer.putLISTofINT16((short[]) command.lists,true);
               break;
            case 0x1403:
               buffer.putLISTofCARD16asShort((short[]) command.lists,true);
               break;
            case 0x1404:
               buffer.putLISTofINT32((int[]) command.lists);
               break;
            case 0x1405:
               buffer.putLISTofCARD32asInt((int[]) command.lists);
               break;
            case 0x1406:
               buffer.putLISTofFLOAT32((float[]) command.lists);
               break;
            case 0x1407:
               buffer.putLISTofCARD8asByte((byte[]) command.lists,true);
               break;
            case 0x1408:
               buffer.putLISTofCARD8asByte((byte[]) command.lists,true);
               break;
            case 0x1409:
               buffer.putLISTofCARD8asByte((byte[]) command.lists,true);
               break;
         }
      }
   }
   
   /**
    * Shared instance handed out instead of creating new factories.
    */
   public final static GLrop_CallListsFactory instance = new GLrop_CallListsFactory();

   /**
    * Mirrors readBody over the compressed stream, except that each decode call returns a new array
    * instead of filling one passed in. Element counts use the same arithmetic: 16 list bytes under
    * 0x1402 ask for 8 shorts, and under 0x1404 for 4 ints.
    */
   @Override
   public RawGLrop_CallLists decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      int numLists = buffer.decodeINT32();
      int listType = buffer.decodeCARD32asInt();
      // Uses the same 12-byte deduction and zero floor as readBody. encode never writes length, so
      // the caller must supply the value that matches the encoded list.
      int listBytes = Math.max(0, length-12);
      
      Object lists;
      switch(listType)
      {
         case 0x1400:
            lists = buffer.decodeLISTofINT8(listBytes);
            break;
         case 0x1401:
            lists = buffer.decodeLISTofCARD8asByte(listBytes);
            break;
         case 0x1402:
            lists = buffer.decodeLISTofINT16(listBytes >> 1);
            break;
         case 0x1403:
            lists = buffer.decodeLISTofCARD16asShort(listBytes >> 1);
            break;
         case 0x1404:
            lists = buffer.decodeLISTofINT32(listBytes >> 2);
            break;
         case 0x1405:
            lists = buffer.decodeLISTofCARD32asInt(listBytes >> 2);
            break;
         case 0x1406:
            lists = buffer.decodeLISTofFLOAT32(listBytes >> 2);
            break;
         case 0x1407:
            lists = buffer.decodeLISTofCARD8asByte(listBytes);
            break;
         case 0x1408:
            lists = buffer.decodeLISTofCARD8asByte(listBytes);
            break;
         case 0x1409:
            lists = buffer.decodeLISTofCARD8asByte(listBytes);
            break;
         // No list is decoded for unknown codes, which matches encode writing none when lists is
         // null.
         default:
            lists = null;
      }

      return new RawGLrop_CallLists(GLXRenderOpcode.X_GLrop_CallLists,length,numLists,listType,lists);
   }

   /**
    * Writes numLists, listType and then the list with the encode method paired with decode's call
    * for that code. This order must stay the same for decode to read the fields back in place.
    */
   @Override
   public void encode(RawGLrop_CallLists command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeINT32(command.numLists);
      buffer.encodeCARD32asInt(command.listType);
      if(command.lists != null)
      {
         switch(command.listType)
         {
            case 0x1400:
               buffer.encodeLISTofINT8((byte[]) command.lists);
               break;
            case 0x1401:
               buffer.encodeLISTofCARD8asByte((byte[]) command.lists);
               break;
            case 0x1402:
               buffer.encodeLISTofINT16((short[]) command.lists);
               break;
            case 0x1403:
               buffer.encodeLISTofCARD16asShort((short[]) command.lists);
               break;
            case 0x1404:
               buffer.encodeLISTofINT32((int[]) command.lists);
               break;
            case 0x1405:
               buffer.encodeLISTofCARD32asInt((int[]) command.lists);
               break;
            case 0x1406:
               buffer.encodeLISTofFLOAT32((float[]) command.lists);
               break;
            case 0x1407:
               buffer.encodeLISTofCARD8asByte((byte[]) command.lists);
               break;
            case 0x1408:
               buffer.encodeLISTofCARD8asByte((byte[]) command.lists);
               break;
            case 0x1409:
               buffer.encodeLISTofCARD8asByte((byte[]) command.lists);
               break;
         }
      }
   }
}
