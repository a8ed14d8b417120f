/*
 * Generates Java source that reads or writes a single primitive value with the buffer's typed get
 * and put methods, optionally padded to a 32-bit boundary.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import javax.annotation.processing.ProcessingEnvironment;

class PrimitiveEmitter extends AbstractEmitter<Primitive> {
   private final boolean pad32;

   PrimitiveEmitter(ProcessingEnvironment processingEnv, Primitive type, boolean pad32) {
      super(processingEnv, type);
      this.pad32 = pad32;
   }

   @Override
   public boolean isReadExpressionSupported() {
      return true;
   }

   @Override
   public int getBaseSize() {
      // With padding, the size is rounded up to a multiple of 4: 1 byte gives 1 + 3, 2 bytes give
      // 2 + 2, and 4 or 8 bytes gain 0 because the final & 3 turns a pad of 4 into 0.
      return type.getBaseSize() + (pad32 ? (4 - (type.getBaseSize() & 3)) & 3 : 0);
   }

   @Override
   public void emitReadExpression(JavaFileBuilder javaBuilder, CharSequence bufferVarName) {
      // The get call has no other arguments, so the flag is printed alone, without the leading
      // comma used by emitWrite.
      String pad = pad32 ? "true" : "";
      javaBuilder.print(bufferVarName + ".get" + type.getXTypeName() + "(" + pad + ")");
   }

   @Override
   public void emitWrite(final JavaFileBuilder javaBuilder, CharSequence valueVarName, CharSequence bufferVarName) {
      String pad = pad32 ? ", true" : "";
      javaBuilder.iprintln(bufferVarName + ".put" + type.getXTypeName() + "(" + valueVarName + pad + ");");
   }
}
