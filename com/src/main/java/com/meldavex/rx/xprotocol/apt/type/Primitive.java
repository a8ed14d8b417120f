/*
 * Holds a javax.lang.model PrimitiveType and answers the XType queries for it: the Java type, its
 * keyword and its boxed class name. Every subclass reports constant size, so emitCalcVariableSize
 * writes nothing and the size comes from the subclass's base size alone.
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.PrimitiveType;

/**
 * Base of the fixed-size X wire types that are held in a Java primitive. Subclasses give the X
 * type name and the byte count; the size never depends on the data.
 */
public abstract class Primitive implements XType {

    /**
     * Set once by the subclass constructor; every getter below reads from it.
     */
    protected final PrimitiveType type;

    protected Primitive(PrimitiveType type) {
        this.type = type;
    }

    @Override
    public PrimitiveType getJavaType() {
        return type;
    }

    @Override
    public String getSimpleJavaTypeName() {
        // A primitive type prints as its keyword, for example "int".
        return type.toString();
    }

    /**
     * @return The simple name of the boxed type, for example "Integer" for int, used where a
     *         cached object is cast back before unboxing
     */
    public String getSimpleJavaWrapperName() {
        switch (type.getKind()) {
            case BOOLEAN: return "Boolean";
            case BYTE: return "Byte";
            case SHORT: return "Short";
            case INT: return "Integer";
            case LONG: return "Long";
            case CHAR: return "Character";
            case FLOAT: return "Float";
            case DOUBLE: return "Double";
            // Reached only if the stored type reports a kind other than the eight listed, since
            // the constructor does not check the kind it is given.
            default: throw new IllegalStateException("Not a primitive type: " + type);
        }
    }

    @Override
    public boolean isConstSize() {
        return true;
    }

    @Override
    public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence varName) {
        // Constant size: everything is in getBaseSize.
    }
}
