/*
 * Generates, during annotation processing, the Java source of an envelope class for one X request
 * type. The static generate entry builds a RequestElement from the annotated type, then writes a
 * class that extends XRequestEnvelope, or XRequestWithBufferEnvelope for buffer-backed requests.
 * The emitted class holds a static factory object and static create, readBody, writeBody, decode
 * and encode helpers, plus instance methods that delegate to those helpers with the wrapped
 * request and any serialized byte arrays. Parameter lists throughout depend on the request's
 * constant flags (client index, sequence number, detail, size), so the factory, static helpers and
 * constructors must keep matching argument orders. The PutImage envelope bypasses all of this and
 * prints a fixed template instead.
 */
package com.meldavex.rx.xprotocol.apt.generator;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.builder.Parameter;
import com.meldavex.rx.xprotocol.apt.element.RequestElement;
import com.meldavex.rx.xprotocol.apt.element.RequestElementFactory;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.field.SerializeField;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XRequestWithBufferEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IGLXRenderRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.annotations.RequestEnvelope;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

/**
 * Holds the analysed request model and its field lists for one generation run; each emit method
 * appends one member to the builder, in the order the generated class lists them.
 */
public final class RequestEnvelopeGenerator extends XEnvelopeGenerator {
    /**
     * Model of the annotated request; every flag that shapes a generated signature (constant
     * client index, sequence number, detail, size, buffer backing) is read from here.
     */
    private final RequestElement request;
    
    /**
     * All fields, static ones included, in the order the request element returns them; the read,
     * write, decode, encode and translate loops all walk this list, so the generated methods
     * handle fields in the same order.
     */
    private final List<Field> fields;
    /**
     * Fields not marked static, which become parameters of the generated create method and
     * arguments of the request constructor call there.
     */
    private final List<Field> nonStaticFields;
    /**
     * Fields of type SerializeField; each adds a byte[] parameter to getSize, writeBody and
     * encode, plus a constructor argument, named by its serialized name.
     */
    private final List<SerializeField> serializedFields;
    /**
     * Serialized names, kept ready for printing as argument lists in the generated getSize,
     * writeBody and encode calls.
     */
    private final List<String> serializedFieldNames;
    
    /**
     * Entry point for each annotated request type: builds the element model, derives the envelope
     * class name from the type, and then runs the inherited generate().
     */
    public static void generate(ProcessingEnvironment environment, TypeElement requestTypeElement) {
        RequestElement request = RequestElementFactory.create(environment, requestTypeElement);
        String envelopeClassName = getEnvelopeClassName(requestTypeElement);
        RequestEnvelopeGenerator generator = new RequestEnvelopeGenerator(environment, request, envelopeClassName);
        generator.generate();
    }
    
    /**
     * Private, so instances only come from the static entry; the field lists are fetched once here
     * and reused by every emit method.
     */
    private RequestEnvelopeGenerator(ProcessingEnvironment environment, RequestElement request, String qualifiedClassName) {
        super(environment, qualifiedClassName);
        this.request = request;
        fields = request.getFields();
        nonStaticFields = request.getNonStaticFields();
        serializedFields = request.getFields(SerializeField.class);
        serializedFieldNames = getSerializedFieldNames(request);
    }
    
    /**
     * Chooses between the fixed PutImage template and the general envelope; both paths pick the
     * supertype the same way and share the class header and endClass.
     */
    @Override
    protected void generate(JavaFileBuilder builder) {
        // If it's the PutImage request envelope, use the specialized PutImageRequestEnvelopeTemplate
        if (getQualifiedClassName().equals(PutImageRequestEnvelopeTemplate.ENVELOPE_CLASS)) {
            TypeElement envelopeSuperType = getEnvelopeSuperType();
            // The template supplies its own imports; its body is then printed verbatim between the
            // shared header and endClass.
            PutImageRequestEnvelopeTemplate.addImports(builder, environment);
            emitClassHeader(builder, envelopeSuperType);
            builder.print(PutImageRequestEnvelopeTemplate.ENVELOPE_CODE);
            builder.endClass();
        } else {
            // Otherwise, generate an envelope
            TypeElement envelopeSuperType = getEnvelopeSuperType();
            // Static members come before instance ones; the instance getSize, writeBody and encode
            // call the static helpers through the class name.
            emitClassHeader(builder, envelopeSuperType);
            emitStaticMethods(builder);
            emitInstanceMethods(builder);
            builder.endClass();
        }
    }

    /**
     * Buffer-backed requests extend XRequestWithBufferEnvelope, whose constructor in the generated
     * code also receives buffer, position and limit; other requests extend XRequestEnvelope.
     * Either type is looked up by its qualified name.
     */
    private TypeElement getEnvelopeSuperType() {
        TypeElement envelopeSuperType;
        if (request.isEnvelopeBufferBacked()) {
            envelopeSuperType = environment.getElementUtils().getTypeElement(XRequestWithBufferEnvelope.class.getName());
        } else {
            envelopeSuperType = environment.getElementUtils().getTypeElement(XRequestEnvelope.class.getName());
        }
        return envelopeSuperType;
    }
    
    private void emitClassHeader(JavaFileBuilder builder, TypeElement envelopeSuperType) {
        builder.iprintln("@SuppressWarnings({\"UnnecessaryCodeBlock\", \"ParameterHidesMemberVariable\", \"OverlyLongMethod\", \"UnusedParameters\", \"LocalVariableHidesMemberVariable\", \"UnnecessaryThis\"})");
        if (request.isHistorical()) {
            builder.addImport(getDeclaredType(Historical.class));
            builder.iprintln("@Historical");
        }
        builder.addImport(getDeclaredType(RequestEnvelope.class));
        builder.iprintln("@" + RequestEnvelope.class.getSimpleName() + "(" + getSimpleTypeName(request.getJavaType()) + ".class)");
        builder.beginClass(JavaFileBuilder.PUBLIC_FINAL, getSimpleClassName(), getDeclaredType(envelopeSuperType, request.getJavaType()), null);
    }
    
    /**
     * The static getSize is emitted only when the size varies, because the instance getSize of a
     * constant-size request returns a literal. The GLX-swapped readBody overload exists only when
     * the request has GLX swapping members, matching the factory's extra readBody.
     */
    private void emitStaticMethods(JavaFileBuilder builder) {
        emitRequestFactoryClass(builder);

        // Declares the per-serialized-field members that the generated constructors assign through
        // this.<serialized name>.
        emitSerializedObjectVariables(builder, serializedFields);

        if (!request.isConstSize()) {
            builder.println();
            emitStaticGetSizeMethod(builder);
        }
        builder.println();
        emitStaticCreateMethod(builder);
        builder.println();
        emitStaticReadMethod(builder, false);
        if (request.hasGLXSwappingMembers()) {
            builder.println();
            emitStaticReadMethod(builder, true);
        }
        builder.println();
        emitStaticWriteMethod(builder);
        builder.println();
        emitStaticDecodeMethod(builder);        
        builder.println();
        emitStaticEncodeMethod(builder);        
    }

    /**
     * Constructors come first, then overrides emitted only for non-default flags, then getSize,
     * writeBody and encode delegating to the static helpers, and finally field-set support.
     */
    private void emitInstanceMethods(JavaFileBuilder builder) {
        builder.println();
        emitConstructor(builder);

        // Only requests with a constant sequence number get a hasSequenceNumber override, and it
        // is fixed to false.
        if (request.isConstSequenceNumber()) {
            builder.println();
            builder.iprintln("@Override");
            builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "hasSequenceNumber", null);
            builder.iprintln("return false;");
            builder.endMethod();
        }

        // Likewise, isSynchronous is overridden to return true only for synchronous requests.
        if (request.isSynchronous()) {
            builder.println();
            builder.iprintln("@Override");
            builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "isSynchronous", null);
            builder.iprintln("return true;");
            builder.endMethod();
        }

        builder.println();
        emitGetSizeMethod(builder);
        builder.println();
        emitWriteMethod(builder);
        builder.println();
        emitEncodeMethod(builder);
              
        // getFieldSets is only emitted when the request declares at least one field set.
        if (!request.getFieldSets().isEmpty()) {
            builder.println();
            emitGetFieldSetsMethod(builder, request.getFieldSets(), RequestFieldSet.class);
        }        
        
        // emitGetSizeMethod, emitWriteMethod and emitEncodeMethod call these getters as get plus
        // the capitalized serialized name, so that naming has to match.
        emitSerializedFieldGetters(builder, serializedFields, "request");
        emitFieldSetClasses(builder, request.getFieldSets());
    }
    
    /**
     * Builds the generator for one nested field-set class, bound to this request, the set's field
     * names and the enclosing envelope's qualified name.
     */
    @Override
    protected ClassGenerator getFieldSetGenerator(String qualifiedClassName, List<String> fieldSet, String qualifiedEnvelopeClassName) {
        return new RequestFieldSetGenerator(environment, qualifiedClassName, request, fieldSet, qualifiedEnvelopeClassName);
    }

    /**
     * Emits a public static final anonymous factory, parameterized with the request type. It
     * implements IGLXRenderRequestFactory when the request has GLX swapping members and
     * IRequestFactory otherwise. Its methods either return constants or forward to the envelope's
     * static helpers.
     */
    private void emitRequestFactoryClass(JavaFileBuilder builder) {
        DeclaredType factoryType;
        if (request.hasGLXSwappingMembers()) {
            factoryType = getDeclaredType(IGLXRenderRequestFactory.class);
        } else {
            factoryType = getDeclaredType(IRequestFactory.class);
        }
        String simpleFactoryTypeName = Environment.getSimpleTypeName(factoryType);
        
        builder.addImport(factoryType);
        builder.addVariable("factory", false);
        builder.iprint("public static final " + simpleFactoryTypeName + "<" + request.getSimpleJavaTypeName() + "> factory = ");
        builder.println("new " + simpleFactoryTypeName + "<" + request.getSimpleJavaTypeName() + ">()");
        builder.beginBlock();
        
        emitFactoryGetMajorOpCodeMethod(builder);
        builder.println();
        emitFactoryGetMinorOpCodeMethod(builder);
        builder.println();
        emitFactoryHasSequenceNumberMethod(builder);
        builder.println();
        emitFactoryIsSynchronousMethod(builder);
        builder.println();
        emitFactoryCreateMethod(builder);
        builder.println();
        emitFactoryReadMethod(builder, false);
        // The second readBody with swappedGLX pairs with the GLX factory type chosen above and
        // with the matching static overload.
        if (request.hasGLXSwappingMembers()) {
            builder.println();
            emitFactoryReadMethod(builder, true);
        }
        builder.println();
        emitFactoryDecodeMethod(builder);
        builder.println();
        emitFactoryTranslateMethod(builder);
        builder.endBlock(true);
    }

    /**
     * Emits getMajorOpCode returning the opcode enum constant by its source name and imports its
     * enum class; for example, constant BAR of enum Foo yields return Foo.BAR;.
     */
    private void emitFactoryGetMajorOpCodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(OpCode.class), "getMajorOpCode", null);
        Enum major = request.getOpCode();
        builder.addImport(getDeclaredType(major.getClass()));
        builder.iprintln("return " + major.getClass().getSimpleName() + "." + major.name() + ";");
        builder.endMethod();
    }

    /**
     * The minor opcode is optional; without one the generated method returns null and no import is
     * added.
     */
    private void emitFactoryGetMinorOpCodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getDeclaredType(Enum.class), "getMinorOpCode", null);
        Enum minor = request.getMinorOpCode();
        if (minor != null) {
            builder.addImport(getDeclaredType(minor.getClass()));
            builder.iprintln("return " + minor.getClass().getSimpleName() + "." + minor.name() + ";");
        } else {
            builder.iprintln("return null;");
        }
        builder.endMethod();
    }
    
    /**
     * The flag is baked into the generated text: a request with a varying sequence number prints
     * return true;, and one with a constant sequence number prints return false;.
     */
    private void emitFactoryHasSequenceNumberMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "hasSequenceNumber", null);
        builder.iprintln("return " + !request.isConstSequenceNumber() + ";");
        builder.endMethod();
    }
    
    /**
     * Same pattern: the synchronous flag is printed as a boolean literal.
     */
    private void emitFactoryIsSynchronousMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.BOOLEAN), "isSynchronous", null);
        builder.iprintln("return " + request.isSynchronous() + ";");
        builder.endMethod();
    }
    
    /**
     * Wraps an existing request in a new envelope; buffer-backed envelopes get a null buffer and
     * zero position and limit. No serialized arrays are passed, so this targets the constructor
     * that sets them to null.
     */
    private void emitFactoryCreateMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "create",  
                Arrays.asList(new Parameter(request.getJavaType(), "request")));
        builder.addImport(request.getJavaType());
        builder.iprint("return new " + getSimpleClassName() + "(request");
         
        if (request.isEnvelopeBufferBacked()) {
            builder.print(", null, 0, 0");
        }

        builder.println(");");
        builder.endMethod();        
    }

    /**
     * The factory readBody always receives every header value but forwards only the ones the
     * static readBody accepts. Constant values are dropped, so this list must follow the same
     * order and conditions as emitStaticReadMethod. For example, with a constant client index and
     * constant size the call becomes readBody(sequenceNumber, detail, buffer).
     */
    private void emitFactoryReadMethod(JavaFileBuilder builder, boolean withSwappedGLX) {
        List<Parameter> methodParams = new ArrayList<>();
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.BYTE), "detail"));
        methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "length"));
        methodParams.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        if (withSwappedGLX) {
            methodParams.add(new Parameter(getTypeMirror(TypeKind.BOOLEAN), "swappedGLX"));
        }
        builder.iprintln("@SuppressWarnings(\"UnnecessaryLocalVariable\")");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "readBody", methodParams, 
                Arrays.asList(getDeclaredType(ErrorException.class)));
        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".readBody(");
        List<CharSequence> parameters = new ArrayList<>();
        if (!request.isConstClientIndex()) {
            parameters.add("clientIndex");
        }
        if (!request.isConstSequenceNumber()) {
            parameters.add("sequenceNumber");
        }
        if (!request.isConstDetail()) {
            parameters.add("detail");
        }
        if (!request.isConstSize()) {
            parameters.add("length");
        }
        parameters.add("buffer");
        if (withSwappedGLX) {
            parameters.add("swappedGLX");
        }
        builder.printList(parameters, ", ");
        builder.println(");");
        builder.endMethod();        
    }
    
    /**
     * Forwards to the static decode. sequenceNumber and requestCache are passed only when the
     * sequence number is not constant, matching the parameter list built in
     * emitStaticDecodeMethod.
     */
    private void emitFactoryDecodeMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, getSimpleClassName(), "decode",  
                Arrays.asList(
                        new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"), 
                        new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                        new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                        new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer")));
        builder.iprint("return ");
        builder.print(getSimpleClassName());
        builder.print(".decode(");
        List<CharSequence> parameters = new ArrayList<>();
        if (!request.isConstSequenceNumber()) {
            parameters.add("sequenceNumber");            
            parameters.add("requestCache");
        }
        parameters.add("clientCache");
        parameters.add("buffer");
        builder.printList(parameters, ", ");
        builder.println(");");
        builder.endMethod();                
    }

    /**
     * Emits translate, which rebuilds the request from translated values. When the request needs
     * no translation and has a constant client index and a constant sequence number, the request
     * is returned unchanged.
     */
    private void emitFactoryTranslateMethod(JavaFileBuilder builder) {
        builder.beginMethod(JavaFileBuilder.PUBLIC, request.getJavaType(), "translate",  
                Arrays.asList(
                        new Parameter(request.getJavaType(), "request"),
                        new Parameter(getDeclaredType(ITranslator.class), "translator")));
        if (!request.isTranslate() && request.isConstClientIndex() && request.isConstSequenceNumber()) {  
            builder.iprintln("return request;");
        } else {
            // Each field either emits its own translation code and returns the expression to use,
            // or returns null. On null, a non-static field is copied as request.<name> and a
            // static field is left out of the constructor call.
            List<CharSequence> fieldNames = new ArrayList<>();
            for (Field field : fields) {
                String fieldName = field.emitTranslate(builder, "request.", "translator");
                if (fieldName != null) {
                    fieldNames.add(fieldName);
                } else if (!field.isStatic()) {
                    fieldNames.add("request." + field.getName());
                }
            }
            builder.iprint("return ");
            builder.print("new " + request.getSimpleJavaTypeName() + "(");
            List<CharSequence> constructorParams = new ArrayList<>();
            // When present, the client index and sequence number lead the constructor arguments
            // and are taken from the translator, the same leading order used by every other
            // request constructor call in this class.
            if (!request.isConstClientIndex()) {
                constructorParams.add("translator.getClientIndex()");
            }
            if (!request.isConstSequenceNumber()) {
                constructorParams.add("translator.getSequenceNumber()");
            }
            constructorParams.addAll(fieldNames);
            builder.printList(constructorParams, ", ");            
            builder.println(");");
        }
        builder.endMethod();        
    }

    /**
     * Emits static create, which takes the varying header values and non-static fields, builds the
     * request and wraps it. For a request with a varying client index, a constant sequence number
     * and fields a and b, the body starts Foo request = new Foo(clientIndex, a, b);.
     */
    private void emitStaticCreateMethod(JavaFileBuilder builder) {
        List<Parameter> methodParams = new ArrayList<>();
        if (!request.isConstClientIndex()) {
            methodParams.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        }
        if (!request.isConstSequenceNumber()) {
            methodParams.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        }
        for (Field field : nonStaticFields) {
            methodParams.add(new Parameter(field.getJavaType(), field.getName()));
        }
        
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "create", methodParams);
        List<CharSequence> constructorParams = new ArrayList<>();
        if (!request.isConstClientIndex()) {
            constructorParams.add("clientIndex");
        }
        if (!request.isConstSequenceNumber()) {
            constructorParams.add("sequenceNumber");
        }
        for (Field field : nonStaticFields) {
            constructorParams.add(field.getName());
        }
            
        // The name returned by addVariable is the one printed, not the literal request.
        CharSequence requestVarName = builder.addVariable("request", true);
        builder.iprint(request.getSimpleJavaTypeName());
        builder.print(" ");
        builder.print(requestVarName);
        builder.print(" = new ");
        builder.print(request.getSimpleJavaTypeName());
        builder.print("(");
        builder.printList(constructorParams, ", ");
        builder.println(");");
        
        builder.iprint();
        builder.print("return new ");
        builder.print(getSimpleClassName());
        builder.print("(");
        builder.print(requestVarName);

        // Arguments after the request follow the parameter order built in emitConstructor: buffer,
        // position and limit for buffer-backed envelopes, then one byte array per serialized
        // field, all null here.
        if (request.isEnvelopeBufferBacked()) {
            builder.print(", null, 0, 0");
        }
        
        for (Field field : serializedFields) {
            builder.print(", null");
        }
        
        builder.println(");");
        builder.endMethod();
    }

    /**
     * Emitted only for variable-size requests. emitGetSizeMethodBody produces the size
     * computation, and each serialized field adds a byte[] parameter named after it.
     */
    private void emitStaticGetSizeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(request.getJavaType(), "request"));
        for (SerializeField field : serializedFields) {
            TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
            TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
            
            parameters.add(new Parameter(byteArrayType, field.getSerializedName()));
        }
        
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.INT), "getSize", parameters);
        
        emitGetSizeMethodBody(builder, "request", request);
        builder.endMethod();
    }

    /**
     * Emits static readBody, which reads each field from the buffer into locals and then builds
     * the request and the envelope. Header values marked constant are left out of the parameters,
     * and the GLX variant appends swappedGLX.
     */
    private void emitStaticReadMethod(JavaFileBuilder builder, boolean withSwappedGLX) {
        List<Parameter> parameters = new ArrayList<>();
        if (!request.isConstClientIndex()) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "clientIndex"));
        }
        if (!request.isConstSequenceNumber()) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
        }
        if (!request.isConstDetail()) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.BYTE), "detail"));
        }
        if (!request.isConstSize()) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "length"));
        }
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        if (withSwappedGLX) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.BOOLEAN), "swappedGLX"));
        }
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "readBody", parameters, 
                Arrays.asList(getDeclaredType(ErrorException.class)));
        
        // For buffer-backed envelopes the start position is captured before any field read, so the
        // position and limit passed to the constructor bracket the bytes read by the field code.
        CharSequence positionVarName = null;
        if (request.isEnvelopeBufferBacked()) {
            positionVarName = builder.addVariable("position", true);
            builder.iprintln("int " + positionVarName + " = buffer.position();");
            
        }
        
        List<CharSequence> localFieldNames = new ArrayList<>();
        // Each field emits its read code and returns a local name. Static fields still emit their
        // read code, but their locals are not passed to the constructor, and fields that return
        // null contribute nothing.
        for (Field field : fields) {
            String localFieldName = field.emitReadFromBuffer(builder, true);
            if ((localFieldName != null) && !field.isStatic()) {
                localFieldNames.add(localFieldName);
            }
        }
        
        CharSequence limitVarName = null;
        if (request.isEnvelopeBufferBacked()) {
            limitVarName = builder.addVariable("limit", true);
            builder.iprintln("int " + limitVarName + " = buffer.position();");  // Buffer position is "limit" after reading        
        }
        
        // A blank line separates the field reads from the construction only when some field
        // produced a local.
        if (!localFieldNames.isEmpty()) {
            builder.println();
        }

        builder.iprint();
        builder.print(request.getSimpleJavaTypeName());
        CharSequence requestVarName = builder.addVariable("request", true);
        builder.print(" ");
        builder.print(requestVarName);
        builder.print(" = new ");
        builder.print(request.getSimpleJavaTypeName());
        builder.print("(");
        List<CharSequence> constructorParams = new ArrayList<>();
        if (!request.isConstClientIndex()) {
            constructorParams.add("clientIndex");
        }
        if (!request.isConstSequenceNumber()) {
            constructorParams.add("sequenceNumber");
        }
        constructorParams.addAll(localFieldNames);
        builder.printList(constructorParams, ", ");
        builder.println(");");
               
        builder.iprint();
        builder.print("return new ");
        builder.print(getSimpleClassName());
        builder.print("(");
        builder.print(requestVarName);

        if (request.isEnvelopeBufferBacked()) {
            builder.print(", buffer, " + positionVarName + ", " + limitVarName);
        }
        
        // The generated code refers to locals named after each serialized field, so the fields'
        // read code must declare them.
        for (SerializeField field : serializedFields) {
            builder.print(", " + field.getSerializedName());
        }
        
        builder.println(");");        
        builder.endMethod();
    }

    /**
     * Emits static writeBody, which leaves each field's output to the field itself, in list order.
     * Serialized fields add byte[] parameters so their arrays are in scope for the field write
     * code.
     */
    private void emitStaticWriteMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(request.getJavaType(), "request"));
        parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
        for (SerializeField field : serializedFields) {
            TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
            TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
            
            parameters.add(new Parameter(byteArrayType, field.getSerializedName()));
        }
        
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "writeBody", parameters);                
        for (Field field : fields) {
            field.emitWriteToBuffer(builder, "request.");
        }
        builder.endMethod();
    }

    /**
     * Emits static decode, the counterpart of encode. The client index comes from
     * clientCache.index instead of a parameter.
     */
    private void emitStaticDecodeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        if (!request.isConstSequenceNumber()) {
            parameters.add(new Parameter(getTypeMirror(TypeKind.LONG), "sequenceNumber"));
            parameters.add(new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"));
        }
        parameters.add(new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"));
        parameters.add(new Parameter(getDeclaredType(XDecodeBuffer.class), "buffer"));
        
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getSimpleClassName(), "decode", parameters);
        
        // When some field references the length, it is decoded first so the field decoders emitted
        // below can use the local length; emitStaticEncodeMethod writes it in the same leading
        // position.
        if (request.isLengthReferenced()) {
            builder.addVariable("length", false);
            builder.iprintln("int length = buffer.decodeLength();");
        }

        List<CharSequence> localFieldNames = new ArrayList<>();
        for (Field field : fields) {
            // Each field decoder receives the client-level cache expression and the name of the
            // per-request cache parameter.
            String localFieldName = field.emitDecode(builder, "clientCache.requestCache", "requestCache");
            if ((localFieldName != null) && !field.isStatic()) {
                localFieldNames.add(localFieldName);
            }
        }
        
        if (!localFieldNames.isEmpty()) {
            builder.println();
        }
        
        builder.iprint();
        builder.print(request.getSimpleJavaTypeName());
        CharSequence requestVarName = builder.addVariable("request", true);
        builder.print(" ");
        builder.print(requestVarName);
        builder.print(" = new ");
        builder.print(request.getSimpleJavaTypeName());
        builder.print("(");
        List<CharSequence> constructorParams = new ArrayList<>();
        if (!request.isConstClientIndex()) {
            constructorParams.add("clientCache.index");
        }
        if (!request.isConstSequenceNumber()) {
            constructorParams.add("sequenceNumber");
        }
        constructorParams.addAll(localFieldNames);
        builder.printList(constructorParams, ", ");
        builder.println(");");
        
        builder.iprint();
        builder.print("return new ");
        builder.print(getSimpleClassName());
        builder.print("(");
        builder.print(requestVarName);

        if (request.isEnvelopeBufferBacked()) {
            builder.print(", null, 0, 0");
        }
        
        // As in readBody, serialized arrays are passed by their serialized names, so the field
        // decode code must declare those locals.
        for (SerializeField field : serializedFields) {
           builder.print(", " + field.getSerializedName());
        }
        
        builder.println(");");                
        builder.endMethod();
    }

    /**
     * Emits static encode, in which fields are encoded in the same list order that decode reads
     * them. The caches and serialized arrays are always parameters here, even when decode omits
     * requestCache.
     */
    private void emitStaticEncodeMethod(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(request.getJavaType(), "request"));
        parameters.add(new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"));
        parameters.add(new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"));
        parameters.add(new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer"));
        for (SerializeField field : serializedFields) {
            TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
            TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
            
            parameters.add(new Parameter(byteArrayType, field.getSerializedName()));
        }
                
        builder.beginMethod(JavaFileBuilder.PUBLIC_STATIC, getTypeMirror(TypeKind.VOID), "encode", parameters);
        // The length is the byte size shifted right by two, so it counts four-byte units: a
        // 24-byte request encodes length 6. The getSize call also receives the serialized arrays
        // when there are any.
        if (request.isLengthReferenced()) {
            CharSequence lengthVarName = builder.addVariable("length", true);
            if (serializedFields.isEmpty()) {
                builder.iprintln("int " + lengthVarName + " = getSize(request) >> 2;");
            } else {
                builder.iprint("int " + lengthVarName + " = getSize(request, ");
                builder.printList(serializedFieldNames, ", ");
                builder.println(") >> 2;");
            }
            builder.iprintln("buffer.encodeLength(length);");
        }
        
        for (Field field : fields) {
            field.emitEncode(builder, "request.", "clientCache.requestCache", "requestCache");
        }
        builder.endMethod();
    }

    /**
     * Emits a constructor that takes the request and, for buffer-backed envelopes, buffer,
     * position and limit; it passes them to super and sets every serialized member to null. When
     * serialized fields exist, a second constructor follows with the same parameters plus one
     * byte[] per serialized field, and it assigns each one.
     */
    private void emitConstructor(JavaFileBuilder builder) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter(request.getJavaType(), "request"));
        if (request.isEnvelopeBufferBacked()) {
            parameters.add(new Parameter(getDeclaredType(XByteBuffer.class), "buffer"));
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "position"));
            parameters.add(new Parameter(getTypeMirror(TypeKind.INT), "limit"));
        }
        builder.beginConstructor(JavaFileBuilder.PUBLIC, parameters);
        
        List<CharSequence> superParameters = new ArrayList<>();
        superParameters.add("request");
        if (request.isEnvelopeBufferBacked()) {
            superParameters.add("buffer");
            superParameters.add("position");
            superParameters.add("limit");
        }
        builder.iprint();
        builder.print("super(");
        builder.printList(superParameters, ", ");
        builder.println(");");
        for (SerializeField field : serializedFields) {
            builder.iprintln("this." + field.getSerializedName() + " = null;");
        }
        builder.endConstructor();
        
        if (!serializedFields.isEmpty()) {
            for (SerializeField field : serializedFields) {
                TypeMirror byteType = getTypeMirror(TypeKind.BYTE);
                TypeMirror byteArrayType = environment.getTypeUtils().getArrayType(byteType);
                
                // The first constructor's parameter list is extended in place, so the byte arrays
                // of the second constructor come after the buffer parameters, the order used by
                // the create, readBody and decode calls.
                parameters.add(new Parameter(byteArrayType, field.getSerializedName()));
            }
            builder.beginConstructor(JavaFileBuilder.PUBLIC, parameters);
            List<CharSequence> serializedSuperParameters = new ArrayList<>();
            serializedSuperParameters.add("request");
            if (request.isEnvelopeBufferBacked()) {
                serializedSuperParameters.add("buffer");
                serializedSuperParameters.add("position");
                serializedSuperParameters.add("limit");
            }
            builder.iprint();
            builder.print("super(");
            builder.printList(serializedSuperParameters, ", ");
            builder.println(");");
            for (SerializeField field : serializedFields) {
                builder.iprintln("this." + field.getSerializedName() + " = " + field.getSerializedName() + ";");
            }
            builder.endConstructor();
        }
    }

    /**
     * Emits the instance getSize. Constant-size requests return the base size as a literal; others
     * call the static getSize with the request and each serialized getter, for example
     * getSize(request, getPixels()) for a serialized name pixels.
     */
    private void emitGetSizeMethod(JavaFileBuilder builder) {
        List<CharSequence> serializedObjectGetters = new ArrayList<>();
        for (SerializeField field : serializedFields) {
            serializedObjectGetters.add("get" + capitalize(field.getSerializedName() + "()"));
        }
        
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.INT), "getSize", null);
        if (request.isConstSize()) {
            builder.iprintln("return " + request.getBaseSize() + ";");
        } else {
            builder.iprint("return " + getSimpleClassName() + ".getSize(request");
            if (!serializedObjectGetters.isEmpty()) {
                builder.print(", ");
                builder.printList(serializedObjectGetters, ", ");
            }
            builder.println(");");
        }
        builder.endMethod();        
    }

    /**
     * Emits writeBody(output), which reserves the body size in output and then calls the static
     * writeBody. The body size is the full size minus the header size; constant-size requests use
     * the body base size as a literal instead of a local.
     */
    private void emitWriteMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "writeBody",
                Arrays.asList(
                        new Parameter(
                                getDeclaredType(OutputBuffer.class, getDeclaredType(XByteBuffer.class)),
                                "output")));
        
        CharSequence sizeVarName;
        if (request.isConstSize()) {
            sizeVarName = Integer.toString(request.getBodyBaseSize());
        } else {
            sizeVarName = builder.addVariable("size", true);

            // Each serialized array is fetched into a local once, so getSize and writeBody receive
            // the same arrays.
            for (SerializeField field : serializedFields) {
                String fieldName = field.getSerializedName();
                builder.addVariable(fieldName, false);
                builder.iprintln("byte[] " + fieldName + " = get" + capitalize(fieldName + "();"));
            }

            List<CharSequence> getSizeParameters = new ArrayList<>();
            getSizeParameters.add("request");
            getSizeParameters.addAll(serializedFieldNames);
            
            builder.iprint("int " + sizeVarName + " = getSize(");
            builder.printList(getSizeParameters, ", ");
            builder.println(") - " + request.getHeaderSize() + ";");
        }

        // Buffer-backed envelopes use the field-by-field path only when the body is under 40 bytes
        // or the output byte order differs from getBufferByteOrder(); otherwise
        // writeBodyUsingBuffer is called. With a constant body base size of 32, the test prints as
        // if (32 < 40 || ...).
        if (request.isEnvelopeBufferBacked()) {
            builder.iprintln("if (" + sizeVarName + " < 40 || output.order() != getBufferByteOrder())");
            builder.beginBlock();
        }

        builder.iprintln("XByteBuffer buffer = output.need(" + sizeVarName + ");");
        builder.iprint(getSimpleClassName() + ".writeBody(request, buffer");
        if (!serializedFieldNames.isEmpty()) {
            builder.print(", ");
            builder.printList(serializedFieldNames, ", ");
        }
        builder.println(");");

        if (request.isEnvelopeBufferBacked()) {
            builder.endBlock();
            builder.iprintln("else");
            builder.beginBlock();
            builder.iprintln("writeBodyUsingBuffer(output);");
            builder.endBlock();
        }
        builder.endMethod();
    }
    
    /**
     * Emits the instance encode, which fetches each serialized array through its getter and passes
     * it after the request, caches and buffer, matching the parameter order of the static encode.
     */
    private void emitEncodeMethod(JavaFileBuilder builder) {
        builder.iprintln("@Override");
        builder.beginMethod(JavaFileBuilder.PUBLIC, getTypeMirror(TypeKind.VOID), "encode", 
                Arrays.asList(
                        new Parameter(getDeclaredType(ForwarderClientState.class), "clientCache"),
                        new Parameter(getDeclaredType(SequenceNumberQueueEntry.class), "requestCache"),
                        new Parameter(getDeclaredType(XEncodeBuffer.class), "buffer")));

        for (SerializeField field : serializedFields) {
            String fieldName = field.getSerializedName();
            builder.addVariable(fieldName, false);
            builder.iprintln("byte[] " + fieldName + " = get" + capitalize(fieldName + "();"));
        }

        builder.iprint(getSimpleClassName() + ".encode(request, clientCache, requestCache, buffer");
        if (!serializedFieldNames.isEmpty()) {
            builder.print(", ");
            builder.printList(serializedFieldNames, ", ");
        }
        builder.println(");");
        builder.endMethod();
    }

}
