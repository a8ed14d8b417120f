/*
 * Generates one reply vector class for each opcode enum, mapping an opcode ordinal to the static
 * factory field of the matching reply envelope. The static generate collects the non-historical
 * envelopes by opcode ordinal, or by minor opcode ordinal for extension replies, derives the
 * vector class name from the enum's simple name and runs the generator. generate(JavaFileBuilder)
 * then writes a final class implementing IReplyVector. That class has a shared instance field and
 * a getFactory method whose switch holds one case for each stored ordinal from 0 to 255 and
 * returns null for any other value.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.apt.element.FSReplyElement;
import com.meldavex.rx.fsprotocol.apt.element.FSReplyEnvelopeElement;
import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.factory.reply.IReplyVector;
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
import javax.lang.model.type.TypeMirror;

import org.jetbrains.annotations.NotNull;

/**
 * Generates the reply vector classes for this environment.
 *
 */
public final class FSReplyVectorGenerator extends ClassGenerator {

    @NotNull
    private static final String VECTOR_CLASS_PACKAGE = "com.meldavex.rx.fsprotocol.factory.reply";
    private static final String VECTOR_CLASS_SUFFIX = "ReplyVector";
    /**
     * Maps an opcode or minor opcode ordinal to its envelope; it is filled once in the static
     * generate and read only when the getFactory switch cases are emitted.
     */
    private final Map<Integer, FSReplyEnvelopeElement> envelopesByOpCode;

    /**
     * Only the simple name of opcodeEnum is used here; envelopes may include historical entries,
     * and the loop below drops them.
     */
    public static void generate(ProcessingEnvironment environment, Class<? extends Enum> opcodeEnum, List<FSReplyEnvelopeElement> envelopes) {
        //Sort envelopes in a map using the opcode as the key
        Map<Integer, FSReplyEnvelopeElement> envelopesByOpCode = new HashMap<>();
        for (FSReplyEnvelopeElement envelope : envelopes) {
            FSReplyElement reply = envelope.getReply();

            //Don't generate an envelope for historical replies
            if (reply.isHistorical()) {
                continue;
            }

            if (!reply.isExtension()) {
                // HashMap.put replaces the value for a repeated key, so if two envelopes share an
                // ordinal, the later one in the list keeps the slot.
                envelopesByOpCode.put(reply.getOpCode().ordinal(), envelope);
            } else {
                //Extension replies use the minor opcode as the key
                envelopesByOpCode.put(reply.getMinorOpCode().ordinal(), envelope);
            }
        }

        //Using OpCode, from the enum, append "ReplyVector" to get the vector class name
        //FSOpCode is a special case which gets named "CoreReplyVector"
        String simpleVectorClassName;
        // Naming examples: FSOpCode becomes CoreReplyVector, FooOpCode becomes FooReplyVector and
        // FooOpcode becomes FooReplyVector; replace changes every occurrence of the suffix, not
        // only the last one. Any other name throws IllegalArgumentException before any file is
        // written.
        if(opcodeEnum.getSimpleName().equals("FSOpCode")) {
            simpleVectorClassName = "CoreReplyVector";
        } else if (opcodeEnum.getSimpleName().endsWith("OpCode"))  {
            simpleVectorClassName = opcodeEnum.getSimpleName().replace("OpCode", "ReplyVector");
        } else if (opcodeEnum.getSimpleName().endsWith("Opcode")) {
            simpleVectorClassName = opcodeEnum.getSimpleName().replace("Opcode", "ReplyVector");
        } else {
            throw new IllegalArgumentException("FSOpCode class does not end with OpCode: " + opcodeEnum.getSimpleName());
        }
        String vectorClassName = VECTOR_CLASS_PACKAGE + "." + simpleVectorClassName;

        FSReplyVectorGenerator generator = new FSReplyVectorGenerator(environment, vectorClassName, envelopesByOpCode);
        generator.generate();
    }

    /**
     * The constructor is private, so a vector generator can only be made through the static
     * generate, after the map has been built.
     */
    private FSReplyVectorGenerator(ProcessingEnvironment processingEnv, String vectorClassName, Map<Integer, FSReplyEnvelopeElement> envelopesByOpCode) {
        super(processingEnv, vectorClassName);
        this.envelopesByOpCode = envelopesByOpCode;
    }

    @Override
    protected void generate(JavaFileBuilder builder) {
        TypeMirror factoryType = getDeclaredType(IReplyVector.class);
        builder.addImport(factoryType);

        // No superclass is given, and IReplyVector is the only interface the generated class
        // implements.
        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), null, Collections.singletonList(factoryType));

        generateInstanceField(builder);
        builder.println();
        generateGetFactoryMethod(builder);

        builder.endClass();
    }

    /**
     * Emits the single public static final instance that callers use in place of constructing the
     * vector class themselves.
     */
    public void generateInstanceField(JavaFileBuilder builder) {
        builder.addVariable("instance", false);
        builder.iprintln("public static final " + getSimpleClassName() + " instance = new " +
                getSimpleClassName() + "();");
    }

    /**
     * Emits getFactory(FSOpCode majorOpCode, Enum minorOpCode), which returns the matching
     * envelope's IReplyFactory or null.
     */
    private void generateGetFactoryMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(IReplyFactory.class),
                "getFactory", Arrays.asList(
                        new Parameter(getDeclaredType(FSOpCode.class), "majorOpCode"),
                        new Parameter(getDeclaredType(Enum.class),"minorOpCode")
                ));

        // The first map value decides the switch key for the whole method. The map must therefore
        // be non-empty, because next() on an empty iterator throws NoSuchElementException, and it
        // is expected to hold only extension replies or only core replies.
        if(envelopesByOpCode.values().iterator().next().getReply().isExtension()) {
            // A null minorOpCode is turned into -1, which matches no case and so falls through to
            // default, returning null.
            builder.iprintln("switch (minorOpCode != null ? minorOpCode.ordinal() : -1)");
        } else {
            builder.iprintln("switch (majorOpCode.ordinal())");
        }
        builder.beginBlock();

        // Walking the ordinals from 0 to 255 emits the cases in ascending order whatever the
        // HashMap order is; a key outside that range gets no case.
        for (int opcode = 0; opcode < 256; opcode++) {
            FSReplyEnvelopeElement envelope = envelopesByOpCode.get(opcode);
            if (envelope == null) {
                continue;
            }

            builder.iprintln("case " + opcode + ":");
            builder.incrementIndent();

            // Each case imports its envelope and returns its static factory field, for example
            // case 3: return SomeEnvelope.factory;
            builder.addImport(envelope.getJavaType());
            CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
            builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
            builder.decrementIndent();
        }

        // Any ordinal without an envelope returns null, so callers of getFactory have to handle a
        // missing factory.
        builder.iprintln("default:");
        builder.incrementIndent();

        builder.iprintln("return null;");
        builder.decrementIndent();

        builder.endBlock();
        builder.endMethod();
    }

}
