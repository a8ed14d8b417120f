/*
 * Emits the source of one nested field-set class for a request envelope. The constructor splits
 * the request's fields into two lists: fields the field set stores (their names are in the
 * field-set list) and fields it writes to and reads from a compression buffer. generate drives a
 * fixed sequence of emit methods into one JavaFileBuilder. The sequence is stored fields, a
 * constructor copying them from an envelope, constant opcode and flag getters, encode and decode,
 * then hashCode, equals and toString over the stored values. Every emit method reads the same two
 * lists, so decode reads back exactly the fields encode writes.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.RequestElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;

public class RequestFieldSetGenerator extends ClassGenerator {
    private final RequestElement request;
    /**
     * True when the request uses its length but the field set does not store it, so encode writes
     * the length and decode reads it back. When the length is referenced exactly one of this and
     * cacheLength is true; otherwise both are false.
     */
    private final boolean encodeLength;
    private final boolean cacheLength;
    private final List<Field> encodeFields;
    private final List<Field> cacheFields;
    private final String simpleEnvelopeClassName;

    /**
     * Every request field goes into exactly one of the two lists, in declared order. A name in
     * fieldSet that matches no field has no effect, except "length", which only sets the two
     * length flags.
     */
    public RequestFieldSetGenerator(ProcessingEnvironment environment, String qualifiedClassName, RequestElement request, List<String> fieldSet, String qualifiedEnvelopeClassName) {
        super(environment, qualifiedClassName);
        this.request = request;
        // Keeps the text after the last dot, e.g. a.b.FooEnvelope becomes FooEnvelope. A name
        // without a dot stays whole because lastIndexOf returns -1.
        this.simpleEnvelopeClassName = qualifiedEnvelopeClassName.substring(qualifiedEnvelopeClassName.lastIndexOf('.') + 1);
        encodeLength = request.isLengthReferenced() && !fieldSet.contains("length");
        cacheLength = request.isLengthReferenced() && fieldSet.contains("length");
        encodeFields = new ArrayList<>();
        cacheFields = new ArrayList<>();
        for (Field field : request.getFields()) {
            if (fieldSet.contains(field.getName())) {
                cacheFields.add(field);
            } else {
                encodeFields.add(field);
            }  
        }
    }

    @Override
    public void generate(JavaFileBuilder builder) {
        DeclaredType fieldSetInterface = getDeclaredType(RequestFieldSet.class, request.getJavaType());
        builder.iprintln("@SuppressWarnings({\"UnnecessaryThis\", \"RedundantIfStatement\", \"LocalVariableHidesMemberVariable\"})");
        // Public static final, so the class is emitted nested inside whatever class the builder is
        // writing. It implements RequestFieldSet parameterised by the request type.
        builder.beginClass(JavaFileBuilder.PUBLIC_STATIC_FINAL, getSimpleClassName(), null, Collections.singletonList(fieldSetInterface));
        emitFields(builder);
        builder.println();
        emitConstructor(builder);
        builder.println();
        emitGetMajorOpCodeMethod(builder);
        builder.println();
        emitGetMinorOpCodeMethod(builder);
        builder.println();
        emitHasSequenceNumberMethod(builder);
        builder.println();
        emitIsSynchronousMethod(builder);
        builder.println();
        emitEncodeMethod(builder);
        builder.println();
        emitDecodeMethod(builder);
        builder.println();
        emitHashCodeMethod(builder);
        builder.println();
        emitEqualsMethod(builder);
        builder.println();
        emitToStringMethod(builder);
        builder.endClass();
    }

    private void emitFields(JavaFileBuilder builder) {
        if (cacheLength) {
            builder.iprintln("private final int length;");
        }
        for (Field field : cacheFields) {
            builder.addImport(field.getJavaType());
            builder.iprintln("private final " + field.getSimpleJavaTypeName() + " " + field.getName() + ";");
        }
    }

    private void emitConstructor(JavaFileBuilder builder) {
        builder.beginConstructor(JavaFileBuilder.PUBLIC, Collections.singletonList(new Parameter(getDeclaredType(XRequestEnvelope.class, request.getJavaType()), "envelope")));
        builder.addImport(request.getJavaType());
        // The local's name is registered with the builder before the declaration below prints it.
        builder.addVariable("request", false);
        builder.iprintln(request.getSimpleJavaTypeName() + " request = envelope.getRequest();");
        if (cacheLength) {
            // Shifting right by two divides the envelope size by four, so a 24-byte request stores
            // 6. This is the same value encode writes when the length is not stored.
            builder.iprintln("this.length = envelope.getSize() >> 2;");
        }
        for (Field field : cacheFields) {
            builder.addImport(field.getJavaType());
            builder.iprintln("this." + field.getName() + " = request." + field.getName() + ";");
        }
        builder.endConstructor();
    }

    private void emitGetMajorOpCodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(OpCode.class), "getMajorOpCode", null);
        // The opcode constant is known at generation time, so the emitted getter returns it as a
        // literal EnumClass.CONSTANT reference.
        Enum major = request.getOpCode();
        builder.addImport(getDeclaredType(major.getClass()));
        builder.iprintln("return " + major.getClass().getSimpleName() + "." + major.name() + ";");
        builder.endMethod();
    }

    private void emitGetMinorOpCodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(Enum.class), "getMinorOpCode", null);
        Enum minor = request.getMinorOpCode();
        // A request without a minor opcode gets a getter that returns null.
        if (minor != null) {
            builder.addImport(getDeclaredType(minor.getClass()));
            builder.iprintln("return " + minor.getClass().getSimpleName() + "." + minor.name() + ";");
        } else {
            builder.iprintln("return null;");
        }
        builder.endMethod();
    }

    private void emitHasSequenceNumberMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "hasSequenceNumber", null);
        // Prints the literal true when the request's sequence number is not constant, and false
        // when it is.
        builder.iprintln("return " + !request.isConstSequenceNumber() + ";");
        builder.endMethod();
    }

    private void emitIsSynchronousMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "isSynchronous", null);
        builder.iprintln("return " + request.isSynchronous() + ";");
        builder.endMethod();
    }

    private void emitEncodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "encode", Arrays.asList(
            new Parameter(getDeclaredType(XRequestEnvelope.class, request.getJavaType()), "envelope"),
            new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
            new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
            new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")
        ));
        if (encodeLength) {
            builder.iprintln("buffer.encodeLength(envelope.getSize() >> 2);");
        }
        // If every field is stored in the field set, the encode body writes at most the length and
        // never reads the request.
        if (!encodeFields.isEmpty()) {
            builder.addImport(request.getJavaType());
            builder.addVariable("request", false);
            builder.iprintln(request.getSimpleJavaTypeName() + " request = envelope.getRequest();");
            for (Field field : encodeFields) {
                // Each field prints its own encoding code. It refers to the request through the
                // prefix and to the caches through the generated method's parameter names.
                field.emitEncode(builder, "request.", "clientCache.requestCache", "requestCache");
            }
        }
        builder.endMethod();
    }

    private void emitDecodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(XRequestEnvelope.class, request.getJavaType()), "decode", Arrays.asList(
            new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
            new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
            new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
            new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")
        ));
        // decode must produce the same length encode wrote. It reads the length from the buffer
        // when it was encoded; otherwise it registers length as standing for this.length without
        // declaring a local.
        if (encodeLength) {
            builder.addVariable("length", false);
            builder.iprintln("int length = buffer.decodeLength();");
        } else if (cacheLength) {
            builder.addVariable("length", "this.length");
        }
        List<CharSequence> localFieldNames = new ArrayList<>();
        // Walking request.getFields() instead of the two lists keeps constructor arguments in
        // declared field order. Stored fields map to this.name; encoded fields are decoded here,
        // and emitDecode returns the local name holding the value.
        for (Field field : request.getFields()) {
            String localFieldName = null;
            if (cacheFields.contains(field)) {
                localFieldName = "this." + field.getName();
                builder.addVariable(field.getName(), localFieldName);
            } else if (encodeFields.contains(field)) {
                localFieldName = field.emitDecode(builder, "clientCache.requestCache", "requestCache");
            }
            // Static fields are still decoded or mapped here, but they are left out of the request
            // constructor's arguments.
            if (localFieldName != null && !field.isStatic()) {
                localFieldNames.add(localFieldName);
            }
        }
        // The name the builder returns is printed in both the declaration and the return
        // statement, not the literal "request".
        CharSequence requestVarName = builder.addVariable("request", true);
        builder.iprint(request.getSimpleJavaTypeName() + " " + requestVarName + " = ");
        builder.print("new " + request.getSimpleJavaTypeName() + "(");
        List<CharSequence> constructorParams = new ArrayList<>();
        // Arguments are the client index if not constant, then the sequence number if not
        // constant, then the non-static fields. For example, with both non-constant and fields a
        // and b, this gives new R(clientCache.index, sequenceNumber, a, b).
        if (!request.isConstClientIndex()) {
            constructorParams.add("clientCache.index");
        }
        if (!request.isConstSequenceNumber()) {
            constructorParams.add("sequenceNumber");
        }
        constructorParams.addAll(localFieldNames);
        builder.printList(constructorParams, ", ");
        builder.println(");");
        builder.iprintln("return new " + simpleEnvelopeClassName + "(" + requestVarName + ");");
        builder.endMethod();
    }

    private void emitHashCodeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT), "hashCode", null);
        builder.addVariable("result", false);
        // Folds in the opcodes first, then each stored value with the multiplier 31. The minor
        // opcode is folded in only for extension requests, since a request without one gets a
        // getter returning null.
        builder.iprintln("int result = getMajorOpCode().ordinal();");
        if (request.isExtension()) {
            builder.iprintln("result = 31 * result + getMinorOpCode().ordinal();");
        }
        if (cacheLength) {
            builder.iprintln("result = 31 * result + length;");
        }
        for (Field field : cacheFields) {
            // A field named result would be hidden by the local result, so it is read through
            // this.
            String fieldName = field.getName().equals("result")? "this.result" : field.getName();
            builder.iprint("result = 31 * result + ");
            emitHashCodeExpression(builder, fieldName, field.getJavaType(), field.isOptional());
            builder.println(";");
        }
        builder.iprintln("return result;");
        builder.endMethod();
    }

    private void emitEqualsMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "equals", Collections.singletonList(new Parameter(getDeclaredType(Object.class), "obj")));
        builder.iprintln("if (this == obj) return true;");
        // The exact class check means two instances of the same generated class share their
        // constant opcodes, so equals compares only the stored values.
        builder.iprintln("if (obj == null || getClass() != obj.getClass()) return false;");
        builder.addVariable("that", false);
        builder.iprintln(getSimpleClassName() + " that = (" + getSimpleClassName() + ") obj;");
        if (cacheLength) {
            builder.iprintln("if (length != that.length) return false;");
        }
        for (Field field : cacheFields) {
            builder.iprint("if (");
            emitNotEqualsExpression(builder, field.getName(), "that." + field.getName(),
                field.getJavaType(), field.isOptional()
            );
            builder.println(") return false;");
        }
        builder.iprintln("return true;");
        builder.endMethod();
    }

    private void emitToStringMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(String.class), "toString", null);
        // The field list is printed inside the string literal. The emitted toString therefore
        // returns fixed text built from cacheFields at generation time, not runtime values.
        builder.iprint("return \"" + simpleEnvelopeClassName + "." + getSimpleClassName() + "[");
        builder.printList(cacheFields, ", ");
        builder.println("]\";");
        builder.endMethod();
    }

}
