/*
 * Generates, during annotation processing, the source of a public static final class that
 * implements ResponseFieldSet for one event type. The constructor splits the event's fields into
 * those named in the field set, which the generated class keeps as final members, and the rest,
 * which its encode method writes and its decode method reads back. Decode rebuilds the event from
 * both groups and wraps it in the envelope class. hashCode, equals and toString cover only the
 * kept members. generate emits the members one after another through the shared builder.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.EventElement;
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

public class EventFieldSetGenerator extends ClassGenerator
{
	private final EventElement event;
	/**
	 * True when the event's send-event flag varies and "typeCode" is not in the field set, so the
	 * flag travels as one bit in the encoded stream.
	 */
	private final boolean encodeSendEvent;
	/**
	 * True when the flag varies and the field set names "typeCode", so the flag is kept as a
	 * member instead; if the event fixes the flag as constant, both are false and it is neither
	 * kept nor encoded.
	 */
	private final boolean cacheSendEvent;
	/**
	 * Each event field goes into exactly one of these two lists, in the event's declared order;
	 * cacheFields holds those whose names appear in the field set.
	 */
	private final List<Field> encodeFields;
	private final List<Field> cacheFields;
	private final String simpleEnvelopeClassName;

	public EventFieldSetGenerator(ProcessingEnvironment processingEnv, String qualifiedClassName, EventElement event,
	                              List<String> fieldSet, String qualifiedEnvelopeClassName)
	{
		super(processingEnv, qualifiedClassName);
		this.event = event;
		// For "a.b.Env" the last dot is at index 3, giving "Env"; a name with no dot gives -1 + 1
		// = 0 and so the whole string.
		this.simpleEnvelopeClassName = qualifiedEnvelopeClassName.substring(qualifiedEnvelopeClassName.lastIndexOf('.') + 1);
		this.encodeSendEvent = !event.isConstSendEvent() && !fieldSet.contains("typeCode");
		this.cacheSendEvent = !event.isConstSendEvent() && fieldSet.contains("typeCode");
		this.encodeFields = new ArrayList<>();
		this.cacheFields = new ArrayList<>();
		for (Field field : event.getFields())
		{
			if (fieldSet.contains(field.getName()))
				this.cacheFields.add(field);
			else
				this.encodeFields.add(field);
		}
	}

	@Override
	public void generate(JavaFileBuilder builder)
	{

		final DeclaredType fieldSetInterface = getDeclaredType(ResponseFieldSet.class, event.getJavaType());

		// Silences inspections the emitted code triggers, such as the if-return chain in equals
		// and locals named like members.
		builder.iprintln("@SuppressWarnings({\"UnnecessaryThis\", \"RedundantIfStatement\", \"LocalVariableHidesMemberVariable\"})");

		builder.beginClass(JavaFileBuilder.PUBLIC_STATIC_FINAL, getSimpleClassName(), null, Collections.singletonList(fieldSetInterface));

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

		builder.endClass();
	}

	private void emitFields(JavaFileBuilder builder)
	{
		if (this.cacheSendEvent)
		{
			builder.iprintln("private final boolean sendEvent;");
		}
		for (Field field : cacheFields)
		{
			builder.addImport(field.getJavaType());
			builder.iprintln("private final " + field.getSimpleJavaTypeName() + " " + field.getName() + ";");
		}
	}

	private void emitConstructor(JavaFileBuilder builder)
	{
		builder.beginConstructor(JavaFileBuilder.PUBLIC, Collections.singletonList(
				new Parameter(getDeclaredType(XResponseEnvelope.class, event.getJavaType()), "envelope")
		));

		builder.addImport(event.getJavaType());
		builder.addVariable("event", false);
		// The emitted constructor copies each kept value straight from the event's fields, so the
		// event class must expose fields with those exact names.
		builder.iprintln(event.getSimpleJavaTypeName() + " event = envelope.getResponse();");
		if (this.cacheSendEvent)
		{
			builder.iprintln("this.sendEvent = event.isSendEvent();");
		}
		for (Field field : cacheFields)
		{
			builder.addImport(field.getJavaType());
			builder.iprintln("this." + field.getName() + " = event." + field.getName() + ";");
		}

		builder.endConstructor();
	}

	private void emitGetResponseCodeMethod(JavaFileBuilder builder)
	{
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(EventCode.class), "getResponseCode", null);
		Enum code = event.getEventCode();
		builder.addImport(getDeclaredType(code.getClass()));
		// The enum constant is emitted by its class's simple name and constant name, so constant X
		// of class C becomes "return C.X;".
		builder.iprintln("return " + code.getClass().getSimpleName() + "." + code.name() + ";");
		builder.endMethod();
	}

	private void emitHasSequenceNumberMethod(JavaFileBuilder builder)
	{
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "hasSequenceNumber", null);
		builder.iprintln("return " + !event.isConstSequenceNumber() + ";");
		builder.endMethod();
	}

	private void emitEncodeMethod(JavaFileBuilder builder)
	{
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "encode", Arrays.asList(
				new Parameter(getDeclaredType(XResponseEnvelope.class, event.getJavaType()), "envelope"),
				new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
				new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
				new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")
		));

		// Written before any field so that decode, which reads this bit first, stays in step.
		if (encodeSendEvent)
		{
			builder.iprintln("buffer.writeLowOrderNBits(envelope.getResponse().isSendEvent() ? 1 : 0, 1);");
		}
		// If every field is kept, no event local is emitted and encode writes at most the
		// send-event bit.
		if (!encodeFields.isEmpty())
		{
			builder.addImport(event.getJavaType());
			builder.addVariable("event", false);
			builder.iprintln(event.getSimpleJavaTypeName() + " event = envelope.getResponse();");
			for (Field field : encodeFields)
			{
				field.emitEncode(builder, "event.", "clientCache.responseCache", "requestCache");
			}
		}

		builder.endMethod();
	}

	private void emitDecodeMethod(JavaFileBuilder builder)
	{
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(XResponseEnvelope.class, event.getJavaType()), "decode", Arrays.asList(
				new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
				new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
				new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
				new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
				new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
		));

		if (encodeSendEvent)
		{
			String sendEventVarName = builder.addVariable("sendEvent", true);
			builder.iprintln(sendEventVarName + " = buffer.readLowOrderNBits(1) == 1;");
		}

		List<CharSequence> localFieldNames = new ArrayList<>();
		// Walks the full field list rather than the two subsets so that constructor arguments
		// follow the event's declared field order.
		for (Field field : event.getFields())
		{
			String localFieldName = null;
			if (cacheFields.contains(field))
			{
				localFieldName = "this." + field.getName();
				// Kept fields are registered under their own name with the this.-qualified
				// expression, so a later field's decode can refer to them by name.
				builder.addVariable(field.getName(), localFieldName);
			}
			else if (encodeFields.contains(field))
			{
				// A non-kept field emits its own decoding code and returns the name of the local
				// that holds the value.
				localFieldName = field.emitDecode(builder, "clientCache.responseCache", "requestCache");
			}

			// Static fields are still decoded or registered above but are left out of the
			// constructor arguments.
			if (localFieldName != null && !field.isStatic())
			{
				localFieldNames.add(localFieldName);
			}
		}

		CharSequence eventVarName = builder.addVariable("event", true);
		builder.iprint(event.getSimpleJavaTypeName() + " " + eventVarName + " = ");
		builder.print("new " + event.getSimpleJavaTypeName() + "(");
		List<CharSequence> constructorParams = new ArrayList<>();
		// Arguments run in the order client index, send-event flag, sequence number, then field
		// values; each of the first three is added only if the event does not fix it as constant,
		// so a fixed client index gives "sendEvent, sequenceNumber, ...".
		if (!event.isConstClientIndex())
			constructorParams.add("clientCache.index");
		if (!event.isConstSendEvent())
			constructorParams.add("sendEvent");
		if (!event.isConstSequenceNumber())
			constructorParams.add("sequenceNumber");
		constructorParams.addAll(localFieldNames);
		builder.printList(constructorParams, ", ");
		builder.println(");");
		builder.iprintln("return new " + simpleEnvelopeClassName + "(" + eventVarName + ", serverIndex);");

		builder.endMethod();
	}

	private void emitHashCodeMethod(JavaFileBuilder builder)
	{
		builder.iprintln("@Override");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT), "hashCode", null);

		builder.addVariable("result", false);
		// The event code's ordinal seeds the hash, and each kept value is then folded in with the
		// usual multiply-by-31 step.
		builder.iprintln("int result = getResponseCode().ordinal();");
		if (this.cacheSendEvent)
		{
			builder.iprintln("result = 31 * result + (sendEvent ? 1 : 0);");
		}
		for (Field field : cacheFields)
		{
			// The emitted method has a local named result, so a kept field with that name must be
			// read as this.result.
			String fieldName = field.getName().equals("result") ? "this.result" : field.getName();
			builder.iprint("result = 31 * result + ");
			emitHashCodeExpression(builder, fieldName, field.getJavaType(), field.isOptional());
			builder.println(";");
		}

		builder.iprintln("return result;");

		builder.endMethod();
	}

	private void emitEqualsMethod(JavaFileBuilder builder)
	{
		builder.iprintln("@Override");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "equals", Collections.singletonList(
				new Parameter(getDeclaredType(Object.class), "obj")
		));

		builder.iprintln("if (this == obj) return true;");
		// The exact class comparison means field sets of different classes never compare equal,
		// even when their kept values match.
		builder.iprintln("if (obj == null || getClass() != obj.getClass()) return false;");

		builder.addVariable("that", false);
		builder.iprintln(getSimpleClassName() + " that = (" + getSimpleClassName() + ") obj;");

		if (cacheSendEvent)
		{
			builder.iprintln("if (sendEvent != that.sendEvent) return false;");
		}
		for (Field field : cacheFields)
		{
			builder.iprint("if (");
			emitNotEqualsExpression(builder, field.getName(), "that." + field.getName(), field.getJavaType(), field.isOptional());
			builder.println(") return false;");
		}
		builder.iprintln("return true;");

		builder.endMethod();
	}

	private void emitToStringMethod(JavaFileBuilder builder)
	{
		builder.iprintln("@Override");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(String.class), "toString", null);
		builder.iprint("return \"" + simpleEnvelopeClassName + "." + getSimpleClassName() + "[");
		// The kept fields are printed inside the emitted string literal, between the brackets
		// after the envelope and class names.
		builder.printList(cacheFields, ", ");
		builder.println("]\";");
		builder.endMethod();
	}
}
