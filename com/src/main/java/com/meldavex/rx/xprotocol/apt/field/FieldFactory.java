/*
 * Turns the annotated fields of a protocol class into field models that later code generation
 * uses. The public create(TypeElement) first collects fields from any superclass marked
 * AbstractProtocol, then passes each declared field to the private create(VariableElement). That
 * method picks one wire representation from the field's annotations, then pairs it with emitters
 * from five factories or builds a specialised Field subclass. A shared element stack is pushed and
 * popped around each field and handed to the compression emitter factory. Struct models are given
 * this factory, so nested types may re-enter create while the outer field is still on the stack.
 */
package com.meldavex.rx.xprotocol.apt.field;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.emitter.ParamsEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.ParamsEmitterFactory;
import com.meldavex.rx.xprotocol.apt.emitter.array.ArrayEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.array.ArrayEmitterFactory;
import com.meldavex.rx.xprotocol.apt.emitter.buffer.BufferEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.buffer.BufferEmitterFactory;
import com.meldavex.rx.xprotocol.apt.emitter.compression.CompressionEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.compression.CompressionEmitterFactory;
import com.meldavex.rx.xprotocol.apt.emitter.translate.TranslateEmitter;
import com.meldavex.rx.xprotocol.apt.emitter.translate.TranslateEmitterFactory;
import com.meldavex.rx.xprotocol.apt.type.Card16;
import com.meldavex.rx.xprotocol.apt.type.Card32;
import com.meldavex.rx.xprotocol.apt.type.Card8;
import com.meldavex.rx.xprotocol.apt.type.Float32;
import com.meldavex.rx.xprotocol.apt.type.Float64;
import com.meldavex.rx.xprotocol.apt.type.GLXRenderCommands;
import com.meldavex.rx.xprotocol.apt.type.Int16;
import com.meldavex.rx.xprotocol.apt.type.Int32;
import com.meldavex.rx.xprotocol.apt.type.Int64;
import com.meldavex.rx.xprotocol.apt.type.Int8;
import com.meldavex.rx.xprotocol.apt.type.ListOfStr;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.PrimitiveArray;
import com.meldavex.rx.xprotocol.apt.type.String8;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.AbstractProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.clientconnector.annotations.GLX_RENDER_COMMANDS;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT64;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.STR;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

import org.jetbrains.annotations.Nullable;

/**
 * Maps annotated Java fields to Field models, choosing an XType and the emitters that go with it.
 * The environment field comes from Environment and is shared with every model and emitter factory
 * built here.
 */
public final class FieldFactory extends Environment {
    /**
     * Tracks the fields currently being processed: pushed on entry to create(VariableElement) and
     * popped in its finally block. It is the only piece of state that changes during a call, and
     * the compression emitter factory reads it.
     */
    private final ElementStackImpl annotationStack;
    /**
     * One factory for each emitter kind. createGenericField asks all five for emitters for the
     * same type and element, while the special cases below use only some of them.
     */
    private final ParamsEmitterFactory paramsEmitterFactory;
    private final BufferEmitterFactory bufferEmitterFactory;
    private final ArrayEmitterFactory arrayEmitterFactory;
    private final CompressionEmitterFactory compressionEmitterFactory;
    private final TranslateEmitterFactory translateEmitterFactory;

    /**
     * Four of the factories need the processing environment; the array and translate factories are
     * built without it.
     */
    public FieldFactory(ProcessingEnvironment environment) {
        super(environment);
        this.annotationStack = new ElementStackImpl(environment);
        this.paramsEmitterFactory = new ParamsEmitterFactory(environment);
        this.bufferEmitterFactory = new BufferEmitterFactory(environment);
        this.arrayEmitterFactory = new ArrayEmitterFactory();
        this.compressionEmitterFactory = new CompressionEmitterFactory(environment);
        this.translateEmitterFactory = new TranslateEmitterFactory();
    }

    /**
     * Checks the field's annotations in a fixed order and returns the model for the first match,
     * so an element carrying two annotations gets the earlier one here. It returns null, which
     * callers drop, for static fields without a matching annotation and for unannotated fields
     * that are not DataTypeProtocol types. Malformed combinations throw RuntimeException, or
     * ClassCastException where a cast does not fit the field's Java type.
     */
    @Nullable
    private Field create(VariableElement element) {
        try {
            // Pushed before any branch so that emitters and nested structs built below see this
            // field on the stack. The finally block pops it on every return or throw, keeping
            // pushes and pops balanced.
            this.annotationStack.push(element);

            // PAD carries an expression string rather than a number, so the pad length is left to
            // an Expression instead of being fixed here.
            if (element.getAnnotation(PAD.class) != null) {
                Expression lengthExpr = new Expression(element.getAnnotation(PAD.class).value());
                return new VariablePadField(this.environment, element, lengthExpr);
            }

            // PAD8's value is already a byte count.
            if (element.getAnnotation(PAD8.class) != null) {
                int length = element.getAnnotation(PAD8.class).value();
                return new PadField(this.environment, element, length);
            }

            if (element.getAnnotation(PAD16.class) != null) {
                // PAD16's value counts 16-bit units, so shifting left by one converts it to bytes;
                // for example, 3 becomes 6.
                int length = element.getAnnotation(PAD16.class).value() << 1;
                return new PadField(this.environment, element, length);
            }

            if (element.getAnnotation(PAD32.class) != null) {
                // PAD32's value counts 32-bit units, so shifting left by two multiplies by four;
                // for example, 3 becomes 12 bytes.
                int length = element.getAnnotation(PAD32.class).value() << 2;
                return new PadField(this.environment, element, length);
            }

            // A DETAIL field must fit in one byte. The field can be a primitive or a struct that
            // wraps exactly one 1-byte primitive.
            if (element.getAnnotation(DETAIL.class) != null) {
                DETAIL detailAnnotation = element.getAnnotation(DETAIL.class);

                if (element.asType().getKind().isPrimitive()) {
                    PrimitiveType primitiveType = (PrimitiveType) element.asType();

                    WireTypeEnum wireType = detailAnnotation.rawType();
                    // Only the two 8-bit wire types pass this check. Any other rawType throws
                    // before createPrimitive is reached.
                    if (wireType != WireTypeEnum.CARD8 && wireType != WireTypeEnum.INT8) {
                        throw new RuntimeException("Unsupported wire type for DETAIL: " + detailAnnotation.rawType());
                    }

                    Primitive primitive = createPrimitive(primitiveType, detailAnnotation.rawType());
                    CompressionEmitter compressEmitter = this.compressionEmitterFactory.create(primitive, element, this.annotationStack);
                    // The translate emitter is always built from the primitive, even in the struct
                    // branch below.
                    TranslateEmitter translateEmitter = this.translateEmitterFactory.create(primitive, element);

                    return new DetailField(this.environment, element, primitive, compressEmitter, translateEmitter);
                }
                else {
                    // For a non-primitive field, the declared type is modelled as a Struct and
                    // checked to hold one field. That field must be a Primitive whose base size is
                    // 1.
                    DeclaredType declaredType = (DeclaredType) element.asType();
                    Struct struct = new Struct(this.environment, declaredType, this);
                    if (struct.getFields().size() != 1) {
                        throw new RuntimeException("Too many fields in struct for DETAIL annotation: " + element.getSimpleName());
                    }

                    XTypeField field = struct.getXTypeFields().get(0);
                    Primitive primitive = field.getType(Primitive.class);
                    if (primitive == null) {
                        throw new RuntimeException("Single struct field not a primitive for DETAIL annotation: " + element.getSimpleName());
                    }
                    else if (primitive.getBaseSize() != 1) {
                        throw new RuntimeException("Single struct field not a 1-byte primitive for DETAIL annotation: " + element.getSimpleName());
                    }

                    // Compression works on the whole struct, while translation uses only its
                    // single inner primitive.
                    CompressionEmitter compressEmitter = this.compressionEmitterFactory.create(struct, element, this.annotationStack);
                    TranslateEmitter translateEmitter = this.translateEmitterFactory.create(primitive, element);

                    return new DetailField(this.environment, element, struct, compressEmitter, translateEmitter);
                }
            }

            // Each fixed-width annotation below wraps the field's own Java primitive type in the
            // matching Primitive. If the field is not primitive, the cast throws.
            if (element.getAnnotation(INT8.class) != null) {
                Primitive primitive = new Int8((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(INT16.class) != null) {
                Primitive primitive = new Int16((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(INT32.class) != null) {
                Primitive primitive = new Int32((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(INT64.class) != null) {
                Primitive primitive = new Int64((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(CARD8.class) != null) {
                Primitive primitive = new Card8((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(CARD16.class) != null) {
                Primitive primitive = new Card16((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(CARD32.class) != null) {
                Primitive primitive = new Card32((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(FLOAT32.class) != null) {
                Primitive primitive = new Float32((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            if (element.getAnnotation(FLOAT64.class) != null) {
                Primitive primitive = new Float64((PrimitiveType) element.asType());
                return createGenericField(primitive, element);
            }

            // ENUM accepts only the unsigned widths CARD8, CARD16 and CARD32. Any other rawType,
            // signed ones included, throws.
            if (element.getAnnotation(ENUM.class) != null) {
                PrimitiveType primitiveType = (PrimitiveType) element.asType();
                WireTypeEnum wireType = element.getAnnotation(ENUM.class).rawType();

                Primitive primitive;
                switch (wireType) {
                    case CARD8: {
                        primitive = new Card8(primitiveType);
                        break;
                    }
                    case CARD16: {
                        primitive = new Card16(primitiveType);
                        break;
                    }
                    case CARD32: {
                        primitive = new Card32(primitiveType);
                        break;
                    }
                    default: {
                        throw new RuntimeException("Unsupported wire type for ENUM: " + wireType);
                    }
                }

                return createGenericField(primitive, element);
            }

            // STRING8 and STR are handled the same way: both produce a String8 over the field's
            // declared type.
            if (element.getAnnotation(STRING8.class) != null) {
                String8 type = new String8((DeclaredType) element.asType());
                return createGenericField(type, element);
            }

            if (element.getAnnotation(STR.class) != null) {
                String8 type = new String8((DeclaredType) element.asType());
                return createGenericField(type, element);
            }

            if (element.getAnnotation(LISTofSTR.class) != null) {
                ListOfStr type = new ListOfStr((DeclaredType) element.asType());
                return createGenericField(type, element);
            }

            // The field must be a Java array; anything else fails the ArrayType cast.
            if (element.getAnnotation(GLX_RENDER_COMMANDS.class) != null) {
                GLXRenderCommands type = new GLXRenderCommands((ArrayType) element.asType());
                return createGenericField(type, element);
            }

            // BYTE_ARRAY always uses Int8 as the element wire type, whatever the array's Java
            // component type is. That component must still be primitive, or the cast throws.
            if (element.getAnnotation(BYTE_ARRAY.class) != null) {
                ArrayType arrayType = (ArrayType) element.asType();
                PrimitiveType primitiveType = (PrimitiveType) arrayType.getComponentType();
                Primitive primitive = new Int8(primitiveType);

                return createGenericField(new PrimitiveArray(arrayType, primitive), element);
            }

            // The component type picks the branch. Primitive elements take their wire type from
            // rawType, while declared elements become a StructArray and rawType is not read.
            if (element.getAnnotation(OBJECT_ARRAY.class) != null) {
                OBJECT_ARRAY objectArrayAnnotation = element.getAnnotation(OBJECT_ARRAY.class);

                ArrayType arrayType = (ArrayType) element.asType();
                if (arrayType.getComponentType().getKind().isPrimitive()) {
                    PrimitiveType primitiveType = (PrimitiveType) arrayType.getComponentType();
                    WireTypeEnum wireType = objectArrayAnnotation.rawType();
                    Primitive primitive = createPrimitive(primitiveType, wireType);

                    return createGenericField(new PrimitiveArray(arrayType, primitive), element);
                }
                else {
                    DeclaredType componentType = (DeclaredType) arrayType.getComponentType();
                    Struct struct = new Struct(this.environment, componentType, this);

                    return createGenericField(new StructArray(arrayType, struct), element);
                }
            }

            // PNAME_ARRAY works only with primitive components and throws for any other component
            // type.
            if (element.getAnnotation(PNAME_ARRAY.class) != null) {
                PNAME_ARRAY pnameArrayAnnotation = element.getAnnotation(PNAME_ARRAY.class);

                ArrayType arrayType = (ArrayType) element.asType();
                if (arrayType.getComponentType().getKind().isPrimitive()) {
                    PrimitiveType primitiveType = (PrimitiveType) arrayType.getComponentType();
                    WireTypeEnum wireType = pnameArrayAnnotation.rawType();
                    Primitive primitive = createPrimitive(primitiveType, wireType);

                    return createGenericField(new PrimitiveArray(arrayType, primitive), element);
                }
                else {
                    throw new RuntimeException("Unsupported type for PNAME_ARRAY: " + element);
                }
            }

            // Only declared component types are accepted. A primitive component fails the
            // DeclaredType cast.
            if (element.getAnnotation(VARIABLE_ARRAY.class) != null) {
                ArrayType arrayType = (ArrayType) element.asType();
                DeclaredType componentType = (DeclaredType) arrayType.getComponentType();
                Struct struct = new Struct(environment, componentType, this);

                return createGenericField(new StructArray(arrayType, struct), element);
            }

            // The field's own Java type is not used here. Each case builds its own primitive array
            // from the case's wire type, for example CARD16 gives a short primitive and a short[]
            // array type. At run time, switchExpr decides which case applies.
            if (element.getAnnotation(VARIABLE_FORMAT_ARRAY.class) != null) {
                VARIABLE_FORMAT_ARRAY annotation = element.getAnnotation(VARIABLE_FORMAT_ARRAY.class);
                Expression switchExpr = new Expression(annotation.switchExpr());

                // The cases are kept in the order the annotation lists them.
                List<VariableFormatCase> formats = new ArrayList<VariableFormatCase>();

                for (VARIABLE_FORMAT_ARRAY_CASE formatCase : annotation.cases()) {
                    OBJECT_ARRAY objectArray = formatCase.objectArray();

                    WireTypeEnum wireType = objectArray.rawType();
                    PrimitiveType primitiveType = createPrimitiveType(environment, wireType);
                    Primitive primitive = createPrimitive(primitiveType, wireType);
                    // The array type comes from the primitive's Java type, so it matches the type
                    // createPrimitiveType chose for this wire type.
                    ArrayType arrayType = environment.getTypeUtils().getArrayType(primitive.getJavaType());

                    PrimitiveArray array = new PrimitiveArray(arrayType, primitive);

                    int value = formatCase.value();
                    // Each case has its own length expression, so cases can differ in both element
                    // width and element count.
                    Expression lengthExpr = new Expression(objectArray.value());
                    boolean pad32 = objectArray.pad();

                    // Each case gets its own buffer and compression emitters. No params, array or
                    // translate emitters are built for these cases.
                    BufferEmitter bufferEmitter = this.bufferEmitterFactory.createPrimitiveArrayEmitter(array, lengthExpr, pad32);

                    String compressionOptions = objectArray.compressOptions();
                    CompressionEmitter compressionEmitter = this.compressionEmitterFactory.createPrimitiveArrayEmitter(array, compressionOptions, lengthExpr);

                    VariableFormatCase format = new VariableFormatCase(array, value, bufferEmitter, compressionEmitter);
                    formats.add(format);
                }

                return new VariableFormatArrayField(this.environment, element, switchExpr, formats);
            }

            // SERIALIZE needs no wire type; only its compress flag is passed on.
            if (element.getAnnotation(SERIALIZE.class) != null) {
                SERIALIZE serializeAnnotation = element.getAnnotation(SERIALIZE.class);
                boolean compress = serializeAnnotation.compress();
                return new SerializeField(this.environment, element, compress);
            }

            // This check comes after all annotation checks, so annotated static fields are still
            // modelled. Only unannotated static fields are skipped, and without a warning.
            if (element.getModifiers().contains(Modifier.STATIC)) {
                return null;
            }

            // An unannotated primitive or array field cannot be inferred, so it is skipped with a
            // compiler warning rather than an error.
            TypeMirror type = element.asType();
            if (type.getKind() != TypeKind.DECLARED) {
                environment.getMessager().printMessage(Diagnostic.Kind.WARNING, "Skipping unannotated field: " + element.getSimpleName());
                return null;
            }

            DeclaredType declaredType = (DeclaredType) type;
            // An unannotated declared field is modelled only when its type is marked
            // DataTypeProtocol. Any other class is skipped with the same warning.
            if (declaredType.asElement().getAnnotation(DataTypeProtocol.class) == null) {
                environment.getMessager().printMessage(Diagnostic.Kind.WARNING, "Skipping unannotated field: " + element.getSimpleName());
                return null;
            }

            // The field becomes a nested struct, built through this factory, so its own fields are
            // created while this element is still on the stack.
            Struct struct = new Struct(environment, declaredType, this);
            return createGenericField(struct, element);
        }
        finally {
            // Runs on every exit, including the null returns and the exceptions above.
            this.annotationStack.pop();
        }
    }

    /**
     * Returns the inherited fields first, then this type's fields in their declared order, leaving
     * out the nulls. Recursion climbs the superclass chain for as long as each superclass carries
     * AbstractProtocol.
     */
    public List<Field> create(TypeElement typeElement) {
        List<Field> fields = new ArrayList<Field>();

        // The superclass is cast to DeclaredType, so this expects the type to have a declared
        // superclass.
        TypeElement superElement = (TypeElement) ((DeclaredType) typeElement.getSuperclass()).asElement();
        if (superElement.getAnnotation(AbstractProtocol.class) != null) {
            fields.addAll(create(superElement));
        }

        // fieldsIn keeps only field elements, skipping methods, constructors and nested types, in
        // the order they are enclosed.
        List<? extends VariableElement> fieldElements = ElementFilter.fieldsIn(typeElement.getEnclosedElements());
        for (VariableElement fieldElement : fieldElements) {
            Field field = create(fieldElement);
            if (field != null) {
                fields.add(field);
            }
        }

        return fields;
    }

    /**
     * Builds the five emitters for one type and element and bundles them into a GenericField. Only
     * the compression factory also receives the element stack, which at this point still has the
     * current field on top.
     */
    private GenericField createGenericField(XType type, VariableElement element) {
        ParamsEmitter paramsEmitter = this.paramsEmitterFactory.create(type, element);
        BufferEmitter bufferEmitter = this.bufferEmitterFactory.create(type, element);
        ArrayEmitter arrayEmitter = this.arrayEmitterFactory.create(type, element);
        CompressionEmitter compressEmitter = this.compressionEmitterFactory.create(type, element, this.annotationStack);
        TranslateEmitter translateEmitter = this.translateEmitterFactory.create(type, element);

        return new GenericField(this.environment, element, type, paramsEmitter, bufferEmitter, arrayEmitter, compressEmitter, translateEmitter);
    }

    /**
     * Wraps a Java primitive type in the Primitive for a wire type. Unsigned and signed wire types
     * of the same width map to different classes over the same Java type. Constants not listed
     * throw.
     */
    private static Primitive createPrimitive(PrimitiveType primitiveType, WireTypeEnum wireType) {
        switch (wireType) {
            case CARD8: return new Card8(primitiveType);
            case CARD16: return new Card16(primitiveType);
            case CARD32: return new Card32(primitiveType);
            case INT8: return new Int8(primitiveType);
            case INT16: return new Int16(primitiveType);
            case INT32: return new Int32(primitiveType);
            case FLOAT32: return new Float32(primitiveType);
            case FLOAT64: return new Float64(primitiveType);
            default: throw new RuntimeException("Unrecoginzed wire type: " + wireType);
        }
    }

    /**
     * Picks the Java primitive type for a wire type when no field supplies one. Signedness is lost
     * here: CARD8 and INT8 both give byte, and CARD16 and INT16 both give short. The Primitive
     * from createPrimitive keeps the distinction. Constants not listed throw.
     */
    private static PrimitiveType createPrimitiveType(ProcessingEnvironment environment, WireTypeEnum wireType) {
        Types types = environment.getTypeUtils();
        switch (wireType) {
            case CARD8: return types.getPrimitiveType(TypeKind.BYTE);
            case CARD16: return types.getPrimitiveType(TypeKind.SHORT);
            case CARD32: return types.getPrimitiveType(TypeKind.INT);
            case INT8: return types.getPrimitiveType(TypeKind.BYTE);
            case INT16: return types.getPrimitiveType(TypeKind.SHORT);
            case INT32: return types.getPrimitiveType(TypeKind.INT);
            case FLOAT32: return types.getPrimitiveType(TypeKind.FLOAT);
            case FLOAT64: return types.getPrimitiveType(TypeKind.DOUBLE);
            default: throw new RuntimeException("Indeterminate primitive type for wire type: " + wireType);
        }
    }
}
