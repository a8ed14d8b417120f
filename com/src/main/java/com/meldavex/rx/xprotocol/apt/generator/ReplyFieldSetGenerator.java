package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.ReplyElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;

/**
 * Generates a ReplyFieldSet class, which caches a subset of the fields of a reply
 */
public class ReplyFieldSetGenerator extends ClassGenerator {
	//
	// Instance fields
	//

	private final ReplyElement reply;
	/**
	 * Exactly one of encodeLength and cacheLength is true when the reply references its length;
	 * both are false otherwise.
	 */
	private final boolean encodeLength;
	private final boolean cacheLength;
	private final List<Field> encodeFields;
	private final List<Field> cacheFields;
	private final String simpleEnvelopeClassName;

	/**
	 * fieldSet names the fields to cache. The special name "length" caches the reply length
	 * instead of encoding it.
	 */
	public ReplyFieldSetGenerator(ProcessingEnvironment processingEnv, String qualifiedClassName, ReplyElement reply, List<String> fieldSet, String qualifiedEnvelopeClassName) {
		super(processingEnv, qualifiedClassName);
		this.reply = reply;

		// Get simple envelope class name
		this.simpleEnvelopeClassName = qualifiedEnvelopeClassName.substring(qualifiedEnvelopeClassName.lastIndexOf('.') + 1);

		// Determine packaged fields and encode/decode length if needed
		this.encodeLength = reply.isLengthReferenced() && !fieldSet.contains("length");
		this.cacheLength = reply.isLengthReferenced() && fieldSet.contains("length");

		// Iterate over all reply fields and separate into encode and packaged fields
		this.encodeFields = new ArrayList<>();
		this.cacheFields = new ArrayList<>();
		// Each reply field lands in exactly one list. fieldSet names that match no field are
		// ignored, apart from "length".
		for (Field field: reply.getFields()) {
			if (fieldSet.contains(field.getName())) {
				this.cacheFields.add(field);
			} else {
				this.encodeFields.add(field);
			}
		}
	}

	/**
	 * Generate the class contents
	 */
	@Override
	@SuppressWarnings("UnnecessaryThis")
	public void generate(JavaFileBuilder builder) {
		// Declare fieldSet type
		DeclaredType fieldSetInterface = getDeclaredType(ResponseFieldSet.class, reply.getJavaType());

		// Emit class header
		builder.iprintln("@SuppressWarnings({\"UnnecessaryThis\", \"RedundantIfStatement\", \"LocalVariableHidesMemberVariable\"})");
		// Generated as a nested public static final class implementing ResponseFieldSet for this
		// reply type.
		builder.beginClass(JavaFileBuilder.PUBLIC_STATIC_FINAL, getSimpleClassName(), null, Collections.singletonList(fieldSetInterface));

		// Generate class body
		emitFields(builder);
		builder.println();
		emitConstructor(builder);
		builder.println();
		emitGetResponseCodeMethod(builder);
		builder.println();
		emitHasSequenceNumberMethod(builder);
		builder.println();
		emitEncodeMethod(builder);
		builder.println();
		emitDecodeMethod(builder);
		builder.println();
		emitHashCodeMethod(builder);
		builder.println();
		emitEqualsMethod(builder);
		builder.println();
		emitToStringMethod(builder);

		// Close class body
		builder.endClass();
	}

	private void emitFields(JavaFileBuilder builder) {
		// Emit fields for cached length
		if (cacheLength) {
			builder.iprintln("private final int length;");
		}

		// Emit fields for cached fields
		for (Field field: cacheFields) {
			builder.addImport(field.getJavaType());
			builder.iprintln("private final " + field.getSimpleJavaTypeName() + " " + field.getName() + ";");
		}
	}

	private void emitConstructor(JavaFileBuilder builder) {
		// Emit constructor header
		builder.beginConstructor(JavaFileBuilder.PUBLIC, Collections.singletonList(
			new Parameter(getDeclaredType(XResponseEnvelope.class, reply.getJavaType()), "envelope")
		));

		// Emit local variable for reply
		builder.addImport(reply.getJavaType());
		builder.addVariable("reply", false);
		builder.iprintln(reply.getSimpleJavaTypeName() + " reply = envelope.getResponse();");

		// Emit cache length
		if (cacheLength) {
			// Shifting right by 2 divides the byte size by four and drops any remainder; 32 bytes
			// gives 8.
			builder.iprintln("this.length = envelope.getSize() >> 2;");
		}

		// Cache extracted fields
		for (Field field: cacheFields) {
			builder.addImport(field.getJavaType());
			builder.iprintln("this." + field.getName() + " = reply." + field.getName() + ";");
		}

		// Emit constructor footer
		builder.endConstructor();
	}

	private void emitGetResponseCodeMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(EventCode.class), "getResponseCode", null);

		// Emit body
		builder.addImport(getDeclaredType(EventCode.class));
		// Field sets built here always report the Reply code; hashCode seeds itself from its
		// ordinal.
		builder.iprintln("return EventCode.Reply;");

		// Emit footer
		builder.endMethod();
	}

	private void emitHasSequenceNumberMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "hasSequenceNumber", null);

		// Emit body
		builder.iprintln("return true;");

		// Emit footer
		builder.endMethod();
	}

	private void emitEncodeMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "encode", Arrays.asList(
			new Parameter(getDeclaredType(XResponseEnvelope.class, reply.getJavaType()), "envelope"),
			new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
			new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
			new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")
		));

		// Emit encode length if needed
		if (encodeLength) {
			// Uses the same units as the cached length. decode reads it back under the same
			// encodeLength condition, so the two must stay paired.
			builder.iprintln("buffer.encodeLength(envelope.getSize() >> 2);");
		}

		// Emit the reply in a local variable for emitEncode()
		if (!encodeFields.isEmpty()) {
			builder.addImport(reply.getJavaType());
			builder.addVariable("reply", false);
			builder.iprintln(reply.getSimpleJavaTypeName() + " reply = envelope.getResponse();");

			// Emit encode calls
			for (Field field: encodeFields) {
				// Fields are encoded in reply.getFields() order. decode walks the same order, so
				// the buffer reads back in sequence.
				field.emitEncode(builder, "reply.", "clientCache.responseCache", "requestCache");
			}
		}

		// Emit method footer
		builder.endMethod();
	}

	private void emitDecodeMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(XResponseEnvelope.class, reply.getJavaType()), "decode", Arrays.asList(
			new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
			new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
			new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
			new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
			new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
		));

		// Emit decode length if needed
		if (encodeLength) {
			builder.addVariable("length", false);
			builder.iprintln("int length = buffer.decodeLength();");
		} else if (cacheLength) {
			// Binds the name length to the cached field, so decode code that refers to length sees
			// the cached value.
			builder.addVariable("length", "this.length");
		}

		// Iterate over all response fields in order
		List<CharSequence> localFieldNames = new ArrayList<>();
		// Iterates the reply's own field order rather than the two lists, so constructor arguments
		// follow declaration order.
		for (Field field: reply.getFields()) {
			// Decode each field
			String localFieldName = null;
			if (cacheFields.contains(field)) {
				localFieldName = "this." + field.getName();
				builder.addVariable(field.getName(), localFieldName);
			} else if (encodeFields.contains(field)) {
				// emitDecode may return null. That field then contributes no constructor argument.
				localFieldName = field.emitDecode(builder, "clientCache.responseCache", "requestCache");
			}

			// Cache fields used in constructor parameters
			if (localFieldName != null && !field.isStatic()) {
				localFieldNames.add(localFieldName);
			}
		}
		// The returned name is used from here on, because it may differ from "reply" once field
		// locals have been declared.
		CharSequence replyVarName = builder.addVariable("reply", true);
		builder.iprint(reply.getSimpleJavaTypeName() + " " + replyVarName + " = ");
		builder.print("new " + reply.getSimpleJavaTypeName() + "(");
		List<CharSequence> constructorParams = new ArrayList<>();
		// Constructor argument order is client index, sequence number, then the non-static fields
		// in declaration order.
		constructorParams.add("clientCache.index");
		constructorParams.add("sequenceNumber");
		constructorParams.addAll(localFieldNames);
		builder.printList(constructorParams, ", ");
		builder.println(");");
		builder.iprintln("return new " + simpleEnvelopeClassName + "(" + replyVarName + ", serverIndex);");
		builder.endMethod();
	}

	private void emitHashCodeMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.iprintln("@Override");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT), "hashCode", null);

		// Emit return variable
		builder.addVariable("result", false);
		builder.iprintln("int result = getResponseCode().ordinal();");

		// Emit length term
		if (cacheLength) {
			builder.iprintln("result = 31 * result + length;");
		}

		// Emit hashCode expression for each cached field
		for (Field field: cacheFields) {
			// The hash accumulator is a local named result. A cached field with that name must be
			// qualified, or the local would shadow it.
			String fieldName = field.getName().equals("result") ? "this.result" : field.getName();
			builder.iprint("result = 31 * result + ");
			emitHashCodeExpression(builder, fieldName, field.getJavaType(), field.isOptional());
			builder.println(";");
		}

		// Emit footer
		builder.iprintln("return result;");
		builder.endMethod();
	}

	private void emitEqualsMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.iprintln("@Override");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "equals", Collections.singletonList(
			new Parameter(getDeclaredType(Object.class), "obj")
		));

		// Emit simple checks for self, null, and class
		builder.iprintln("if (this == obj) return true;");
		builder.iprintln("if (obj == null || getClass() != obj.getClass()) return false;");

		// Emit that variable
		builder.addVariable("that", false);
		builder.iprintln(getSimpleClassName() + " that = (" + getSimpleClassName() + ") obj;");

		// Check length
		if (cacheLength) {
			builder.iprintln("if (length != that.length) return false;");
		}

		// Emit inequality expressions for each cached field
		for (Field field: cacheFields) {
			builder.iprint("if (");
			emitNotEqualsExpression(builder, field.getName(), "that." + field.getName(), field.getJavaType(), field.isOptional());
			builder.println(") return false;");
		}

		// Emit footer
		builder.iprintln("return true;");
		builder.endMethod();
	}

	private void emitToStringMethod(JavaFileBuilder builder) {
		// Emit method header
		builder.iprintln("@Override");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(String.class), "toString", null);

		// Emit return statement
		builder.iprint("return \"" + simpleEnvelopeClassName + "." + getSimpleClassName() + "[");
		// Prints each cached Field through its string form into the literal, not the runtime field
		// values.
		builder.printList(cacheFields, ", ");
		builder.println("]\";");

		// Emit footer
		builder.endMethod();
	}
}
