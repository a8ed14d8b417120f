/*
 * Generates Java source for a field whose wire format is picked at run time by an integer switch
 * expression, where each VariableFormatCase brings its own type, buffer emitter and compression
 * emitter. Size calculation, buffer read and write, and compressed decode and encode each emit a
 * Java switch over the case values. Reads go through emitRead and writes through emitWrite, and a
 * small Emitter callback supplies each case's body. A null value or a switch value matched by no
 * case writes nothing and reads back as 0 or null, and no translation code is emitted.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.XType;

import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;

import org.jetbrains.annotations.Nullable;

final class VariableFormatArrayField extends AbstractField {
	private final Expression switchExpr;
	private final List<VariableFormatCase> formats;
	/**
	 * Cached result of getFixedSize: -1 means not yet computed, 0 means no shared size, and a
	 * positive value is the size every case shares.
	 */
	private int fixedSize = -1;

	VariableFormatArrayField(ProcessingEnvironment environment, VariableElement element, Expression switchExpr, List<VariableFormatCase> formats) {
		super(environment, element);
		this.switchExpr = switchExpr;
		this.formats = formats;
	}

	@Override
	public boolean isOptional() {
		// Reported optional because emitWrite skips a null value entirely.
		return true;
	}

	/**
	 * Never constant, even when every case has the same size: a null value or a switch value
	 * matched by no case writes nothing.
	 */
	@Override
	public boolean isConstSize() {
		return false;
	}

	@Override
	public int getBaseSize() {
		// No byte is written on every path, so the whole size comes from emitCalcVariableSize.
		return 0;
	}

	@Override
	public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence context) {
		// When every case has the same size, the matched cases share one size, counted like a
		// case's only for a value that the writer puts.
		if (getFixedSize() > 0) {
			String ifExpr = getIfExpression(context, builder);
			builder.iprintln("if (" + context + getName() + " != null" + (ifExpr != null ? " && " + ifExpr : "") + ")");
			builder.beginBlock();
			builder.addImports(switchExpr.getTypes());
			// The case labels fall through to one shared statement, and there is no default, so an
			// unmatched value adds nothing; for cases 1 and 2 of base size 4 this emits "case 1:
			// case 2: size += 4;".
			builder.iprintln("switch (" + switchExpr.getExpression(context.toString()) + ")");
			builder.beginBlock();
			for (VariableFormatCase variableFormatCase : formats)
				builder.iprintln("case " + variableFormatCase.getValue() + ":");
			builder.iprintln("size += " + getFixedSize() + ";");
			builder.endBlock();
			builder.endBlock();
		} else {
			String ifExpr = getIfExpression(context, builder);
			// Each case's size is emitted by VariableFormatCase, which adds that case's base size
			// and its cast variable part.
			CharSequence fieldName = context + getName();
			if (ifExpr != null)
				ifExpr = fieldName + " != null && " + ifExpr;
			else
				ifExpr = fieldName + " != null";
			builder.iprintln("if (" + ifExpr + ")");
			builder.beginBlock();
			builder.addImports(switchExpr.getTypes());
			builder.iprintln("switch (" + switchExpr.getExpression(context.toString()) + ")");
			builder.beginBlock();
			for (VariableFormatCase variableFormatCase : formats) {
				builder.iprintln("case " + variableFormatCase.getValue() + ":");
				builder.incrementIndent();
				variableFormatCase.emitCalcVariableSize(builder, fieldName);
				builder.iprintln("break;");
				builder.decrementIndent();
			}
			// An empty default makes an unmatched switch value add nothing to the size.
			builder.iprintln("default:");
			builder.endBlock();
			builder.endBlock();
		}
	}

	@Override
	public String emitReadFromBuffer(final JavaFileBuilder builder, boolean limitToLength) {
		final String varName = builder.addVariable(getName(), true);
		Emitter emitter = new Emitter() {
			@Override
			public void emit(JavaFileBuilder builder, VariableFormatCase format) {
				XType type = format.getType();
				// The case is read into a temporary of the case's own type, and the assignment
				// after it converts the value to the field's declared type.
				String tempVarName = builder.addVariable("temp", true);
				builder.iprintln(type.getSimpleJavaTypeName() + " " + tempVarName + ";");
				format.getBufferEmitter().emitRead(builder, false, tempVarName, "buffer", false);
				builder.iprintln(varName + " = " + tempVarName + ";");
			}
		};
		emitRead(builder, varName, emitter);
		return varName;
	}

	@Override
	public void emitWriteToBuffer(JavaFileBuilder builder, CharSequence context) {
		final String varName = context + getName();
		Emitter emitter = new Emitter() {
			@Override
			public void emit(JavaFileBuilder builder, VariableFormatCase format) {
				// The field is held as its declared type, but each case's emitter writes its own
				// type, so the value is cast first.
				String varNameWithCast = "((" + format.getType().getSimpleJavaTypeName() + ") " + varName + ")";
				format.getBufferEmitter().emitWrite(builder, varNameWithCast, "buffer");
			}
		};
		emitWrite(builder, context, varName, emitter);
	}

	@Override
	public String emitDecode(final JavaFileBuilder builder, final CharSequence cacheVarName, final CharSequence seqNumCacheVarName) {
		final String fieldName = builder.addVariable(getName(), true);
		Emitter emitter = new Emitter() {
			@Override
			public void emit(JavaFileBuilder builder, VariableFormatCase format) {
				// Unlike the buffer read, the decoder writes straight into the field variable
				// without a temporary.
				format.getCompressionEmitter().emitDecode(builder, false, fieldName, "buffer", cacheVarName, seqNumCacheVarName);
			}
		};
		emitRead(builder, fieldName, emitter);
		return fieldName;
	}

	@Override
	public void emitEncode(JavaFileBuilder builder, CharSequence context, final CharSequence cacheVarName, final CharSequence seqNumCacheVarName) {
		final String varName = context + getName();
		Emitter emitter = new Emitter() {
			@Override
			public void emit(JavaFileBuilder builder, VariableFormatCase format) {
				String varNameWithCast = "((" + format.getType().getSimpleJavaTypeName() + ") " + varName + ")";
				format.getCompressionEmitter().emitEncode(builder, varNameWithCast, "buffer", cacheVarName, seqNumCacheVarName);
			}
		};
		emitWrite(builder, context, varName, emitter);
	}

	@Nullable
	@Override
	public String emitTranslate(JavaFileBuilder builder, CharSequence context, CharSequence translatorVarName) {
		return null;
	}

	/**
	 * Sizes are compared in list order, and the first variable-size case or differing base size
	 * settles the result at 0; base sizes 4, 4 give 4, while 4, 8 give 0. With no cases it stays
	 * -1 and is recomputed on each call.
	 */
	private int getFixedSize() {
		if (fixedSize == -1) {
			for (VariableFormatCase format : formats) {
				if (!format.getBufferEmitter().isConstSize()) {
					fixedSize = 0;
					break;
				}
				int size = format.getBufferEmitter().getBaseSize();
				if (fixedSize == -1)
					fixedSize = size;
				else if (fixedSize != size) {
					fixedSize = 0;
					break;
				}
			}
		}
		return fixedSize;
	}

	/**
	 * Callback that emits one case's body inside the switch built by emitRead or emitWrite.
	 */
	protected interface Emitter {
		void emit(JavaFileBuilder builder, VariableFormatCase format);
	}

	public void emitRead(JavaFileBuilder builder, String varName, Emitter emitter) {
		String ifExpr = getIfExpression(builder);
		builder.addImport(getJavaType());
		// The variable is declared before the switch so the caller can use it after the emitted
		// code.
		builder.iprintln(getSimpleJavaTypeName() + " " + varName + ";");
		if (ifExpr != null) {
			builder.iprintln("if (" + ifExpr + ")");
			builder.beginBlock();
		}
		builder.addImports(switchExpr.getTypes());
		// The read side builds the switch expression from the builder, while write and size code
		// build it from the context string.
		builder.iprintln("switch (" + switchExpr.getExpression(builder) + ")");
		builder.beginBlock();
		for (VariableFormatCase format : formats) {
			builder.iprintln("case " + format.getValue() + ":");
			// Each case body sits in its own block, so the temporaries a case declares stay in
			// that case's scope.
			builder.beginBlock();
			emitter.emit(builder, format);
			builder.iprintln("break;");
			builder.endBlock();
		}
		builder.iprintln("default:");
		builder.beginBlock();
		// Both the default and the else branch assign 0 or null, so the variable is definitely
		// assigned on every path, as Java requires before it is used.
		if (getJavaType().getKind().isPrimitive())
			builder.iprintln(varName + " = 0;");
		else
			builder.iprintln(varName + " = null;");
		builder.endBlock();
		builder.endBlock();
		if (ifExpr != null) {
			builder.endBlock();
			builder.iprintln("else");
			builder.beginBlock();
			if (getJavaType().getKind().isPrimitive())
				builder.iprintln(varName + " = 0;");
			else
				builder.iprintln(varName + " = null;");
			builder.endBlock();
		}
	}

	/**
	 * Wraps the switch in the field's beginIf/endIf guard and a null check; the case bodies are
	 * only indented, not blocked, and each ends with break.
	 */
	public void emitWrite(JavaFileBuilder builder, CharSequence context, CharSequence varName, Emitter emitter) {
		beginIf(builder, context);
		builder.iprintln("if (" + varName + " != null)");
		builder.beginBlock();
		builder.addImports(switchExpr.getTypes());
		builder.iprintln("switch (" + switchExpr.getExpression(context.toString()) + ")");
		builder.beginBlock();
		for (VariableFormatCase format : formats) {
			builder.iprintln("case " + format.getValue() + ":");
			builder.incrementIndent();
			emitter.emit(builder, format);
			builder.iprintln("break;");
			builder.decrementIndent();
		}
		builder.iprintln("default:");
		builder.endBlock();
		builder.endBlock();
		endIf(builder);
	}
}
