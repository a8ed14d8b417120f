/*
 * Generates Java source for a struct array whose total byte size, rather than its element count,
 * comes from an expression. Reading declares a counter from that expression and reads structs one
 * at a time into an ArrayList, subtracting each item's sizeInBytes until the counter is zero or
 * below. It then copies the list into an array. Writing emits each element in turn, with no count
 * or size prefix.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;

class VariableArrayEmitter extends AbstractArrayEmitter<StructArray, Struct> {
   private final Expression sizeExpr;
   private final BufferEmitter componentEmitter;

   VariableArrayEmitter(final ProcessingEnvironment processingEnv, final StructArray arrayType, final Expression sizeExpr) {
      // Padding is never applied to this kind of array.
      super(processingEnv, arrayType, false);
      this.sizeExpr = sizeExpr;
      this.componentEmitter = new StructEmitter(processingEnv, arrayType.getComponentType(), false);
   }

   @Override
   public void emitRead(final JavaFileBuilder javaBuilder, boolean declareLocalVar, final CharSequence localVarName, final CharSequence bufferVarName, boolean limitToLength) {
      final String componentTypeName = componentType.getSimpleJavaTypeName();
      final String sizeVarName = javaBuilder.addVariable("size", true);
      javaBuilder.addImports(sizeExpr.getTypes());
      javaBuilder.iprintln("int "+sizeVarName+" = "+sizeExpr.getExpression(javaBuilder)+";");
      final String listVarName = javaBuilder.addVariable("list", true);
      javaBuilder.addImport(getDeclaredType(List.class));
      javaBuilder.addImport(getDeclaredType(ArrayList.class));
      javaBuilder.iprintln("List<"+componentTypeName+"> "+listVarName+" = new ArrayList<>();");
      // The loop stops once the remaining bytes reach 0 or below. For example, a size of 24 with
      // 8-byte items reads three items, and a size of 0 gives an empty array without reading the
      // buffer.
      javaBuilder.iprintln("while ("+sizeVarName+" > 0)");
      javaBuilder.beginBlock();
      final String itemVarName = javaBuilder.addVariable("item", true);

      // Passing true makes StructEmitter declare the item variable itself inside the loop body, so
      // each pass gets a fresh item.
      componentEmitter.emitRead(
            javaBuilder
            , true
            , itemVarName
            , bufferVarName
            , false
      );

      javaBuilder.iprintln(listVarName+".add("+itemVarName+");");
      // Each item's own reported size drives the count, so items may differ in length.
      javaBuilder.iprintln(sizeVarName+" -= "+itemVarName+".sizeInBytes();");
      javaBuilder.endBlock();
      String declaration = (declareLocalVar) ? arrayType.getSimpleJavaTypeName()+" " : "";
      // The result variable is assigned only here, after the loop, from the collected list.
      javaBuilder.iprintln(declaration+localVarName+" = "+listVarName+".toArray(new "+componentTypeName+'['+listVarName+".size()]);");
   }

   @Override
   public void emitWrite(final JavaFileBuilder javaBuilder, final CharSequence valueVarName, final CharSequence bufferVarName) {
      javaBuilder.addImport(componentType.getJavaType());
      final CharSequence iVarName = javaBuilder.addVariable("i", true);
      javaBuilder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + valueVarName + ".length; " + iVarName + "++)");
      javaBuilder.beginBlock();
      componentEmitter.emitWrite(javaBuilder, valueVarName+"["+iVarName+"]", bufferVarName);
      javaBuilder.endBlock();
   }
}
