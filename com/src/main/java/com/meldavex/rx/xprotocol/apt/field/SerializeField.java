/*
 * Emits the code for a field carried as the Java serialization of its value, optionally compressed
 * through CompressionUtility. Reads and decodes produce the bytes, deserialize them into a typed
 * local, and return that local's name for the constructor call. Size, write and encode code never
 * touches the value. It uses only a byte[] named by getSerializedName(), which the caller must
 * already have in scope. The buffer form pads the bytes to 4; the compressed form does not pad.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

/**
 * A field sent as the Java serialization of its value, optionally compressed. On the wire it is a
 * CARD32 byte count, the bytes, then padding to 4 bytes. The envelope keeps the serialized bytes
 * in a member named by getSerializedName(), and the generated size, write and encode code takes
 * them as a byte[] of that name instead of serializing again.
 */
public final class SerializeField extends AbstractField {
  /**
   * Printed as the boolean argument of CompressionUtility.deserialize in the emitted reads, so
   * reading uses the setting fixed for this field.
   */
  private final boolean compress;

  SerializeField(ProcessingEnvironment env, VariableElement element, boolean compress) {
    super(env, element);
    this.compress = compress;
  }

  public boolean isCompress() {
    return compress;
  }

  /**
   * For example, a field named reason is held as serializedReason.
   */
  public String getSerializedName() {
    return "serialized" + capitalize(getName());
  }

  @Override
  public boolean isConstSize() {
    // Always variable, since the byte count is only known once the value is serialized.
    return false;
  }

  @Override
  public int getBaseSize() {
    // The CARD32 byte count.
    return 4;
  }

  @Override
  public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context) {
    String serializedName = getSerializedName();
    // With 4-byte padding, 5 serialized bytes add 5 + 3 here, and with the 4 from getBaseSize the
    // field takes 12 bytes.
    builder.iprintln("size += " + serializedName + ".length;");
    builder.iprintln("size += XByteBuffer.pad(" + serializedName + ".length);");
  }

  @Override
  public String emitReadFromBuffer(JavaFileBuilder builder, boolean limitToLength) {
    String lengthVarName = builder.addVariable(getName() + "Length", true);
    // The name is reserved as is, because the envelope constructor call refers to it.
    String serializedName = getSerializedName();
    builder.addVariable(serializedName, false);
    String localVarName = builder.addVariable(getName(), true);
    builder.addImport(getDeclaredType(CompressionUtility.class));
    builder.addImport(getJavaType());

    builder.iprintln("int " + lengthVarName + " = (int) buffer.getCARD32();");
    builder.iprintln("byte[] " + serializedName + " = new byte[" + lengthVarName + "];");
    builder.iprintln("buffer.get(" + serializedName + ");");
    // The emitted code casts the deserialized object to the field's type, so bytes holding another
    // type throw ClassCastException at run time.
    builder.iprintln(getSimpleJavaTypeName() + " " + localVarName + " = (" + getSimpleJavaTypeName() +
        ") CompressionUtility.deserialize(" + serializedName + ", " + compress + ");");
    builder.iprintln("buffer.skipPad(" + lengthVarName + ", 4);");
    return localVarName;
  }

  @Override
  public void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context) {
    String serializedName = getSerializedName();
    builder.iprintln("buffer.putCARD32(" + serializedName + ".length);");
    builder.iprintln("buffer.put(" + serializedName + ");");
    builder.iprintln("buffer.putPad(" + serializedName + ".length, 4);");
  }

  @Override
  public String emitDecode(JavaFileBuilder builder,
                           CharSequence cacheVarName,
                           CharSequence seqNumCacheVarName) {
    // Same variable reservations as emitReadFromBuffer, so the envelope constructor call finds the
    // byte[] under its fixed name.
    String lengthVarName = builder.addVariable(getName() + "Length", true);
    String serializedName = getSerializedName();
    builder.addVariable(serializedName, false);
    String localVarName = builder.addVariable(getName(), true);
    builder.addImport(getDeclaredType(CompressionUtility.class));
    builder.addImport(getJavaType());

    // The arguments 32 and 8 must match those in emitEncode, or the count is read differently from
    // how it was written.
    builder.iprintln("int " + lengthVarName + " = buffer.decodeCARD32asInt(32, 8);");
    // No padding follows here, matching emitEncode, which writes none.
    builder.iprintln("byte[] " + serializedName + " = buffer.decodeLISTofINT8(" + lengthVarName + ");");
    builder.iprintln(getSimpleJavaTypeName() + " " + localVarName + " = (" + getSimpleJavaTypeName() +
        ") CompressionUtility.deserialize(" + serializedName + ", " + compress + ");");
    return localVarName;
  }

  @Override
  public void emitEncode(JavaFileBuilder builder,
                         CharSequence context,
                         CharSequence cacheVarName,
                         CharSequence seqNumCacheVarName) {
    String serializedName = getSerializedName();
    builder.iprintln("buffer.encodeCARD32asInt(" + serializedName + ".length, 32, 8);");
    builder.iprintln("buffer.encodeLISTofINT8(" + serializedName + ");");
  }

  @Nullable
  @Override
  public String emitTranslate(JavaFileBuilder builder,
                              CharSequence context,
                              CharSequence translatorVarName) {
    return null;
  }
}
