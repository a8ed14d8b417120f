/*
 * Generates one request vector class per opcode enum: a singleton whose getFactory maps an opcode
 * number to the static factory field of the matching request envelope class. The static generate
 * keys non-historical envelopes by opcode and derives the vector class name from the enum's name.
 * It then runs the instance generator, which writes the singleton field and a getFactory switch.
 * Core requests are keyed by major opcode ordinal and extension requests by minor opcode code, and
 * the switch tests the matching value.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.RequestElement;
import com.meldavex.rx.xprotocol.apt.element.RequestEnvelopeElement;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

public final class RequestVectorGenerator extends ClassGenerator {
    private static final String VECTOR_CLASS_PACKAGE = "com.meldavex.rx.xprotocol.factory.request";
    private static final String VECTOR_CLASS_SUFFIX = "RequestVector";

    private final Map<Integer, RequestEnvelopeElement> envelopesByOpCode;

    public static void generate(ProcessingEnvironment environment, Class<? extends Enum> opcodeEnum, List<RequestEnvelopeElement> envelopes) {
        Map<Integer, RequestEnvelopeElement> envelopesByOpCode = new HashMap<>();
        for (RequestEnvelopeElement envelope : envelopes) {
            RequestElement request = envelope.getRequest();
            // Historical requests get no case, so the generated getFactory returns null for their
            // opcode.
            if (request.isHistorical()) {
                continue;
            }
            if (!request.isExtension()) {
                // A later envelope with the same key replaces an earlier one, so only the last one
                // gets a case.
                envelopesByOpCode.put(request.getOpCode().ordinal(), envelope);
            } else {
                envelopesByOpCode.put(request.getMinorOpCodeCode(), envelope);
            }
        }
        String simpleVectorClassName;
        // OpCode gives CoreRequestVector. Any other name ending in OpCode or Opcode has that text
        // replaced, e.g. ShapeOpCode gives ShapeRequestVector.
        if (opcodeEnum.getSimpleName().equals("OpCode")) {
            simpleVectorClassName = "CoreRequestVector";
        } else if (opcodeEnum.getSimpleName().endsWith("OpCode")) {
            simpleVectorClassName = opcodeEnum.getSimpleName().replace("OpCode", VECTOR_CLASS_SUFFIX);
        } else if (opcodeEnum.getSimpleName().endsWith("Opcode")) {
            simpleVectorClassName = opcodeEnum.getSimpleName().replace("Opcode", VECTOR_CLASS_SUFFIX);
        } else {
            throw new IllegalArgumentException("OpCode class does not end with OpCode: " + opcodeEnum.getSimpleName());
        }
        String vectorClassName = VECTOR_CLASS_PACKAGE + "." + simpleVectorClassName;
        RequestVectorGenerator generator = new RequestVectorGenerator(environment, vectorClassName, envelopesByOpCode);
        generator.generate();
    }

    private RequestVectorGenerator(ProcessingEnvironment processingEnv, String vectorClassName, Map<Integer, RequestEnvelopeElement> envelopesByOpCode) {
        super(processingEnv, vectorClassName);
        this.envelopesByOpCode = envelopesByOpCode;
    }

    @Override
    protected void generate(JavaFileBuilder builder) {
        TypeMirror factoryType = getDeclaredType(IRequestVector.class);
        builder.addImport(factoryType);
        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(factoryType));
        generateInstanceField(builder);
        builder.println();
        generateGetFactoryMethod(builder);
        builder.endClass();
    }

    public void generateInstanceField(JavaFileBuilder builder) {
        builder.addVariable("instance", false);
        builder.iprintln("public static final " + getSimpleClassName() + " instance = new " + getSimpleClassName() + "();");
    }

    private void generateGetFactoryMethod(JavaFileBuilder builder) {
        builder.iprintln("@SuppressWarnings(\"OverlyLongMethod\")");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(IRequestFactory.class), "getFactory", Arrays.asList(
            new Parameter(getDeclaredType(OpCode.class), "opcode"),
            new Parameter(getTypeMirror(TypeKind.BYTE), "detail")
        ));
        // The switch key is chosen from one arbitrary envelope of the map, so all envelopes passed
        // in one call should be core or all extension. An empty map makes next() throw
        // NoSuchElementException.
        if (envelopesByOpCode.values().iterator().next().getRequest().isExtension()) {
            // Masking turns the signed detail byte into 0..255, e.g. byte -1 gives 255, the range
            // the cases cover.
            builder.iprintln("switch (detail & 0xFF)");
        } else {
            builder.iprintln("switch (opcode.ordinal())");
        }
        builder.beginBlock();
        // Cases are emitted in ascending key order from 0 to 255; a key outside that range gets no
        // case.
        for (int opcode = 0; opcode < 256; opcode++) {
            RequestEnvelopeElement envelope = envelopesByOpCode.get(opcode);
            if (envelope != null) {
                builder.iprintln("case " + opcode + ":");
                builder.incrementIndent();
                builder.addImport(envelope.getJavaType());
                CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
                // The generated code relies on each envelope class exposing a static factory
                // field.
                builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
                builder.decrementIndent();
            }
        }
        builder.iprintln("default:");
        builder.incrementIndent();
        builder.iprintln("return null;");
        builder.decrementIndent();
        builder.endBlock();
        builder.endMethod();
    }

}
