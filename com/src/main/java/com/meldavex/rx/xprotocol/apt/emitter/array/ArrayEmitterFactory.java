/*
 * Chooses an ArrayEmitter for a field from its wire-format annotation. Annotations are checked in
 * a fixed order and the first match wins, so a field carrying two of them gets the earlier one.
 * Primitive annotations cast the type to Primitive. ENUM fields map their raw wire type onto the
 * unsigned emitters without padding. Non-static fields whose declared type is annotated
 * DataTypeProtocol get a StructEmitter, and anything else returns null.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT64;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;

import org.jetbrains.annotations.Nullable;

/**
 * Creates an {@link ArrayEmitter} from a field.
 */
public class ArrayEmitterFactory {
  /**
   * Used when the struct is already known, so no annotation lookup takes place.
   */
  public ArrayEmitter create(Struct struct) {
    return new StructEmitter(struct);
  }

  @Nullable
  public ArrayEmitter create(XType type, VariableElement element) {
    // Only the 8- and 16-bit kinds read pad32 from their annotation; the 32- and 64-bit emitters
    // are built without such a flag.
    if (element.getAnnotation(INT8.class) != null) {
      boolean pad32 = element.getAnnotation(INT8.class).pad32();
      return new Int8Emitter((Primitive) type, pad32);
    }

    if (element.getAnnotation(INT16.class) != null) {
      boolean pad32 = element.getAnnotation(INT16.class).pad32();
      return new Int16Emitter((Primitive) type, pad32);
    }

    if (element.getAnnotation(INT32.class) != null) {
      return new Int32Emitter((Primitive) type);
    }

    if (element.getAnnotation(INT64.class) != null) {
      return new Int64Emitter((Primitive) type);
    }

    if (element.getAnnotation(CARD8.class) != null) {
      boolean pad32 = element.getAnnotation(CARD8.class).pad32();
      return new Card8Emitter((Primitive) type, pad32);
    }

    if (element.getAnnotation(CARD16.class) != null) {
      boolean pad32 = element.getAnnotation(CARD16.class).pad32();
      return new Card16Emitter((Primitive) type, pad32);
    }

    if (element.getAnnotation(CARD32.class) != null) {
      return new Card32Emitter((Primitive) type);
    }

    if (element.getAnnotation(FLOAT32.class) != null) {
      return new Float32Emitter((Primitive) type);
    }

    if (element.getAnnotation(FLOAT64.class) != null) {
      return new Float64Emitter((Primitive) type);
    }

    // ENUM values are written as their raw wire type. Only CARD8, CARD16 and CARD32 are accepted,
    // each unpadded, and any other raw type stops processing with a RuntimeException.
    if (element.getAnnotation(ENUM.class) != null) {
      WireTypeEnum wireType = element.getAnnotation(ENUM.class).rawType();
      switch (wireType) {
        case CARD8:
          return new Card8Emitter((Primitive) type, false);
        case CARD16:
          return new Card16Emitter((Primitive) type, false);
        case CARD32:
          return new Card32Emitter((Primitive) type);
        default:
          throw new RuntimeException("Unsupported wire type for ENUM: " + wireType);
      }
    }

    // Static fields are skipped, and only declared class or interface types are inspected, so the
    // DeclaredType cast below cannot meet a primitive or array type.
    if (!element.getModifiers().contains(Modifier.STATIC) &&
        type.getJavaType().getKind() == TypeKind.DECLARED) {
      DeclaredType declaredType = (DeclaredType) type.getJavaType();
      if (declaredType.asElement().getAnnotation(DataTypeProtocol.class) != null) {
        // This cast requires the XType built for a DataTypeProtocol class to be a Struct;
        // otherwise a ClassCastException is thrown.
        return new StructEmitter((Struct) type);
      }
    }

    // Null means the field has no array representation, and callers must check for it.
    return null;
  }
}
