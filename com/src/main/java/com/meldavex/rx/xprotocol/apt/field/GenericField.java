/*
 * Emits Java code for one field of an X protocol structure during annotation processing. Each
 * operation is handed to the emitter that does it: buffer, array, compression, translation, and
 * params for nested structs. This class adds the handling of fields with an IF expression. A
 * conditional field counts as variable-sized and is read into a local declared before the if,
 * which gets a default value when the condition is false. Array access without an array emitter,
 * or on a conditional field, falls back to AbstractField.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.ParamsEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.array.ArrayEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.buffer.BufferEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.compression.CompressionEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.translate.TranslateEmitter;
import com.meldavex.rx.xprotocol.apt.type.XType;

import java.nio.ByteOrder;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

/**
 * A field of any X type that carries a value. Sizing and buffer access go through the buffer
 * emitter, byte-array access through the array emitter, the compressed stream through the
 * compression emitter and translation through the translate emitter. The params emitter, when the
 * field has one, declares the params of a nested struct before it is read.
 */
final class GenericField extends AbstractField implements XTypeField {
  /**
   * The X type the emitters were chosen for; it is returned as it is by both getType methods.
   */
  private final XType type;
  @Nullable
  private final ParamsEmitter paramsEmitter;
  private final BufferEmitter bufferEmitter;
  @Nullable
  private final ArrayEmitter arrayEmitter;
  private final CompressionEmitter compressionEmitter;
  @Nullable
  private final TranslateEmitter translateEmitter;

  GenericField(ProcessingEnvironment env,
               VariableElement element,
               XType type,
               @Nullable ParamsEmitter paramsEmitter,
               BufferEmitter bufferEmitter,
               @Nullable ArrayEmitter arrayEmitter,
               CompressionEmitter compressionEmitter,
               @Nullable TranslateEmitter translateEmitter) {
    super(env, element);
    this.type = type;
    this.paramsEmitter = paramsEmitter;
    this.bufferEmitter = bufferEmitter;
    this.arrayEmitter = arrayEmitter;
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
    // Returns the type when typeClass is its class or a supertype of it, and null otherwise.
    if (typeClass.isAssignableFrom(type.getClass())) {
      return (Type) type;
    }
    return null;
  }

  @Override
  public boolean isConstSize() {
    // A conditional field is never constant size, because whether it is present is only known at
    // run time.
    return !hasIfExpression() && bufferEmitter.isConstSize();
  }

  @Override
  public int getBaseSize() {
    // A conditional field may be absent, so all of its size is added by emitCalcVariableSize.
    return hasIfExpression() ? 0 : bufferEmitter.getBaseSize();
  }

  @Override
  public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context) {
    // For a conditional field the fixed size and any variable part are both added inside the
    // condition. For example, a base size of 4 emits "size += 4;" inside the if. A field without a
    // condition emits only the variable part, since getBaseSize already counted the fixed part.
    if (hasIfExpression()) {
      beginIf(builder, context);
      if (bufferEmitter.getBaseSize() > 0) {
        builder.iprintln("size += " + bufferEmitter.getBaseSize() + ";");
      }
      if (!bufferEmitter.isConstSize()) {
        bufferEmitter.emitCalcVariableSize(builder, getValueExpression(context));
      }
      endIf(builder);
    } else if (!bufferEmitter.isConstSize()) {
      bufferEmitter.emitCalcVariableSize(builder, getValueExpression(context));
    }
  }

  @Override
  public String emitReadFromBuffer(JavaFileBuilder builder, boolean limitToLength) {
    // The returned local name is what the caller uses to reach the value read.
    String localVarName = builder.addVariable(getName(), true);
    if (paramsEmitter != null) {
      // Params are emitted before the read, because reading a nested struct needs them.
      paramsEmitter.emit(builder);
    }

    String ifExpr = getIfExpression(builder);
    if (ifExpr == null) {
      // Without a condition, true lets the emitter declare the local itself. The conditional path
      // below passes false because it has already declared it.
      bufferEmitter.emitRead(builder, true, localVarName, "buffer", limitToLength);
    } else {
      // Declared ahead of the condition so it is assigned on both paths.
      builder.addImport(getJavaType());
      builder.iprintln(getSimpleJavaTypeName() + " " + localVarName + ";");
      builder.iprintln("if (" + ifExpr + ")");
      builder.beginBlock();
      bufferEmitter.emitRead(builder, false, localVarName, "buffer", limitToLength);
      builder.endBlock();
      builder.iprintln("else");
      builder.beginBlock();
      // An absent field gets the default for its Java type: null, false or 0.
      builder.iprintln(localVarName + " = " + getDefaultValue() + ";");
      builder.endBlock();
    }
    return localVarName;
  }

  @Override
  public void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context) {
    // beginIf and endIf wrap the write, so an absent conditional field writes nothing.
    beginIf(builder, context);
    bufferEmitter.emitWrite(builder, getValueExpression(context), "buffer");
    endIf(builder);
  }

  @Nullable
  @Override
  public String emitReadFromArray(JavaFileBuilder builder,
                                  CharSequence arrayVarName,
                                  CharSequence indexVarName,
                                  ByteOrder byteOrder) throws UnsupportedOperationException {
    if (arrayEmitter == null || hasIfExpression()) {
      // Falls back to AbstractField, which may throw UnsupportedOperationException as declared.
      return super.emitReadFromArray(builder, arrayVarName, indexVarName, byteOrder);
    }
    String localVarName = builder.addVariable(getName(), true);
    arrayEmitter.emitRead(builder, true, localVarName, arrayVarName, indexVarName, byteOrder);
    return localVarName;
  }

  @Override
  public void emitWriteToArray(JavaFileBuilder builder,
                               CharSequence context,
                               CharSequence arrayVarName,
                               CharSequence indexVarName,
                               ByteOrder byteOrder) throws UnsupportedOperationException {
    if (arrayEmitter == null || hasIfExpression()) {
      super.emitWriteToArray(builder, context, arrayVarName, indexVarName, byteOrder);
      return;
    }
    // The value is read from the object or computed from the TRANSIENT expression, as in the
    // buffer write.
    arrayEmitter.emitWrite(builder, getValueExpression(context), arrayVarName, indexVarName, byteOrder);
  }

  @Override
  public String emitDecode(JavaFileBuilder builder,
                           CharSequence cacheVarName,
                           CharSequence seqNumCacheVarName) {
    String localVarName = builder.addVariable(getName(), true);
    // Decoding follows the same steps as emitReadFromBuffer, with the compression emitter reading
    // the compressed stream.
    if (paramsEmitter != null) {
      paramsEmitter.emit(builder);
    }

    String ifExpr = getIfExpression(builder);
    if (ifExpr == null) {
      compressionEmitter.emitDecode(builder, true, localVarName, "buffer", cacheVarName, seqNumCacheVarName);
    } else {
      builder.addImport(getJavaType());
      builder.iprintln(getSimpleJavaTypeName() + " " + localVarName + ";");
      builder.iprintln("if (" + ifExpr + ")");
      builder.beginBlock();
      compressionEmitter.emitDecode(builder, false, localVarName, "buffer", cacheVarName, seqNumCacheVarName);
      builder.endBlock();
      builder.iprintln("else");
      builder.beginBlock();
      builder.iprintln(localVarName + " = " + getDefaultValue() + ";");
      builder.endBlock();
    }
    return localVarName;
  }

  @Override
  public void emitEncode(JavaFileBuilder builder,
                         CharSequence context,
                         CharSequence cacheVarName,
                         CharSequence seqNumCacheVarName) {
    // Wrapped in the condition like emitWriteToBuffer, so an absent field encodes nothing.
    beginIf(builder, context);
    compressionEmitter.emitEncode(builder, getValueExpression(context), "buffer", cacheVarName, seqNumCacheVarName);
    endIf(builder);
  }

  @Nullable
  @Override
  public String emitTranslate(JavaFileBuilder builder,
                              CharSequence context,
                              CharSequence translatorVarName) {
    String localVarName = null;

    // No emitter means the value is used as it is.
    if (translateEmitter != null) {
      localVarName = builder.addVariable(getName(), true);
      // The context is a prefix of the field name. For example, the context "obj." gives
      // "obj.width" for a field named width.
      translateEmitter.emitTranslate(builder, true, localVarName, context + getName(), translatorVarName);
    }
    return localVarName;
  }

  /**
   * A transient field is not kept in the object: its wire value is computed from the TRANSIENT
   * expression. Any other field is reached through its context.
   */
  private String getValueExpression(CharSequence context) {
    // The field name is appended to the context only when there is no transient expression.
    String transientValue = getTransientValueExpression(context);
    return transientValue != null ? transientValue : context + getName();
  }

  private String getDefaultValue() {
    // Boxed and reference types default to null; among primitives only boolean gets "false", and
    // every other kind, char included, gets "0".
    if (!getJavaType().getKind().isPrimitive())
      return "null";
    switch (getJavaType().getKind()) {
      case BOOLEAN: return "false";
      default: return "0";
    }
  }
}
