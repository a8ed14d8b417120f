/*
 * Generates Java source for a string whose length comes from a separate expression, using the
 * buffer's getSTRING8 and putSTRING8 calls. Both directions pass the pad flag explicitly as true
 * or false. They pass the pad offset as a third argument only when it is non-zero. The size
 * calculation counts the characters, and adds XByteBuffer.pad over the length plus offset only
 * when padding is on.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.String8;

import javax.annotation.processing.ProcessingEnvironment;

class String8Emitter extends AbstractEmitter<String8> {
   private final Expression lengthExpr;
   private final boolean pad32;
   /**
    * Added to the string length before padding is computed; a value of 0 drops it from every
    * generated call.
    */
   private final int padOffset;

   String8Emitter(ProcessingEnvironment processingEnv, String8 type, Expression lengthExpr, boolean pad32, int padOffset) {
      super(processingEnv, type);
      this.lengthExpr = lengthExpr;
      this.pad32 = pad32;
      this.padOffset = padOffset;
   }

   @Override
   public void emitCalcVariableSize(JavaFileBuilder javaBuilder, CharSequence variableName) {
      final String length = variableName+".length()";
      javaBuilder.iprintln("size += "+length+";");
      javaBuilder.addImport(getDeclaredType(XByteBuffer.class));
      if (pad32) {
         if (padOffset != 0) {
            // Example: variable s with offset 2 gives "size += XByteBuffer.pad(s.length() + 2);".
            javaBuilder.iprintln("size += "+XByteBuffer.class.getSimpleName()+".pad("+length+" + "+padOffset+");");
         } else {
            javaBuilder.iprintln("size += "+XByteBuffer.class.getSimpleName()+".pad("+length+");");
         }
      }
   }

   @Override
   public boolean isReadExpressionSupported() {
      return true;
   }

   @Override
   public void emitReadExpression(JavaFileBuilder javaBuilder, CharSequence bufferVarName) {
      // The length expression may name other types, so their imports are registered before its
      // text is produced.
      javaBuilder.addImports(lengthExpr.getTypes());
      final String length = lengthExpr.getExpression(javaBuilder);
      final String pad = (pad32) ? "true" : "false";
      // Example: length expression n, pad on and offset 2 give "buf.getSTRING8(n, true, 2)", where
      // buf is the buffer variable name.
      if (padOffset != 0) {
         javaBuilder.print(bufferVarName + ".getSTRING8(" + length + ", " + pad + ", "+padOffset+")");
      } else {
         javaBuilder.print(bufferVarName + ".getSTRING8(" + length + ", " + pad + ")");
      }
   }

   @Override
   public void emitWrite(JavaFileBuilder javaBuilder, CharSequence valueVarName, CharSequence bufferVarName) {
      final String pad = (pad32) ? "true" : "false";
      if (padOffset != 0) {
         javaBuilder.iprintln(bufferVarName + ".putSTRING8(" + valueVarName + ", " + pad + ", "+padOffset+");");
      } else {
         javaBuilder.iprintln(bufferVarName + ".putSTRING8(" + valueVarName + ", " + pad + ");");
      }
   }
}
