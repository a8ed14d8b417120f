/*
 * Generates one request vector class for each opcode enum, mapping a key to the static factory
 * field of the matching request envelope. The static generate collects the non-historical
 * envelopes by opcode ordinal, or by minor opcode ordinal for extension requests, derives the
 * vector class name from the enum's simple name and runs the generator. generate(JavaFileBuilder)
 * then writes a final class implementing IRequestVector. That class has a shared instance field
 * and a getFactory method whose switch is keyed on the opcode ordinal, or for extensions on the
 * unsigned detail byte, and returns null when nothing matches.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.apt.element.FSRequestElement;
import com.meldavex.rx.fsprotocol.apt.element.FSRequestEnvelopeElement;
import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.factory.request.IRequestVector;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.generator.ClassGenerator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.NotNull;

/**
 * Generates the vector classes for this environment.
 *
 */
public final class FSRequestVectorGenerator extends ClassGenerator {

    @NotNull
    private static final String VECTOR_CLASS_PACKAGE = "com.meldavex.rx.fsprotocol.factory.request";
    private static final String VECTOR_CLASS_SUFFIX = "RequestVector";
    /**
     * Maps an opcode ordinal, or a minor opcode ordinal for extensions, to its envelope; it is
     * built once in the static generate and read when the switch cases are emitted.
     */
    private final Map<Integer, FSRequestEnvelopeElement> envelopesByCode;

    //opcodeEnum is the reflected FS*OpCode class.
    public static void generate(ProcessingEnvironment environment, Class<? extends Enum> opcodeEnum, List<FSRequestEnvelopeElement> envelopes) {
        //Sort envelopes in a map using the opcode as the key
        Map<Integer, FSRequestEnvelopeElement> envelopesByOpCode = new HashMap<>();
        // Historical requests are skipped, so they never get a switch case and getFactory returns
        // null for them.
        for (FSRequestEnvelopeElement envelope : envelopes) {
            FSRequestElement request = envelope.getRequest();

            //Don't generate an envelope for historical requests
            if (request.isHistorical()) {
                continue;
            }

            if (!request.isExtension()) {
                // HashMap.put replaces the value for a repeated key, so when two envelopes share
                // an ordinal the later one in the list wins.
                envelopesByOpCode.put(request.getOpCode().ordinal(), envelope);
            } else {
                //Extension requests use the minor opcode as the key
                envelopesByOpCode.put(request.getMinorOpCode().ordinal(), envelope);
            }
        }


        //Using OpCode, from the enum, append "RequestVector" to get the vector class name
        //FSOpCode is a special case which gets named "CoreRequestVector"
        String simpleVectorClassName;
        // Naming examples: FSOpCode becomes CoreRequestVector, FooOpCode becomes FooRequestVector
        // and FooOpcode becomes FooRequestVector; replace rewrites every occurrence of the suffix.
        if(opcodeEnum.getSimpleName().equals("FSOpCode")) {
            simpleVectorClassName = "CoreRequestVector";
        } else if (opcodeEnum.getSimpleName().endsWith("OpCode"))  {
            simpleVectorClassName = opcodeEnum.getSimpleName().replace("OpCode", "RequestVector");
        } else if (opcodeEnum.getSimpleName().endsWith("Opcode")) {
            simpleVectorClassName = opcodeEnum.getSimpleName().replace("Opcode", "RequestVector");
        } else {
            // An enum whose name fits none of the three rules stops generation with
            // IllegalArgumentException before any file is written.
            throw new IllegalArgumentException("FSOpCode class does not end with OpCode: " + opcodeEnum.getSimpleName());
        }
        String vectorClassName = VECTOR_CLASS_PACKAGE + "." + simpleVectorClassName;

        FSRequestVectorGenerator generatorRequest = new FSRequestVectorGenerator(environment, vectorClassName, envelopesByOpCode);
        generatorRequest.generate();
    }

    /**
     * The constructor is private, so instances come only from the static generate once the map is
     * complete.
     */
    private FSRequestVectorGenerator(ProcessingEnvironment processingEnv, String vectorClassName, Map<Integer, FSRequestEnvelopeElement> envelopesByCode) {
        super(processingEnv, vectorClassName);
        this.envelopesByCode = envelopesByCode;
    }

    @Override
    protected void generate(JavaFileBuilder builder) {
        TypeMirror factoryType = getDeclaredType(IRequestVector.class);
        builder.addImport(factoryType);

        // No superclass is given, and IRequestVector is the only interface implemented.
        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(factoryType));

        generateInstanceField(builder);
        builder.println();
        generateGetFactoryMethod(builder);

        builder.endClass();
    }

    /**
     * Emits the single public static final instance through which callers reach this vector.
     */
    public void generateInstanceField(JavaFileBuilder builder) {
        builder.addVariable("instance", false);
        builder.iprintln("public static final " + getSimpleClassName() + " instance = new " +
                getSimpleClassName() + "();");
    }

    /**
     * Emits getFactory(FSOpCode opcode, byte detail). The first map value decides which key is
     * switched on, so the map must be non-empty, because next() on an empty iterator throws
     * NoSuchElementException, and all entries are expected to be of one kind.
     */
    private void generateGetFactoryMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(IRequestFactory.class),
                "getFactory", Arrays.asList(
                        new Parameter(getDeclaredType(FSOpCode.class), "opcode"),
                        new Parameter(getTypeMirror(TypeKind.BYTE), "detail")
                ));

        //If envelopesByCode uses minor op codes, all here are extensions and have the same opcode.
        //Use the detail as the key for the vector instead.

        if(envelopesByCode.values().iterator().next().getRequest().isExtension()) {
            // Masking turns the signed byte into 0 to 255, so a detail of -1 becomes 255 and can
            // match a case whose minor ordinal is 255.
            builder.iprintln("switch (detail & 0xFF)");
        } else {
            builder.iprintln("switch (opcode.ordinal())");
        }
        builder.beginBlock();

        // Walking 0 to 255 emits cases in ascending order regardless of HashMap order; any key
        // above 255 gets no case.
        for (int opcode = 0; opcode < 256; opcode++) {
            FSRequestEnvelopeElement envelope = envelopesByCode.get(opcode);
            if (envelope == null) {
                continue;
            }

            builder.iprintln("case " + opcode + ":");
            builder.incrementIndent();

            // Each case imports its envelope and returns its static factory field, for example
            // case 7: return SomeEnvelope.factory;
            builder.addImport(envelope.getJavaType());
            CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
            builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
            builder.decrementIndent();
        }

        // Keys with no envelope return null, so callers of getFactory have to handle a missing
        // factory.
        builder.iprintln("default:");
        builder.incrementIndent();

        builder.iprintln("return null;");
        builder.decrementIndent();

        builder.endBlock();
        builder.endMethod();
    }

}
