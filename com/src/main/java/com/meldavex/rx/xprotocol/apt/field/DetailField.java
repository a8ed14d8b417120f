/*
 * Models a detail field whose value comes from a variable named detail in the generated code, not
 * from the field stream. Decoding and encoding go to the CompressionEmitter, and translation goes
 * to the TranslateEmitter when one is present. The field adds no base or variable size and writes
 * nothing itself. The type is limited to a Primitive or a Struct, and reading relies on that
 * limit.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.compression.CompressionEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.translate.TranslateEmitter;
import com.meldavex.rx.xprotocol.apt.type.Card8;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.XType;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

final class DetailField extends AbstractField implements XTypeField {
  private final XType type;
  private final CompressionEmitter compressionEmitter;
  /**
   * May be null. emitTranslate checks for it and then emits nothing.
   */
  private final TranslateEmitter translateEmitter;

  DetailField(ProcessingEnvironment env,
              VariableElement detail,
              Primitive primitive,
              CompressionEmitter compressionEmitter,
              TranslateEmitter translateEmitter) {
    this(env, detail, (XType) primitive, compressionEmitter, translateEmitter);
  }

  /**
   * Only these two constructors are open to the package, so type is always a Primitive or a
   * Struct. emitReadFromBuffer casts every non-Primitive to Struct.
   */
  DetailField(ProcessingEnvironment env,
              VariableElement detail,
              Struct struct,
              CompressionEmitter compressionEmitter,
              TranslateEmitter translateEmitter) {
    this(env, detail, (XType) struct, compressionEmitter, translateEmitter);
  }

  private DetailField(ProcessingEnvironment env,
                      VariableElement detail,
                      XType type,
                      CompressionEmitter compressionEmitter,
                      TranslateEmitter translateEmitter) {
    super(env, detail);
    this.type = type;
    this.compressionEmitter = compressionEmitter;
    this.translateEmitter = translateEmitter;
  }

  @Override
  public XType getType() {
    return type;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  @Override
  public <Type extends XType> Type getType(Class<? extends Type> typeClass) {
    // Returns null when the stored type is not an instance of typeClass. For example, asking a
    // Struct-typed detail for Primitive.class gives null.
    if (typeClass.isAssignableFrom(type.getClass())) {
      return (Type) type;
    }
    return null;
  }

  @Override
  public boolean isDetail() {
    return true;
  }

  /**
   * True even when the element carries IF, unlike AbstractField, because a detail takes no room in
   * the size calculation.
   */
  @Override
  public boolean isConstSize() {
    return true;
  }

  @Override
  public int getBaseSize() {
    return 0;
  }

  @Override
  public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context) {
    // Details don't contribute to variable size, only params.
  }


  @Override
  public String emitReadFromBuffer(JavaFileBuilder builder, boolean limitToLength) {
    String fieldName = builder.addVariable(getName(), true);
    // The assignability check starts from byte. It switches to int only when a Card8 is masked,
    // since detail & 0xFF yields an int.
    TypeMirror detailType = getTypeMirror(TypeKind.BYTE);

    if (type instanceof Primitive) {
      String cast = "";
      String mask = "";
      if ((type.getJavaType().getKind() != TypeKind.BYTE) && (type instanceof Card8)) {
        mask = " & 0xFF";
        detailType = getTypeMirror(TypeKind.INT);
      }

      // A cast is emitted only if the working type is not assignable to the field's Java type. For
      // example, a Card8 held as int gives int x = detail & 0xFF; with no cast.
      if (!isAssignable(detailType, type.getJavaType())) {
        cast = "(" + type.getSimpleJavaTypeName() + ") ";
      }
      // When both apply, the masked value is parenthesised because a cast binds tighter than &.
      // For example, a Card8 held as short gives short x = (short) (detail & 0xFF);.
      if (cast.length() > 0 && mask.length() > 0) {
        builder.iprintln(type.getSimpleJavaTypeName() + " " + fieldName + " = " +
                         cast + "(detail" + mask + ");");
      } else {
        builder.iprintln(type.getSimpleJavaTypeName() + " " + fieldName + " = " +
                         cast + "detail" + mask + ";");
      }
    } else {
      Struct struct = (Struct) type;
      // A struct detail is built from its first XType field, which must be primitive-typed. That
      // primitive decides the mask and cast in the same way as above.
      Primitive primitive = struct.getXTypeFields().get(0).getType(Primitive.class);
      String cast = "";
      String mask = "";
      if ((primitive.getJavaType().getKind() != TypeKind.BYTE) && (primitive instanceof Card8)) {
        mask = " & 0xFF";
        detailType = getTypeMirror(TypeKind.INT);
      }

      if (!isAssignable(detailType, primitive.getJavaType())) {
        cast = "(" + primitive.getSimpleJavaTypeName() + ") ";
      }

      builder.addImport(type.getJavaType());

      builder.iprint(type.getSimpleJavaTypeName() + " " + fieldName + " = new " +
                     type.getSimpleJavaTypeName());
      if (cast.length() > 0 && mask.length() > 0) {
        // For example, this gives S x = new S((short) (detail & 0xFF)); when both a cast and a
        // mask are needed.
        builder.println("(" + cast + "(detail" + mask + "));");
      } else {
        builder.println("(" + cast + "detail" + mask + ");");
      }
    }

    // Returns the builder-assigned local name so the caller can pass it on.
    return fieldName;
  }

  @Override
  public void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context) {
    // Do nothing.  Details have to be read and written explicitly by the compression
    // and translation code.
  }

  @Override
  public String emitDecode(JavaFileBuilder builder,
                           CharSequence cacheVarName,
                           CharSequence seqNumCacheVarName) {
    String localVarName = builder.addVariable(getName(), true);
    // True asks the compression emitter to declare the local. "buffer" is the name the generated
    // code uses for its buffer variable.
    compressionEmitter.emitDecode(builder,
                                  true,
                                  localVarName,
                                  "buffer",
                                  cacheVarName,
                                  seqNumCacheVarName);
    return localVarName;
  }

  @Override
  public void emitEncode(JavaFileBuilder builder,
                         CharSequence context,
                         CharSequence cacheVarName,
                         CharSequence seqNumCacheVarName) {
    // The context carries the path and its trailing dot. For example, "x.y[2]." plus the name
    // gives the encoded expression.
    String fieldName = context + getName();
    compressionEmitter.emitEncode(builder,
                                  fieldName,
                                  "buffer",
                                  cacheVarName,
                                  seqNumCacheVarName);
  }

  @Nullable
  @Override
  public String emitTranslate(JavaFileBuilder builder,
                              CharSequence context,
                              CharSequence translatorVarName) {
    // Stays null without a translate emitter, which the Field contract reads as "no translation
    // needed."
    String localVarName = null;

    if (translateEmitter != null) {
      localVarName = builder.addVariable(getName(), true);
      String fieldName = context + getName();
      // True makes the generated code declare the local, and the source is the context-qualified
      // field.
      translateEmitter.emitTranslate(builder,
                                     true,
                                     localVarName,
                                     fieldName,
                                     translatorVarName);
    }
    return localVarName;
  }
}
