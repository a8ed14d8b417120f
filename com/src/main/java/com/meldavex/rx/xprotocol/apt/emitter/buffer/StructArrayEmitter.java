/*
 * Generates Java source that reads and writes an array of structs through a buffer. Each element
 * is normally handled by a StructEmitter inside a per-element loop. When bulk access is allowed
 * and the struct is constant size with primitive fields, a faster branch is emitted first for
 * arrays at or above a threshold length. That branch moves the whole byte range with a single get
 * or put, and an ArrayEmitter converts each element to or from that byte array, with separate
 * loops for little- and big-endian buffers. Reads can clamp the allocated length against the
 * remaining length, and both directions end with 4-byte padding when pad32 is set.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.emitter.array.ArrayEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.array.ArrayEmitterFactory;
import com.meldavex.rx.xprotocol.apt.field.XTypeField;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;

import java.nio.ByteOrder;

import javax.annotation.processing.ProcessingEnvironment;

class StructArrayEmitter extends AbstractArrayEmitter<StructArray, Struct> {
   /**
    * Number of primitives the array must exceed before the bulk branch pays off; getBulkThreshold
    * turns it into an element count.
    */
   private static final int BULK_PRIMITIVE_THRESHOLD = 20;
   private final Expression lengthExpr;
   private final BufferEmitter bufferEmitter;
   /**
    * Converts one struct to or from a byte array at an explicit index variable with a given byte
    * order, for use in the bulk branch.
    */
   private final ArrayEmitter arrayEmitter;
   /**
    * Gates the bulk branch for both emitRead and emitWrite.
    */
   private final boolean doBulkRead;

   StructArrayEmitter(final ProcessingEnvironment processingEnv, final StructArray arrayType, final Expression lengthExpr, final boolean pad32, final boolean allowBulkRead) {
      super(processingEnv, arrayType, pad32);
      this.lengthExpr = lengthExpr;
      // Element emitter for the ordinary loop; GLX swapping is always off for array elements.
      bufferEmitter = new StructEmitter(processingEnv, componentType, false);
      arrayEmitter = new ArrayEmitterFactory().create(componentType);
      doBulkRead = allowBulkRead;
   }

   @Override
   public void emitRead(final JavaFileBuilder javaBuilder, boolean declareLocalVar, final CharSequence localVarName, final CharSequence bufferVarName, boolean limitToLength) {
      String declaration = (declareLocalVar) ? arrayType.getSimpleJavaTypeName()+" " : "";
      javaBuilder.addImports(lengthExpr.getTypes());
      final String length = lengthExpr.getExpression(javaBuilder);
      boolean addLimiting = limitToLength && !lengthExpr.isLengthReferenced();
      final StringBuilder stringBuilder = new StringBuilder()
            .append(declaration).append(localVarName)
            .append(" = new ").append(componentType.getSimpleJavaTypeName()).append('[');
      if(addLimiting) {
         // select the smallest value of the length, and the remaining array buffer size
         // NOTE: we use 0xffffffffL to normalize the unsigned integer value to a long, then cast down to int
         stringBuilder.append("(int) Math.min(0xffffffffL & (");
      }
      stringBuilder.append(length);
      // Example: length expression n with an 8-byte component produces "(int) Math.min(0xffffffffL
      // & (n), 1L + length / 2)", where length is a variable already in the generated method's
      // scope.
      if(addLimiting) {
         stringBuilder.append("), 1L + length");
         // elements larger than 4 bytes: divide the remaining length by the element size in 4-byte units
         final int elementSize = arrayType.getComponentType().getBaseSize() / 4;
         // Integer division means any component under 8 bytes, such as 6 bytes, gives 1 and gets
         // no divisor.
         if (elementSize > 1) {
            stringBuilder.append(" / ").append(elementSize);
         }
         stringBuilder.append(')');
      }
      stringBuilder.append("];");
      javaBuilder.iprintln(stringBuilder.toString());

      // if bulk reading is ok, and we do not have a small number of elements specified
      int bulkThreshold = getBulkThreshold();
      // A threshold of 0 means the struct is not constant size or has no primitive fields, so the
      // bulk path is never generated.
      final boolean emitBulkRead = bulkThreshold > 0 && doBulkRead;
      // Opens an if on the array length. Its else branch, opened at the end of this block, wraps
      // the ordinary per-element loop below, and the extra endBlock after that loop closes it.
      if (emitBulkRead) {
         // for values over 20 primitives, speed up by converting directly from the byte array into your array
         javaBuilder.iprintln("if (" + localVarName + ".length >= " + bulkThreshold + ')');
         javaBuilder.beginBlock();

         final int componentSize = componentType.getBaseSize();

         final CharSequence bytesVarName = javaBuilder.addVariable("bytes", true);
         // The bytes array and index variable are shared by both byte-order loops, and only one of
         // those loops runs, so the index advances across the whole array.
         final CharSequence indexVarName = javaBuilder.addVariable("index", true);
         javaBuilder.iprintln("int " + indexVarName + " = 0;");
         if (componentSize == 1) {
            javaBuilder.iprintln("byte[] " + bytesVarName + " = new byte[" + localVarName + ".length];");
         } else {
            // Example: a 12-byte struct with 10 elements gives a 120-byte array.
            javaBuilder.iprintln("byte[] " + bytesVarName + " = new byte[" + componentSize + " * " + localVarName + ".length];");
         }


         // A single get call fills the byte array before any element is converted.
         javaBuilder.iprintln(bufferVarName + ".get(" + bytesVarName + ");");

         javaBuilder.addImport(getDeclaredType(ByteOrder.class));
         // The raw bytes are decoded by the ArrayEmitter with a fixed order, so the generated code
         // tests the buffer's order at run time and picks the loop that matches.
         javaBuilder.iprintln("if (" + bufferVarName + ".order() == ByteOrder.LITTLE_ENDIAN)");
         javaBuilder.beginBlock();
         CharSequence iVarName = javaBuilder.addVariable("i", true);
         javaBuilder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + localVarName + ".length; " + iVarName + "++)");
         javaBuilder.beginBlock();
         arrayEmitter.emitRead(javaBuilder
               , false
               , localVarName + "[" + iVarName + "]"
               , bytesVarName
               , indexVarName
               , ByteOrder.LITTLE_ENDIAN
         );
         javaBuilder.endBlock();
         javaBuilder.endBlock();
         javaBuilder.iprintln("else");
         javaBuilder.beginBlock();
         iVarName = javaBuilder.addVariable("i", true);
         javaBuilder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + localVarName + ".length; " + iVarName + "++)");
         javaBuilder.beginBlock();
         arrayEmitter.emitRead(javaBuilder
               , false
               , localVarName+"["+iVarName+"]"
               , bytesVarName
               , indexVarName
               , ByteOrder.BIG_ENDIAN
         );
         javaBuilder.endBlock();
         javaBuilder.endBlock();
         javaBuilder.endBlock();
         // Closes the bulk if-block and opens its else, which the shared per-element loop below
         // fills.
         javaBuilder.iprintln("else");
         javaBuilder.beginBlock();
      }

      final CharSequence iVarName = javaBuilder.addVariable("i", true);
      javaBuilder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + localVarName + ".length; " + iVarName + "++)");
      javaBuilder.beginBlock();
      // Each element reads its fields directly from the buffer, without length clamping.
      bufferEmitter.emitRead(javaBuilder, false, localVarName + "[" + iVarName + "]", bufferVarName, false);
      javaBuilder.endBlock();
      if (emitBulkRead) {
         javaBuilder.endBlock();
      }
      if (pad32) {
         final int componentSize = componentType.getBaseSize();
         // The total element byte count is computed at run time, for example "6 * arr.length" for
         // a 6-byte struct.
         javaBuilder.iprintln("buffer.skipPad(" + componentSize + " * " + localVarName + ".length, 4);");
      }

   }

   @Override
   public void emitWrite(final JavaFileBuilder javaBuilder, final CharSequence valueVarName, final CharSequence bufferVarName) {
      // if bulk writing is OK, and we don't have a small number of elements specified
      int bulkThreshold = getBulkThreshold();
      // Uses the same threshold and flag as emitRead, so reads and writes take matching paths for
      // a given array length.
      final boolean emitBulkWrite = bulkThreshold > 0 && doBulkRead;
      if (emitBulkWrite) {
         // for values over 20 primitives, speed up by converting directly into the byte array from your array
         javaBuilder.iprintln("if (" + valueVarName + ".length >= " + bulkThreshold + ')');
         javaBuilder.beginBlock();

         final int componentSize = componentType.getBaseSize();

         final CharSequence bytesVarName = javaBuilder.addVariable("bytes", true);
         final CharSequence indexVarName = javaBuilder.addVariable("index", true);
         javaBuilder.iprintln("int " + indexVarName + " = 0;");
         if (componentSize == 1) {
            javaBuilder.iprintln("byte[] " + bytesVarName + " = new byte[" + valueVarName + ".length];");
         } else {
            javaBuilder.iprintln("byte[] " + bytesVarName + " = new byte[" + componentSize + " * " + valueVarName + ".length];");
         }

         javaBuilder.addImport(getDeclaredType(ByteOrder.class));
         javaBuilder.iprintln("if (" + bufferVarName + ".order() == ByteOrder.LITTLE_ENDIAN)");
         javaBuilder.beginBlock();
         CharSequence iVarName = javaBuilder.addVariable("i", true);
         javaBuilder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + valueVarName + ".length; " + iVarName + "++)");
         javaBuilder.beginBlock();
         arrayEmitter.emitWrite(javaBuilder
               , valueVarName+"["+iVarName+"]"
               , bytesVarName
               , indexVarName
               , ByteOrder.LITTLE_ENDIAN
         );
         javaBuilder.endBlock();
         javaBuilder.endBlock();
         javaBuilder.iprintln("else");
         javaBuilder.beginBlock();
         iVarName = javaBuilder.addVariable("i", true);
         javaBuilder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + valueVarName + ".length; " + iVarName + "++)");
         javaBuilder.beginBlock();
         arrayEmitter.emitWrite(javaBuilder
               , valueVarName+"["+iVarName+"]"
               , bytesVarName
               , indexVarName
               , ByteOrder.BIG_ENDIAN
         );
         javaBuilder.endBlock();
         javaBuilder.endBlock();

         // Unlike the read path, the single put comes after conversion, once every element has
         // been written into the byte array.
         javaBuilder.iprintln(bufferVarName + ".put(" + bytesVarName + ");");

         javaBuilder.endBlock();
         javaBuilder.iprintln("else");
         javaBuilder.beginBlock();
      }

      javaBuilder.addImport(componentType.getJavaType());
      final CharSequence iVarName = javaBuilder.addVariable("i", true);
      javaBuilder.iprintln("for (int "+iVarName+" = 0; "+iVarName+" < "+valueVarName+".length; "+iVarName+"++)");
      javaBuilder.beginBlock();
      bufferEmitter.emitWrite(javaBuilder, valueVarName+"["+iVarName+"]", bufferVarName);
      javaBuilder.endBlock();
      if (emitBulkWrite) {
         javaBuilder.endBlock();
      }
      if (pad32) {
         final int componentSize = componentType.getBaseSize();
         // Mirrors the skipPad emitted by emitRead for the same component size.
         javaBuilder.iprintln("buffer.putPad("+componentSize+" * "+valueVarName+".length, 4);");
      }

   }

   /**
    * Minimum element count for the bulk path, chosen so the array holds more than 20 primitives.
    * For example, 4 primitives per element gives 20 / 4 + 1 = 6 elements, or 24 primitives.
    * Structs that are not constant size, or that have no primitive fields, give 0.
    */
   private int getBulkThreshold() {
      int bulkThreshold = 0;
      if (componentType.isConstSize()) {
         // only constant-size structs can be converted in bulk
         int fieldsPerElement = getPrimitiveCount(componentType);
         // Guarding against zero avoids a division by zero for structs with no primitive fields.
         if (fieldsPerElement > 0) {
            bulkThreshold = BULK_PRIMITIVE_THRESHOLD / fieldsPerElement + 1;
         }
      }
      return bulkThreshold;
   }

   /**
    * Counts primitive fields and recurses into nested struct fields; fields of any other type add
    * nothing. Example: two primitives plus a nested struct of three primitives count as 5.
    */
   private static int getPrimitiveCount(final Struct type) {
      int count = 0;
      for(XTypeField f: type.getXTypeFields()) {
         final Primitive p = f.getType(Primitive.class);
         if (p != null) {
            count++;
         } else {
            final Struct s = f.getType(Struct.class);
            if (s != null) {
               count += getPrimitiveCount(s);
            }
         }
      }
      return count;
   }
}
