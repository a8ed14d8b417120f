/*
 * Generates Java source that reads a struct by emitting each field's read code and then one
 * constructor call, and writes it by emitting each field's write code against accessor prefixes.
 * The constructor arguments are the struct's parameter names followed by the names returned from
 * reads of non-static fields, in order. When GLX swapping is enabled, reading goes through
 * GLXRenderCommandsEmitter, which calls back into internalEmitRead for the field reads.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;

class StructEmitter extends AbstractEmitter<Struct> {
   private final boolean doGLXSwapping;

   StructEmitter(ProcessingEnvironment processingEnv, Struct type, boolean doGLXSwapping) {
      super(processingEnv, type);
      this.doGLXSwapping = doGLXSwapping;
   }

   @Override
   public void emitRead(final JavaFileBuilder javaBuilder, boolean declareLocalVar, final CharSequence localVarName, final CharSequence bufferVarName, boolean limitToLength) {
      // The variable is declared before the new block, so the field-read locals stay scoped inside
      // the block while the struct variable stays visible after it.
      if (declareLocalVar) {
         javaBuilder.addImport(type.getJavaType());
         javaBuilder.iprintln(type.getSimpleJavaTypeName()+" "+localVarName+";");
         javaBuilder.beginBlock();
      }

      if (doGLXSwapping) {
         // This part is only for GLX render command swapping
         GLXRenderCommandsEmitter.emitReadWithGLXSwappedSupport(
               this
               , javaBuilder
               , localVarName
               , bufferVarName
               , new GLXRenderCommandsEmitter.IInternalEmitRead() {
                  @Override
                  public void internalEmitRead(JavaFileBuilder javaBuilder, CharSequence localVarName, CharSequence bufferVarName) {
                     // Delegates to the same read used when swapping is off.
                     StructEmitter.this.internalEmitRead(javaBuilder, localVarName);
                  }
               }
         );

      } else {
         internalEmitRead(javaBuilder, localVarName);
      }

      if (declareLocalVar) {
         javaBuilder.endBlock();
      }
   }

   public void internalEmitRead(JavaFileBuilder javaBuilder, CharSequence localVarName) {
      // Params are added first so their names lead the constructor argument list.
      final List<CharSequence> fieldNames = new ArrayList<CharSequence>();
      for(Field param: type.getParams()) {
         fieldNames.add(param.getName());
      }

      for(Field field: type.getFields()) {
         final String name = field.emitReadFromBuffer(javaBuilder, false);
         // Fields that return null, and static fields, still emit their read code but are left out
         // of the constructor arguments.
         if ((name != null) && !field.isStatic()) {
            fieldNames.add(name);
         }
      }

      javaBuilder.iprint();
      final CharSequence fieldTypeName = type.getSimpleJavaTypeName();
      // Example: param a and fields x and y give "item = new T(a, x, y);".
      javaBuilder.print(localVarName + " = new " + fieldTypeName + '(');
      javaBuilder.printList(fieldNames, ", ");
      javaBuilder.println(");");
   }

   @Override
   public void emitWrite(final JavaFileBuilder javaBuilder, final CharSequence valueVarName, final CharSequence bufferVarName) {
      for(Field field: type.getFields()) {
         // The value name plus a dot is the prefix each field uses to reach its value, for example
         // "v.".
         field.emitWriteToBuffer(javaBuilder, valueVarName+".");
      }
   }
}
