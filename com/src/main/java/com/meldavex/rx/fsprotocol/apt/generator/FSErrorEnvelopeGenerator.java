/*
 * Generates, during annotation processing, the source of one public final error envelope class for
 * an annotated error type, extending FSErrorEnvelope parameterised by that error type. The static
 * generate entry builds an FSErrorElement from the element, derives the envelope class name and
 * runs the inherited generate flow, which calls back into generate(JavaFileBuilder). That method
 * writes the class annotations, opens the class, then emits a nested factory field and the static
 * and instance members produced by FSEnvelopeGenerator helpers. The error element's flags
 * (historical, constant size, length referenced) decide which parts appear.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.annotations.FontServerErrorEnvelope;
import com.meldavex.rx.fsprotocol.apt.element.FSErrorElement;
import com.meldavex.rx.fsprotocol.envelope.error.FSErrorEnvelope;
import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;

import org.jetbrains.annotations.NotNull;

public final class FSErrorEnvelopeGenerator extends FSEnvelopeGenerator {

    /**
     * The same element passed to the superclass constructor, read here for the historical, size
     * and length flags and for the error's Java type.
     */
    private final FSErrorElement error;

    /**
     * Entry point for each annotated error type, which must not be null. It builds the model,
     * names the envelope and writes the output in one call, so no generator state is shared
     * between elements.
     */
    public static void generate(ProcessingEnvironment environment, @NotNull TypeElement element) {
        FSErrorElement error = FSErrorElement.create(environment, element);
        String envelopeClassName = getEnvelopeClassName(element);
        FSErrorEnvelopeGenerator generator = new FSErrorEnvelopeGenerator(environment, error, envelopeClassName);
        generator.generate();
    }

    private FSErrorEnvelopeGenerator(ProcessingEnvironment environment, FSErrorElement error, String envelopeClassName) {
        super(environment, error, "response", envelopeClassName);
        this.error = error;
    }

    @Override
    final protected void generate(JavaFileBuilder builder) {
        TypeElement envelopeSuperType = environment.getElementUtils().getTypeElement(FSErrorEnvelope.class.getName());

        // Generate the envelope class declaration
        builder.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\"})");
        // The Historical import is added only when the marker is printed, so non-historical
        // envelopes carry no extra import.
        if (error.isHistorical()) {
            builder.addImport(getDeclaredType(Historical.class));
            builder.iprintln("@Historical");
        }
        builder.addImport(getDeclaredType(FontServerErrorEnvelope.class));
        // Links the envelope back to its error class; for an error type Foo this prints
        // @FontServerErrorEnvelope(Foo.class).
        builder.iprintln("@"+FontServerErrorEnvelope.class.getSimpleName()+"("+getSimpleTypeName(error.getJavaType())+".class)");
        // The superclass is FSErrorEnvelope with the error type as its type argument, and null
        // means no interfaces are listed.
        builder.beginClass(
            JavaFileBuilder.PUBLIC_FINAL,
            getSimpleClassName(),
            getDeclaredType(envelopeSuperType, error.getJavaType()),
            null
        );

        // Generate the factory class declaration
        emitErrorFactoryClass(builder);

        // Generate the static getSize() method
        if (!error.isConstSize()) {
            // Constant-size errors get no static getSize; the blank separator line is printed only
            // alongside the method, so spacing stays even.
            builder.println();
            emitStaticGetSizeMethod(builder);
        }

        // Generate the static create method
        builder.println();
        emitStaticCreateMethod(builder);

        // Generate the static readBody method
        builder.println();
        // The length-referenced flag shapes the static readBody signature; emitFactoryReadMethod
        // tests the same flag, so its forwarding call passes length exactly when this signature
        // expects it.
        emitStaticReadMethod(builder, false, error.isLengthReferenced());

        // Generate the static write method
        builder.println();
        emitStaticWriteMethod(builder);

        // Generate the constructor
        builder.println();
        emitConstructor(builder);

        // Generate the getSize() method
        builder.println();
        emitGetSizeMethod(builder);

        // End class declaration
        builder.endClass();
    }

    /**
     * Emits a public static final factory field whose initialiser is an anonymous IErrorFactory
     * subclass typed to the error, holding create and readBody overrides. endBlock is passed true
     * here because the closing brace ends a field initialiser, not a plain block.
     */
    private void emitErrorFactoryClass(JavaFileBuilder builder) {
        DeclaredType factoryType = getDeclaredType(IErrorFactory.class);
        String simpleFactoryTypeName = Environment.getSimpleTypeName(factoryType);
        builder.addImport(factoryType);
        builder.addVariable("factory", false);
        builder.iprint("public static final "+simpleFactoryTypeName+"<"+error.getSimpleJavaTypeName()+"> factory = ");
        builder.println("new "+simpleFactoryTypeName+"<"+error.getSimpleJavaTypeName()+">()");
        builder.beginBlock();

        emitFactoryCreateMethod(builder);

        // Write the readBody method override
        builder.println();
        emitFactoryReadMethod(builder);

        // End class declaration
        builder.endBlock(true);
    }

    /**
     * The emitted create takes a long sequence number and the error and relies on the envelope
     * having a (sequenceNumber, error) constructor.
     */
    private void emitFactoryCreateMethod(JavaFileBuilder builder) {
        builder.beginMethod(
        	JavaFileBuilder.PUBLIC,
        	getSimpleClassName(),
        	"create",
        	Arrays.asList(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"), new Parameter(error.getJavaType(), "error"))
        );
        builder.addImport(error.getJavaType());
        builder.iprintln("return new " + getSimpleClassName() + "(sequenceNumber, error);");
        builder.endMethod();
    }

    /**
     * The emitted readBody always declares sequenceNumber, length and buffer, since the factory's
     * override has a fixed shape, but forwards length only when the error references it. With the
     * flag off the body prints readBody(sequenceNumber, buffer); with it on,
     * readBody(sequenceNumber, length, buffer).
     */
    private void emitFactoryReadMethod(JavaFileBuilder builder) {
        List<Parameter> methodParams = new ArrayList<Parameter>();
        methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "length"));
        methodParams.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        builder.beginMethod(
            JavaFileBuilder.PUBLIC,
            getSimpleClassName(),
            "readBody",
            methodParams
        );
        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".readBody(");
        List<CharSequence> parameters = new ArrayList<CharSequence>();
        parameters.add("sequenceNumber");
        if (error.isLengthReferenced()) {
            parameters.add("length");
        }
        parameters.add("buffer");
        builder.printList(parameters, ", ");
        builder.println(");");
        builder.endMethod();
    }
}
