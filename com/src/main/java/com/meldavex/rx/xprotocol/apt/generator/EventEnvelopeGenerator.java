/*
 * Generates, during annotation processing, the Java source of an envelope class for one event
 * type: a public final subclass of XEventEnvelope parameterized by that event's Java type. The
 * static generate entry builds an EventElement model from the TypeElement, derives the class name
 * and runs generation on a new instance, whose generate(JavaFileBuilder) prints the class. Field
 * lists are read from the model once in the constructor and drive every emitted codec method, so
 * read, write, decode, encode, create and size code all walk the fields in the same order. Header
 * values (client index, send-event flag, detail, sequence number) become parameters and
 * constructor arguments only when the model does not mark them constant, and each emitter repeats
 * that test in the same order.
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
import com.meldavex.rx.xprotocol.apt.element.EventElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.field.SerializeField;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.annotations.EventEnvelope;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

public final class EventEnvelopeGenerator extends XEnvelopeGenerator {
    /**
     * Parsed event model; its const flags, sizes and field sets decide which members are printed
     * and which parameters their signatures carry.
     */
    private final EventElement event;

    /**
     * Every field in model order; the read, write, decode and encode loops all iterate this list,
     * so the emitted wire order is the same in each.
     */
    private final List<Field> fields;
    /**
     * Fields that become parameters of the generated static create and are passed, in this order,
     * to the event constructor there.
     */
    private final List<Field> nonStaticFields;
    /**
     * Fields with serialized byte-array forms; each contributes a byte[] parameter, named by its
     * serialized name, to the static getSize and encode methods.
     */
    private final List<SerializeField> serializedFields;
    /**
     * The order of these names fixes the order of byte[] arguments in the deserialization
     * constructor and in every call to it or to the static writeBody and encode, so all of those
     * places must use this same list.
     */
    private final List<String> serializedFieldNames;

    /**
     * Entry point for one annotated event type: wraps it in an EventElement, derives the envelope
     * class name from the type and runs the inherited generation step on a new generator.
     */
    public static void generate(ProcessingEnvironment environment,
                                TypeElement event)
    {
        EventElement eventElement = new EventElement(environment, event);
        String className = getEnvelopeClassName(event);

        EventEnvelopeGenerator eventGenerator =
            new EventEnvelopeGenerator(environment, eventElement, className);

        eventGenerator.generate();
    }

    EventEnvelopeGenerator(ProcessingEnvironment environment,
                           EventElement event,
                           String simpleClassName)
    {
        // The superclass keeps the environment and the simple class name; getSimpleClassName()
        // later returns that name for constructor calls and static qualifiers.
        super(environment, simpleClassName);

        this.event = event;

        // The model is queried once here, and the emitters read these fields rather than asking
        // the model again.
        fields = event.getFields();

        nonStaticFields = event.getNonStaticFields();

        serializedFields = event.getFields(SerializeField.class);

        serializedFieldNames = getSerializedFieldNames(event);
    }

    /**
     * Prints the whole envelope class: annotations, header, the static factory, static codec
     * methods, constructors, instance overrides, and field-set support last.
     */
    @Override
    public void generate(JavaFileBuilder builder) {
        // The XEventEnvelope element is looked up so the superclass can be printed as
        // XEventEnvelope<EventType>.
        TypeElement envelopeSuperType =
            environment.getElementUtils().getTypeElement(XEventEnvelope.class.getName());

        // The suppressed inspections match patterns in the emitted bodies, for example the factory
        // readBody that accepts clientIndex and drops it when the client index is constant, or the
        // instance encode whose requestCache parameter is never read.
        builder.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\", " +
            "\"OverlyLongMethod\", \"UnusedParameters\", \"LocalVariableHidesMemberVariable\", " +
            "\"UnnecessaryThis\"})");

        // The Historical import is added before the annotation line so the simple name printed
        // next resolves in the generated file.
        if (event.isHistorical()) {
            builder.addImport(getDeclaredType(Historical.class));
            builder.iprintln("@Historical");
        }

        builder.addImport(getDeclaredType(EventEnvelope.class));
        // Ties the envelope back to its event class; for an event type named KeyPress this prints
        // @EventEnvelope(KeyPress.class).
        builder.iprintln("@" + EventEnvelope.class.getSimpleName() +
                "(" + getSimpleTypeName(event.getJavaType()) + ".class)");

        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(),
                getDeclaredType(envelopeSuperType, event.getJavaType()), null);

        // The factory field is printed first, right after the class header, ahead of the static
        // methods it forwards to.
        emitXEventEnvelopeFactory(builder);

        emitSerializedObjectVariables(builder, serializedFields);

        // A static getSize is only printed for variable-size events, and the instance getSize and
        // writeBody only call it in that same case, so the two checks must stay paired.
        if (!event.isConstSize()) {
            builder.println();
            emitStaticGetSizeMethod(builder);
        }

        builder.println();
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

        // A constant sequence number makes the envelope report false here, the same answer the
        // factory's hasSequenceNumber prints for this event.
        if (event.isConstSequenceNumber()) {
            builder.println();
            builder.iprintln("@Override");
            builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN),
                    "hasSequenceNumber", null);
            builder.iprintln("return false;");
            builder.endMethod();
        }

        builder.println();
        emitGetFixedSizeMethod(builder);

        builder.println();
        emitGetSizeMethod(builder);

        builder.println();
        emitWriteMethod(builder);

        builder.println();
        emitEncodeMethod(builder);

        // The field-set accessor is omitted entirely when the event declares no field sets.
        if (!event.getFieldSets().isEmpty()) {
            builder.println();
            emitGetFieldSetsMethod(builder, event.getFieldSets(), ResponseFieldSet.class);
        }

        // The getters printed here are called by name elsewhere as "get" plus the capitalized
        // serialized name (in getSize, writeBody and encode), so their naming must stay in step
        // with those calls.
        emitSerializedFieldGetters(builder, serializedFields, "response");

        // Nested field-set classes are produced through getFieldSetGenerator below.
        emitFieldSetClasses(builder, event.getFieldSets());

        builder.endClass();
    }

    /**
     * Prints a public static final IEventFactory instance as an anonymous class whose methods
     * report the event code, sequence-number presence and fixed size, and forward create, readBody
     * and decode to the static methods of the envelope.
     */
    private void emitXEventEnvelopeFactory(JavaFileBuilder builder) {
        builder.addImport(getDeclaredType(IEventFactory.class));

        builder.addVariable("factory", false);
        builder.iprint("public static final IEventFactory<" + event.getSimpleJavaTypeName() + "> factory = ");
        builder.println("new IEventFactory<" + event.getSimpleJavaTypeName() + ">()");
        builder.beginBlock();

        emitFactoryGetEventCodeMethod(builder);

        builder.println();
        emitFactoryHasSequenceNumberMethod(builder);

        builder.println();
        emitFactoryGetFixedSize(builder);

        builder.println();
        emitFactoryCreateMethod(builder);

        builder.println();
        emitFactoryReadMethod(builder);

        builder.println();
        emitFactoryDecodeMethod(builder);

        builder.endBlock(true);
    }

    private void emitFactoryGetEventCodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(EventCode.class),
                "getEventCode", null);
        // The event code is an enum constant; its enum class is imported and referenced by simple
        // name, so the body reads like return SomeCodes.SOME_CONSTANT.
        final Enum code = event.getEventCode();
        builder.addImport(getDeclaredType(code.getClass()));
        builder.iprintln("return " + code.getClass().getSimpleName() + "." + code.name() + ";");
        builder.endMethod();
    }

    private void emitFactoryHasSequenceNumberMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN),
                "hasSequenceNumber", null);
        // Prints a literal boolean that is the inverse of the constant flag: an event with a
        // constant sequence number gets return false.
        builder.iprintln("return " + (!event.isConstSequenceNumber()) + ";");
        builder.endMethod();
    }

    private void emitFactoryGetFixedSize(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, "int", "getFixedSize", null);
        // Shares emitReturnFixedSize with the instance getFixedSize, so the factory and the
        // envelope always print the same number.
        emitReturnFixedSize(builder);
        builder.endMethod();
    }

    private void emitFactoryCreateMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "create",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(event.getJavaType(), "event")
                ));
        builder.addImport(event.getJavaType());
        // The factory takes (serverIndex, event) but the envelope constructor takes (event,
        // serverIndex), so the arguments are swapped here on purpose.
        builder.iprintln("return new " + getSimpleClassName() + "(event, serverIndex);");
        builder.endMethod();
    }

    private void emitFactoryReadMethod(JavaFileBuilder builder) {
        builder.iprintln("@SuppressWarnings(\"UnnecessaryLocalVariable\")");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "readBody",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"),
                        new Parameter(getTypeMirror(TypeKind.BOOLEAN), "sendEvent"),
                        new Parameter(getTypeMirror(TypeKind.BYTE), "detail"),
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(getDeclaredType(XByteBuffer.class), "buffer")
                ));
        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".readBody(");
        // The interface signature always carries all six values, while the static readBody accepts
        // only non-constant ones; constant values are dropped here. With constant client index and
        // detail the call becomes readBody(serverIndex, sendEvent, sequenceNumber, buffer). The
        // order must match the parameter list built in emitStaticReadMethod.
        List<CharSequence> parameters = new ArrayList<CharSequence>();
        parameters.add("serverIndex");
        if (!event.isConstClientIndex()) parameters.add("clientIndex");
        if (!event.isConstSendEvent()) parameters.add("sendEvent");
        if (!event.isConstDetail()) parameters.add("detail");
        if (!event.isConstSequenceNumber()) parameters.add("sequenceNumber");
        parameters.add("buffer");
        builder.printList(parameters, ", ");
        builder.println(");");
        builder.endMethod();
    }

    private void emitFactoryDecodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "decode",
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                        new Parameter(getTypeMirror(TypeKind.BOOLEAN), "sendEvent"),
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                        new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                        new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
                ));
        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".decode(");
        // The static decode has a fixed five-parameter signature, so every argument is forwarded
        // unchanged in the same order.
        List<CharSequence> parameters = new ArrayList<CharSequence>();
        parameters.add("serverIndex");
        parameters.add("sendEvent");
        parameters.add("sequenceNumber");
        parameters.add("clientCache");
        parameters.add("buffer");
        builder.printList(parameters, ", ");
        builder.println(");");
        builder.endMethod();
    }

    /**
     * Prints a static create that builds the event from non-constant header values and the
     * non-static fields, then wraps it with a null in every serialized byte-array slot. Detail is
     * never a parameter here, unlike readBody.
     */
    private void emitCreateMethod(JavaFileBuilder builder) {
        List<Parameter> methodParams = new ArrayList<Parameter>();
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));

        if (!event.isConstClientIndex())
            methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));

        if (!event.isConstSendEvent())
            methodParams.add(new Parameter(getTypeMirror(TypeKind.BOOLEAN), "sendEvent"));

        if (!event.isConstSequenceNumber())
            methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));

        for (Field field : nonStaticFields) {
            methodParams.add(new Parameter(field.getJavaType(), field.getName()));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "create", methodParams);

        List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        if (!event.isConstClientIndex()) constructorParams.add("clientIndex");
        if (!event.isConstSendEvent()) constructorParams.add("sendEvent");
        if (!event.isConstSequenceNumber()) constructorParams.add("sequenceNumber");
        for (Field field : nonStaticFields) constructorParams.add(field.getName());

        // The name returned by addVariable is what gets printed, so the declared local and its use
        // in the return line below agree.
        CharSequence eventVarName = builder.addVariable("event", true);

        builder.iprint(event.getSimpleJavaTypeName());
        builder.print(" ");
        builder.print(eventVarName);
        builder.print(" = new ");
        builder.print(event.getSimpleJavaTypeName());
        builder.print("(");
        builder.printList(constructorParams, ", ");
        builder.println(");");

        builder.iprint();
        builder.print("return new ");
        builder.print(getSimpleClassName());
        builder.print("(");
        builder.print(eventVarName);
        // The loop variable is unused: one null is printed per serialized name to fill the byte[]
        // slots of the deserialization constructor. With no serialized names the call is (event,
        // serverIndex), which matches the plain constructor.
        for (CharSequence fieldName : serializedFieldNames) builder.print(", null");
        builder.print(", serverIndex");
        builder.println(");");

        builder.endMethod();
    }

    /**
     * Variable-size events only; the body comes from the inherited emitGetSizeMethodBody, written
     * against the event parameter and one byte[] per serialized field.
     */
    private void emitStaticGetSizeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(event.getJavaType(), "event"));

        for (SerializeField field : serializedFields) {
            TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
            TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
            parameters.add(new Parameter(byteArrayType, field.getSerializedName()));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.INT), "getSize", parameters);
        emitGetSizeMethodBody(builder, "event", event);
        builder.endMethod();
    }

    /**
     * Prints static readBody: header values present only when not constant, then the buffer; the
     * body reads each field, builds the event and wraps it together with the serialized arrays.
     */
    private void emitStaticReadMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));
        if (!event.isConstClientIndex())
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        if (!event.isConstSendEvent())
            parameters.add(new Parameter(getTypeMirror(TypeKind.BOOLEAN), "sendEvent"));
        if (!event.isConstDetail())
            parameters.add(new Parameter(getTypeMirror(TypeKind.BYTE), "detail"));
        if (!event.isConstSequenceNumber())
            parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "readBody", parameters);

        List<CharSequence> localFieldNames = new ArrayList<CharSequence>();
        // Each field prints its own read code and returns the local name it declared, or null.
        // Static fields still get their read code, but their locals are left out of the
        // constructor arguments.
        for (Field field : fields) {
            CharSequence localFieldName = field.emitReadFromBuffer(builder, false);
            if (localFieldName != null && !field.isStatic())
                localFieldNames.add(localFieldName);
        }

        // The blank line is printed only when read code declared locals, keeping the output
        // compact otherwise.
        if (!localFieldNames.isEmpty()) builder.println();

        builder.iprint();
        builder.print(event.getSimpleJavaTypeName());
        CharSequence eventVarName = builder.addVariable("event", true);
        builder.print(" ");
        builder.print(eventVarName);
        builder.print(" = new ");
        builder.print(event.getSimpleJavaTypeName());
        builder.print("(");

        // Header values first, then field locals in field order; this must line up with the event
        // class constructor, just as the argument list in create does.
        List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        if (!event.isConstClientIndex()) constructorParams.add("clientIndex");
        if (!event.isConstSendEvent()) constructorParams.add("sendEvent");
        if (!event.isConstSequenceNumber()) constructorParams.add("sequenceNumber");
        constructorParams.addAll(localFieldNames);

        builder.printList(constructorParams, ", ");
        builder.println(");");

        builder.iprint();
        builder.print("return new ");
        builder.print(getSimpleClassName());
        builder.print("(");
        builder.print(eventVarName);
        // Passes the locals named by serializedFieldNames, so the field read code must have
        // declared locals under exactly those names or the generated class will not compile.
        for (CharSequence fieldName : serializedFieldNames) builder.print(", " + fieldName);
        builder.print(", serverIndex");
        builder.println(");");

        builder.endMethod();
    }

    /**
     * Prints static writeBody, which hands each field its write code with the "event." prefix; the
     * byte[] parameters supply the serialized forms that those fields reference by name.
     */
    private void emitStaticWriteMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(event.getJavaType(), "event"));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        for (CharSequence fieldName : serializedFieldNames) {
            TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
            TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
            parameters.add(new Parameter(byteArrayType, fieldName));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "writeBody", parameters);

        for (Field field : fields) {
            field.emitWriteToBuffer(builder, "event.");
        }

        builder.endMethod();
    }

    /**
     * Unlike readBody, decode has a fixed signature; the client index is taken from
     * clientCache.index instead of a parameter.
     */
    private void emitStaticDecodeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = Arrays.asList(
                new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"),
                new Parameter(getTypeMirror(TypeKind.BOOLEAN), "sendEvent"),
                new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
        );

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "decode", parameters);

        List<CharSequence> localFieldNames = new ArrayList<CharSequence>();
        // Each field's decode code also receives the literal "null" as its last argument, just as
        // the encode loop in emitStaticEncodeMethod passes it.
        for (Field field : fields) {
            // The emitted decode passes the client's response cache for every field. Any non-null
            // name returned for a non-static field is used as a constructor argument.
            CharSequence localFieldName = field.emitDecode(builder,
                    "clientCache.responseCache", "null");
            if (localFieldName != null && !field.isStatic())
                localFieldNames.add(localFieldName);
        }

        if (!localFieldNames.isEmpty()) builder.println();

        builder.iprint();
        builder.print(event.getSimpleJavaTypeName());
        CharSequence eventVarName = builder.addVariable("event", true);
        builder.print(" ");
        builder.print(eventVarName);
        builder.print(" = new ");
        builder.print(event.getSimpleJavaTypeName());
        builder.print("(");

        List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        if (!event.isConstClientIndex()) constructorParams.add("clientCache.index");
        if (!event.isConstSendEvent()) constructorParams.add("sendEvent");
        if (!event.isConstSequenceNumber()) constructorParams.add("sequenceNumber");
        constructorParams.addAll(localFieldNames);

        builder.printList(constructorParams, ", ");
        builder.println(");");

        builder.iprint();
        builder.print("return new ");
        builder.print(getSimpleClassName());
        builder.print("(");
        builder.print(eventVarName);
        // Same wrapping as readBody: decoded serialized locals, then serverIndex.
        for (CharSequence fieldName : serializedFieldNames) builder.print(", " + fieldName);
        builder.print(", serverIndex");
        builder.println(");");

        builder.endMethod();
    }

    /**
     * Mirrors the static writeBody, but writes through the client's response cache into an
     * XEncodeBuffer; the field loop is the same order, so decode reads what encode writes.
     */
    private void emitStaticEncodeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(event.getJavaType(), "event"));
        parameters.add(new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"));
        parameters.add(new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer"));
        for (SerializeField field : serializedFields) {
            TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
            TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
            parameters.add(new Parameter(byteArrayType, field.getSerializedName()));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "encode", parameters);

        for (Field field : fields)
            field.emitEncode(builder, "event.", "clientCache.responseCache", "null");

        builder.endMethod();
    }

    /**
     * The plain constructor nulls every serialized array. The deserialization constructor is
     * printed only when serialized names exist, because otherwise its signature would be (event,
     * serverIndex) and clash with the plain one.
     */
    private void emitConstructor(JavaFileBuilder builder) {
        builder.beginConstructor(JavaFileBuilder.PUBLIC, Arrays.asList(
                new Parameter(event.getJavaType(), "event"),
                new Parameter(getTypeMirror(TypeKind.INT), "serverIndex")
        ));

        builder.iprintln("super(event, serverIndex);");
        for (CharSequence fieldName : serializedFieldNames)
            builder.iprintln("this." + fieldName + " = null;");

        builder.endConstructor();

        // Deserialization constructor
        if (!serializedFieldNames.isEmpty()) {
            List<Parameter> parameters = new ArrayList<Parameter>();
            parameters.add(new Parameter(event.getJavaType(), "event"));
            for (CharSequence fieldName : serializedFieldNames) {
                TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
                TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
                parameters.add(new Parameter(byteArrayType, fieldName));
            }
            // serverIndex comes last, matching the calls printed by create, readBody and decode:
            // (event, arrays..., serverIndex).
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "serverIndex"));

            builder.beginConstructor(JavaFileBuilder.PUBLIC, parameters);

            builder.iprintln("super(event, serverIndex);");
            for (CharSequence fieldName : serializedFieldNames)
                builder.iprintln("this." + fieldName + " = " + fieldName + ";");

            builder.endConstructor();
        }
    }

    private void emitGetFixedSizeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, "int", "getFixedSize", null);
        emitReturnFixedSize(builder);
        builder.endMethod();
    }

    /**
     * Constant-size events use the base size; otherwise 0 unless fixedSize() is positive. A
     * constant event of base size 32 gives 32, a variable one with fixedSize 8 gives 8, and a
     * variable one with fixedSize 0 gives 0. A constant event whose base size is 0 also falls back
     * to a positive fixedSize.
     */
    private void emitReturnFixedSize(JavaFileBuilder builder) {
        int size = event.isConstSize() ? event.getBaseSize() : 0;
        if (event.fixedSize() > 0 && size == 0) size = event.fixedSize();
        builder.iprintln("return " + size + ";");
    }

    /**
     * Each getter call text is "get" followed by capitalize applied to the name with "()" already
     * appended, and it must match the getter names printed by emitSerializedFieldGetters.
     */
    private void emitGetSizeMethod(JavaFileBuilder builder) {
        List<CharSequence> serializedObjectGetters = new ArrayList<CharSequence>();
        for (CharSequence fieldName : serializedFieldNames)
            serializedObjectGetters.add("get" + capitalize(fieldName + "()"));

        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT),
                "getSize", null);

        // A constant size is printed as a literal; otherwise the static getSize is called with
        // response and each serialized getter, in serializedFieldNames order.
        if (event.isConstSize()) {
            builder.iprintln("return " + event.getBaseSize() + ";");
        } else {
            builder.iprint("return " + getSimpleClassName() + ".getSize(response");
            if (!serializedObjectGetters.isEmpty()) {
                builder.print(", ");
                builder.printList(serializedObjectGetters, ", ");
            }
            builder.println(");");
        }

        builder.endMethod();
    }

    /**
     * Prints writeBody(OutputBuffer<XByteBuffer>), which asks output for a buffer of the body size
     * via need and delegates to the static writeBody.
     */
    private void emitWriteMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "writeBody", Arrays.asList(
                new Parameter(getDeclaredType(OutputBuffer.class, getDeclaredType(XByteBuffer.class)), "output")
            ));

        if (event.isConstSize()) {
            // For constant-size events the body size is known at generation time and printed as a
            // literal argument to need.
            builder.iprintln("XByteBuffer buffer = output.need(" + event.getBodyBaseSize() + ");");
            builder.iprintln(getSimpleClassName() + ".writeBody(response, buffer);");
        } else {
            // Each serialized array is fetched once into a local, so getSize and writeBody below
            // both use the same arrays.
            for (CharSequence fieldName : serializedFieldNames) {
                builder.addVariable(fieldName, false);
                builder.iprintln("byte[] " + fieldName + " = get" + capitalize(fieldName + "();"));
            }

            List<CharSequence> getSizeParameters = new ArrayList<CharSequence>();
            getSizeParameters.add("response");
            getSizeParameters.addAll(serializedFieldNames);

            // The body size is the full size from getSize minus the header size: if getSize
            // returns 40 and the header is 32, need(8) is requested.
            CharSequence sizeVarName = builder.addVariable("size", true);
            builder.iprint("int " + sizeVarName + " = getSize(");
            builder.printList(getSizeParameters, ", ");
            builder.println(") - " + event.getHeaderSize() + ";");

            builder.iprintln("XByteBuffer buffer = output.need(" + sizeVarName + ");");

            builder.iprint(getSimpleClassName() + ".writeBody(response, buffer");
            if (!serializedFieldNames.isEmpty()) {
                builder.print(", ");
                builder.printList(serializedFieldNames, ", ");
            }
            builder.println(");");
        }

        builder.endMethod();
    }

    /**
     * Prints the instance encode; requestCache is part of the signature but the printed body never
     * reads it.
     */
    private void emitEncodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "encode", Arrays.asList(
                new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")
        ));

        // Locals are named by getSerializedName while the call below lists serializedFieldNames,
        // so both must name the same arrays in the same order.
        for (SerializeField field : serializedFields) {
            String fieldName = field.getSerializedName();
            builder.addVariable(fieldName, false);
            builder.iprintln("byte[] " + fieldName + " = get" + capitalize(fieldName + "();"));
        }

        builder.iprint(getSimpleClassName() + ".encode(response, clientCache, buffer");
        if (!serializedFieldNames.isEmpty()) {
            builder.print(", ");
            builder.printList(serializedFieldNames, ", ");
        }
        builder.println(");");

        builder.endMethod();
    }

    /**
     * Gives the inherited field-set code an EventFieldSetGenerator bound to this event's model and
     * the envelope's qualified class name.
     */
    @Override
    protected ClassGenerator getFieldSetGenerator(String qualifiedClassName, List<String> fieldSet,
                                                  String qualifiedEnvelopeClassName)
    {
        return new EventFieldSetGenerator(environment, qualifiedClassName, event, fieldSet,
                qualifiedEnvelopeClassName);
    }
}
