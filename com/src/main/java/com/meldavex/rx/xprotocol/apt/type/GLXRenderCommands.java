/*
 * Describes an array of GLX render commands as the X type GlxRenderCmds, which has no fixed byte
 * count. Its size is known only at run time, so the generator emits a for-each loop over the array
 * that adds each command's getLength() to a running size total.
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.ArrayType;

/**
 * Implementation of the GLX Render commands object.
 * 
 */
public class GLXRenderCommands implements XType {

    public static final String SWAPPED_GLX_VAR_NAME = "swappedGLX";

    private final ArrayType type;

    public GLXRenderCommands(ArrayType type) {
        this.type = type;
    }

    @Override
    public ArrayType getJavaType() {
        return type;
    }

    @Override
    public String getSimpleJavaTypeName() {
        return Environment.getSimpleTypeName(type);
    }

    @Override
    public String getXTypeName() {
        return "GlxRenderCmds";
    }

    @Override
    public boolean isConstSize() {
        return false;
    }

    @Override
    public int getBaseSize() {
        return 0;
    }

    @Override
    public void emitCalcVariableSize(JavaFileBuilder builder,
            CharSequence varName) {
        // The emitted loop declares its element as IRawGLRenderCmd and adds to a variable named
        // size, which the surrounding generated method must already declare.
        builder.iprintln("for (IRawGLRenderCmd cmd: " + varName + ")");
        builder.beginBlock();
        builder.iprintln("size += cmd.getLength();");
        builder.endBlock();
    }

}
