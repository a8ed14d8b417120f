/*
 * Generates one EventVector class that maps an FSEventCode to the factory of its generated event
 * envelope. The static generate indexes the given envelopes by event code ordinal, skipping
 * historical events, and runs the inherited generate flow. That flow calls
 * generate(JavaFileBuilder), which writes a class implementing IEventVector with a shared instance
 * field and a getFactory method made of a single switch over the ordinal.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.apt.element.FSEventElement;
import com.meldavex.rx.fsprotocol.apt.element.FSEventEnvelopeElement;
import com.meldavex.rx.fsprotocol.factory.event.IEventFactory;
import com.meldavex.rx.fsprotocol.factory.event.IEventVector;
import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.generator.ClassGenerator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.NotNull;

public final class FSEventVectorGenerator extends ClassGenerator {

    /**
     * Fully qualified name handed to ClassGenerator for the generated vector class.
     */
    @NotNull
    private static final String VECTOR_CLASS = "com.meldavex.rx.fsprotocol.factory.event.EventVector";
    /**
     * Keys are FSEventCode ordinals; each value names the envelope type whose factory field a
     * switch case returns.
     */
    private final Map<Integer, FSEventEnvelopeElement> envelopesByEventCode;

    public static void generate(ProcessingEnvironment environment, List<FSEventEnvelopeElement> envelopes) {
        Map<Integer, FSEventEnvelopeElement> envelopesByEventCode = new HashMap<Integer, FSEventEnvelopeElement>();
        for (FSEventEnvelopeElement envelope : envelopes) {
            FSEventElement event = envelope.getEvent();
            // Historical events are left out, so getFactory reaches the default branch and returns
            // null for them. If two envelopes map to the same ordinal, the one later in the list
            // wins.
            if (!event.isHistorical()) {
                envelopesByEventCode.put(event.getEventCode().ordinal(), envelope);
            }
        }
        FSEventVectorGenerator generator = new FSEventVectorGenerator(environment, envelopesByEventCode);
        generator.generate();
    }

    private FSEventVectorGenerator(ProcessingEnvironment processingEnv, final Map<Integer, FSEventEnvelopeElement> envelopesByEventCode) {
        super(processingEnv, VECTOR_CLASS);
        this.envelopesByEventCode = envelopesByEventCode;
    }

    @Override
    final protected void generate(JavaFileBuilder builder) {
        // Start building the vector class
        TypeMirror factoryType = getDeclaredType(IEventVector.class);
        builder.addImport(factoryType);
        builder.beginClass(
            JavaFileBuilder.PUBLIC_FINAL,
            getSimpleClassName(),
            null,
            Collections.singletonList(factoryType)
        );

        // Generate static singleton instance field
        generateInstanceField(builder);
        builder.println();

        // Emit the getFactory(code) method
        generateGetFactoryMethod(builder);

        // End class declaration
        builder.endClass();
    }

    public void generateInstanceField(JavaFileBuilder builder) {
        builder.addVariable("instance", false);
        // The emitted field holds one new instance of the generated class, giving callers a ready
        // vector without a constructor call.
        builder.iprintln("public static final "+getSimpleClassName()+" instance = new "+getSimpleClassName()+"();");
    }

    private void generateGetFactoryMethod(JavaFileBuilder builder) {
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            getDeclaredType(IEventFactory.class),
            "getFactory",
            Arrays.asList(
                new Parameter(getDeclaredType(FSEventCode.class), "eventCode")
            )
        );

        builder.iprintln("switch (eventCode.ordinal())");
        builder.beginBlock();

        // Checks ordinals 0 through 255 in ascending order, so cases are printed sorted and
        // ordinals with no envelope are skipped; a key at 256 or above would get no case.
        // Envelopes at ordinals 0 and 3 produce case 0 and case 3, each returning that envelope
        // class's factory.
        for (int eventCode = 0; eventCode < 0x100; eventCode++) {
            FSEventEnvelopeElement envelope = envelopesByEventCode.get(eventCode);
            if (envelope != null) {
                builder.iprintln("case "+eventCode+":");
                builder.incrementIndent();
                builder.addImport(envelope.getJavaType());
                CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
                builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
                builder.decrementIndent();
            }
        }

        // Any ordinal without a case, including historical codes, returns null, so callers of
        // getFactory must handle null.
        builder.iprintln("default:");
        builder.incrementIndent();
        builder.iprintln("return null;");
        builder.decrementIndent();

        builder.endBlock();

        builder.endMethod();
    }
}
