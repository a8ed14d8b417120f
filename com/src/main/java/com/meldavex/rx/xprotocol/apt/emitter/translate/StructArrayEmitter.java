/*
 * Emits Java source that translates an array of structs into a new array of the same length. A
 * loop visits each index, and the struct emitter rebuilds each element from the matching element
 * of the source array.
 */
package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;

class StructArrayEmitter implements TranslateEmitter {
  private final StructArray arrayType;
  private final Struct componentType;
  private final StructEmitter structEmitter;

  StructArrayEmitter(StructArray arrayType) {
    this.arrayType = arrayType;
    this.componentType = arrayType.getComponentType();
    // The StructEmitter is built once here and reused on every emitTranslate call for this array
    // type.
    structEmitter = new StructEmitter(componentType);
  }

  @Override
  public void emitTranslate(JavaFileBuilder builder,
                            boolean declareLocalVar,
                            CharSequence localVarName,
                            CharSequence valueVarName,
                            CharSequence translatorVarName) {
    // With declareLocalVar the assignment becomes a declaration typed by the array type; otherwise
    // the local must already exist in the generated code.
    final String declaration = declareLocalVar ? arrayType.getSimpleJavaTypeName() + " " : "";

    builder.iprintln(declaration + localVarName + " = new " +
                     componentType.getSimpleJavaTypeName() + "[" + valueVarName + ".length];");
    // The loop counter uses the name the builder returns, so the emitted loop refers to that name
    // and not to a hard-coded i.
    CharSequence iVarName = builder.addVariable("i", true);
    builder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + localVarName +
                     ".length; " + iVarName + "++)");
    builder.beginBlock();

    // False is passed because the array slot already exists. For example, local out and value
    // in.items give the target out[i] and the source in.items[i], whose field context becomes
    // in.items[i].
    structEmitter.emitTranslate(builder,
                                false,
                                localVarName + "[" + iVarName + "]",
                                valueVarName + "[" + iVarName + "]",
                                translatorVarName);

    builder.endBlock();
  }
}
