/*
 * Picks the translate emitter for a field from its XType. It returns null when the field needs no
 * translation, so callers must treat null as "leave the value as is."
 */
package com.meldavex.rx.xprotocol.apt.emitter.translate;

import com.meldavex.rx.xprotocol.apt.field.XTypeField;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;

import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

public class TranslateEmitterFactory {
  @Nullable
  public TranslateEmitter create(XType fieldType, VariableElement fieldElement) throws
                                                                                IllegalArgumentException {
    TranslateEmitter emitter = null;

    // A primitive is translated only when the field element itself carries TRANSLATE, and the
    // annotation's string goes unchanged to PrimitiveEmitter.
    if (fieldType instanceof Primitive) {
      TRANSLATE translateAnnotation = fieldElement.getAnnotation(TRANSLATE.class);
      if (translateAnnotation != null) {
        emitter = new PrimitiveEmitter(translateAnnotation.value());
      }
    } else if (fieldType instanceof Struct) {
      Struct struct = (Struct) fieldType;

      // A struct needs translating when at least one of its XType fields is flagged for
      // translation, as isTranslate checks.
      if (isTranslate(struct)) {
        emitter = new StructEmitter(struct);
      }
    } else if (fieldType instanceof StructArray) {
      StructArray arrayType = (StructArray) fieldType;
      Struct struct = arrayType.getComponentType();

      // For an array, the check is made on the component struct, but the emitter wraps the whole
      // array type.
      if (isTranslate(struct)) {
        emitter = new StructArrayEmitter(arrayType);
      }
    }

    // Null when no branch matched, including XType kinds other than Primitive, Struct and
    // StructArray.
    return emitter;
  }

  /**
   * Returns on the first field flagged for translation. A struct with no XType fields gives false.
   */
  public static boolean isTranslate(Struct struct) {
    for (XTypeField field : struct.getXTypeFields()) {
      if (field.isTranslate()) {
        return true;
      }
    }
    return false;
  }
}
