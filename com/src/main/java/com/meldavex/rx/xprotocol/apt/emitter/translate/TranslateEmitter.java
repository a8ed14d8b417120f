/*
 * Contract for writers of generated code that assign a translated copy of a value variable to a
 * local variable.
 */
package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

public interface TranslateEmitter {
  void emitTranslate(JavaFileBuilder javaFileBuilder,
                     boolean declareLocalVar,
                     CharSequence localVarName,
                     CharSequence contextVarName,
                     CharSequence translatorVarName);
}
