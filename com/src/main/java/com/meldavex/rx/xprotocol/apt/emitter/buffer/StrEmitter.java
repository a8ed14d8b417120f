/*
 * Generates Java source for a string read and written through the buffer's getStrWithPAD and
 * putStrWithPAD calls, passing a pad offset only when it is non-zero. The size calculation counts
 * one extra byte, then the characters, then the result of XByteBuffer.pad over the offset plus
 * that byte plus the length.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.String8;

import javax.annotation.processing.ProcessingEnvironment;

class StrEmitter extends AbstractEmitter<String8> {
   private final int padOffset;

   StrEmitter(ProcessingEnvironment processingEnv, String8 type, int padOffset) {
      super(processingEnv, type);
      this.padOffset = padOffset;
   }

   @Override
   public void emitCalcVariableSize(JavaFileBuilder javaBuilder, CharSequence variableName) {
      final String length = variableName+".length()";
      // Counts one byte ahead of the characters, plus the characters themselves.
      javaBuilder.iprintln("size += 1 + " + length +";");
      // The pad argument includes that extra byte. For example, with padOffset 0 and a 5-character
      // string, the generated code calls pad(1 + 5).
      int offset = padOffset+1;
      javaBuilder.addImport(getDeclaredType(XByteBuffer.class));
      javaBuilder.iprintln("size += "+XByteBuffer.class.getSimpleName()+".pad("+offset+" + "+length+");");
   }

   @Override
   public boolean isReadExpressionSupported() {
      return true;
   }

   @Override
   public void emitReadExpression(JavaFileBuilder javaBuilder, CharSequence bufferVarName) {
      // A zero offset is left out of the generated call entirely.
      final String padOffsetParam = (padOffset == 0) ? "" : Integer.toString(padOffset);
      javaBuilder.print(bufferVarName + ".getStrWithPAD(" + padOffsetParam + ")");
   }

   @Override
   public void emitWrite(JavaFileBuilder javaBuilder, CharSequence valueVarName, CharSequence bufferVarName) {
      final String padOffsetParam = (padOffset == 0) ? "" : ", " + Integer.toString(padOffset);
      javaBuilder.iprintln(bufferVarName + ".putStrWithPAD(" + valueVarName + padOffsetParam + ");");
   }
}
