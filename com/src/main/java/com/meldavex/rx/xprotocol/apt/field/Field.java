package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import java.nio.ByteOrder;

import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

/**
 * Base field interface used by all structures (structs, params, and details).
 */
public interface Field {

  String getName();

  TypeMirror getJavaType();

  String getSimpleJavaTypeName();

  /**
   * True only for fields held in the detail byte; AbstractField returns false and DetailField
   * true.
   */
  boolean isDetail();

  /**
   * Static fields are left out of rebuilt struct constructor calls unless translation returns a
   * variable.
   */
  boolean isStatic();

  boolean isParam();

  /**
   * Marks a field as needing translation. A single marked field is enough for
   * TranslateEmitterFactory to translate its whole struct.
   */
  boolean isTranslate();

  /**
   * Optional fields are those with an IF condition. AbstractField makes constant size the opposite
   * unless a subclass overrides it, as DetailField does.
   */
  boolean isOptional();

  boolean isConstSize();

  boolean isTransient();

  /**
   * Fixed byte count of the field; DetailField reports 0.
   */
  int getBaseSize();

  /**
   * The context is the same field-name prefix, ending with '.', that is used by the encode
   * methods.
   */
  void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context);

  /**
   * Returns the name of the generated local holding the value read, or null when there is none.
   */
  @Nullable
  String emitReadFromBuffer(JavaFileBuilder builder, boolean limitToLength);

  /**
   * Details emit nothing here; their value is written by the compression and translation code
   * instead.
   */
  void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context);

  /**
   * Read the field directly from an array of bytes.
   *
   * @param builder       the file builder to write to.
   * @param arrayVarName  the array's variable name
   * @param indexVarName  the variable holding the index into the buffer where the field should be
   *                      read.
   * @param byteOrder     the order of bytes in multi-byte values in the buffer.
   * @return the index into the buffer just after the field
   * @throws java.lang.UnsupportedOperationException Not all fields or field types can support
   * direct reading from a byte array.
   */
  @Nullable
  String emitReadFromArray(JavaFileBuilder builder,
                        CharSequence arrayVarName,
                        CharSequence indexVarName,
                        ByteOrder byteOrder)
      throws UnsupportedOperationException;

  /**
   * Write the field directly to an array of bytes.
   *
   * @param builder       the file builder to write to.
   * @param context       an identifier string prefix for fields, including '.', e.g.: "x.y[2].".
   * @param arrayVarName  the array's variable name
   * @param indexVarName  the variable holding the index into the buffer where the field should be
   *                      written.
   * @param byteOrder     the order of bytes in multi-byte values in the buffer.
   * @throws java.lang.UnsupportedOperationException Not all fields or field types can support
   * direct writing to a byte array.
   */
  void emitWriteToArray(JavaFileBuilder builder,
                        CharSequence context,
                        CharSequence arrayVarName,
                        CharSequence indexVarName,
                        ByteOrder byteOrder)
      throws UnsupportedOperationException;

  /**
   * Emit the code to decode this field.
   *
   * @param builder               The file builder writer
   * @param cacheVarName          The name of the cache variable
   * @param seqNumCacheVarName    The name of the cache sequence-number variable
   *
   * @return                      The name of the variable that holds the decoded field
   */
  @Nullable
  String emitDecode(JavaFileBuilder builder,
                    CharSequence cacheVarName,
                    CharSequence seqNumCacheVarName);

  /**
   * Emit the code to encode this field.
   *
   * @param builder               The file builder writer
   * @param context               An identifier string prefix for fields, including '.', e.g.: "x.y[2].".
   * @param cacheVarName          The name of the cache variable
   * @param seqNumCacheVarName    The name of the cache sequence-number variable
   */
  void emitEncode(JavaFileBuilder builder,
                  CharSequence context,
                  CharSequence cacheVarName,
                  CharSequence seqNumCacheVarName);

  /**
   * Emit the code to translate this field, if required.
   *
   * @param builder             The file builder writer
   * @param context             An identifier string prefix for fields.  This is the nested context
   *                            of the field and may be an empty string if the field is at the
   *                            top-level.  Otherwise it ends with '.', e.g.: "x.y[2].".  It does
   *                            NOT start with a '.', e.g.: it is not "data.x.y[2]".
   * @param translatorVarName   The name of the translator variable.  Used to translate atoms
   *                            and resources.
   *
   * @return                    The name of the translated variable.  This is null if the field
   * is not translated, it is a non-resource builtin value, or it doesn't require explicit
   * translation (e.g.: a nested struct might need translation, but the struct's individual
   * fields are translated first), otherwise its non-null.
   */
  @Nullable
  String emitTranslate(JavaFileBuilder builder,
                       CharSequence context,
                       CharSequence translatorVarName);
}
