/*
 * Generates code for a run of padding whose byte count comes from a length expression. The same
 * length is added to the size, skipped on buffer read, written as padding on buffer write, and
 * stepped over in array read and write. Each step sits inside the field's beginIf/endIf wrapper,
 * and no decode, encode or translate code is emitted.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;

import java.nio.ByteOrder;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

final class VariablePadField extends AbstractField {
	private final Expression lengthExpr;

	VariablePadField(ProcessingEnvironment environment, VariableElement element, Expression lengthExpr) {
		super(environment, element);
		this.lengthExpr = lengthExpr;
	}

	@Override
	public int getBaseSize() {
		// The pad length is only known when the generated code runs, so all of it is counted in
		// emitCalcVariableSize.
		return 0;
	}

	@Override
	public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context) {
		beginIf(builder, context);
		builder.iprintln("size += " + lengthExpr.getExpression(context.toString()) + ";");
		endIf(builder);
	}

	@Nullable
	@Override
	public String emitReadFromBuffer(JavaFileBuilder builder, boolean limitToLength) {
		beginIf(builder);
		// The read side builds the length expression from the builder, while the write side and
		// size code build it from the context string.
		builder.iprintln("buffer.skipPAD8(" + lengthExpr.getExpression(builder) + ");");
		endIf(builder);
		// Padding produces no value, so no variable name is returned.
		return null;
	}

	@Nullable
	@Override
	public String emitReadFromArray(JavaFileBuilder builder, CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) throws UnsupportedOperationException {
		beginIf(builder);
		// Only the index moves past the padding; the array bytes at those positions are not read.
		builder.iprintln(indexVarName + " += " + lengthExpr.getExpression(builder) + ";");
		endIf(builder);
		return null;
	}

	@Override
	public void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context) {
		beginIf(builder, context);
		builder.iprintln("buffer.putPAD8(" + lengthExpr.getExpression(context.toString()) + ");");
		endIf(builder);
	}

	@Override
	public void emitWriteToArray(JavaFileBuilder builder, CharSequence context, CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) throws UnsupportedOperationException {
		beginIf(builder, context);
		// Only the index advances, so the bytes at those array positions are left as they already
		// were.
		builder.iprintln(indexVarName + " += " + lengthExpr.getExpression(context.toString()) + ";");
		endIf(builder);
	}

	@Nullable
	@Override
	public String emitDecode(JavaFileBuilder builder, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
		// Padding takes no part in compressed decoding, so nothing is emitted and no variable is
		// returned.
		return null;
	}

	@Override
	public void emitEncode(JavaFileBuilder builder, CharSequence context, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {

	}

	@Nullable
	@Override
	public String emitTranslate(JavaFileBuilder builder, CharSequence context, CharSequence translatorVarName) {
		return null;
	}
}
