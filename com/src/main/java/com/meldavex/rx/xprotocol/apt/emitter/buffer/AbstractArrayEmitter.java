/*
 * Base for emitters of array fields in generated buffer code, holding the array type, its
 * component type and a padding flag taken at construction. Arrays report a base size of 0, so they
 * count as variable size unless a subclass overrides getBaseSize. emitCalcVariableSize then
 * appends "size += ..." statements for the array variable named varName. Reading as a single
 * expression is switched off here. Subclasses must supply emitRead and emitWrite.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XArrayType;
import com.meldavex.rx.xprotocol.apt.type.XType;

import javax.annotation.processing.ProcessingEnvironment;

abstract class AbstractArrayEmitter<ArrayType extends XArrayType<ComponentType>,
                                    ComponentType extends XType>
    extends Environment implements BufferEmitter {

    protected final ArrayType arrayType;
    protected final ComponentType componentType;
    /**
     * When true, the generated size adds XByteBuffer.pad of the array's byte length after the raw
     * length; components of variable size reject this flag.
     */
    protected final boolean pad32;

    protected AbstractArrayEmitter(ProcessingEnvironment processingEnvironment,
                                   ArrayType arrayType, boolean pad32) {
        super(processingEnvironment);
        this.arrayType = arrayType;
        this.componentType = arrayType.getComponentType();
        this.pad32 = pad32;
    }

    @Override
    public boolean isConstSize() {
        // A subclass that returns a positive base size becomes const size, and
        // emitCalcVariableSize then writes nothing for it.
        return getBaseSize() > 0;
    }

    @Override
    public int getBaseSize() {
        return 0;
    }

    @Override
    public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence varName) {
        // Const-size arrays contribute only through getBaseSize, so no runtime statement is
        // needed.
        if (isConstSize()) return;

        CharSequence componentTypeName = getSimpleTypeName(componentType.getJavaType());
        if (componentType.isConstSize()) {
            int componentSize = componentType.getBaseSize();
            // Single-byte components need no multiplication
            if (componentSize == 1) {
                builder.iprintln("size += " + varName + ".length;");
                if (pad32)
                    builder.iprintln("size += XByteBuffer.pad(" + varName + ".length);");
            }
            else {
                // For example, componentSize 4 with varName "values" emits "size += 4 *
                // values.length;", and with pad32 also "size += XByteBuffer.pad(4 *
                // values.length);".
                builder.iprintln("size += " + componentSize + " * " + varName + ".length;");
                if (pad32)
                    builder.iprintln("size += XByteBuffer.pad(" + componentSize + " * " + varName + ".length);");
            }
        }
        else {
            // This is thrown while generating code, not at runtime, so a padded array of
            // variable-size elements stops processing.
            if (pad32)
                throw new RuntimeException("Padding of arrays not implemented for variable length elements");

            // Const size items add their total size
            int componentBaseSize = componentType.getBaseSize();
            // A component with both a fixed and a variable part has its fixed part multiplied out
            // once here; for example, base size 2 emits "size += 2 * items.length;". The loop
            // below then adds only each element's variable part.
            if (componentBaseSize > 0)
                builder.iprintln("size += " + componentBaseSize + " * " + varName + ".length;");

            // Variable size items need to be calced in a loop
            CharSequence elementName = builder.addVariable("element", true);
            // The import lets the simple type name in the for header resolve in the generated
            // file.
            builder.addImport(componentType.getJavaType());
            builder.iprintln("for (" + componentTypeName + " " + elementName + ": " + varName + ")");
            builder.beginBlock();

            // Recurses into the component type, which writes its own size statements into the loop
            // body using the builder-supplied element name.
            componentType.emitCalcVariableSize(builder, elementName);

            builder.endBlock();
        }
    }

    @Override
    public boolean isReadExpressionSupported() {
        // Callers must check this before calling emitReadExpression, which always throws for
        // arrays.
        return false;
    }

    @Override
    public void emitReadExpression(JavaFileBuilder builder, CharSequence bufferVarName) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
