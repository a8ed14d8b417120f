/*
 * Generates, during annotation processing, the source of an envelope class for one error type, and
 * that class extends XErrorEnvelope parameterized by the error type. The static entry point wraps
 * the TypeElement in an ErrorElement and derives the envelope class name. The instance then emits
 * each member through a JavaFileBuilder in a fixed order. The shared field lists come from the
 * ErrorElement: all fields drive reading, writing, decoding and encoding, while only non-static
 * fields become constructor arguments of the error object. A nested IErrorFactory constant
 * forwards to the generated static methods, so the factory and the static methods must keep
 * matching parameter lists.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.ErrorElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xserver.clientconnector.annotations.ErrorEnvelope;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;

public final class ErrorEnvelopeGenerator extends XEnvelopeGenerator {

    /**
     * Single entry point from the processor; the constructor is private, so every generator is
     * built here with the class name taken from the annotated error type.
     */
    public static void generate(final ProcessingEnvironment environment, final TypeElement error) {
        final ErrorElement errorElement = new ErrorElement(environment, error);
        final String className = getEnvelopeClassName(error);
        final ErrorEnvelopeGenerator generator = new ErrorEnvelopeGenerator(environment, errorElement, className);
        generator.generate();
    }

    /**
     * Model of the annotated error type; every emitted member reads its Java type, simple name,
     * historical flag and base body size from this.
     */
    private final ErrorElement error;
    /**
     * All fields in declaration order, including static ones; the read, write, decode and encode
     * emitters walk this list so the wire layout follows this order.
     */
    private final List<Field> fields;
    /**
     * Subset used for generated create parameters and error constructor arguments; static fields
     * never appear in either.
     */
    private final List<Field> nonStaticFields;

    private ErrorEnvelopeGenerator(final ProcessingEnvironment environment, final ErrorElement error, final String className) {
        super(environment, className);
        this.error = error;
        this.fields = error.getFields();
        this.nonStaticFields = error.getNonStaticFields();
    }

    @Override
    public void generate(final JavaFileBuilder file) {
        // The XErrorEnvelope element is looked up through the processing environment so the
        // superclass can be declared as a parameterized type over the concrete error class.
        final TypeElement envelopeSuperType = environment.getElementUtils().getTypeElement(XErrorEnvelope.class.getName());

        file.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\", " +
                "\"OverlyLongMethod\", \"UnusedParameters\", \"LocalVariableHidesMemberVariable\", \"UnnecessaryThis\"})");
        // The Historical marker is copied from the error element onto the envelope, and its import
        // is added only in that case.
        if(error.isHistorical()) {
            file.addImport(getDeclaredType(Historical.class));
            file.iprintln("@Historical");
        }
        file.addImport(getDeclaredType(ErrorEnvelope.class));
        // For an error type named FooError this prints @ErrorEnvelope(FooError.class), linking the
        // envelope back to the type it wraps.
        file.iprintln("@" + ErrorEnvelope.class.getSimpleName() + "(" + getSimpleTypeName(error.getJavaType()) + ".class)");
        file.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), getDeclaredType(envelopeSuperType, error.getJavaType()), null);

        // Members are emitted in the order the generated source lists them; the factory comes
        // first and refers to the static readBody and decode methods that are printed further
        // down.
        emitXErrorEnvelopeFactory(file);
        file.println();

        emitCreateMethod(file);
        file.println();

        emitStaticReadMethod(file);
        file.println();

        emitStaticWriteMethod(file);
        file.println();

        emitStaticDecodeMethod(file);
        file.println();

        emitStaticEncodeMethod(file);
        file.println();

        emitConstructor(file);
        file.println();

        emitWriteMethod(file);
        file.println();

        emitEncodeMethod(file);

        file.endClass();
    }

    /**
     * The factory is an anonymous class stored in a public static final field, so callers holding
     * only an IErrorFactory can create, read and decode this error type without naming the
     * envelope class.
     */
    private void emitXErrorEnvelopeFactory(final JavaFileBuilder file) {
        file.addImport(getDeclaredType(IErrorFactory.class));
        file.addImport(getDeclaredType(IExtensionMap.class));
        // Registers "factory" with the builder, which is presumably how later addVariable calls
        // avoid picking a clashing name.
        file.addVariable("factory", false);
        file.iprint("public static final IErrorFactory<" + error.getSimpleJavaTypeName() + "> factory = ");
        file.println("new IErrorFactory<" + error.getSimpleJavaTypeName() + ">()");
        file.beginBlock();

        emitFactoryCreateMethod(file);
        file.println();

        emitFactoryReadMethod(file);
        file.println();

        emitFactoryDecodeMethod(file);

        // The true argument presumably closes the anonymous class body so the field declaration
        // ends as a statement.
        file.endBlock(true);
    }

    /**
     * Only wraps an already built error object; unlike the static create, no field values are
     * passed in here.
     */
    private void emitFactoryCreateMethod(final JavaFileBuilder file) {
        file.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(),
                "create",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(error.getJavaType(), "error")));
        file.addImport(error.getJavaType());
        // Argument order is (error, serverIndex), matching the emitted constructor, even though
        // the method's own parameters list serverIndex first.
        file.iprintln("return new " + getSimpleClassName() + "(error, serverIndex);");
        file.endMethod();
    }

    private void emitFactoryReadMethod(final JavaFileBuilder file) {
        // The generated method is a one-line forward to the static readBody, and the suppression
        // is emitted above it.
        file.iprintln("@SuppressWarnings(\"UnnecessaryLocalVariable\")");
        file.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(),
                "readBody",
                Arrays.asList(
                        new Parameter(getDeclaredType(IExtensionMap.class), "extensionMap"),
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"),
                        new Parameter(getTypeMirror(TypeKind.INT), "errorCode"),
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(getDeclaredType(XByteBuffer.class), "buffer")));
        file.iprint("return ");
        file.print(getSimpleClassName());
        file.print(".readBody(");
        // These names must match the parameter names declared just above, because the call is
        // printed as plain text and nothing checks the two lists against each other.
        List<CharSequence> parameters = new ArrayList<CharSequence>();
        parameters.add("extensionMap");
        parameters.add("serverIndex");
        parameters.add("clientIndex");
        parameters.add("errorCode");
        parameters.add("sequenceNumber");
        parameters.add("buffer");
        file.printList(parameters, ", ");
        file.println(");");
        file.endMethod();
    }

    /**
     * Forwards to the static decode, passing the five parameters in their declared order; the
     * client index is not a parameter here because decode takes it from clientCache.
     */
    private void emitFactoryDecodeMethod(final JavaFileBuilder file) {
        file.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(),
                "decode",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(getTypeMirror(TypeKind.INT), "errorCode"),
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                        new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")));
        file.iprint("return ");
        file.print(getSimpleClassName());
        file.print(".decode(");
        List<CharSequence> parameters = new ArrayList<CharSequence>();
        parameters.add("serverIndex");
        parameters.add("errorCode");
        parameters.add("sequenceNumber");
        parameters.add("clientCache");
        parameters.add("buffer");
        file.printList(parameters, ", ");
        file.println(");");
        file.endMethod();
    }

    /**
     * Builds a factory method from plain values, e.g. non-static fields value and minorOpCode
     * yield create(serverIndex, clientIndex, errorCode, sequenceNumber, value, minorOpCode) and
     * new T(clientIndex, errorCode, sequenceNumber, value, minorOpCode).
     */
    private void emitCreateMethod(final JavaFileBuilder file) {
        final List<Parameter> methodParams = new ArrayList<Parameter>();
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "errorCode"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        for(Field field : nonStaticFields) {
            methodParams.add(new Parameter(field.getJavaType(), field.getName()));
        }

        file.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "create", methodParams);
        // serverIndex is kept out of the error's constructor arguments; it goes only to the
        // envelope.
        final List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        constructorParams.add("clientIndex");
        constructorParams.add("errorCode");
        constructorParams.add("sequenceNumber");
        for(Field field : nonStaticFields) {
            constructorParams.add(field.getName());
        }
        // The local's name is whatever the builder hands back, not a hard-coded "error", so it
        // cannot collide with a field parameter of that name.
        final CharSequence errorVarName = file.addVariable("error", true);
        file.iprint(error.getSimpleJavaTypeName());
        file.print(" ");
        file.print(errorVarName);
        file.print(" = new ");
        file.print(error.getSimpleJavaTypeName());
        file.print("(");
        file.printList(constructorParams, ", ");
        file.println(");");
        file.iprint();
        file.print("return new ");
        file.print(getSimpleClassName());
        file.print("(");
        file.print(errorVarName);
        file.print(", serverIndex");
        file.println(");");
        file.endMethod();
    }

    /**
     * Emits code that reads every field from the buffer into locals. The error type must have a
     * non-static field whose local is named majorOpCode, otherwise generation stops with an
     * IllegalStateException.
     */
    private void emitStaticReadMethod(final JavaFileBuilder file) {
        final CharSequence majorOpCode = "majorOpCode";
        final List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(getDeclaredType(IExtensionMap.class), "extensionMap"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "errorCode"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        file.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "readBody", parameters);

        final List<CharSequence> localFieldNames = new ArrayList<CharSequence>();
        for(Field field : fields) {
            // Each Field prints its own read statements and returns the local it declared, or null
            // when it declares none.
            final CharSequence localFieldName = field.emitReadFromBuffer(file, false);
            if(localFieldName != null && !field.isStatic()) {
                localFieldNames.add(localFieldName);
            }
        }

        // The opcode read from the wire is replaced in the generated code by
        // extensionMap.getOpCodeForProtocol(majorOpCode) before the error is constructed, so the
        // error receives the mapped value.
        if(localFieldNames.contains(majorOpCode)) {
            file.iprint();
            file.print(majorOpCode);
            file.print(" = extensionMap.getOpCodeForProtocol(");
            file.print(majorOpCode);
            file.println(");");

            if(!localFieldNames.isEmpty()) {
                file.println();
            }
            file.iprint();
            file.print(error.getSimpleJavaTypeName());
            final CharSequence errorVarName = file.addVariable("error", true);
            file.print(" ");
            file.print(errorVarName);
            file.print(" = new ");
            file.print(error.getSimpleJavaTypeName());
            file.print("(");
            final List<CharSequence> constructorParams = new ArrayList<CharSequence>();
            constructorParams.add("clientIndex");
            constructorParams.add("errorCode");
            constructorParams.add("sequenceNumber");
            // Locals follow the field order, so the error class must declare a constructor taking
            // clientIndex, errorCode, sequenceNumber and then its non-static fields in that same
            // order.
            constructorParams.addAll(localFieldNames);
            file.printList(constructorParams, ", ");
            file.println(");");

            file.iprint();
            file.print("return new ");
            file.print(getSimpleClassName());
            file.print("(");
            file.print(errorVarName);
            file.print(", serverIndex");
            file.println(");");
            file.endMethod();
        } else {
            throw new IllegalStateException("A local field '" + majorOpCode + "' was not generated as expected");
        }
    }

    /**
     * Mirror of readBody: every field, static ones included, writes itself from "error." plus its
     * name, in the same order that readBody reads them.
     */
    private void emitStaticWriteMethod(final JavaFileBuilder file) {
        file.beginMethod(JavaFileBuilder.PUBLIC_STATIC,
                getTypeMirror(TypeKind.VOID),
                "writeBody",
                Arrays.asList(
                        new Parameter(error.getJavaType(), "error"),
                        new Parameter(getDeclaredType(XByteBuffer.class), "buffer")));
        for(Field field : fields) {
            field.emitWriteToBuffer(file, "error.");
        }
        file.endMethod();
    }

    /**
     * Decode path for the compressed stream. Each field may consult clientCache.responseCache
     * during decoding, and "null" is passed as the other cache argument.
     */
    private void emitStaticDecodeMethod(final JavaFileBuilder file) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "errorCode"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        parameters.add(new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"));
        parameters.add(new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer"));
        file.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "decode", parameters);

        final List<CharSequence> localFieldNames = new ArrayList<CharSequence>();
        // Every local a non-static field returns is passed to the constructor, in field order;
        // static fields are still decoded but not passed on.
        for(Field field : fields) {
            final CharSequence localFieldName = field.emitDecode(file, "clientCache.responseCache", "null");
            if(localFieldName != null && !field.isStatic()) {
                localFieldNames.add(localFieldName);
            }
        }

        if(!localFieldNames.isEmpty()) {
            file.println();
        }
        file.iprint();
        file.print(error.getSimpleJavaTypeName());
        final CharSequence errorVarName = file.addVariable("error", true);
        file.print(" ");
        file.print(errorVarName);
        file.print(" = new ");
        file.print(error.getSimpleJavaTypeName());
        file.print("(");
        final List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        // The client index comes from the forwarder client state instead of a parameter, unlike
        // readBody, which receives clientIndex directly.
        constructorParams.add("clientCache.index");
        constructorParams.add("errorCode");
        constructorParams.add("sequenceNumber");
        constructorParams.addAll(localFieldNames);
        file.printList(constructorParams, ", ");
        file.println(");");

        file.iprint();
        file.print("return new ");
        file.print(getSimpleClassName());
        file.print("(");
        file.print(errorVarName);
        file.print(", serverIndex");
        file.println(");");

        file.endMethod();
    }

    /**
     * Encode counterpart of decode, using the same cache expressions and field order so each
     * field's encoding lines up with its decoding.
     */
    private void emitStaticEncodeMethod(final JavaFileBuilder file) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(error.getJavaType(), "error"));
        parameters.add(new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"));
        parameters.add(new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer"));
        file.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "encode", parameters);

        for(Field field : fields) {
            field.emitEncode(file, "error.", "clientCache.responseCache", "null");
        }

        file.endMethod();
    }

    /**
     * The generated constructor only forwards (error, serverIndex) to XErrorEnvelope.
     */
    private void emitConstructor(final JavaFileBuilder file) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(error.getJavaType(), "error"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));

        file.beginConstructor(JavaFileBuilder.PUBLIC, parameters);
        file.iprint();
        file.print("super(");
        // The super call is built from the parameter list itself, so adding a parameter above also
        // adds it to the super call in the same position.
        final List<CharSequence> parameterList = new ArrayList<CharSequence>(parameters.size());
        for(Parameter parameter : parameters) {
            parameterList.add(parameter.name);
        }
        file.printList(parameterList, ", ");
        file.println(");" );
        file.endConstructor();
    }

    /**
     * Instance writeBody reserves the body's base size in one call, e.g. a base size of 28 prints
     * output.need(28). It then delegates to the static writeBody on the returned XByteBuffer.
     */
    private void emitWriteMethod(final JavaFileBuilder file) {
        file.beginMethod(JavaFileBuilder.PUBLIC,
                getTypeMirror(TypeKind.VOID),
                "writeBody",
                Arrays.asList(
                        new Parameter(getDeclaredType(OutputBuffer.class, getDeclaredType(XByteBuffer.class)), "output")));
        file.iprintln("XByteBuffer buffer = output.need(" + error.getBodyBaseSize() + ");");
        // No local named response is declared in this method, so that name must resolve to a
        // member the generated class can reach.
        file.iprintln(getSimpleClassName() + ".writeBody(response, buffer);");
        file.endMethod();
    }

    /**
     * The requestCache parameter is accepted but not forwarded; only response, clientCache and
     * buffer reach the static encode.
     */
    private void emitEncodeMethod(final JavaFileBuilder file) {
        file.beginMethod(JavaFileBuilder.PUBLIC,
                getTypeMirror(TypeKind.VOID),
                "encode",
                Arrays.asList(
                        new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                        new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                        new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")));
        file.iprintln(getSimpleClassName() + ".encode(response, clientCache, buffer);");
        file.endMethod();
    }

    /**
     * Required by XEnvelopeGenerator; this generator has no field-set variant, so reaching it is
     * treated as an error.
     */
    @Override
    protected ClassGenerator getFieldSetGenerator(final String qualifiedClassName,
                                                  final List<String> fieldNames,
                                                  final String qualifiedEnvelopeClassname) {
        throw new RuntimeException("Error envelopes do not generate field sets");
    }
}
