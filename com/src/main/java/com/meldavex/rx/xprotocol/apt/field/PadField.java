/*
 * Generates the code for a padding field: a fixed-length gap that holds no value. Buffer and array
 * reads and writes only skip or put the pad bytes, or move an index past them, inside the field's
 * optional condition. Size code counts an unconditional pad in the base size and a conditional one
 * in the variable size, so a pad is never counted twice. Compressed decode, encode and translate
 * produce no code.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import java.nio.ByteOrder;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

/**
 * Padding of a fixed number of bytes. It holds no value, so reads return null and decode, encode
 * and translate emit nothing.
 */
final class PadField extends AbstractField {
	/**
	 * Number of pad bytes, fixed when the field is built; every emitted skip, put, index step and
	 * size step prints it as a literal.
	 */
	private final int length;

	PadField(ProcessingEnvironment environment, VariableElement element, int length) {
		super(environment, element);
		this.length = length;
	}

	@Override
	public int getBaseSize() {
		// A conditional pad is counted by emitCalcVariableSize instead.
		return hasIfExpression() ? 0 : length;
	}

	@Override
	public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context) {
		if (hasIfExpression()) {
			beginIf(builder, context);
			builder.iprintln("size += " + length + ";");
			endIf(builder);
		}
	}

	@Nullable
	@Override
	public String emitReadFromBuffer(JavaFileBuilder builder, boolean limitToLength) {
		beginIf(builder);
		builder.iprintln("buffer.skipPAD8(" + length + ");");
		endIf(builder);
		return null;
	}

	@Nullable
	@Override
	public String emitReadFromArray(JavaFileBuilder builder, CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) throws UnsupportedOperationException {
		beginIf(builder);
		// Array reads and writes touch no bytes and only move the index; a length of 3 with an
		// index named i prints "i += 3;".
		builder.iprintln(indexVarName + " += " + length + ";");
		endIf(builder);
		return null;
	}

	@Override
	public void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context) {
		beginIf(builder, context);
		builder.iprintln("buffer.putPAD8(" + length + ");");
		endIf(builder);
	}

	@Override
	public void emitWriteToArray(JavaFileBuilder builder, CharSequence context, CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) throws UnsupportedOperationException {
		beginIf(builder, context);
		builder.iprintln(indexVarName + " += " + length + ";");
		endIf(builder);
	}

	@Nullable
	@Override
	public String emitDecode(JavaFileBuilder builder, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
		// Padding is not sent in the compressed stream.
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
