/*
 * Generates the source of a public final envelope class for one font-server request type during
 * annotation processing. The static generate builds an FSRequestElement from the annotated type,
 * computes the envelope class name and calls generate(). The generate(JavaFileBuilder) override
 * then writes the class. It prints the annotations and opens a class extending FSRequestEnvelope
 * parameterised by the request type. It then emits a static factory field, an optional static
 * getSize, static create, read and write methods, a constructor, an instance getSize and an
 * instance write method, in that order. The factory's readBody forwards to the static readBody
 * with an argument list chosen by the same flags used for emitStaticReadMethod.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.annotations.FontServerRequestEnvelope;
import com.meldavex.rx.fsprotocol.apt.element.FSRequestElement;
import com.meldavex.rx.fsprotocol.envelope.request.FSRequestEnvelope;
import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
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

/**
 * Generates the FS request envelope class using the JavaFileBuilder
 *
 */
public final class FSRequestEnvelopeGenerator extends FSEnvelopeGenerator {
    /**
     * The request model is kept with its own subtype so that request-specific flags can be queried
     * while the members are emitted.
     */
    private final FSRequestElement request;

    /**
     * Runs once for each annotated request type: it builds the element model, derives the envelope
     * class name from the element, and writes the file.
     */
    public static void generate(ProcessingEnvironment environment, @NotNull TypeElement element) {
        FSRequestElement request = FSRequestElement.create(environment, element);
        String envelopeClassName = getEnvelopeClassName(element);
        FSRequestEnvelopeGenerator generator = new FSRequestEnvelopeGenerator(environment, request, envelopeClassName);
        generator.generate();
    }

    private FSRequestEnvelopeGenerator(ProcessingEnvironment environment, FSRequestElement request, String envelopeClassName) {
        super(environment, request, "request", envelopeClassName);
        this.request = request;
    }

    @Override
    protected void generate(JavaFileBuilder builder) {
        // FSRequestEnvelope is resolved by name so that the generated class can extend it with the
        // request type as its type argument, as in extends FSRequestEnvelope<Q> for a request type
        // Q.
        TypeElement envelopeSuperType = environment.getElementUtils().getTypeElement(FSRequestEnvelope.class.getName());

        builder.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\"})");
        // Historical requests are marked with @Historical, and its import is added only in that
        // case.
        if (request.isHistorical()) {
            builder.addImport(getDeclaredType(Historical.class));
            builder.iprintln("@Historical");
        }
        // The annotation carries the request's class literal, for example
        // @FontServerRequestEnvelope(Q.class).
        builder.addImport(getDeclaredType(FontServerRequestEnvelope.class));
        builder.iprintln("@" + FontServerRequestEnvelope.class.getSimpleName() +
                "(" + getSimpleTypeName(request.getJavaType()) + ".class)");

        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(),
                getDeclaredType(envelopeSuperType, request.getJavaType()), null);
        
        emitRequestFactoryClass(builder);

        //Don't emit the getSize method if the request is a constant size.
        if (!request.isConstSize()) {
            builder.println();
            emitStaticGetSizeMethod(builder);
        }

        builder.println();
        emitStaticCreateMethod(builder);
        
        builder.println();
        // Detail is passed only when it is not constant, and length only when the request
        // references it; emitFactoryReadMethod repeats both tests so that its forwarding call uses
        // the same arguments.
        emitStaticReadMethod(builder, !request.isConstDetail(), request.isLengthReferenced());

        builder.println();
        emitStaticWriteMethod(builder);

        builder.println();
        emitConstructor(builder);

        builder.println();
        emitGetSizeMethod(builder);

        builder.println();
        // The reply generator has no instance write method; request envelopes get one after
        // getSize.
        emitWriteMethod(builder);

        builder.endClass();
    }

    /**
     * Emits public static final IRequestFactory<Q> factory as an anonymous class whose create
     * builds a new envelope and whose readBody delegates to the static readBody.
     */
    private void emitRequestFactoryClass(JavaFileBuilder builder) {
        DeclaredType factoryType = getDeclaredType(IRequestFactory.class);
        String simpleFactoryTypeName = Environment.getSimpleTypeName(factoryType);
        builder.addImport(factoryType);

        builder.addVariable("factory", false);
        builder.iprint("public static final " + simpleFactoryTypeName + "<" + request.getSimpleJavaTypeName() + "> factory = ");
        builder.println("new " + simpleFactoryTypeName + "<" + request.getSimpleJavaTypeName() + ">()");
        builder.beginBlock();

        emitFactoryCreateMethod(builder);
        builder.println();
        emitFactoryReadMethod(builder);

        // endBlock(true) closes the anonymous class body that opened after the new expression in
        // the field initializer.
        builder.endBlock(true);
    }


    /**
     * The generated create(long sequenceNumber, Q request) returns a new envelope built from both
     * arguments; the request type is imported so that it can be written by its simple name.
     */
    private void emitFactoryCreateMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC,
                getSimpleClassName(), "create",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(request.getJavaType(), "request")));
        builder.addImport(request.getJavaType());
        builder.iprintln("return new " + getSimpleClassName() + "(sequenceNumber, request);");
        builder.endMethod();
    }

    /**
     * The generated readBody always declares sequenceNumber, detail, length and buffer to keep one
     * factory signature, but forwards only the arguments the static readBody accepts. Example:
     * with non-constant detail and no length reference it prints return
     * Envelope.readBody(sequenceNumber, detail, buffer);
     */
    private void emitFactoryReadMethod(JavaFileBuilder builder) {
        List<Parameter> methodParams = new ArrayList<>();
        methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.BYTE), "detail"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "length"));
        methodParams.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));

        builder.beginMethod(JavaFileBuilder.PUBLIC,
                getSimpleClassName(), "readBody", methodParams);

        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".readBody(");
        List<CharSequence> parameters = new ArrayList<>();

        parameters.add("sequenceNumber");

        if (!request.isConstDetail()) {
            parameters.add("detail");
        }
        if (request.isLengthReferenced()) {
            parameters.add("length");
        }

        parameters.add("buffer");
        // The argument names are joined with commas; sequenceNumber always leads and buffer always
        // ends the list.
        builder.printList(parameters, ", ");

        builder.println(");");

        builder.endMethod();
    }

}
