/*
 * Chooses the BufferEmitter for one field of a protocol class by testing the field's annotations
 * in a fixed order and building the matching emitter from the annotation's values. Each private
 * create method returns null when its annotation is absent, and create takes the first non-null
 * result. Annotation strings become Expression objects that later render as length or size code in
 * the generated reader. Struct detection needs no field annotation and runs last. A field that
 * matches nothing makes create throw.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.GLXRenderCommands;
import com.meldavex.rx.xprotocol.apt.type.ListOfStr;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.PrimitiveArray;
import com.meldavex.rx.xprotocol.apt.type.String8;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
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
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.STR;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_ARRAY;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;

import org.jetbrains.annotations.Nullable;

public class BufferEmitterFactory extends Environment {

    public BufferEmitterFactory(ProcessingEnvironment processingEnvironment) {
        super(processingEnvironment);
    }

    /**
     * Because the chain stops at the first match, a field carrying several of these annotations
     * gets the earliest one in this order; for example, INT8 together with CARD8 uses INT8's
     * pad32. When nothing matches, an IllegalArgumentException naming the field is thrown instead
     * of returning null.
     */
    @Nullable
    public BufferEmitter create(XType type, VariableElement variableElement)
        throws IllegalArgumentException {

        BufferEmitter bufferEmitter;

        // Primitives
        bufferEmitter = createINT8(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createINT16(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createINT32(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createINT64(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createCARD8(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createCARD16(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createCARD32(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createFLOAT32(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createFLOAT64(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createENUM(type, variableElement);

        // Special Primitives
        if (bufferEmitter == null) bufferEmitter = createSTRING8(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createSTR(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createLISTofSTR(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createGLX_RENDER_COMMANDS(type, variableElement);

        // Arrays
        if (bufferEmitter == null) bufferEmitter = createBYTE_ARRAY(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createOBJECT_ARRAY(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createPNAME_ARRAY(type, variableElement);
        if (bufferEmitter == null) bufferEmitter = createVARIABLE_ARRAY(type, variableElement);

        // Structs
        if (bufferEmitter == null) bufferEmitter = createStruct(type, variableElement);

        if (bufferEmitter == null) {
            throw new IllegalArgumentException("No XByteBuffer emitter for field: " + variableElement.getSimpleName());
        }

        return bufferEmitter;
    }

    @Nullable
    private BufferEmitter createINT8(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(INT8.class) != null) {
            boolean pad32 = variableElement.getAnnotation(INT8.class).pad32();
            // The cast throws ClassCastException during processing if the field's XType is not a
            // Primitive.
            return new PrimitiveEmitter(environment, (Primitive)type, pad32);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createINT16(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(INT16.class) != null) {
            boolean pad32 = variableElement.getAnnotation(INT16.class).pad32();
            return new PrimitiveEmitter(environment, (Primitive)type, pad32);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createINT32(XType type, VariableElement variableElement) {
        // INT32 supplies no pad32 value here, so this emitter is always built without padding;
        // INT64, CARD32, FLOAT32, FLOAT64 and ENUM follow the same rule.
        if (variableElement.getAnnotation(INT32.class) != null)
            return new PrimitiveEmitter(environment, (Primitive)type, false);
        return null;
    }

    @Nullable
    private BufferEmitter createINT64(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(INT64.class) != null)
            return new PrimitiveEmitter(environment, (Primitive)type, false);
        return null;
    }

    @Nullable
    private BufferEmitter createCARD8(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(CARD8.class) != null) {
            boolean pad32 = variableElement.getAnnotation(CARD8.class).pad32();
            return new PrimitiveEmitter(environment, (Primitive)type, pad32);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createCARD16(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(CARD16.class) != null) {
            boolean pad32 = variableElement.getAnnotation(CARD16.class).pad32();
            return new PrimitiveEmitter(environment, (Primitive)type, pad32);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createCARD32(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(CARD32.class) != null)
            return new PrimitiveEmitter(environment, (Primitive)type, false);
        return null;
    }

    @Nullable
    private BufferEmitter createFLOAT32(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(FLOAT32.class) != null)
            return new PrimitiveEmitter(environment, (Primitive)type, false);
        return null;
    }

    @Nullable
    private BufferEmitter createFLOAT64(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(FLOAT64.class) != null)
            return new PrimitiveEmitter(environment, (Primitive)type, false);
        return null;
    }

    @Nullable
    private BufferEmitter createENUM(XType type, VariableElement variableElement) {
        // ENUM fields are written and read through the same PrimitiveEmitter as plain numeric
        // fields.
        if (variableElement.getAnnotation(ENUM.class) != null)
            return new PrimitiveEmitter(environment, (Primitive)type, false);
        return null;
    }

    @Nullable
    private BufferEmitter createSTRING8(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(STRING8.class) != null) {
            STRING8 annotation = variableElement.getAnnotation(STRING8.class);
            // The annotation's value becomes an Expression for the string length in the generated
            // read; pad and padOffset are passed on to String8Emitter unchanged.
            Expression lengthExpr = new Expression(annotation.value());
            boolean pad32 = annotation.pad();
            int padOffset = annotation.padOffset();
            return new String8Emitter(environment, (String8)type, lengthExpr, pad32, padOffset);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createSTR(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(STR.class) != null) {
            STR annotation = variableElement.getAnnotation(STR.class);
            int padOffset = annotation.padOffset();
            // STR uses the same String8 XType as STRING8 but a different emitter, which receives
            // only padOffset and no length expression.
            return new StrEmitter(environment, (String8) type, padOffset);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createLISTofSTR(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(LISTofSTR.class) != null) {
            LISTofSTR annotation = variableElement.getAnnotation(LISTofSTR.class);
            // The annotation's value is the expression for how many strings to read.
            Expression lengthExpr = new Expression(annotation.value());
            return new ListOfStrEmitter(environment, (ListOfStr)type, lengthExpr);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createGLX_RENDER_COMMANDS(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(GLX_RENDER_COMMANDS.class) != null) {
            GLX_RENDER_COMMANDS annotation = variableElement.getAnnotation(GLX_RENDER_COMMANDS.class);
            // Here the annotation's value is a size expression, which GLXRenderCommandsEmitter
            // passes to getGlxRenderCmds.
            Expression sizeExpr = new Expression(annotation.value());
            return new GLXRenderCommandsEmitter(environment, (GLXRenderCommands)type, sizeExpr);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createBYTE_ARRAY(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(BYTE_ARRAY.class) != null) {
            BYTE_ARRAY annotation = variableElement.getAnnotation(BYTE_ARRAY.class);
            boolean pad32 = annotation.pad();
            Expression lengthExpr = new Expression(annotation.value());
            // BYTE_ARRAY accepts only a PrimitiveArray. Any other XType stops generation with a
            // RuntimeException naming the type.
            if (type instanceof PrimitiveArray) {
                return new PrimitiveArrayEmitter(environment, (PrimitiveArray)type, lengthExpr, pad32);
            }
            else {
                throw new RuntimeException("Invalid XType for BYTE_ARRAY: " + type);
            }
        }
        return null;
    }

    @Nullable
    private BufferEmitter createOBJECT_ARRAY(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(OBJECT_ARRAY.class) != null) {
            OBJECT_ARRAY annotation = variableElement.getAnnotation(OBJECT_ARRAY.class);
            boolean pad32 = annotation.pad();
            Expression lengthExpr = new Expression(annotation.value());
            // bulkRead is read for every OBJECT_ARRAY but only reaches the StructArray branch;
            // primitive arrays ignore it.
            boolean bulkRead = annotation.bulkRead();
            if (type instanceof PrimitiveArray) {
                return new PrimitiveArrayEmitter(environment, (PrimitiveArray)type, lengthExpr, pad32);
            }
            else if (type instanceof StructArray) {
                return new StructArrayEmitter(environment, (StructArray)type, lengthExpr, pad32, bulkRead);
            }
            else {
                throw new RuntimeException("Invalid XType for OBJECT_ARRAY: " + type);
            }
        }
        return null;
    }

    @Nullable
    private BufferEmitter createPNAME_ARRAY(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(PNAME_ARRAY.class) != null) {
            PNAME_ARRAY annotation = variableElement.getAnnotation(PNAME_ARRAY.class);
            boolean pad32 = annotation.pad();
            // The annotation's value is wrapped in a GLConstants.findSize call, so the value
            // "pname" becomes the length "GLConstants.findSize(pname)". The declared type is
            // attached so the generated file imports GLConstants.
            Expression lengthExpr = new Expression("GLConstants.findSize(" + annotation.value() + ")",
                getDeclaredType(GLConstants.class));
            if (type instanceof PrimitiveArray) {
                return new PrimitiveArrayEmitter(environment, (PrimitiveArray)type, lengthExpr, pad32);
            }
            else {
                throw new RuntimeException("Invalid XType for GLConstants: " + type);
            }
        }
        return null;
    }

    @Nullable
    private BufferEmitter createVARIABLE_ARRAY(XType type, VariableElement variableElement) {
        if (variableElement.getAnnotation(VARIABLE_ARRAY.class) != null) {
            VARIABLE_ARRAY annotation = variableElement.getAnnotation(VARIABLE_ARRAY.class);
            Expression sizeExpr = new Expression(annotation.value());
            // The cast to StructArray is unconditional, so a VARIABLE_ARRAY on any other XType
            // fails with ClassCastException during processing.
            return new VariableArrayEmitter(environment, (StructArray)type, sizeExpr);
        }
        return null;
    }

    @Nullable
    private BufferEmitter createStruct(XType type, VariableElement variableElement) {

        // Non-static fields whose declared type carries @DataTypeProtocol are treated as structs
        if (!variableElement.getModifiers().contains(Modifier.STATIC) &&
            type.getJavaType().getKind() == TypeKind.DECLARED) {
            DeclaredType declaredType = (DeclaredType)type.getJavaType();
            DataTypeProtocol dataTypeProtocol = declaredType.asElement().getAnnotation(DataTypeProtocol.class);
            if (dataTypeProtocol != null) {
                // The doGLXSwapping flag comes from the field type's own @DataTypeProtocol, not
                // from the field.
                return new StructEmitter(environment, (Struct)type, dataTypeProtocol.doGLXSwapping());
            }
        }
        return null;
    }

    /**
     * Lets callers that build their own length expression get a primitive array emitter without
     * going through field annotations.
     */
    public BufferEmitter createPrimitiveArrayEmitter(PrimitiveArray primitiveArray, Expression lengthExpr, boolean pad32) {
        return new PrimitiveArrayEmitter(environment, primitiveArray, lengthExpr, pad32);
    }
}
