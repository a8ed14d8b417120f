/*
 * Generates the EventVector class, a singleton IEventVector whose getFactory maps an event code to
 * the factory of the matching envelope class. For generic events, it also uses an extension opcode
 * and an extension event type. The static generate method first sorts the non-historical envelopes
 * into two maps: core events by event-code ordinal and extension events by extension opcode. The
 * generator's generate method then emits a switch on the ordinal with one case per core code, and
 * inside the Generic case a nested switch for each extension. Codes with no envelope fall through
 * to a default that returns null.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.EventElement;
import com.meldavex.rx.xprotocol.apt.element.EventEnvelopeElement;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.event.IEventVector;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventVectorGenerator extends ClassGenerator
{
	private static final String VECTOR_CLASS = "com.meldavex.rx.xprotocol.factory.event.EventVector";

	private final Map<Integer, EventEnvelopeElement> envelopesByEventCode;
	/**
	 * A HashMap, so its iteration order decides the order of the emitted extension checks.
	 */
	private final Map<OpCode, ExtensionData> genericEnvelopesByExtension;

	public static void generate(ProcessingEnvironment processingEnv, List<EventEnvelopeElement> envelopes)
	{
		Map<Integer, EventEnvelopeElement> envelopesByEventCode = new HashMap<>();
		Map<OpCode, ExtensionData> genericEnvelopesByExtension = new HashMap<>();
		for (EventEnvelopeElement envelope : envelopes)
		{
			EventElement event = envelope.getEvent();
			if (event.isHistorical())
				continue;

			OpCode extension = event.getXgeExtension();
			if (extension == null)
			{
				// A later envelope with the same ordinal replaces an earlier one, so each code
				// yields at most one case.
				envelopesByEventCode.put(event.getEventCode().ordinal(), envelope);
			}
			else
			{
				ExtensionData extData = genericEnvelopesByExtension.get(extension);
				if (extData == null)
				{
					// The extension's event class is taken from the first event seen for it; later
					// events of that extension only add values.
					extData = new ExtensionData(event.getXgeEventClass());
					genericEnvelopesByExtension.put(extension, extData);
				}
				// Pairs the event's extension code name, emitted later as a bare switch label,
				// with its envelope type.
				extData.values.add(new ValueData(event.getXgeEventCode(), envelope.getJavaType()));
			}
		}

		EventVectorGenerator generator = new EventVectorGenerator(processingEnv, envelopesByEventCode, genericEnvelopesByExtension);

		generator.generate();
	}

	private static class ValueData
	{
		private final String enumValue;
		private final DeclaredType envelopeType;

		private ValueData(String enumValue, DeclaredType envelopeType)
		{
			this.enumValue = enumValue;
			this.envelopeType = envelopeType;
		}
	}

	private static class ExtensionData
	{
		private final TypeMirror xgeEventClass;
		private final List<ValueData> values;

		private ExtensionData(TypeMirror xgeEventClass)
		{
			this.xgeEventClass = xgeEventClass;
			this.values = new ArrayList<>();
		}
	}

	private EventVectorGenerator(ProcessingEnvironment processingEnv, Map<Integer, EventEnvelopeElement> envelopesByEventCode,
	                             Map<OpCode, ExtensionData> genericEnvelopesByExtension)
	{
		super(processingEnv, VECTOR_CLASS);
		this.envelopesByEventCode = envelopesByEventCode;
		this.genericEnvelopesByExtension = genericEnvelopesByExtension;
	}

	@Override
	protected void generate(JavaFileBuilder builder)
	{
		TypeMirror factoryType = getDeclaredType(IEventVector.class);
		builder.addImport(factoryType);
		builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(factoryType));
		generateInstanceField(builder);
		builder.println();
		generateGetFactoryMethod(builder);
		builder.endClass();
	}

	public void generateInstanceField(JavaFileBuilder builder)
	{
		builder.addVariable("instance", false);
		builder.iprintln("public static final " + getSimpleClassName() + " instance = new " + getSimpleClassName() + "();");
	}

	private void generateGetFactoryMethod(JavaFileBuilder builder)
	{
		builder.iprintln("@SuppressWarnings(\"OverlyLongMethod\")");
		builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(IEventFactory.class), "getFactory", Arrays.asList(
				new Parameter(getDeclaredType(EventCode.class), "eventCode", getDeclaredType(NotNull.class)),
				new Parameter(getDeclaredType(OpCode.class), "extension", getDeclaredType(Nullable.class)),
				new Parameter(getDeclaredType(Enum.class), "eventType", getDeclaredType(Nullable.class))
		));
		builder.iprintln("switch (eventCode.ordinal())");
		builder.beginBlock();
		// Ordinals are scanned from 0 to 255, so cases come out in ascending order; an ordinal of
		// 256 or more gets no case.
		for (int eventCode = 0; eventCode < 256; eventCode++)
		{
			EventEnvelopeElement envelope = envelopesByEventCode.get(eventCode);
			if (envelope == null)
				continue;

			builder.iprintln("case " + eventCode + ":");
			builder.incrementIndent();
			// Extension checks are emitted only when the Generic code itself has an envelope,
			// since codes without one were skipped above.
			if (eventCode == EventCode.Generic.ordinal())
			{
				for (OpCode key : genericEnvelopesByExtension.keySet())
				{
					ExtensionData extData = genericEnvelopesByExtension.get(key);
					builder.iprintln("if (extension == OpCode." + key + ")");
					builder.beginBlock("XGE for " + key);
					// eventType is cast to the extension's event class for the nested switch, so
					// callers must pass it for generic events.
					builder.iprintln("assert eventType != null;");
					builder.addImport(extData.xgeEventClass);
					builder.iprintln("switch((" + getSimpleTypeName(extData.xgeEventClass) + ") eventType)");
					builder.beginBlock("XGE switch for " + key);
					for (ValueData valueData : extData.values)
					{
						// Bare constant names, as Java requires for labels in a switch on an enum.
						builder.iprintln("case " + valueData.enumValue + ":");
						builder.incrementIndent();
						builder.addImport(valueData.envelopeType);
						CharSequence simpleEnvelopeTypeName = getSimpleTypeName(valueData.envelopeType);
						builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
						builder.decrementIndent();
					}
					builder.iprintln("default:");
					builder.incrementIndent();
					// An unmatched value leaves the nested switch and the if block, so control
					// reaches the next extension check or, after the last one, the Generic
					// envelope's own factory.
					builder.iprintln("// fall through");
					builder.decrementIndent();
					builder.endBlock();
					builder.endBlock();
				}
			}
			builder.addImport(envelope.getJavaType());
			CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
			// For the Generic case, this is reached only when no extension block returned.
			builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
			builder.decrementIndent();
		}
		builder.iprintln("default:");
		builder.incrementIndent();
		// Codes with no envelope, including those whose only events are historical, get null.
		builder.iprintln("return null;");
		builder.decrementIndent();
		builder.endBlock();
		builder.endMethod();
	}
}
