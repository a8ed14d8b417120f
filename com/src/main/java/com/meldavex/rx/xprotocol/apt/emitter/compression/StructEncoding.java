/*
 * Generates code for a struct: decoding runs each field's own decode code, then calls the struct's
 * constructor with parameter names followed by decoded field names. Encoding emits each field's
 * encode code against the given value.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.util.ArrayList;
import java.util.List;

class StructEncoding extends AbstractEmitter<Struct> {

  StructEncoding(Struct type) {
    super(type);
  }

  @Override
  public boolean isDecodeExpressionSupported() {
    return false;
  }

  @Override
  public void emitDecode(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {

    if (declareLocalVar) {
      builder.addImport(type.getJavaType());
      builder.iprintln(type.getSimpleJavaTypeName()  + " " + localVarName + ";");
      // The opened block holds the locals that field decoding emits, while the struct variable
      // declared just before it stays in scope after endBlock.
      builder.beginBlock();
    }

    List<CharSequence> fieldNames = new ArrayList<CharSequence>();


    for (Field param : type.getParams()) {
      fieldNames.add(param.getName());
    }


    for (Field field : type.getFields()) {
      String name = field.emitDecode(builder, cacheVarName, seqNumCacheVarName);

      // A field returning null adds no constructor argument; the rest follow declaration order,
      // which is the order the constructor receives them.
      if (name != null) fieldNames.add(name);
    }

    builder.iprint();
    builder.print(localVarName + " = new " + type.getSimpleJavaTypeName() + "(");
    builder.printList(fieldNames, ", ");
    builder.println(");");

    if (declareLocalVar)
      builder.endBlock();
  }

  @Override
  public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    for (Field field : type.getFields()) {
      // Passing the value name with a trailing dot gives each field a prefix for referring to its
      // member on that value.
      field.emitEncode(builder, valueVarName + ".", cacheVarName, seqNumCacheVarName);
    }
  }
}
