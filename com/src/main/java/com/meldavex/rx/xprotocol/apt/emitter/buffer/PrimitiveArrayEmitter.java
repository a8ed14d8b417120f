/*
 * Generates Java source that reads and writes a primitive array through a buffer variable, with
 * the array length taken from a length expression. A compile-time size is known only when that
 * expression is a plain decimal literal; any other expression counts as size zero. Reading emits
 * an allocation followed by one get call whose method name comes from the array's X type name.
 * Writing emits the matching put call. Both add a trailing true argument when 32-bit padding is
 * on.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.PrimitiveArray;

import javax.annotation.processing.ProcessingEnvironment;

class PrimitiveArrayEmitter extends AbstractArrayEmitter<PrimitiveArray, Primitive> {
   private final Expression lengthExpr;
   /**
    * Cached result of getBaseSize, where -1 means it has not been computed yet.
    */
   private int baseSize = -1;

   PrimitiveArrayEmitter(ProcessingEnvironment processingEnv, PrimitiveArray arrayType, Expression lengthExpr, boolean pad32) {
      super(processingEnv, arrayType, pad32);
      this.lengthExpr = lengthExpr;
   }

   @Override
   public int getBaseSize() {
      if (baseSize == -1) {
         final String expression = lengthExpr.getExpression("");
         // Only an all-digit expression gives a static size. For example, "8" with a 4-byte
         // component gives 32, while an expression naming a field or call gives 0.
         if (expression.matches("^\\d+$")) {
            final int arraySize = Integer.parseInt(expression);
            baseSize = arraySize * componentType.getBaseSize();
         } else {
            baseSize = 0;
         }
      }

      return baseSize;
   }

   @Override
   public void emitRead(final JavaFileBuilder javaBuilder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, boolean limitToLength) {
      String declaration = (declareLocalVar) ? arrayType.getSimpleJavaTypeName()+" " : "";
      javaBuilder.addImports(lengthExpr.getTypes());
      final String length = lengthExpr.getExpression(javaBuilder);
      // The array is allocated here and then passed to the get call emitted on the next line.
      javaBuilder.iprintln(declaration + localVarName + " = new " + componentType.getSimpleJavaTypeName() + "[" + length + "];");
      final String pad = (pad32) ? ", true" : "";
      javaBuilder.iprintln(bufferVarName + ".get" + arrayType.getXTypeName() + "(" + localVarName + pad + ");");
   }

   @Override
   public void emitWrite(final JavaFileBuilder javaBuilder, CharSequence valueVarName, CharSequence bufferVarName) {
      final String pad = (pad32) ? ", true" : "";
      javaBuilder.iprintln(bufferVarName + ".put" + arrayType.getXTypeName() + "(" + valueVarName + pad + ");");
   }
}
