/*
 * Emits Java source that assigns a primitive field's translated value, choosing the expression
 * from the TRANSLATE string given at construction: the literal -1, or a call to the translator's
 * atom, XID or visual method on the value variable.
 */
package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

class PrimitiveEmitter implements TranslateEmitter {
  private final String value;

  PrimitiveEmitter(String value) {
    this.value = value;
  }

  @Override
  public void emitTranslate(JavaFileBuilder builder,
                            boolean declareLocalVar,
                            CharSequence localVarName,
                            CharSequence valueVarName,
                            CharSequence translatorVarName) {
    // When a declaration is asked for, the local is typed int; otherwise iprint("") writes only
    // the indentation, so the assignment still starts on an indented line.
    if (declareLocalVar) {
      builder.iprint("int ");
    } else {
      builder.iprint("");
    }
    builder.print(localVarName + " = ");

    emitTranslateExpression(builder, valueVarName, translatorVarName);

    builder.println(";");
  }

  public void emitTranslateExpression(JavaFileBuilder builder,
                                      CharSequence valueVarName,
                                      CharSequence translatorVarName) {
    // The "-1" test is exact and ignores the value variable, while the other keywords match
    // case-insensitively; for example "atom" with translator t and value x emits
    // t.translateAtom(x). Any other string throws IllegalStateException while generating code, not
    // at run time.
    if (value.equals("-1")) {
      builder.print("-1");
    } else if (value.equalsIgnoreCase("ATOM")) {
      builder.print(translatorVarName + ".translateAtom(" + valueVarName + ")");
    } else if (value.equalsIgnoreCase("XID")) {
      builder.print(translatorVarName + ".translateXID(" + valueVarName + ")");
    } else if (value.equalsIgnoreCase("VISUAL")) {
      builder.print(translatorVarName + ".translateVisual(" + valueVarName + ")");
    } else {
      throw new IllegalStateException("Unrecognized translation type: " + value);
    }
  }
}
