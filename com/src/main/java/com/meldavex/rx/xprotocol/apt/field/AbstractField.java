package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAM;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;

import java.nio.ByteOrder;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.Nullable;

/**
 * Base field backed by a VariableElement. The name, the Java type and every annotation-derived
 * flag are read from that element.
 */
abstract class AbstractField extends Environment implements Field {
  private final VariableElement element;

  AbstractField(ProcessingEnvironment env, VariableElement element) {
    super(env);
    this.element = element;
  }

  @Override
  public String getName() {
    return element.getSimpleName().toString();
  }

  @Override
  public TypeMirror getJavaType() {
    return element.asType();
  }

  @Override
  public String getSimpleJavaTypeName() {
    return getSimpleTypeName(element.asType());
  }

  @Override
  public boolean isDetail() {
    return false;
  }

  @Override
  public boolean isStatic() {
    // Static fields are dropped from StructEmitter's constructor arguments unless their
    // translation returns a variable.
    return element.getModifiers().contains(Modifier.STATIC);
  }

  @Override
  public boolean isParam() {
    return element.getAnnotation(PARAM.class) != null;
  }

  @Override
  public boolean isTranslate() {
    return element.getAnnotation(TRANSLATE.class) != null;
  }

  /**
   * For this base class, optional and constant-size are always opposites: a field with IF is
   * optional and has no constant size.
   */
  @Override
  public boolean isOptional() {
    return hasIfExpression();
  }

  @Override
  public boolean isConstSize() {
    return !hasIfExpression();
  }

  @Override
  public boolean isTransient() {
    return element.getAnnotation(TRANSIENT.class) != null;
  }

  /**
   * Direct array access is unsupported by default; only subclasses that override these methods
   * support it.
   */
  @Nullable
  @Override
  public String emitReadFromArray(JavaFileBuilder builder,
                                  CharSequence arrayVarName,
                                  CharSequence indexVarName,
                                  ByteOrder byteOrder) throws UnsupportedOperationException {
    throw new UnsupportedOperationException(getClass().getName() + ".emitReadFromArray()");
  }

  @Override
  public void emitWriteToArray(JavaFileBuilder builder,
                               CharSequence context,
                               CharSequence arrayVarName,
                               CharSequence indexVarName,
                               ByteOrder byteOrder) throws UnsupportedOperationException {
    throw new UnsupportedOperationException(getClass().getName() + ".emitWriteToArray()");
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Does this field have a conditional expression?
   *
   * @return True if this field has a conditional expression that specifies when it is included
   * or excluded in the structure.
   */
  protected final boolean hasIfExpression() {
    return element.getAnnotation(IF.class) != null;
  }

  /**
   * Get the {@link IF} expression string.
   *
   * @param builder A file builder into which any required java imports will be inserted.
   *
   * @return A string which translates into a Java conditional expression, or null if there is
   * no conditional expression string.
   */
  @Nullable
  protected final String getIfExpression(JavaFileBuilder builder) {
    return getIfExpression("", builder);
  }

  /**
   * Get the {@link IF} expression string.
   *
   * @param context The context text that precedes this field, e.g.:
   *                a.b.c[2].  This will precede any unqualified field name in the expression.
   *                I.e. if context="abc." and the if expression is:
   *                  <pre>"that.listLength > 0 && that.userListLength > 0"</pre>
   *                then the resulting string is:
   *                  <pre>"abc.listLength > 0 && abc.userListLength > 0"</pre>
   * @param builder A file builder into which any required java imports will be inserted.
   *
   * @return A string which translates into a Java conditional expression, or null if there is
   * no conditional expression string.
   */
  @Nullable
  protected final String getIfExpression(CharSequence context, JavaFileBuilder builder) {
    String result = null;
    IF ifAnnotation = element.getAnnotation(IF.class);

    if (ifAnnotation != null) {
      // Every "that." is replaced as plain text. An empty context yields bare names, so
      // "that.count > 0" becomes "count > 0".
      result = ifAnnotation.value().replace("that.", context);
      // A Class-valued annotation member can't be read as a Class during annotation processing.
      // The MirroredTypeException carries its TypeMirror instead.
      try {
        // This call will (should) throw an exception
        ifAnnotation.include();
      } catch (MirroredTypeException e) {
        TypeMirror toImport = e.getTypeMirror();
        // Void.TYPE's simple name is "void", so a type printing as "void" adds no import; anything
        // else is imported, statically if staticImport is set.
        if (!toImport.toString().equals(Void.TYPE.getSimpleName())) {
          builder.addImport(toImport, ifAnnotation.staticImport());
        }
      }
    }

    return result;
  }

  /**
   * Begin a block dependent upon this field's conditional expression, if present, or do nothing
   * if it is not present.
   *
   * @param builder The file builder to write to.
   */
  protected final void beginIf(JavaFileBuilder builder) {
    beginIf(builder, "");
  }

  /**
   * Begin a block dependent upon this field's conditional expression, if present, or do nothing
   * if it is not present.
   *
   * @param builder The file builder to write to.
   * @param context The context identifier that prefixes fields, e.g.: "a.b.c[2].".  The last
   *                index is the field of interest, e.g.: a.b.c[2].listLength starts with
   *                a.b.c[2].
   */
  protected final void beginIf(JavaFileBuilder builder, CharSequence context) {
    // Besides returning the condition, this adds any import the condition needs.
    String ifExpr = getIfExpression(context, builder);
    if (ifExpr != null) {
      builder.iprintln("if (" + ifExpr + ")");
      builder.beginBlock();
    }
  }

  /**
   * End a block dependent upon this field's conditional expression, if present, or do nothing
   * if it is not present.
   *
   * @param builder The file builder to write to.
   */
  protected final void endIf(JavaFileBuilder builder) {
    // Tests the same IF annotation that beginIf uses, so each beginIf/endIf pair opens and closes
    // the same number of blocks. Calls must be paired.
    if (hasIfExpression()) {
      builder.endBlock();
    }
  }

  @Nullable
  protected final String getTransientValueExpression(CharSequence context) {
    // The trailing underscore is needed because transient is a Java keyword.
    TRANSIENT transient_ = element.getAnnotation(TRANSIENT.class);
    if (transient_ != null) {
      // Uses the same "that." text substitution as the IF expression.
      return transient_.value().replace("that.", context);
    }
    return null;
  }
}
