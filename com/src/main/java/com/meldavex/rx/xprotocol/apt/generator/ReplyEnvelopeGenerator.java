/*
 * For one annotated reply type, writes an envelope class that extends XReplyEnvelope for that
 * reply. The class holds a static anonymous IReplyFactory named factory, which forwards to the
 * static create, readBody and decode. Static getSize, writeBody and encode work on a reply plus
 * its serialized byte arrays. The instance getSize, writeBody and encode fetch those arrays once
 * through getters and pass them to the static methods. Every path walks the fields in declaration
 * order and uses each field's own emit methods, so reads and writes agree on the layout. Field-set
 * classes come from getFieldSetGenerator.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.ReplyElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.field.SerializeField;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

/**
 * Generates the envelope class for one reply type. Every emitted create, readBody and decode
 * builds the reply with the same argument order: client index, sequence number, then the
 * non-static field values. That order must match the reply's constructor.
 */
public final class ReplyEnvelopeGenerator extends XEnvelopeGenerator {
    /**
     * Source of the opcodes, size flags and field lists; the lists below are taken from it once,
     * in the constructor.
     */
    private final ReplyElement reply;

    /**
     * fields includes static fields and is walked for every read, write, decode and encode.
     * nonStaticFields sets the parameters and constructor arguments of the static create.
     */
    private final List<Field> fields;
    private final List<Field> nonStaticFields;
    /**
     * serializedFields supplies the byte[] parameter names, through getSerializedName, for the
     * static getSize and encode. serializedFieldNames orders the byte[] arguments everywhere else.
     */
    private final List<SerializeField> serializedFields;
    private final List<String> serializedFieldNames;

    /**
     * Entry point per annotated reply type: wraps the element and emits a class under the derived
     * envelope name.
     */
    public static void generate(ProcessingEnvironment environment, TypeElement reply) {
        ReplyElement replyElement = new ReplyElement(environment, reply);
        String className = getEnvelopeClassName(reply);

        ReplyEnvelopeGenerator replyGenerator = new ReplyEnvelopeGenerator(environment, replyElement, className);

        replyGenerator.generate();
    }

    ReplyEnvelopeGenerator(ProcessingEnvironment environment, ReplyElement reply, String className) {
        super(environment, className);

        this.reply = reply;

        fields = reply.getFields();

        nonStaticFields = reply.getNonStaticFields();

        serializedFields = reply.getFields(SerializeField.class);

        // Sets the order of the byte-array arguments in the static getSize, writeBody, encode and
        // the deserialization constructor.
        serializedFieldNames = getSerializedFieldNames(reply);
    }

    @Override
    public void generate(JavaFileBuilder builder) {
        // Looked up by name so getDeclaredType can parameterize it with the reply type, making the
        // superclass XReplyEnvelope of that reply.
        TypeElement envelopeSuperType =
            environment.getElementUtils().getTypeElement(XReplyEnvelope.class.getName());

        // Printed before the class header, so these suppressions apply to the whole emitted class.
        builder.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\", " +
            "\"OverlyLongMethod\", \"UnusedParameters\", \"LocalVariableHidesMemberVariable\", " +
            "\"UnnecessaryThis\"})");

        // A historical reply also gets the @Historical marker on its envelope.
        if (reply.isHistorical()) {
            builder.addImport(getDeclaredType(Historical.class));
            builder.iprintln("@Historical");
        }

        builder.addImport(getDeclaredType(ReplyEnvelope.class));
        // For example, a reply type named FooReply gives @ReplyEnvelope(FooReply.class).
        builder.iprintln("@" + ReplyEnvelope.class.getSimpleName() +
                "(" + getSimpleTypeName(reply.getJavaType()) + ".class)");

        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(),
                getDeclaredType(envelopeSuperType, reply.getJavaType()), null);

        // The reply vectors return "<Envelope>.factory", so the field keeps that name.
        emitReplyFactory(builder);

        emitSerializedObjectVariables(builder, serializedFields);

        // The static getSize is only needed when the size varies.
        if (!reply.isConstSize()) {
            // The instance getSize and writeBody call this static method only in their
            // variable-size branches.
            builder.println();
            emitStaticGetSizeMethod(builder);
        }

        builder.println();
        // The instance methods emitted later call the static ones by name, which Java allows
        // whatever their order in the file.
        emitCreateMethod(builder);

        builder.println();
        emitStaticReadMethod(builder);

        builder.println();
        emitStaticWriteMethod(builder);

        builder.println();
        emitStaticDecodeMethod(builder);

        builder.println();
        emitStaticEncodeMethod(builder);

        builder.println();
        emitConstructor(builder);

        builder.println();
        emitGetSizeMethod(builder);

        builder.println();
        emitWriteMethod(builder);

        builder.println();
        emitEncodeMethod(builder);

        // getFieldSets is emitted only when the reply declares field sets, with ResponseFieldSet
        // as the element type.
        if (!reply.getFieldSets().isEmpty()) {
            builder.println();
            emitGetFieldSetsMethod(builder, reply.getFieldSets(), ResponseFieldSet.class);
        }

        // Uses the same name, response, that emitGetSizeMethod, emitWriteMethod and
        // emitEncodeMethod use to reach the wrapped reply.
        emitSerializedFieldGetters(builder, serializedFields, "response");

        emitFieldSetClasses(builder, reply.getFieldSets());

        builder.endClass();
    }

    private void emitReplyFactory(JavaFileBuilder builder) {
        builder.addImport(getDeclaredType(IReplyFactory.class));

        builder.addVariable("factory", false);
        // The anonymous class is typed by the reply, for example IReplyFactory<FooReply>.
        builder.iprint("public static final IReplyFactory<" + reply.getSimpleJavaTypeName() + "> factory = ");
        builder.println("new IReplyFactory<" + reply.getSimpleJavaTypeName() + ">()");
        builder.beginBlock();

        emitFactoryGetMajorOpCodeMethod(builder);

        builder.println();
        emitFactoryGetMinorOpCodeMethod(builder);

        builder.println();
        emitFactoryCreateMethod(builder);

        builder.println();
        emitFactoryReadMethod(builder);

        builder.println();
        emitFactoryDecodeMethod(builder);

        builder.endBlock(true);
    }

    private void emitFactoryGetMajorOpCodeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        // Declared to return the OpCode type, while the constant printed below belongs to the
        // enum's own class.
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(OpCode.class), "getMajorOpCode", null);
        // The major opcode constant is printed as its enum's simple class name and the constant's
        // name, with that class imported.
        Enum major = reply.getOpCode();
        builder.addImport(getDeclaredType(major.getClass()));
        builder.iprintln("return " + major.getClass().getSimpleName() + "." + major.name() + ";");
        builder.endMethod();
    }

    private void emitFactoryGetMinorOpCodeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(Enum.class), "getMinorOpCode", null);
        // A core reply has no minor opcode, and its factory returns null here.
        Enum minor = reply.getMinorOpCode();
        if (minor != null) {
            builder.addImport(getDeclaredType(minor.getClass()));
            // The minor opcode's enum class is imported only when a minor opcode exists.
            builder.iprintln("return " + minor.getClass().getSimpleName() + "." + minor.name() + ";");
        } else {
            builder.iprintln("return null;");
        }
        builder.endMethod();
    }

    private void emitFactoryCreateMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        // This is the factory's two-argument create; the static create further down takes field
        // values instead.
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "create",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(reply.getJavaType(), "reply")
                ));
        builder.addImport(reply.getJavaType());
        // The argument order (reply, serverIndex) matches the first constructor from
        // emitConstructor, which leaves every serialized slot null.
        builder.iprintln("return new " + getSimpleClassName() + "(reply, serverIndex);");
        builder.endMethod();
    }

    private void emitFactoryReadMethod(JavaFileBuilder builder) {
        // The factory signature takes every header value, but only detail and length when the
        // reply uses them are forwarded; the list must match emitStaticReadMethod's parameters.
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "readBody",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"),
                        new Parameter(getTypeMirror(TypeKind.BYTE), "detail"),
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(getTypeMirror(TypeKind.INT), "length"),
                        new Parameter(getDeclaredType(XByteBuffer.class), "buffer")
                ));
        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".readBody(");
        builder.printList(getReadParameterNames(), ", ");
        builder.println(");");
        builder.endMethod();
    }

    private void emitFactoryDecodeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "decode",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                        new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                        new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
                ));
        // Forwards the factory's arguments unchanged, in the static decode's order.
        builder.iprintln("return " + getSimpleClassName() + ".decode(serverIndex, requestCache, clientCache, buffer);");
        builder.endMethod();
    }

    /**
     * Builds the argument names for the factory's forwarding call. A reply with constant detail
     * that refers to length gets serverIndex, clientIndex, sequenceNumber, length, buffer.
     */
    private List<CharSequence> getReadParameterNames() {
        List<CharSequence> parameters = new ArrayList<>();
        parameters.add("serverIndex");
        parameters.add("clientIndex");
        if (!reply.isConstDetail()) parameters.add("detail");
        parameters.add("sequenceNumber");
        if (reply.isLengthReferenced()) parameters.add("length");
        parameters.add("buffer");
        return parameters;
    }

    private TypeMirror getByteArrayType() {
        // The byte[] type used for every serialized-bytes parameter.
        return environment.getTypeUtils().getArrayType(getTypeMirror(TypeKind.BYTE));
    }

    /**
     * Builds an envelope from plain values. Each serialized slot is passed as null, so its bytes
     * are made on first use.
     */
    private void emitCreateMethod(JavaFileBuilder builder) {
        List<Parameter> methodParams = new ArrayList<>();
        // clientIndex and sequenceNumber go to the reply constructor; serverIndex goes only to the
        // envelope.
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        // One parameter per non-static field, typed and named as the field, in declaration order.
        for (Field field : nonStaticFields) {
            methodParams.add(new Parameter(field.getJavaType(), field.getName()));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "create", methodParams);

        List<CharSequence> constructorParams = new ArrayList<>();
        constructorParams.add("clientIndex");
        constructorParams.add("sequenceNumber");
        for (Field field : nonStaticFields) constructorParams.add(field.getName());

        emitNewReplyAndReturn(builder, constructorParams, true);

        builder.endMethod();
    }

    private void emitStaticGetSizeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(reply.getJavaType(), "reply"));
        for (SerializeField field : serializedFields) {
            parameters.add(new Parameter(getByteArrayType(), field.getSerializedName()));
        }

        // Static and taking a reply, so it overloads the instance getSize rather than overriding
        // it.
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.INT), "getSize", parameters);
        // The fields' size code refers to the serialized arrays by name, which is why they are
        // parameters here. SerializeField adds each array's length and padding.
        emitGetSizeMethodBody(builder, "reply", reply);
        builder.endMethod();
    }

    private void emitStaticReadMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        // detail is read by the detail fields themselves; length by the fields that refer to it.
        if (!reply.isConstDetail())
            parameters.add(new Parameter(getTypeMirror(TypeKind.BYTE), "detail"));
        parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        if (reply.isLengthReferenced())
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "length"));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "readBody", parameters);

        List<CharSequence> localFieldNames = new ArrayList<>();
        // Reads follow declaration order, since they consume the buffer in sequence. Static fields
        // are still read but are not passed to the constructor. Array sizes can only be limited by
        // the reply length when length is a parameter of this method.
        for (Field field : fields) {
            // Each field returns the name of its local variable, or null when it yields no value,
            // as padding does.
            CharSequence localFieldName = field.emitReadFromBuffer(builder, reply.isLengthReferenced());
            if (localFieldName != null && !field.isStatic())
                localFieldNames.add(localFieldName);
        }

        // A blank output line separates the reads from the construction only when some value was
        // read.
        if (!localFieldNames.isEmpty()) builder.println();

        // With a static field a and a field b, readBody ends in new R(clientIndex, sequenceNumber,
        // b), where b is the local name the field returned.
        List<CharSequence> constructorParams = new ArrayList<>();
        constructorParams.add("clientIndex");
        constructorParams.add("sequenceNumber");
        constructorParams.addAll(localFieldNames);

        // false: the byte[] locals declared by the SerializeField reads above are passed on, so
        // the envelope keeps the received bytes.
        emitNewReplyAndReturn(builder, constructorParams, false);

        builder.endMethod();
    }

    private void emitStaticWriteMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(reply.getJavaType(), "reply"));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        for (CharSequence fieldName : serializedFieldNames) {
            parameters.add(new Parameter(getByteArrayType(), fieldName));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "writeBody", parameters);

        // Same field order as readBody, so the wire layout round-trips.
        for (Field field : fields) {
            // The context "reply." makes the field code address members of the reply parameter.
            field.emitWriteToBuffer(builder, "reply.");
        }

        builder.endMethod();
    }

    private void emitStaticDecodeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = Arrays.asList(
                new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
        );

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "decode", parameters);

        // The length is not part of the fields, so it travels first when the fields refer to it.
        if (reply.isLengthReferenced()) {
            // Reserving the exact name lets field decode code refer to length without a clash.
            builder.addVariable("length", false);
            // Read before any field, matching emitStaticEncodeMethod, which writes the length
            // before the fields.
            builder.iprintln("int length = buffer.decodeLength();");
        }

        // Same filtering as readBody: static and valueless fields are decoded but not passed to
        // the constructor.
        List<CharSequence> localFieldNames = new ArrayList<>();
        for (Field field : fields) {
            // Fields reach their caches through clientCache.responseCache and requestCache, both
            // parameters of the emitted method.
            CharSequence localFieldName = field.emitDecode(builder, "clientCache.responseCache", "requestCache");
            if (localFieldName != null && !field.isStatic())
                localFieldNames.add(localFieldName);
        }

        if (!localFieldNames.isEmpty()) builder.println();

        // Decode has no client index or sequence number of its own; they come from the client
        // state and the queued request.
        List<CharSequence> constructorParams = new ArrayList<>();
        constructorParams.add("clientCache.index");
        constructorParams.add("requestCache.sequenceNumber");
        constructorParams.addAll(localFieldNames);

        emitNewReplyAndReturn(builder, constructorParams, false);

        builder.endMethod();
    }

    private void emitStaticEncodeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(reply.getJavaType(), "reply"));
        parameters.add(new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"));
        parameters.add(new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"));
        parameters.add(new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer"));
        // Encode takes the serialized arrays, so the length prefix and SerializeField's encode
        // both use bytes that already exist.
        for (SerializeField field : serializedFields) {
            parameters.add(new Parameter(getByteArrayType(), field.getSerializedName()));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "encode", parameters);

        if (reply.isLengthReferenced()) {
            // The same units as the length field of the reply header: 4-byte words past the first
            // 32 bytes.
            builder.iprint("buffer.encodeLength((" + getSimpleClassName() + ".getSize(reply");
            // For example, a getSize of 48 bytes encodes (48 - 32) >> 2 = 4.
            for (CharSequence fieldName : serializedFieldNames) builder.print(", " + fieldName);
            builder.println(") - 32) >> 2);");
        }

        // Same field order as decode, so the stream is read back in the sequence it was written.
        for (Field field : fields)
            field.emitEncode(builder, "reply.", "clientCache.responseCache", "requestCache");

        builder.endMethod();
    }

    /**
     * Emits "R reply = new R(params); return new E(reply[, serialized...], serverIndex);". With
     * nullSerialized, each serialized slot is passed as null.
     */
    private void emitNewReplyAndReturn(JavaFileBuilder builder, List<CharSequence> constructorParams, boolean nullSerialized) {
        builder.addImport(reply.getJavaType());
        // The emitted local uses whatever name addVariable returns, which is not necessarily
        // reply.
        CharSequence replyVarName = builder.addVariable("reply", true);

        // For example, FooReply reply = new FooReply(clientIndex, sequenceNumber, x);
        builder.iprint(reply.getSimpleJavaTypeName() + " " + replyVarName + " = new " + reply.getSimpleJavaTypeName() + "(");
        builder.printList(constructorParams, ", ");
        builder.println(");");

        builder.iprint("return new " + getSimpleClassName() + "(" + replyVarName);
        // The serialized arguments sit between the reply and serverIndex, matching the
        // deserialization constructor from emitConstructor.
        for (CharSequence fieldName : serializedFieldNames) builder.print(", " + (nullSerialized ? "null" : fieldName));
        builder.println(", serverIndex);");
    }

    private void emitConstructor(JavaFileBuilder builder) {
        // This constructor is used by the factory's create: it wraps an existing reply that has no
        // serialized bytes yet.
        builder.beginConstructor(JavaFileBuilder.PUBLIC, Arrays.asList(
                new Parameter(reply.getJavaType(), "reply"),
                new Parameter(getTypeMirror(TypeKind.INT), "serverIndex")
        ));
        // The superclass takes the reply and server index; the field stores follow the super call,
        // as Java requires.
        builder.iprintln("super(reply, serverIndex);");
        for (CharSequence fieldName : serializedFieldNames)
            builder.iprintln("this." + fieldName + " = null;");
        builder.endConstructor();

        // Deserialization constructor
        if (!serializedFieldNames.isEmpty()) {
            List<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter(reply.getJavaType(), "reply"));
            for (CharSequence fieldName : serializedFieldNames) {
                parameters.add(new Parameter(getByteArrayType(), fieldName));
            }
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));

            builder.println();
            builder.beginConstructor(JavaFileBuilder.PUBLIC, parameters);
            builder.iprintln("super(reply, serverIndex);");
            // Stores the arrays handed in, such as the bytes readBody or decode just received, so
            // they need not be made again.
            for (CharSequence fieldName : serializedFieldNames)
                builder.iprintln("this." + fieldName + " = " + fieldName + ";");
            builder.endConstructor();
        }
    }

    private void emitGetSizeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT), "getSize", null);

        // A constant-size reply returns getBaseSize as a literal and fetches no arrays.
        if (reply.isConstSize()) {
            builder.iprintln("return " + reply.getBaseSize() + ";");
        } else {
            // Otherwise the static getSize is called with each array fetched through its getter;
            // serializedReason becomes getSerializedReason().
            builder.iprint("return " + getSimpleClassName() + ".getSize(response");
            for (CharSequence fieldName : serializedFieldNames)
                builder.print(", get" + capitalize(fieldName + "()"));
            builder.println(");");
        }

        builder.endMethod();
    }

    private void emitWriteMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "writeBody", Arrays.asList(
                new Parameter(getDeclaredType(OutputBuffer.class, getDeclaredType(XByteBuffer.class)), "output")
            ));

        // Each serialized array is fetched once, so the size and the write use the same bytes.
        for (CharSequence fieldName : serializedFieldNames) {
            // Reserved under the exact name so the calls below can pass it by that name; this
            // prints, for example, byte[] serializedReason = getSerializedReason();
            builder.addVariable(fieldName, false);
            builder.iprintln("byte[] " + fieldName + " = get" + capitalize(fieldName + "();"));
        }

        // Only the body after the reply header goes through this buffer.
        if (reply.isConstSize()) {
            // A constant size asks for the body base size, which leaves out the header.
            builder.iprintln("XByteBuffer buffer = output.need(" + reply.getBodyBaseSize() + ");");
        } else {
            // A variable size subtracts the header from the full size: with a header of 32 and a
            // getSize of 40, output.need gets 8.
            builder.iprint("XByteBuffer buffer = output.need(getSize(response");
            for (CharSequence fieldName : serializedFieldNames) builder.print(", " + fieldName);
            builder.println(") - " + reply.getHeaderSize() + ");");
        }

        builder.iprint(getSimpleClassName() + ".writeBody(response, buffer");
        for (CharSequence fieldName : serializedFieldNames) builder.print(", " + fieldName);
        builder.println(");");

        builder.endMethod();
    }

    private void emitEncodeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "encode", Arrays.asList(
                new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")
        ));

        for (CharSequence fieldName : serializedFieldNames) {
            builder.addVariable(fieldName, false);
            // Fetched once, so the length prefix and the field encode in the static encode see the
            // same bytes.
            builder.iprintln("byte[] " + fieldName + " = get" + capitalize(fieldName + "();"));
        }

        // Forwards to the static encode with the wrapped reply, the three arguments and the
        // fetched arrays.
        builder.iprint(getSimpleClassName() + ".encode(response, requestCache, clientCache, buffer");
        for (CharSequence fieldName : serializedFieldNames) builder.print(", " + fieldName);
        builder.println(");");

        builder.endMethod();
    }

    @Override
    protected ClassGenerator getFieldSetGenerator(String qualifiedClassName, List<String> fieldSet,
                                                  String qualifiedEnvelopeClassName)
    {
        // Each field set gets a ReplyFieldSetGenerator bound to this reply and to the envelope's
        // qualified name.
        return new ReplyFieldSetGenerator(environment, qualifiedClassName, reply, fieldSet,
                qualifiedEnvelopeClassName);
    }
}
