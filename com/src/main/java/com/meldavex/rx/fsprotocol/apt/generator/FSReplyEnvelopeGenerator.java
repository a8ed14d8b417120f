/*
 * Generates the source of a public final envelope class for one font-server reply type during
 * annotation processing. The static generate builds an FSReplyElement from the annotated type,
 * computes the envelope class name and calls generate(). The generate(JavaFileBuilder) override
 * writes the class body. It prints the annotations, opens a class extending FSReplyEnvelope
 * parameterised by the reply type, and emits members in a fixed order: a static factory field, an
 * optional static getSize, static create, read and write methods, a constructor and an instance
 * getSize. The factory's readBody forwards to the static readBody, and it picks its arguments with
 * the same two flags that are passed to emitStaticReadMethod.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.fsprotocol.annotations.FontServerReplyEnvelope;
import com.meldavex.rx.fsprotocol.apt.element.FSReplyElement;
import com.meldavex.rx.fsprotocol.envelope.reply.FSReplyEnvelope;
import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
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
 * Generates the boilerplate code for a FontServer reply envelope.
 *
 */
public final class FSReplyEnvelopeGenerator extends FSEnvelopeGenerator {
    /**
     * The reply model is kept here with its own subtype so the emit methods can ask for
     * reply-specific flags such as isHistorical, isConstSize, isConstDetail and
     * isLengthReferenced.
     */
    private final FSReplyElement reply;

    /**
     * Runs once for each annotated reply type: it builds the element model, takes the envelope
     * class name from the element, and then generates the file.
     */
    public static void generate(ProcessingEnvironment environment, @NotNull TypeElement element) {
        FSReplyElement reply = FSReplyElement.create(environment, element);
        String envelopeClassName = getEnvelopeClassName(element);
        FSReplyEnvelopeGenerator generator = new FSReplyEnvelopeGenerator(environment, reply, envelopeClassName);
        generator.generate();
    }

    private FSReplyEnvelopeGenerator(ProcessingEnvironment environment, FSReplyElement reply, String envelopeClassName) {
        super(environment, reply, "response", envelopeClassName);
        this.reply = reply;
    }

    @Override
    protected void generate(JavaFileBuilder builder) {
        // FSReplyEnvelope is looked up by name so that the emitted class can extend it with the
        // reply type as its type argument, as in extends FSReplyEnvelope<R> for a reply type R.
        TypeElement envelopeSuperType = environment.getElementUtils().getTypeElement(FSReplyEnvelope.class.getName());

        builder.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\"})");
        // The Historical import is added only when the marker annotation is actually printed, so
        // non-historical envelopes carry no unused import.
        if (reply.isHistorical()) {
            builder.addImport(getDeclaredType(Historical.class));
            builder.iprintln("@Historical");
        }
        // The annotation names the reply's class literal, for example
        // @FontServerReplyEnvelope(R.class), which links the generated envelope back to its reply
        // type.
        builder.addImport(getDeclaredType(FontServerReplyEnvelope.class));
        builder.iprintln("@" + FontServerReplyEnvelope.class.getSimpleName() +
                "(" + getSimpleTypeName(reply.getJavaType()) + ".class)");

        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(),
                getDeclaredType(envelopeSuperType, reply.getJavaType()), null);

        emitReplyFactoryClass(builder);

        //Don't emit the getSize method if the reply is a constant size.
        if (!reply.isConstSize()) {
            builder.println();
            emitStaticGetSizeMethod(builder);
        }

        builder.println();
        emitStaticCreateMethod(builder);
        
        builder.println();
        // Detail is passed through only when it is not constant, and length only when the reply
        // references it; emitFactoryReadMethod applies these same two tests when it builds its
        // forwarding call.
        emitStaticReadMethod(builder, !reply.isConstDetail(), reply.isLengthReferenced());

        builder.println();
        emitStaticWriteMethod(builder);

        builder.println();
        emitConstructor(builder);

        builder.println();
        emitGetSizeMethod(builder);

        // The class closes after the instance getSize; the request generator also emits an
        // instance write method at this point, but the reply generator does not.
        builder.endClass();
    }

    /**
     * Emits public static final IReplyFactory<R> factory as an anonymous class whose create and
     * readBody methods delegate to this envelope's constructor and to its static readBody.
     */
    private void emitReplyFactoryClass(JavaFileBuilder builder) {
        DeclaredType factoryType = getDeclaredType(IReplyFactory.class);
        String simpleFactoryTypeName = Environment.getSimpleTypeName(factoryType);
        builder.addImport(factoryType);

        builder.addVariable("factory", false);
        builder.iprint("public static final " + simpleFactoryTypeName + "<" + reply.getSimpleJavaTypeName() + "> factory = ");
        builder.println("new " + simpleFactoryTypeName + "<" + reply.getSimpleJavaTypeName() + ">()");
        builder.beginBlock();
        emitFactoryCreateMethod(builder);
        builder.println();
        emitFactoryReadMethod(builder);

        // endBlock(true) closes the anonymous class body that was opened right after the new
        // expression.
        builder.endBlock(true);
    }

    /**
     * The generated create(long sequenceNumber, R reply) returns a new envelope built from both
     * arguments; the reply type is imported so that the parameter can be written by its simple
     * name.
     */
    private void emitFactoryCreateMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC,
                getSimpleClassName(), "create",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(reply.getJavaType(), "reply")));
        builder.addImport(reply.getJavaType());
        builder.iprintln("return new " + getSimpleClassName() + "(sequenceNumber, reply);");
        builder.endMethod();
    }

    /**
     * The generated readBody always declares all four parameters so that it keeps one factory
     * signature, but it forwards only the arguments the static readBody takes. Example: with
     * constant detail and a referenced length it prints return Envelope.readBody(sequenceNumber,
     * length, buffer);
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

        if (!reply.isConstDetail()) {
            parameters.add("detail");
        }
        
        if (reply.isLengthReferenced()) {
            parameters.add("length");
        }

        parameters.add("buffer");

        // The chosen names are joined with commas; sequenceNumber always comes first and buffer
        // always comes last, whatever the two flags are.
        builder.printList(parameters, ", ");

        builder.println(");");

        builder.endMethod();
    }

}
