package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.buffer.BufferEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.compression.CompressionEmitter;
import com.meldavex.rx.xprotocol.apt.type.XType;

/**
 * One case of a variable-format field: the switch value it matches, the Java type the value takes,
 * and the emitters for that type.
 */
final class VariableFormatCase {
	private final XType type;
	private final int value;
	private final BufferEmitter bufferEmitter;
	private final CompressionEmitter compressionEmitter;

	VariableFormatCase(XType type, int value, BufferEmitter bufferEmitter, CompressionEmitter compressionEmitter) {
		this.type = type;
		this.value = value;
		this.bufferEmitter = bufferEmitter;
		this.compressionEmitter = compressionEmitter;
	}

	public XType getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public BufferEmitter getBufferEmitter() {
		return bufferEmitter;
	}

	public CompressionEmitter getCompressionEmitter() {
		return compressionEmitter;
	}

	/**
	 * The field is held as its declared type, so it is cast to this case's type before its size is
	 * calculated. The field has no base size, so a case's base size is added here too.
	 */
	public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence varName) {
		String varNameWithCast = "((" + type.getSimpleJavaTypeName() + ") " + varName + ")";
		if (bufferEmitter.getBaseSize() > 0)
			builder.iprintln("size += " + bufferEmitter.getBaseSize() + ";");
		bufferEmitter.emitCalcVariableSize(builder, varNameWithCast);
	}
}
