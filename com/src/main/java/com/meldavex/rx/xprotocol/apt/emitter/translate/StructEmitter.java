package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a struct by calling its constructor with its params first, copied from the original,
 * then one argument per field. Each field argument is the translated local where there is one,
 * otherwise the original field value.
 */
class StructEmitter implements TranslateEmitter {
  private final Struct struct;

  StructEmitter(Struct struct) {
    this.struct = struct;
  }

  @Override
  public void emitTranslate(JavaFileBuilder builder,
                            boolean declareLocalVar,
                            CharSequence localVarName,
                            CharSequence valueVarName,
                            CharSequence translatorVarName) {
    // The local is declared outside a new block and assigned inside it. Temporaries emitted for
    // field translations stay scoped to the block, and only the result stays visible.
    if (declareLocalVar) {
      builder.addImport(struct.getJavaType());
      builder.iprintln(struct.getSimpleJavaTypeName() + " " + localVarName + ";");
      builder.beginBlock();
    }
    List<CharSequence> fieldNames = new ArrayList<>();
    for (Field param : struct.getParams()) {
      fieldNames.add(valueVarName + "." + param.getName());
    }

    // Field arguments follow getFields order, so the constructor's parameter order must match it.
    for (Field field : struct.getFields()) {
      String translatedVarName = field.emitTranslate(builder,
                                                     valueVarName + ".",
                                                     translatorVarName);
      if (translatedVarName != null) {
        fieldNames.add(translatedVarName);
      } else if (!field.isStatic()) {
        fieldNames.add(valueVarName + "." + field.getName());
      }
    }
    builder.iprint();
    CharSequence fieldTypeName = struct.getSimpleJavaTypeName();
    builder.print(localVarName + " = new " + fieldTypeName + "(");
    builder.printList(fieldNames, ", ");
    builder.println(");");
    if (declareLocalVar) {
      builder.endBlock();
    }
  }
}
