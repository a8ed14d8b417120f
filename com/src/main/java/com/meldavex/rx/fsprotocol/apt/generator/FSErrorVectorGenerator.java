/*
 * Generates one ErrorVector class that maps an FSErrorCode to the factory of its generated error
 * envelope. The static generate indexes the given envelopes by error code ordinal, leaving out
 * historical errors, and runs the inherited generate flow. That flow calls
 * generate(JavaFileBuilder), which writes a class implementing IErrorVector with a shared instance
 * field and a getFactory method built as a single switch over the ordinal.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.apt.element.FSErrorElement;
import com.meldavex.rx.fsprotocol.apt.element.FSErrorEnvelopeElement;
import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.factory.error.IErrorVector;
import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;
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

public final class FSErrorVectorGenerator extends ClassGenerator {

    /**
     * Fully qualified name handed to ClassGenerator for the generated vector class.
     */
    @NotNull
    private static final String VECTOR_CLASS = "com.meldavex.rx.fsprotocol.factory.error.ErrorVector";
    /**
     * Keys are FSErrorCode ordinals; each value supplies the envelope type whose factory field a
     * switch case returns.
     */
    private final Map<Integer, FSErrorEnvelopeElement> envelopesByErrorCode;

    public static void generate(ProcessingEnvironment environment, List<FSErrorEnvelopeElement> envelopes) {
        Map<Integer, FSErrorEnvelopeElement> envelopesByErrorCode = new HashMap<Integer, FSErrorEnvelopeElement>();
        for (FSErrorEnvelopeElement envelope : envelopes) {
            FSErrorElement error = envelope.getError();
            // Historical errors get no entry, so getFactory falls to the default branch and
            // returns null for them. When two envelopes share an ordinal, the later one in the
            // list replaces the earlier.
            if (!error.isHistorical()) {
                envelopesByErrorCode.put(error.getErrorCode().ordinal(), envelope);
            }
        }
        FSErrorVectorGenerator generator = new FSErrorVectorGenerator(environment, envelopesByErrorCode);
        generator.generate();
    }

    private FSErrorVectorGenerator(ProcessingEnvironment processingEnv, final Map<Integer, FSErrorEnvelopeElement> envelopesByErrorCode) {
        super(processingEnv, VECTOR_CLASS);
        this.envelopesByErrorCode = envelopesByErrorCode;
    }

    @Override
    final protected void generate(JavaFileBuilder builder) {
        // Start building the vector class
        TypeMirror factoryType = getDeclaredType(IErrorVector.class);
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
        // The emitted field holds one new instance of the generated class itself, so callers reach
        // the vector without calling a constructor.
        builder.iprintln("public static final "+getSimpleClassName()+" instance = new "+getSimpleClassName()+"();");
    }

    private void generateGetFactoryMethod(JavaFileBuilder builder) {
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            getDeclaredType(IErrorFactory.class),
            "getFactory",
            Arrays.asList(
                new Parameter(getDeclaredType(FSErrorCode.class), "errorCode")
            )
        );

        builder.iprintln("switch (errorCode.ordinal())");
        builder.beginBlock();

        // Walks ordinals 0 through 255 in ascending order, so cases come out sorted and any
        // ordinal without an envelope is skipped; a key at 256 or above would get no case. For
        // envelopes at ordinals 1 and 4 it prints case 1 and case 4, each returning that envelope
        // class's factory.
        for (int errorCode = 0; errorCode < 0x100; errorCode++) {
            FSErrorEnvelopeElement envelope = envelopesByErrorCode.get(errorCode);
            if (envelope != null) {
                builder.iprintln("case "+errorCode+":");
                builder.incrementIndent();
                builder.addImport(envelope.getJavaType());
                CharSequence simpleEnvelopeTypeName = getSimpleTypeName(envelope.getJavaType());
                builder.iprintln("return " + simpleEnvelopeTypeName + ".factory;");
                builder.decrementIndent();
            }
        }

        // Every ordinal without a case, historical codes included, yields null, so callers of
        // getFactory must handle a null result.
        builder.iprintln("default:");
        builder.incrementIndent();
        builder.iprintln("return null;");
        builder.decrementIndent();

        builder.endBlock();
        builder.endMethod();
    }
}
