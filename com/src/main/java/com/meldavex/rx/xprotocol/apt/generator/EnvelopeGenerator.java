/*
 * Adds to ClassGenerator a helper that emits a size method body: a constant return for a
 * const-size type, otherwise a local size starting at the base size, which the type's own emitted
 * code adds to.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XType;

import javax.annotation.processing.ProcessingEnvironment;

public abstract class EnvelopeGenerator extends ClassGenerator {
	protected EnvelopeGenerator(ProcessingEnvironment environment, String qualifiedClassName) {
		super(environment, qualifiedClassName);
	}

	protected final void emitGetSizeMethodBody(JavaFileBuilder builder, CharSequence varName, XType type) {
		if (type.isConstSize())
			builder.iprintln("return " + type.getBaseSize() + ";");
		else {
			// Registers size with the builder before the type's code emits its "size += ..."
			// statements.
			builder.addVariable("size", false);
			builder.iprintln("int size = " + type.getBaseSize() + ";");
			type.emitCalcVariableSize(builder, varName);
			builder.iprintln("return size;");
		}
	}
}
