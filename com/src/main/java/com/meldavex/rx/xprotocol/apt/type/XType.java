package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.TypeMirror;

/**
 * Maps a Java type to an X wire type. The total size is getBaseSize plus whatever
 * emitCalcVariableSize adds to a generated local named size.
 */
public interface XType {
    /**
     * @return The Java type mirror, corresponding to the to this X type
     */
    public TypeMirror getJavaType();

    /**
     * @return The Java type name, corresponding to the to this X type
     */
    public String getSimpleJavaTypeName();

    /**
     * @return The X type name, corresponding to the Java type linked to this X
     *         type
     */
    public String getXTypeName();

    /**
     * @return true, if size of this type doesn't depends on data
     */
    public boolean isConstSize();

    /**
     * @return fixed part of the size of this element (in bytes)
     */
    public int getBaseSize();

    /**
     * Emits expression to calculate the size of the entry
     * 
     * @param builder
     * @param varName
     */
    void emitCalcVariableSize(JavaFileBuilder builder, CharSequence varName);

}
