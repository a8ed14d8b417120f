/*
 * Base for generators that write the Java source of an envelope class for one font-server protocol
 * type through a JavaFileBuilder, with subclasses choosing which emit methods to call. The
 * generated members call one another: the instance writeBody sizes the body, asks the output for a
 * buffer, then calls the static writeBody. Field lists are taken from the protocol element once,
 * at construction. All fields drive reading and writing, while the non-static ones become
 * constructor arguments, in the order getNonStaticFields returns them.
 */
package com.meldavex.rx.fsprotocol.apt.generator;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.ProtocolElement;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.generator.EnvelopeGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;

import org.jetbrains.annotations.NotNull;

public abstract class FSEnvelopeGenerator extends EnvelopeGenerator {
    /**
     * Captures what follows "Raw" up to the end of the simple name. Because find lets the match
     * start anywhere, "FooRawBar" yields "Bar".
     */
    private static final Pattern PATTERN = Pattern.compile("Raw([a-zA-Z_][a-zA-Z0-9_]*)$");

    /**
     * getEnvelopeClassName swaps this prefix for ENVELOPE_CLASS_PACKAGE and keeps any subpackage
     * after it.
     */
    @NotNull
    protected final static String PROTOCOL_CLASS_PACKAGE = "com.meldavex.rx.fsprotocol.raw";
    protected final static String ENVELOPE_CLASS_PACKAGE = "com.meldavex.rx.fsprotocol.envelope";
    protected final static String ENVELOPE_CLASS_SUFFIX = "Envelope";

    private final ProtocolElement protocol;
    private final String protocolVarName;

    /**
     * Holds every field, static ones included; read and write code is emitted for all of them.
     */
    private final List<Field> fields;
    /**
     * Holds only the fields that become parameters of create and arguments of the protocol
     * constructor.
     */
    private final List<Field> nonStaticFields;

    /**
     * Maps a raw protocol class to its envelope class, e.g.
     * "com.meldavex.rx.fsprotocol.raw.request.RawOpenFont" becomes
     * "com.meldavex.rx.fsprotocol.envelope.request.OpenFontEnvelope".
     */
    protected static String getEnvelopeClassName(TypeElement element) {
        // A simple name with no match, such as "OpenFont", is rejected with
        // IllegalArgumentException.
        final Matcher matcher = PATTERN.matcher(element.getSimpleName());
        if (!matcher.find()) {
            throw new IllegalArgumentException("Class does not match regular expression '" + PATTERN.pattern() + "': "+ element.getSimpleName());
        }

        final String simpleEnvelopeClassName = matcher.group(1) + ENVELOPE_CLASS_SUFFIX;
        // The enclosing element is cast to PackageElement, so a nested class fails here with
        // ClassCastException.
        String eventPackageName = ((PackageElement) element.getEnclosingElement()).getQualifiedName().toString();
        // String.replace swaps every occurrence of the literal prefix. A package outside that
        // prefix is kept as it is, so the envelope lands in that same package.
        final String envelopePackageName = eventPackageName.replace(PROTOCOL_CLASS_PACKAGE, ENVELOPE_CLASS_PACKAGE);
        return envelopePackageName + "." + simpleEnvelopeClassName;
    }

    protected FSEnvelopeGenerator(ProcessingEnvironment environment, ProtocolElement protocol, String protocolVarName, String qualifiedClassName) {
        super(environment, qualifiedClassName);
        this.protocol = protocol;
        this.protocolVarName = protocolVarName;
        this.fields = protocol.getFields();
        this.nonStaticFields = protocol.getNonStaticFields();
    }

    /**
     * Emits a public static getSize whose body comes from the inherited emitGetSizeMethodBody. The
     * generated instance getSize and writeBody call it when the size is not constant.
     */
    protected final void emitStaticGetSizeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.INT), "getSize", Arrays.asList(new Parameter(protocol.getJavaType(), protocolVarName)));
        emitGetSizeMethodBody(builder, protocolVarName, protocol);
        builder.endMethod();
    }

    /**
     * The generated create takes sequenceNumber and then one parameter per non-static field. For
     * fields x and y it builds the protocol object from (x, y) and wraps it together with the
     * sequence number.
     */
    protected final void emitStaticCreateMethod(JavaFileBuilder builder) {
        final List<Parameter> methodParams = new ArrayList<Parameter>();
        methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        for (Field field : nonStaticFields) {
            methodParams.add(new Parameter(field.getJavaType(), field.getName()));
        }

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "create", methodParams);
        final List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        for (Field field : nonStaticFields) {
            constructorParams.add(field.getName());
        }
        // The local is named by whatever addVariable returns, and the following lines use that
        // returned name.
        final CharSequence varName = builder.addVariable(protocolVarName, true);
        builder.iprint(protocol.getSimpleJavaTypeName() + " ");
        builder.print(varName + " = ");
        builder.print("new " + protocol.getSimpleJavaTypeName() +"(");
        builder.printList(constructorParams, ", ");
        builder.println(");");

        builder.iprintln("return new " + getSimpleClassName() + "(sequenceNumber, " + varName + ");");
        builder.endMethod();
    }

    /**
     * The generated readBody takes sequenceNumber, then detail and length only when their flags
     * are set, then the buffer, in that order.
     */
    protected final void emitStaticReadMethod(JavaFileBuilder builder, boolean hasDetail, boolean hasLength) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        if (hasDetail) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.BYTE), "detail"));
        }
        if (hasLength) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "length"));
        }
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "readBody", parameters);
        final List<CharSequence> localFieldNames = new ArrayList<CharSequence>();
        for (Field field : fields) {
            // Read code is emitted for each field in list order, static ones too. Only non-static
            // locals become constructor arguments, so fields [s static, a, b] give a constructor
            // call with (a, b).
            final String localFieldName = field.emitReadFromBuffer(builder, false);

            if (!field.isStatic()) {
                localFieldNames.add(localFieldName);
            }
        }

        // The blank line between the reads and the construction is left out when no non-static
        // field was read.
        if (!localFieldNames.isEmpty()) {
            builder.println();
        }

        final CharSequence varName = builder.addVariable(protocolVarName, true);
        builder.iprint(protocol.getSimpleJavaTypeName() + " ");
        builder.print(varName + " = ");
        builder.print("new " + protocol.getSimpleJavaTypeName() +"(");
        final List<CharSequence> constructorParams = new ArrayList<CharSequence>();
        constructorParams.addAll(localFieldNames);
        builder.printList(constructorParams, ", ");
        builder.println(");");

        builder.iprintln("return new " + getSimpleClassName() + "(sequenceNumber, " + varName + ");");
        builder.endMethod();
    }

    /**
     * Write code is emitted for every field in list order, static ones included. Each reads its
     * value through the protocolVarName prefix.
     */
    protected final void emitStaticWriteMethod(JavaFileBuilder builder) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter(protocol.getJavaType(), protocolVarName));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));

        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "writeBody", parameters);
        for (Field field : fields) {
            field.emitWriteToBuffer(builder, protocolVarName + ".");
        }
        builder.endMethod();
    }

    protected final void emitConstructor(JavaFileBuilder builder) {
        builder.beginConstructor(JavaFileBuilder.PUBLIC, Arrays.asList(
                new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"),
                new Parameter(protocol.getJavaType(), protocolVarName)
        ));
        builder.iprintln("super(sequenceNumber, " + protocolVarName + ");");
        builder.endConstructor();
    }

    /**
     * A constant size is inlined as the literal getBaseSize. Otherwise the generated method
     * delegates to the static getSize, which needs protocolVarName to resolve inside the generated
     * class.
     */
    protected final void emitGetSizeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT), "getSize", null);

        if (protocol.isConstSize()) {
            builder.iprintln("return " + protocol.getBaseSize() + ";");
        }
        else {
            builder.iprintln("return " + getSimpleClassName() + ".getSize(" +  protocolVarName + ");");
        }

        builder.endMethod();
    }

    protected final void emitWriteMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "writeBody",
                Arrays.asList(
                        new Parameter(getDeclaredType(OutputBuffer.class, getDeclaredType(XByteBuffer.class)), "output")
                )
        );
        // For a constant size, the literal getBodyBaseSize is used, unlike the getBaseSize used in
        // getSize. Otherwise a local holds the result of the static getSize.
        final CharSequence sizeVarName;
        if (protocol.isConstSize()) {
            sizeVarName = Integer.toString(protocol.getBodyBaseSize());
        }
        else {
            sizeVarName = builder.addVariable("size", true);
            builder.iprintln("int " + sizeVarName + " = " + getSimpleClassName() + ".getSize(" +  protocolVarName + ");");
        }
        // The buffer that need returns for that size is the one the static writeBody then fills.
        builder.iprintln("XByteBuffer buffer = output.need(" + sizeVarName + ");");
        builder.iprintln(getSimpleClassName() + ".writeBody(" + protocolVarName + ", buffer);");

        builder.endMethod();
    }
}
